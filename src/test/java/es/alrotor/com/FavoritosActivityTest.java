package es.alrotor.com;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import es.alrotor.com.modelo.ItemLista;

import org.junit.Test;

import servidor.Servidor;

public class FavoritosActivityTest extends Prueba {

	@Test
	public void muestraLosFavoritosDelUsuarioYAbreUno() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		FavoritosActivity favoritos = abrir(FavoritosActivity.class, new Intent());
		esperar(() -> !favoritos.findViewById(R.id.cargando).isShown());
		ListView lista = (ListView) favoritos.findViewById(R.id.lista);
		assertEquals(2, lista.getCount());
		assertEquals("Coche pequeño", ((ItemLista) lista.getItemAtPosition(0)).getNombre());
		assertEquals("Piso en Moaña", ((ItemLista) lista.getItemAtPosition(1)).getNombre());

		lista.performItemClick(null, 1, 1);
		Intent anuncio = siguiente(favoritos);
		assertEquals(AnuncioActivity.class.getName(), anuncio.getComponent().getClassName());
		assertEquals(2, anuncio.getLongExtra("codigo", 0));
	}

	@Test
	public void trasUnFalloDeRedVuelveACargar() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		Servidor.parar();
		FavoritosActivity favoritos = abrir(FavoritosActivity.class, new Intent());
		esperar(() -> !favoritos.findViewById(R.id.cargando).isShown());
		Servidor.escuchar(80);
		favoritos.findViewById(R.id.imagen_buscar).performClick();
		esperar(() -> !favoritos.findViewById(R.id.cargando).isShown());
		assertEquals("Coche pequeño", ((ItemLista) ((ListView) favoritos.findViewById(R.id.lista)).getItemAtPosition(0)).getNombre());
	}
}

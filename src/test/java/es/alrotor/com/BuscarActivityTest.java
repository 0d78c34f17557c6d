package es.alrotor.com;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import es.alrotor.com.modelo.ItemLista;

import org.junit.Test;

import servidor.Servidor;

public class BuscarActivityTest extends Prueba {

	private BuscarActivity buscar(String texto) throws Exception {
		BuscarActivity buscar = abrir(BuscarActivity.class, new Intent().putExtra("buscar", texto));
		esperar(() -> !buscar.findViewById(R.id.cargando).isShown());
		return buscar;
	}

	@Test
	public void buscaPorPaginasYAbreElAnuncio() throws Exception {
		BuscarActivity buscar = buscar("");
		ListView lista = (ListView) buscar.findViewById(R.id.lista);
		assertEquals(6, lista.getCount());
		assertEquals("Mesa de jardín", ((ItemLista) lista.getItemAtPosition(0)).getNombre());
		assertEquals("Click para mas resultados", ((ItemLista) lista.getItemAtPosition(5)).getNombre());

		lista.performItemClick(null, 5, 5);
		esperar(() -> lista.getCount() == 7);
		assertEquals("Bicicleta de montaña", ((ItemLista) lista.getItemAtPosition(6)).getNombre());

		lista.performItemClick(null, 6, 6);
		Intent anuncio = siguiente(buscar);
		assertEquals(AnuncioActivity.class.getName(), anuncio.getComponent().getClassName());
		assertEquals(1, anuncio.getLongExtra("codigo", 0));
		assertEquals("120", anuncio.getStringExtra("precio"));
	}

	@Test
	public void trasUnFalloDeRedVuelveABuscar() throws Exception {
		Servidor.parar();
		BuscarActivity buscar = buscar("sofá");
		Servidor.escuchar(80);
		buscar.findViewById(R.id.imagen_buscar).performClick();
		esperar(() -> !buscar.findViewById(R.id.cargando).isShown());
		assertEquals("Sofá de tres plazas", ((ItemLista) ((ListView) buscar.findViewById(R.id.lista)).getItemAtPosition(0)).getNombre());
	}

	@Test
	public void sinResultados() throws Exception {
		ListView lista = (ListView) buscar("patinete").findViewById(R.id.lista);
		assertEquals("No hubo resultados. Prueba con otra busqueda.", lista.getItemAtPosition(0));
	}
}

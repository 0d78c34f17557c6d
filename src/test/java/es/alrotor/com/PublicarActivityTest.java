package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class PublicarActivityTest extends Prueba {

	@Test
	public void publicaUnAnuncioYAbreSusFotos() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		PublicarActivity publicar = abrir(PublicarActivity.class, new Intent());
		escribir(publicar, R.id.nombre, "Tabla de surf");
		escribir(publicar, R.id.descripcion, "Tabla de 7 pies con funda");
		escribir(publicar, R.id.precio, "200");
		((Spinner) publicar.findViewById(R.id.categorias)).setSelection(5);
		((Spinner) publicar.findViewById(R.id.zonas)).setSelection(1);
		publicar.findViewById(R.id.compra).performClick();
		((CheckBox) publicar.findViewById(R.id.nuevo)).setChecked(true);
		publicar.findViewById(R.id.guardar).performClick();
		esperar(publicar::isFinishing);

		Intent fotos = siguiente(publicar);
		assertEquals(FotosActivity.class.getName(), fotos.getComponent().getClassName());
		assertEquals(8, fotos.getLongExtra("codigo", 0));
		assertEquals("Tabla de surf", fotos.getStringExtra("nombre"));
		assertEquals("1", Opciones.getPreferencias().getString("estaAnuncios", null));
		assertEquals(1, Opciones.getPreferencias().getInt("recargar_panel", 0));

		AnuncioActivity anuncio = AnuncioActivityTest.anuncio(8, "200");
		assertEquals("Busca | Nuevo", texto(anuncio, R.id.subtitulo));
		assertEquals("Deportes | en Cangas", texto(anuncio, R.id.categoria));

		// Mis anuncios, abierto despues, lo lista una sola vez
		AnunciosActivity misAnuncios = abrir(AnunciosActivity.class, new Intent());
		Thread.sleep(500);
		esperar(() -> !misAnuncios.findViewById(R.id.cargando).isShown());
		assertEquals(5, ((ListView) misAnuncios.findViewById(R.id.lista)).getCount());
	}

	@Test
	public void nombraCadaDatoQueFalta() {
		PublicarActivity publicar = abrir(PublicarActivity.class, new Intent());
		publicar.findViewById(R.id.guardar).performClick();
		assertEquals("Faltan datos:  Nombre, Descripción, Categoria ", texto(publicar, R.id.campoError));

		escribir(publicar, R.id.nombre, "Tabla de surf");
		escribir(publicar, R.id.descripcion, "Tabla");
		publicar.findViewById(R.id.guardar).performClick();
		assertEquals("Faltan datos:  Categoria ", texto(publicar, R.id.campoError));
		assertTrue(siguiente(publicar) == null);
	}
}

package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import es.alrotor.com.modelo.ItemLista;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

public class AnunciosActivityTest extends Prueba {

	/** Texto de varios trozos de 1024 bytes hecho de caracteres de tres bytes */
	private static final String LARGO = "€".repeat(1000);

	private ActivityController<AnunciosActivity> controlador;
	private ListView lista;

	private void abrirMisAnuncios() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		controlador = Robolectric.buildActivity(AnunciosActivity.class).setup();
		lista = (ListView) controlador.get().findViewById(R.id.lista);
		esperar(() -> lista.getCount() == 4);
	}

	/** Anuncio nuevo de la sesion, guardado directamente en el servidor */
	private void publicar(String nombre) throws Exception {
		new URL("http://anuncios.example/android/anuncioGuardar.html?user=" + Opciones.getPreferencias().getString("nombreUsuario", "")
				+ "&hash=" + Opciones.getPreferencias().getString("hashUsuario", "") + "&codigo=0&nombre=" + Uri.encode(nombre)
				+ "&descripcion=" + Uri.encode(LARGO) + "&categoria=3").openStream().close();
	}

	private String nombre(int posicion) {
		return ((ItemLista) lista.getItemAtPosition(posicion)).getNombre();
	}

	/** Toca un anuncio y elige una opcion del menu */
	private void elegir(int posicion, int opcion) throws Exception {
		lista.performItemClick(null, posicion, posicion);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
		esperar(() -> true);
	}

	@Test
	public void buscaActualizaMuestraYEliminaLosAnunciosPropios() throws Exception {
		abrirMisAnuncios();
		assertEquals("Mesa de jardín", nombre(0));
		assertEquals("Bicicleta de montaña", nombre(3));

		elegir(3, 1);
		esperar(() -> "Actualizado correctamente".equals(ShadowToast.getTextOfLatestToast()));
		escribir(controlador.get(), R.id.searchText, "");
		controlador.get().findViewById(R.id.imagen_buscar).performClick();
		esperar(() -> lista.getCount() == 4 && nombre(0).equals("Bicicleta de montaña"));

		elegir(0, 0);
		assertEquals(1, siguiente(controlador.get()).getLongExtra("codigo", 0));

		Opciones.setString("estaAnuncios", "4");
		elegir(0, 4);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> lista.getCount() == 3);
		assertEquals("Mesa de jardín", nombre(0));
		assertEquals("3", Opciones.getPreferencias().getString("estaAnuncios", null));
		assertEquals(1, Opciones.getPreferencias().getInt("recargar_panel", 0));

		escribir(controlador.get(), R.id.searchText, "sofá");
		controlador.get().findViewById(R.id.imagen_buscar).performClick();
		esperar(() -> lista.getCount() == 1 && nombre(0).equals("Sofá de tres plazas"));
	}

	@Test
	public void trasUnFalloDeRedCargaYTrasEliminarVuelveALaPrimeraPagina() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		publicar("Lámpara");
		publicar("Lámpara de pie");
		Servidor.parar();
		controlador = Robolectric.buildActivity(AnunciosActivity.class).setup();
		lista = (ListView) controlador.get().findViewById(R.id.lista);
		esperar(() -> !controlador.get().findViewById(R.id.cargando).isShown());
		Servidor.escuchar(80);
		controlador.get().findViewById(R.id.imagen_buscar).performClick();
		esperar(() -> lista.getCount() == 6);
		assertEquals(LARGO, ((ItemLista) lista.getItemAtPosition(0)).getDescripcion());

		lista.performItemClick(null, 5, 5);
		esperar(() -> !nombre(5).startsWith("Click"));
		elegir(0, 4);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> lista.getCount() == 5);
		assertEquals("Lámpara", nombre(0));
	}

	@Test
	public void editaUnAnuncioYLaListaSeRecargaAlVolver() throws Exception {
		abrirMisAnuncios();
		elegir(0, 2);
		PublicarActivity editar = abrir(PublicarActivity.class, siguiente(controlador.get()));
		esperar(() -> editar.findViewById(R.id.guardar).isEnabled());
		assertEquals("Mesa de jardín", texto(editar, R.id.nombre));
		assertEquals("80", texto(editar, R.id.precio));
		assertEquals(4, ((Spinner) editar.findViewById(R.id.categorias)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) editar.findViewById(R.id.zonas)).getSelectedItemPosition());
		assertEquals(true, ((CheckBox) editar.findViewById(R.id.nuevo)).isChecked());

		escribir(editar, R.id.nombre, "Mesa y sillas de jardín");
		editar.findViewById(R.id.guardar).performClick();
		esperar(editar::isFinishing);
		controlador.pause().resume();
		esperar(() -> nombre(0).equals("Mesa y sillas de jardín"));
		assertEquals(4, lista.getCount());
		assertEquals("Hogar | en Bueu", texto(AnuncioActivityTest.anuncio(7, "80"), R.id.categoria));
	}
}

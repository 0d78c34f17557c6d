package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PanelActivityTest extends Prueba {

	@Test
	public void elPanelSeAbreDesdeElLanzadorYLlevaACadaPantalla() throws Exception {
		Intent lanzar = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("es.alrotor.com");
		@SuppressWarnings("unchecked")
		Activity panel = Robolectric.buildActivity((Class<Activity>) Class.forName(lanzar.getComponent().getClassName()), lanzar)
				.setup().get();
		assertEquals("Sin iniciar sesion", ((TextView) panel.findViewById(R.id.usuario)).getText().toString());

		((EditText) panel.findViewById(R.id.buscar)).setText("bici");
		panel.findViewById(R.id.btnBuscar).performClick();
		Intent buscar = siguiente(panel);
		assertEquals(BuscarActivity.class.getName(), buscar.getComponent().getClassName());
		assertEquals("bici", buscar.getStringExtra("buscar"));

		int[] botones = { R.id.misAnuncios, R.id.publicar, R.id.favoritos, R.id.perfil, R.id.registro, R.id.acceso };
		Class<?>[] pantallas = { AnunciosActivity.class, PublicarActivity.class, FavoritosActivity.class,
				PerfilActivity.class, RegistroActivity.class, AccesoActivity.class };
		for (int i = 0; i < botones.length; i++) {
			panel.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), siguiente(panel).getComponent().getClassName());
		}
		shadowOf(panel).clickMenuItem(R.id.action_acerca);
		assertEquals(AcercaActivity.class.getName(), siguiente(panel).getComponent().getClassName());
	}

	@Test
	public void elPanelSeActualizaAlVolverTrasPublicarORegistrarse() {
		ActivityController<PanelActivity> controlador = Robolectric.buildActivity(PanelActivity.class).setup();
		Opciones.setString("nombreUsuario", "ana");
		Opciones.setString("estaAnuncios", "4");
		Opciones.setInt("recargar_panel", 1);
		controlador.pause().resume();
		TextView usuario = (TextView) controlador.get().findViewById(R.id.usuario);
		assertEquals("ana: 4 anuncios", usuario.getText().toString());

		Opciones.setString("nombreUsuario", "luis");
		controlador.pause().resume();
		assertEquals("ana: 4 anuncios", usuario.getText().toString());
		Opciones.setInt("iniciar", 1);
		controlador.pause().resume();
		assertEquals("luis: 4 anuncios", usuario.getText().toString());
	}
}

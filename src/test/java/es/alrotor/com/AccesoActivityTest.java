package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class AccesoActivityTest extends Prueba {

	@Test
	public void iniciaSesionYElPanelMuestraAlUsuario() throws Exception {
		PanelActivity panel = abrir(PanelActivity.class, new Intent());
		panel.findViewById(R.id.acceso).performClick();
		Intent pedido = siguiente(panel);
		AccesoActivity acceso = abrir(AccesoActivity.class, pedido);
		escribir(acceso, R.id.email, "ana@correo.example");
		escribir(acceso, R.id.clave, "ana123");
		acceso.findViewById(R.id.btnLogin).performClick();
		esperar(acceso::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(acceso).getResultCode());
		assertEquals("ana", Opciones.getPreferencias().getString("nombreUsuario", null));
		assertNotNull(Opciones.getPreferencias().getString("hashUsuario", null));
		shadowOf(panel).receiveResult(pedido, Activity.RESULT_OK, shadowOf(acceso).getResultIntent());
		assertEquals("ana: 0 anuncios", texto(panel, R.id.usuario));
	}

	@Test
	public void faltanDatosOClaveIncorrecta() throws Exception {
		AccesoActivity acceso = abrir(AccesoActivity.class, new Intent());
		escribir(acceso, R.id.email, "ana@correo.example");
		acceso.findViewById(R.id.btnLogin).performClick();
		assertEquals("Faltan datos", texto(acceso, R.id.campoError));

		escribir(acceso, R.id.clave, "otra");
		acceso.findViewById(R.id.btnLogin).performClick();
		esperar(() -> texto(acceso, R.id.btnLogin).equals("Reintentar"));
		assertEquals("Email o contraseña incorrectos", texto(acceso, R.id.campoError));
		assertTrue(!acceso.isFinishing() && Opciones.getPreferencias().getString("hashUsuario", null) == null);
	}
}

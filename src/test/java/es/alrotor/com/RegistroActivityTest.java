package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

public class RegistroActivityTest extends Prueba {

	private RegistroActivity rellenar(String email, String usuario, String clave) {
		RegistroActivity registro = abrir(RegistroActivity.class, new Intent());
		escribir(registro, R.id.email, email);
		escribir(registro, R.id.usuario, usuario);
		escribir(registro, R.id.clave, clave);
		registro.findViewById(R.id.btnRegistro).performClick();
		return registro;
	}

	@Test
	public void creaLaCuentaYGuardaLaSesion() throws Exception {
		RegistroActivity registro = rellenar("marta@correo.example", "marta", "secreta");
		esperar(registro::isFinishing);
		assertEquals("marta", Opciones.getPreferencias().getString("nombreUsuario", null));
		assertEquals(1, Opciones.getPreferencias().getInt("iniciar", 0));
		// la cuenta nueva entra con la misma clave por el acceso
		iniciarSesion("marta@correo.example", "secreta");
	}

	@Test
	public void faltanDatosOEmailYaRegistrado() throws Exception {
		RegistroActivity registro = rellenar("", "marta", "secreta");
		assertEquals("Faltan datos", texto(registro, R.id.campoError));

		RegistroActivity repetido = rellenar("ana@correo.example", "marta", "secreta");
		esperar(() -> texto(repetido, R.id.btnRegistro).equals("Reintentar"));
		assertEquals("Ese email ya está registrado", texto(repetido, R.id.campoError));
		assertFalse(repetido.isFinishing());
	}
}

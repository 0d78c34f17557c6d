package es.alrotor.com;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class PerfilActivityTest extends Prueba {

	@Test
	public void guardaElPerfilYSuTelefonoSaleEnSusAnuncios() throws Exception {
		iniciarSesion("luis@correo.example", "luis123");
		PerfilActivity perfil = abrir(PerfilActivity.class, new Intent());
		escribir(perfil, R.id.nombre, "Luis Gómez");
		escribir(perfil, R.id.telefono, "600123123");
		perfil.findViewById(R.id.guardar).performClick();
		esperar(perfil::isFinishing);

		PerfilActivity otraVez = abrir(PerfilActivity.class, new Intent());
		assertEquals("Luis Gómez", texto(otraVez, R.id.nombre));
		assertEquals("600123123", texto(otraVez, R.id.telefono));
		assertEquals("tel:600123123", AnuncioActivityTest.llamar(AnuncioActivityTest.anuncio(4, "")).getDataString());
	}

	@Test
	public void faltanDatos() {
		PerfilActivity perfil = abrir(PerfilActivity.class, new Intent());
		escribir(perfil, R.id.nombre, "Luis");
		perfil.findViewById(R.id.guardar).performClick();
		assertEquals("Faltan datos", texto(perfil, R.id.campoError));
	}
}

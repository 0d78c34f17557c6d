package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class AcercaActivityTest extends Prueba {

	@Test
	public void muestraElTextoYAbreLaWeb() {
		AcercaActivity acerca = abrir(AcercaActivity.class, new Intent());
		assertTrue(((TextView) acerca.findViewById(R.id.textoAcercaDe)).getText().toString().contains("http://clasificados.example/"));
		acerca.findViewById(R.id.abrirWeb).performClick();
		Intent web = siguiente(acerca);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://clasificados.example/", web.getDataString());
	}
}

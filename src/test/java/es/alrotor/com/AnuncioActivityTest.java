package es.alrotor.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AnuncioActivityTest extends Prueba {

	static AnuncioActivity anuncio(long codigo, String precio) throws Exception {
		AnuncioActivity anuncio = abrir(AnuncioActivity.class, new Intent().putExtra("codigo", codigo).putExtra("precio", precio));
		esperar(() -> !anuncio.findViewById(R.id.cargando).isShown());
		return anuncio;
	}

	static Intent llamar(AnuncioActivity anuncio) throws Exception {
		anuncio.findViewById(R.id.llamar).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> true);
		return siguiente(anuncio);
	}

	@Test
	public void muestraElAnuncioYLlamaEscribeYComparte() throws Exception {
		AnuncioActivity anuncio = anuncio(1, "120");
		assertEquals("Bicicleta de montaña de aluminio, poco uso", texto(anuncio, R.id.descripcion));
		assertEquals("Vende | Nuevo", texto(anuncio, R.id.subtitulo));
		assertEquals("Deportes | en Cangas", texto(anuncio, R.id.categoria));
		assertEquals("120", texto(anuncio, R.id.precio));

		Intent llamada = llamar(anuncio);
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		assertEquals("tel:986111222", llamada.getDataString());

		anuncio.findViewById(R.id.email).performClick();
		Intent email = siguiente(anuncio).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "ana@correo.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		shadowOf(anuncio).clickMenuItem(R.id.action_share);
		Intent compartir = siguiente(anuncio).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://clasificados.example/anuncio.html?codigo=1", compartir.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anuncioQueBuscaSinZonaNiTelefono() throws Exception {
		AnuncioActivity anuncio = anuncio(4, "");
		assertEquals("Busca", texto(anuncio, R.id.subtitulo));
		assertEquals("Deportes | en el Morrazo", texto(anuncio, R.id.categoria));
		assertEquals("---", texto(anuncio, R.id.precio));
		assertEquals(View.GONE, anuncio.findViewById(R.id.llamar).getVisibility());
		assertEquals(View.VISIBLE, anuncio.findViewById(R.id.email).getVisibility());
	}
}

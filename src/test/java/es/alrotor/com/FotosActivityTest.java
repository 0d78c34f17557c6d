package es.alrotor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import es.alrotor.com.modelo.ItemLista;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FotosActivityTest extends Prueba {

	/** Elige en el dispositivo una foto de 200x150 y la sube */
	private void subir(FotosActivity fotos, int numero) throws Exception {
		fotos.findViewById(R.id.btnFoto).performClick();
		Intent elegir = siguiente(fotos);
		Intent pedido = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
		assertEquals("image/*", pedido.getType());
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		Uri foto = Uri.parse("content://galeria/foto" + numero);
		shadowOf(fotos.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(jpg.toByteArray()));
		shadowOf(fotos).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(foto));
	}

	@Test
	public void subeFotosHastaTresYSeVenEnElAnuncioYEnLaLista() throws Exception {
		iniciarSesion("ana@correo.example", "ana123");
		FotosActivity fotos = abrir(FotosActivity.class, new Intent().putExtra("codigo", 1L).putExtra("nombre", "Bicicleta"));
		ListView lista = (ListView) fotos.findViewById(R.id.lista);
		for (int i = 1; i <= 3; i++) {
			subir(fotos, i);
			final int total = i;
			esperar(() -> lista.getAdapter() != null && lista.getCount() == total);
		}
		subir(fotos, 4);
		esperar(() -> fotos.findViewById(R.id.campoError).isShown());
		assertEquals("El anuncio ya tiene tres fotos", texto(fotos, R.id.campoError));
		assertEquals(3, lista.getCount());

		AnuncioActivity anuncio = AnuncioActivityTest.anuncio(1, "120");
		assertEquals(3, ((LinearLayout) anuncio.findViewById(R.id.imagenes)).getChildCount());
		// la miniatura de 120x90 ocupa el ancho de la pantalla con su misma proporcion
		ImageView miniatura = (ImageView) ((LinearLayout) anuncio.findViewById(R.id.imagenes)).getChildAt(0);
		esperar(() -> miniatura.getLayoutParams().width > 0);
		assertEquals(miniatura.getLayoutParams().width * 3 / 4, miniatura.getLayoutParams().height);

		BuscarActivity buscar = abrir(BuscarActivity.class, new Intent().putExtra("buscar", "montaña"));
		ListView resultados = (ListView) buscar.findViewById(R.id.lista);
		esperar(() -> resultados.getCount() == 1 && ((ItemLista) resultados.getItemAtPosition(0)).getBitmap() != null);
		assertNotNull(((ItemLista) resultados.getItemAtPosition(0)).getBitmap());
	}
}

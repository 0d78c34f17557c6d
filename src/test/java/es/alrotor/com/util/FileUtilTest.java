package es.alrotor.com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void guardaYLeeTextoEnLaCarpetaDeLaApp() {
		assertTrue(FileUtil.writeFileToSDCard("{\"hash\":\"ana:1234\"}", "sesion.json"));
		assertEquals("{\"hash\":\"ana:1234\"}", FileUtil.readFileFromSDCard("sesion.json"));
		assertTrue(FileUtil.getRutaArchivo("sesion.json").endsWith("/.Alrotor/sesion.json"));
		assertThrows(RuntimeException.class, () -> FileUtil.readFileFromSDCard("no-existe.json"));
	}

	@Test
	public void guardaYLeeUnaImagen() {
		Bitmap imagen = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		imagen.eraseColor(Color.RED);
		FileUtil.writeFileToSDCardBitmap(imagen, "a1_foto.thumb.jpg");
		Bitmap leida = FileUtil.readFileFromSDCardBitmap("a1_foto.thumb.jpg");
		assertEquals(20, leida.getWidth());
		assertEquals(10, leida.getHeight());
		assertEquals(Color.RED, leida.getPixel(5, 5));
		assertNull(FileUtil.readFileFromSDCardBitmap("otra.thumb.jpg"));
	}

	@Test
	public void noDejaFicherosAbiertos() {
		Bitmap imagen = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		FileUtil.writeFileToSDCard("texto", "texto.txt");
		int antes = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			FileUtil.writeFileToSDCardBitmap(imagen, "a.thumb.jpg");
			FileUtil.readFileFromSDCard("texto.txt");
		}
		assertTrue(new File("/proc/self/fd").list().length - antes < 20);
	}
}

package es.alrotor.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import es.alrotor.com.util.Utilidades;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.Servidor;

/**
 * Base de las pruebas: el servidor de pruebas con sus datos de partida y esperas a las tareas
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

	@Before
	public void arrancarServidor() throws Exception {
		Servidor.arrancar(80);
	}

	/**
	 * Deja correr las tareas en segundo plano y el hilo principal hasta que se cumpla la condicion
	 */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long limite = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condicion.getAsBoolean()) {
			assertTrue("tiempo de espera agotado", System.currentTimeMillis() < limite);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Sesion iniciada en el servidor y guardada en Opciones, como la deja el acceso
	 */
	static void iniciarSesion(String email, String clave) throws Exception {
		String[] hash = new JSONObject(Utilidades.convertInputStreamToString(new URL(
				"http://clasificados.example/android/login.html?user=" + email + "&password=" + Utilidades.md5(clave))
				.openStream())).getString("hash").split(":");
		Opciones.setString("nombreUsuario", hash[0]);
		Opciones.setString("hashUsuario", hash[1]);
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	static String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	static void escribir(Activity actividad, int id, String texto) {
		((TextView) actividad.findViewById(id)).setText(texto);
	}

	static Intent siguiente(Activity actividad) {
		return shadowOf(actividad).getNextStartedActivity();
	}
}

package es.alrotor.com;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;

/**
 * Arranque de la app aqui: el servidor de pruebas en marcha y Robolectric creando la actividad
 * que el manifiesto lanza; muestra lo que hay en pantalla
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	@SuppressWarnings("unchecked")
	public void arrancar() throws Exception {
		Servidor.arrancar(80);
		Intent lanzar = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("es.alrotor.com");
		Activity app = Robolectric.buildActivity((Class<Activity>) Class.forName(lanzar.getComponent().getClassName()), lanzar)
				.setup().get();
		System.out.println("En marcha: " + app.getClass().getSimpleName() + " - " + app.getTitle());
		mostrar(app.getWindow().getDecorView());
	}

	private static void mostrar(View vista) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			System.out.println("  " + texto.getClass().getSimpleName() + ": " + (texto.length() > 0 ? texto.getText() : texto.getHint()));
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				mostrar(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}

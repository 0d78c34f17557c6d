package es.alrotor.com;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Opciones de la aplicacion guardadas en las preferencias
 */
public class Opciones extends Application {
	
	private static SharedPreferences preferencias;
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferencias = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public static SharedPreferences getPreferencias() {
		return preferencias;
	}
	
	/**
	 * Guardar un texto; con null se borra la clave
	 */
	public static void setString(String clave, String valor) {
		if (valor == null) {
			preferencias.edit().remove(clave).commit();
		}
		else {
			preferencias.edit().putString(clave, valor).commit();
		}
	}
	
	public static void setInt(String clave, int valor) {
		preferencias.edit().putInt(clave, valor).commit();
	}
}

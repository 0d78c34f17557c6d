package es.alrotor.com.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class Utilidades {
	
	/**
	 * Texto sin espacios al principio y al final; null si esta vacio
	 */
	public static String trim(String texto) {
		
		if (texto == null || texto.trim().length() == 0) {
			return null;
		}
		return texto.trim();
	}
	
	/**
	 * Resumen md5 del texto en hexadecimal
	 */
	public static String md5(String texto) {
		
		try {
			byte[] resumen = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : resumen) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Leer todo el contenido de un stream como texto
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws Exception {
		
		BufferedReader lector = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder resultado = new StringBuilder();
		String linea;
		while ((linea = lector.readLine()) != null) {
			resultado.append(linea);
		}
		inputStream.close();
		return resultado.toString();
	}
	
	/**
	 * Codigo de la posicion elegida en un spinner
	 */
	public static String getStringCodigoArray(int[] codigos, int posicion) {
		
		return Integer.toString(codigos[posicion]);
	}
	
	/**
	 * Nombre que corresponde a un codigo; null si no esta
	 */
	public static String getCodigoStringArray(String[] nombres, int[] codigos, int codigo) {
		
		for (int i = 0; i < codigos.length; i++) {
			if (codigos[i] == codigo) {
				return nombres[i];
			}
		}
		return null;
	}
}

/*
 * Builds server URLs from two fixed bases; an image name becomes a .jpg URL under the images base.
 */
package es.alrotor.com.util;

/**
 * Clase para obtener las url del Api
 */
public class AlrotorApi {
	
	public static final String URL_IMAGENES = "http://classifieds.example/imagenes/";
	
	public static final String URL_BASE = "http://classifieds.example/android/";
	
	public static String getUrlImagen(String imagen) {
		
		return URL_IMAGENES+imagen+".jpg";
	}
	
	public static String getThumbImagen(String imagen) {
		
		// Only the final .jpg is replaced: "abc" gives imagenes/abc.jpg, which becomes
		// imagenes/abc.thumb.jpg.
		return getUrlImagen(imagen).replaceAll("\\.jpg$", ".thumb.jpg");
	}
}

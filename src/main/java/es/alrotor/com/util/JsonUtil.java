package es.alrotor.com.util;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * Un objeto de la clase por cada elemento del array json, con su constructor que recibe un JSONObject;
	 * null si el json no es valido
	 */
	public static Object[] crearObjetoDesdeJson(Class clase, String json) {
		
		Object[] object = null;
		
		try {

			JSONArray array = new JSONArray(Utilidades.trim(json));
			object = (Object[]) Array.newInstance(clase, array.length());
			for (int i = 0; i < array.length(); i++) {
				object[i] = clase.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i));
			}
		} 
		catch (Exception exe) {  
		} 
		
		
		return object;
	}
	
}

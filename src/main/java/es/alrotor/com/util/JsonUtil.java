package es.alrotor.com.util;

public class JsonUtil {
	
	/**
	 * Sin implementar: siempre devuelve null
	 */
	public static Object[] crearObjetoDesdeJson(Class clase, String json) {
		
		Object[] object = null;
		
		try {

			Object classToExecute = clase.newInstance();  
			classToExecute.getClass().getMethods();  
			 
			Utilidades.trim(json);
		} 
		catch (Exception exe) {  
		} 
		
		
		return object;
	}
	
}

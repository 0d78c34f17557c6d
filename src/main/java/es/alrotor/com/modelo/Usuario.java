/*
 * Holds a user's code, name, phone and inactive marker, built from a JSONObject by copying only
 * keys that are present and non-null. inactivo stays null when absent, unlike nombre and telefono,
 * which default to "". usuario and anuncios are never assigned by either constructor.
 */
package es.alrotor.com.modelo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Datos de un usuario
 */
public class Usuario implements Serializable {
	// Identificador del usuario
	protected long codigo;
	protected String nombre;
	protected String telefono;
	protected String inactivo;
	protected String usuario;
	protected String anuncios;
	
	public Usuario() {
		
		codigo = 0;
		nombre = "";
		telefono = "";
		inactivo = null;
	}
	
	public Usuario(JSONObject datos) throws Exception {
		
		this();
		
		if(datos.isNull("codigo") == false) {
			this.codigo = datos.getLong("codigo");
		}
    	
    	if(datos.isNull("nombre") == false) {
    		this.nombre = datos.getString("nombre");
    	}
    	
    	if(datos.isNull("telefono") == false) {
    		this.telefono = datos.getString("telefono");
    	}
    	
    	if(datos.isNull("inactivo") == false) {
    		// Kept as the raw string; null means the key was absent or null in the JSON.
    		this.inactivo = datos.getString("inactivo");
    	}
	}
	
	public long getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public String getTelefono() {
		return telefono;
	}
	
	public String getInactivo() {
		return inactivo;
	}

}

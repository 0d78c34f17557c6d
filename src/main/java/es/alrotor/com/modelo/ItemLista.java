/*
 * Holds one listing: its code, name, description, price, category, zone, contact email and phone,
 * three image names and several flags. The JSONObject constructor starts from the no-argument
 * defaults and copies only keys that are present and non-null, so missing keys keep "" or false.
 * JsonUtil.crearObjetoDesdeJson calls this public constructor by reflection to fill arrays. resId,
 * bitmap and cargado are never read from JSON and change only through their setters.
 */
package es.alrotor.com.modelo;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Datos de un item de la lista
 */
public class ItemLista implements Serializable {
	// Identificador del item
	protected long codigo;
	// nombre del anuncio
	protected String nombre;
	// introduccion para mostrar en la lista
	protected String descripcion;
	// precio
	protected String precio;
	// id del recurso para la imagen
	protected int resId;
	// url de enlace al anuncio completo
	protected String url = "";
	// bitmap de la imagen
	protected Bitmap bitmap;
	/**
	 * The fields from here on are initialised inline, so their getters return "" or false, not
	 * null, when nothing else sets them.
	 */
	protected boolean cargado = false;
	protected boolean nuevo = false;
	protected boolean demanda = false;
	protected String categoria = "";
	protected String zona = "";
	protected String email = "";
	protected String telefono = "";
	/**
	 * Becomes true only when the JSON value of mas is an integer greater than 0; 0 or a negative
	 * value leaves it false.
	 */
	protected boolean mas = false;
	protected String imagenUno = "";
	protected String imagenDos = "";
	protected String imagenTres = "";
	
	public ItemLista() {
		
		// Code 0 and empty strings are the fallbacks the JSON constructor keeps for any missing
		// key.
		codigo = 0;
		nombre = "";
		descripcion = "";
		precio = "";
	}
	
	public ItemLista(JSONObject datos) throws Exception {
		
		// Calling this() first gives codigo, nombre, descripcion and precio their defaults before
		// any key is checked.
		this();
		
		if(datos.isNull("codigo") == false) {
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// keeps the default. getLong throws on a non-numeric value, and that exception leaves
			// the constructor.
			this.codigo = datos.getLong("codigo");
		}
    	
    	if(datos.isNull("nombre") == false) {
    		this.nombre = datos.getString("nombre");
    	}
    	
    	if(datos.isNull("descripcion") == false) {
    		this.descripcion = datos.getString("descripcion");
    	}
    	
    	if(datos.isNull("precio") == false) {
    		this.precio = datos.getString("precio");
    	}
    	
    	if(datos.isNull("categoria") == false) {
    		this.categoria = datos.getString("categoria");
    	}
    	
    	if(datos.isNull("zona") == false) {
    		this.zona = datos.getString("zona");
    	}
    	
    	if(datos.isNull("url") == false) {
    		this.url = datos.getString("url");
    	}
    	
    	if(datos.isNull("telefono") == false) {
    		this.telefono  = datos.getString("telefono");
    	}
    	
    	if(datos.isNull("email") == false) {
    		this.email  = datos.getString("email");
    	}
    	
    	if(datos.isNull("mas") == false) {
    		// A non-numeric mas makes getInt throw and aborts the whole item. JsonUtil's catch
    		// then returns its array with this entry and every later one left null.
    		if(datos.getInt("mas")>0)
    		this.mas  = true;
    	}
    	
    	if(datos.isNull("nuevo") == false) {
    		// Only presence is tested, so any non-null value, even false or 0, marks the item as
    		// new.
    		this.nuevo  = true;
    	}
    	
    	if(datos.isNull("demanda") == false) {
    		// Same rule as nuevo: any non-null demanda value sets the flag.
    		this.demanda  = true;
    	}
    	
    	if(datos.isNull("foto_uno") == false) {
    		// Image names are stored exactly as received and stay "" when absent.
    		this.imagenUno  = datos.getString("foto_uno");
    	}
    	
    	if(datos.isNull("foto_dos") == false) {
    		this.imagenDos  = datos.getString("foto_dos");
    	}
    	
    	if(datos.isNull("foto_tres") == false) {
    		this.imagenTres  = datos.getString("foto_tres");
    	}
	}
	
	public long getCodigo() {
		return codigo;
	}
	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getPrecio() {
		return precio;
	}
	public void setPrecio(String precio) {
		this.precio = precio;
	}

	public int getResId() {
		return resId;
	}
	
	public void setResId(int resId) {
		this.resId = resId;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}

	public boolean getNuevo() {
		return nuevo;
	}
	
	public boolean getDemanda() {
		return demanda;
	}
	
	public void setDemanda(boolean demanda) {
		this.demanda = demanda;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	
	public String getZona() {
		return zona;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}

	public String getEmail() {
		return email;
	}
	
	public String getTelefono() {
		return telefono;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public boolean getMas() {
		return mas;
	}

	public void setMas(boolean mas) {
		this.mas = mas;
	}

	public String getImagenUno() {
		return imagenUno;
	}

	public void setImagenUno(String imagenUno) {
		this.imagenUno = imagenUno;
	}

	public String getImagenDos() {
		return imagenDos;
	}

	public void setImagenDos(String imagenDos) {
		this.imagenDos = imagenDos;
	}

	public String getImagenTres() {
		return imagenTres;
	}

	public void setImagenTres(String imagenTres) {
		this.imagenTres = imagenTres;
	}

	public void setCargado(boolean cargado) {
		this.cargado = cargado;
	}

	public boolean getCargado() {
		return cargado;
	} 
	
}

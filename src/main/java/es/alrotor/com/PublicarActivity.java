/*
 * Creates a new ad or edits an existing one, depending on whether the launching intent carries a
 * positive long codigo extra. In edit mode DownloadFile first fetches the ad and fills the form
 * while saving stays disabled. A save click validates the form and runs DownloadEnviar with the
 * URL from getUrlEnviar. Both tasks clear the shared error flag in onPreExecute, may set it in
 * doInBackground, read it in onPostExecute and then re-enable the save button. After a new ad is
 * saved, the stored ad count and the reload flags are updated and FotosActivity opens for that ad.
 */
package es.alrotor.com;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.alrotor.com.util.Utilidades;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PublicarActivity extends ActionBarActivity{
	EditText nombre;
	EditText descripcion;
	EditText precio;
	TextView fotos;
	Spinner zonas;
	Spinner categorias;
	RadioButton venta;
	RadioButton compra;
	CheckBox nuevo;
	Button enviar;
	boolean error;
	TextView recuperar;
	TextView registro;
	TextView campoError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_publicar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nombre=(EditText)findViewById(R.id.nombre);
		precio=(EditText)findViewById(R.id.precio);
		fotos=(TextView)findViewById(R.id.fotos);
		descripcion=(EditText)findViewById(R.id.descripcion);
		nuevo=(CheckBox)findViewById(R.id.nuevo);
		zonas=(Spinner)findViewById(R.id.zonas);
		categorias=(Spinner)findViewById(R.id.categorias);
		compra=(RadioButton)findViewById(R.id.compra);
		venta=(RadioButton)findViewById(R.id.venta);
		// Each radio click clears the other one, so these handlers keep at most one of venta and
		// compra checked.
		venta.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				compra.setChecked(false);
			}
		});
		compra.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				venta.setChecked(false);
			}
		});
		nuevo.setChecked(false);
		enviar=(Button) findViewById(R.id.guardar);
		campoError=(TextView)findViewById(R.id.campoError);
		// A missing extra reads as 0, so only a positive codigo selects edit mode. Saving stays
		// blocked until the load task finishes, which also keeps the two tasks from using error at
		// the same time.
		if(this.getIntent().getLongExtra("codigo", 0)>0){
			setTitle("Editar anuncio");
			habilitarGuardar(false);
			fotos.setVisibility(View.GONE);
			new DownloadFile().execute(getUrlCarga());
		}
		else{
			setTitle("Nuevo anuncio");
		}
		enviar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A category item id of 0 counts as no category. On failure each missing part is
				// appended to the message; for example, an empty name with category 0 gives
				// "Faltan datos:  Nombre, Categoria ".
				if(Utilidades.trim(nombre.getText().toString())!=null && Utilidades.trim(descripcion.getText().toString())!=null && categorias.getSelectedItemId() !=0){
					habilitarGuardar(false);
					campoError.setVisibility(View.GONE);
					enviar.setText("Guardando...");
					new DownloadEnviar().execute(getUrlEnviar());
				}
				else{
					campoError.setText("Faltan datos: ");
					if(Utilidades.trim(nombre.getText().toString())==null){
						campoError.setText(campoError.getText()+" Nombre,");
					}
					if(Utilidades.trim(descripcion.getText().toString())==null){
						campoError.setText(campoError.getText()+" Descripción,");
					}
					if(categorias.getSelectedItemId() ==0){
						campoError.setText(campoError.getText()+" Categoria ");
					}
					campoError.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * The user name, hash and codigo are inserted as they are, without URL encoding.
	 */
	private String getUrlCarga(){
		return "http://anuncios.example/android/anuncioVer.html?user="+Utilidades.trim(Opciones.getPreferencias().getString("nombreUsuario", ""))+"&hash="+Utilidades.trim(Opciones.getPreferencias().getString("hashUsuario", ""))+"&codigo="+Utilidades.trim(Long.toString(this.getIntent().getLongExtra("codigo", 0)));
	}
	/**
	 * For a new ad codigo is sent as 0. Text values are URL-encoded as UTF-8, and precio is added
	 * only when Utilidades.trim returns non-null for it.
	 */
	private String getUrlEnviar(){
		String url="";
		try {
			url="http://anuncios.example/android/anuncioGuardar.html?user="+URLEncoder.encode(Utilidades.trim(Opciones.getPreferencias().getString("nombreUsuario", "")),"UTF-8")+"&hash="+URLEncoder.encode(Utilidades.trim(Opciones.getPreferencias().getString("hashUsuario", "")),"UTF-8")+"&codigo="+URLEncoder.encode(Utilidades.trim(Long.toString(this.getIntent().getLongExtra("codigo", 0))),"UTF-8")+"&nombre="+URLEncoder.encode(Utilidades.trim(nombre.getText().toString()),"UTF-8")+"&descripcion="+URLEncoder.encode(Utilidades.trim(descripcion.getText().toString()),"UTF-8");
			if(Utilidades.trim(precio.getText().toString())!=null){
				url+="&precio="+URLEncoder.encode(Utilidades.trim(precio.getText().toString()),"UTF-8");
			}
		} catch (Exception e) {
			Log.d("ERROR", e.toString());
		}
		// The parameters below are appended after the try block. demanda and nuevo are sent only
		// when checked, and zona only when the selected item id is above 0. categoria is always
		// sent; its code comes from Utilidades.getStringCodigoArray, given the codes array and the
		// spinner position.
		if(compra.isChecked()){
			url+="&demanda=1";
		}
		if(nuevo.isChecked()){
			url+="&nuevo=1";
		}
		if(zonas.getSelectedItemId()>0){
			url+="&zona="+Utilidades.getStringCodigoArray(getResources().getIntArray(R.array.zona_array_codigo), zonas.getSelectedItemPosition());
		}
		url+="&categoria="+Utilidades.getStringCodigoArray(getResources().getIntArray(R.array.categoria_array_codigos), categorias.getSelectedItemPosition());
		return url;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado=false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				resultado=true;
				break;
			default:
				resultado=super.onOptionsItemSelected(item);
			break;
		}
		return resultado;
	}
	
	private class DownloadEnviar extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			String result="";
			try {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(sUrl[0]);
		        HttpResponse response = httpclient.execute(httpget);
		        InputStream inputStream = response.getEntity().getContent();
		        // A null content stream is treated like an exception: result stays empty and error
		        // is set.
		        if(inputStream != null){
		        	result=Utilidades.convertInputStreamToString(inputStream);
	            }
		        else{
		        	error=true;
		        }
		        httpclient.getConnectionManager().shutdown();
			}
			catch (Exception e) {
				error=true;
	        }
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			error=false;
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!error){
				try {
					JSONObject obj = new JSONObject(result);
					// A non-null correcto marks success, and recargar_anuncios is set to 1 for
					// both new and edited ads.
					if(!obj.isNull("correcto")){
						Opciones.setInt("recargar_anuncios", 1);
						Toast.makeText(getApplicationContext(), "Anuncio guardado con exito",Toast.LENGTH_SHORT).show();
						// Only for a new ad: the stored count string is parsed and incremented
						// ("3" becomes "4"), recargar_panel is set, and FotosActivity receives the
						// server's codigo. If the reply has no codigo, getLong throws after these
						// preferences were written, and the catch shows the generic message.
						if(PublicarActivity.this.getIntent().getLongExtra("codigo", 0)==0){
							int total=Integer.parseInt(Opciones.getPreferencias().getString("estaAnuncios", "0"));
							Opciones.setString("estaAnuncios", Integer.toString(total+1));
							Opciones.setInt("recargar_panel", 1);
							Intent i = new Intent(getApplicationContext(),FotosActivity.class);
							i.putExtra("codigo", obj.getLong("codigo"));
							i.putExtra("nombre", nombre.getText().toString());
							startActivity(i);
						}
						finish();
					}
					else{
						// Without correcto the server's error text is shown; if that key is also
						// missing, getString throws into the catch.
						enviar.setText("Reintentar");
						campoError.setText(obj.getString("error"));
						campoError.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					enviar.setText("Reintentar");
					campoError.setText("Error al obtener datos");
					campoError.setVisibility(View.VISIBLE);
				}
			}
			else{
				enviar.setText("Reintentar");
				campoError.setText("Error inesperado");
				campoError.setVisibility(View.VISIBLE);
			}
			habilitarGuardar(true);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
	}
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			String result="";
			try {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(sUrl[0]);
		        HttpResponse response = httpclient.execute(httpget);
		        InputStream inputStream = response.getEntity().getContent();
		        if(inputStream != null){
		        	result=Utilidades.convertInputStreamToString(inputStream);
	            }
		        else{
		        	error=true;
		        }
		        httpclient.getConnectionManager().shutdown();
			}
			catch (Exception e) {
				error=true;
	        }
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			error=false;
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!error){
				try {
					JSONObject obj = new JSONObject(result);
					// The reply must hold an anuncio object. Each field is copied only when its
					// key is present and non-null, so absent keys leave the form as it was.
					if(!obj.isNull("anuncio")){
						JSONObject anuncio=obj.getJSONObject("anuncio");
						if(!anuncio.isNull("nombre")){
							nombre.setText(anuncio.getString("nombre"));
							nombre.setSelection(nombre.getText().length());
						}
						if(!anuncio.isNull("precio")){
							precio.setText(anuncio.getString("precio"));
						}
						if(!anuncio.isNull("descripcion")){
							descripcion.setText(anuncio.getString("descripcion"));
						}
						Toast.makeText(getApplicationContext(), "Anuncio cargado",Toast.LENGTH_SHORT).show();
						// nuevo is only ever checked here; onCreate leaves it unchecked.
						if(!anuncio.isNull("nuevo")){
							nuevo.setChecked(true);
						}
						// The presence of demanda selects compra, otherwise venta, so exactly one
						// is checked after a load.
						if(!anuncio.isNull("demanda")){
							venta.setChecked(false);
							compra.setChecked(true);
						}
						else{
							venta.setChecked(true);
							compra.setChecked(false);
						}
						// The numeric code is mapped to its display string through the parallel
						// name and code arrays, and that string is then looked up in the spinner's
						// adapter for its position.
						if(!anuncio.isNull("zona")){
							String zona=Utilidades.getCodigoStringArray(getResources().getStringArray(R.array.zona_array), getResources().getIntArray(R.array.zona_array_codigo), anuncio.getInt("zona"));
							ArrayAdapter myAdap = (ArrayAdapter) zonas.getAdapter();
							int spinnerPosition = myAdap.getPosition(zona);
							zonas.setSelection(spinnerPosition);
						}
						if(!anuncio.isNull("categoria")){
							String categoria=Utilidades.getCodigoStringArray(getResources().getStringArray(R.array.categoria_array), getResources().getIntArray(R.array.categoria_array_codigos), anuncio.getInt("categoria"));
							ArrayAdapter myAdap = (ArrayAdapter) categorias.getAdapter();
							int spinnerPosition = myAdap.getPosition(categoria);
							categorias.setSelection(spinnerPosition);
						}
					}
					else{
						// In this load path the label becomes Reintentar, but a click still runs
						// the save path, not a new load.
						enviar.setText("Reintentar");
						campoError.setText(obj.getString("error"));
						campoError.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					enviar.setText("Reintentar");
					campoError.setText("Error al obtener datos");
					campoError.setVisibility(View.VISIBLE);
				}
			}
			else{
				enviar.setText("Reintentar");
				campoError.setText("Error inesperado");
				campoError.setVisibility(View.VISIBLE);
			}
			// Re-enables saving whether the load succeeded or failed.
			habilitarGuardar(true);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
	}
	private void habilitarGuardar(boolean habilitar){
		if(habilitar)
			enviar.setEnabled(true);
		else
			enviar.setEnabled(false);
	}

}

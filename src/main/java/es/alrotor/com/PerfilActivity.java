/*
 * Lets the user edit a profile name and phone number, prefilled from stored preferences, and saves
 * them with one GET request to the server. A save click checks both fields, disables the button
 * and starts DownloadFile with the URL from getUrl. The task runs the request off the UI thread
 * and reads the JSON reply back on it. The shared error flag is cleared in onPreExecute, may be
 * set in doInBackground and is read in onPostExecute. That step either stores the values and
 * closes the screen, or shows a message and re-enables the button.
 */
package es.alrotor.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class PerfilActivity extends ActionBarActivity{
	EditText nombre;
	EditText telefono;
	Button enviar;
	/**
	 * Cleared before each request and set by the background step on failure, then read on the UI
	 * thread once the request ends.
	 */
	boolean error;
	TextView recuperar;
	TextView registro;
	TextView campoError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; it enables the title-bar spinner that the task
		// shows and hides.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_perfil);
		setTitle("Mi perfil (Datos)");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nombre=(EditText)findViewById(R.id.nombre);
		telefono=(EditText)findViewById(R.id.telefono);
		enviar=(Button) findViewById(R.id.guardar);
		campoError=(TextView)findViewById(R.id.campoError);
		nombre.setText(Opciones.getPreferencias().getString("perfilNombre", ""));
		nombre.setSelection(nombre.getText().length());
		nombre.setInputType(InputType.TYPE_CLASS_TEXT);
		telefono.setText(Opciones.getPreferencias().getString("perfilTelefono", ""));
		enviar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both fields must give a non-null value from Utilidades.trim. The button is
				// disabled first so a second tap cannot start another request while one is
				// running.
				if(Utilidades.trim(nombre.getText().toString())!=null && Utilidades.trim(telefono.getText().toString())!=null){
					habilitarGuardar(false);
					campoError.setVisibility(View.GONE);
					enviar.setText("Guardando...");
					new DownloadFile().execute(getUrl());
				}
				else{
					campoError.setText("Faltan datos");
					campoError.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * The stored user name and hash go in as they are, while the name and phone fields are
	 * URL-encoded as UTF-8. If building throws, the exception is only logged and url keeps its
	 * initial value.
	 */
	private String getUrl(){
		String url="";
		try {
			url="http://anuncios.example/android/perfil.html?user="+Utilidades.trim(Opciones.getPreferencias().getString("nombreUsuario",""))+"&hash="+Utilidades.trim(Opciones.getPreferencias().getString("hashUsuario", ""))+"&nombre="+URLEncoder.encode(Utilidades.trim(nombre.getText().toString()),"UTF-8")+"&telefono="+URLEncoder.encode(Utilidades.trim(telefono.getText().toString()),"UTF-8");
		} catch (Exception e) {
			Log.d("ERROR", e.toString());
		}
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
	
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			String result="";
			try {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(sUrl[0]);
		        HttpResponse response = httpclient.execute(httpget);
		        InputStream inputStream = response.getEntity().getContent();
		        // A null content stream counts as a failure, just like an exception: result stays
		        // empty and error is set for onPostExecute.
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
					// Success is a non-null correcto key, and the untrimmed field text is what
					// gets stored. Without correcto the server's error text is shown; if error is
					// also missing, getString throws and the catch shows the generic message.
					if(!obj.isNull("correcto")){
						Opciones.setString("perfilTelefono", telefono.getText().toString());
						Opciones.setString("perfilNombre", nombre.getText().toString());
						Toast.makeText(getApplicationContext(), "Perfil guardado con exito",Toast.LENGTH_LONG).show();
						finish();
					}
					else{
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
			// Runs on every path, including after finish(), so the button is usable again after
			// any failed attempt.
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

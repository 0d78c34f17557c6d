/*
 * Registration screen where the user enters an email, a user name and a password. The send button
 * trims and URL-encodes the three fields into a GET query and runs it on a background DownloadFile
 * task. When the task ends, onPostExecute parses the JSON reply. On a "correcto" entry it stores
 * the returned name and hash through Opciones and closes the screen; otherwise it shows the
 * server's message or a generic one in campoError. The boolean field error is the only state
 * shared by the two sides of the task. A separate text link opens the login screen instead.
 */
package es.alrotor.com;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.alrotor.com.util.AlrotorApi;
import es.alrotor.com.util.Utilidades;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegistroActivity extends ActionBarActivity {

	Button enviar;
	TextView campoError;
	EditText usuario;
	EditText clave;
	EditText email;
	TextView acceso;
	/**
	 * Set by DownloadFile when the request or the read of its body fails. onPreExecute resets it
	 * for each attempt, so a past failure does not carry over into a retry.
	 */
	boolean error;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// habilitar indicador de progreso en la barra
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// establecer asociacion con xml
		setContentView(R.layout.activity_registro);
		// These lookups rely on the ids in activity_registro, and setContentView must run before
		// them or they return null.
		enviar = (Button)findViewById(R.id.btnRegistro);
		clave = (EditText)findViewById(R.id.clave);
		email = (EditText)findViewById(R.id.email);
		usuario = (EditText)findViewById(R.id.usuario);
		campoError = (TextView)findViewById(R.id.campoError);
		setTitle("Nuevo usuario");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Pre-fills the email with the value stored under emailUsuario; the null default means
		// nothing is written when no value is stored.
		if(Opciones.getPreferencias().getString("emailUsuario",null)!=null) {
			email.setText(Opciones.getPreferencias().getString("emailUsuario",null));
		}
		/**
		 * Accion del boton enviar
		 */
        enviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three fields must come back non-null from Utilidades.trim before a request
				// is sent; otherwise only "Faltan datos" is shown and nothing is sent.
				if(Utilidades.trim(email.getText().toString()) != null && Utilidades.trim(clave.getText().toString()) != null && Utilidades.trim(usuario.getText().toString()) != null) {
					// Disabling the button stops a second tap from starting a parallel request;
					// onPostExecute re-enables it in every outcome.
					habilitarAcceso(false);
					campoError.setVisibility(View.GONE);
					enviar.setText("Registrando...");
					// llamar a registro
					new DownloadFile().execute(getUrl());
				}
				else {
					campoError.setText("Faltan datos");
					campoError.setVisibility(View.VISIBLE);
				}
			}

		});
        acceso = (TextView)findViewById(R.id.acceso);
        acceso.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegistroActivity.this, AccesoActivity.class);
				// CLEAR_TOP reuses an AccesoActivity already in the back stack and drops the
				// activities above it; finish then removes this screen too.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}

		});
	}
	
	/**
	 * Obtenemos la url para el registro
	 */
	private String getUrl() {
		
		// Each value is trimmed and percent-encoded, so a user name like "ana b&c" becomes
		// "ana+b%26c" and cannot split the query into extra parameters.
		return AlrotorApi.URL_BASE+"registro.html?email="+codificar(Utilidades.trim(email.getText().toString()))+"&usuario="+codificar(Utilidades.trim(usuario.getText().toString()))+"&password="+codificar(Utilidades.trim(clave.getText().toString()));
	}
	
	/**
	 * Codifica un valor para usarlo como parametro de la url
	 */
	private String codificar(String valor) {
		// Null passes straight through; getUrl is only reached after onClick has checked all three
		// fields against null.
		if(valor == null) {
			return null;
		}
		try {
			return URLEncoder.encode(valor, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// expected to run.
			return valor;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The up arrow enabled in onCreate arrives with this id, and finishing returns to the
	        // previous screen.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Controla si se habilita el formulario o no
	 */
	private void habilitarAcceso(boolean habilitar) {
		if(habilitar) {
			enviar.setEnabled(true);
		}
		else {
			enviar.setEnabled(false);
		}
	}
	
	/**
	 * Runs the registration request off the UI thread. Its single argument is the URL from getUrl,
	 * and its result is the raw response body, or "" on failure.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String>{
		
		/**
		 * Descargar fichero
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			InputStream inputStream = null;
			String resultado = "";
		    try {
		            HttpClient httpclient = new DefaultHttpClient();
		            // Only sUrl[0] is used and the status code is not checked. A body that is not
		            // JSON therefore ends in the parsing catch of onPostExecute.
		            HttpResponse httpResponse = httpclient.execute(new HttpGet(sUrl[0]));
		            inputStream = httpResponse.getEntity().getContent();
		 
		            if(inputStream != null) {
		            	// pasar a string
		                resultado = Utilidades.convertInputStreamToString(inputStream);
		            }
		            else {
		            	error = true;
		            }
		            httpclient.getConnectionManager().shutdown();
		    }
		    catch(Exception e) {
		            // Any exception, such as a network failure, leaves resultado empty and sets
		            // error, so onPostExecute shows the generic message without parsing.
		            error = true;
		    }
		 
		    //retornamos el resultado en texto json
		    return resultado;        
		}
		
		/**
		 * Indicar que se esta iniciando la tarea
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread before doInBackground, so both the background work and
			// onPostExecute see the reset value.
			error = false;
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}
		
		/**
		 * Se ejecuta cuando termina la tarea
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if(!error) {
		        try {
		        	// convertir respuesta a json
		        	JSONObject obj = new JSONObject(result);  
		        	// Si se devuelve un objeto usuario
		        	if(obj.isNull("correcto") == false) {
		        		// obtener datos del usuario 
		        		String[] datos = obj.getString("correcto").split(":");
		        		// correcto is split on ':'; "ana:9f3c" gives datos[0]="ana" and
		        		// datos[1]="9f3c". Without a colon datos has one element, so datos[1]
		        		// throws after the first toast and the catch shows "Error al obtener
		        		// datos".
		        		Toast.makeText(getApplicationContext(), "USUARIO: "+datos[0], Toast.LENGTH_SHORT).show();
		        		Toast.makeText(getApplicationContext(), "HASH: "+datos[1], Toast.LENGTH_SHORT).show();
		        		// Guardar usuario y hash en opciones
		        		Opciones.setString("nombreUsuario",datos[0]);
		        		Opciones.setString("hashUsuario",datos[1]);
		        		Opciones.setInt("iniciar",1);
		        		// cerrar la actividad de registro
		        		finish();
		        	}
		        	// Si se recibe error
					else {
						// A reply without correcto is read for an error string. If that key is
						// missing too, getString throws and the catch below replaces the message.
						enviar.setText("Reintentar");
						// Mostrar mensaje de error devuelto en el servidor
						campoError.setText(obj.getString("error"));
						campoError.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e) {
					enviar.setText("Reintentar");
					campoError.setText("Error al obtener datos");
					campoError.setVisibility(View.VISIBLE);
		        }
			}
			// Si hay error en la peticion
			else {
				enviar.setText("Reintentar");
				// Mostrar mensaje de error generico
				campoError.setText("Error inesperado");
				campoError.setVisibility(View.VISIBLE);
			}
			// habilitar otra vez el formulario
			habilitarAcceso(true);
			
			// The spinner is hidden in every outcome, including after finish on success.
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
		
	}
}

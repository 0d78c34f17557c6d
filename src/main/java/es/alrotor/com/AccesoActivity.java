/*
 * Runs the login screen: it clears the stored user name and hash, and on a tap of the login button
 * sends the trimmed email and an MD5 of the password as a GET request on a background task. The
 * reply is parsed as JSON. A "hash" value of the form name:hash is stored through Opciones and the
 * screen closes with RESULT_OK; otherwise an error text is shown and the button becomes
 * "Reintentar". The shared `error` field carries failure from the background thread to
 * onPostExecute and is reset in onPreExecute before each attempt.
 */
package es.alrotor.com;

import android.content.Intent;
import android.net.Uri;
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

import es.alrotor.com.util.Utilidades;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AccesoActivity extends ActionBarActivity {

	EditText email;
	EditText clave;
	TextView campoError;
	Button enviar;
	/**
	 * Written by the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; it holds only the outcome of the latest request.
	 */
	boolean error;
	TextView registro;
	TextView recuperar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_acceso);
		setTitle("Inicia sesion");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		enviar = (Button) findViewById(R.id.btnLogin);
		
		clave = (EditText) findViewById(R.id.clave);
		email = (EditText) findViewById(R.id.email);
		campoError = (TextView) findViewById(R.id.campoError); 
	
		// Wiping both values on every opening leaves the user logged out until a new login
		// succeeds.
		Opciones.setString("nombreUsuario", null);
		Opciones.setString("hashUsuario", null);
		
		enviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A field counts as missing when Utilidades.trim returns null for it; in that case
				// no request is sent and "Faltan datos" is shown.
				if (Utilidades.trim(email.getText().toString()) != null && Utilidades.trim(clave.getText().toString()) != null) {
					
					// Disabling the button stops a second tap from starting a parallel request;
					// every path in onPostExecute enables it again.
					habilitarAcceso(false);
					campoError.setVisibility(View.GONE);
					enviar.setText("Accediendo...");
					 new DownloadFile().execute(getUrl());
				}
				else
				{
					campoError.setText("Faltan datos");
					campoError.setVisibility(View.VISIBLE);
					
				}

			}
		});
		
		registro = (TextView) findViewById(R.id.registro);
		recuperar = (TextView) findViewById(R.id.recuperar);
		
		registro.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(AccesoActivity.this, RegistroActivity.class);
				// Clearing the top of the stack and finishing means Back from registration does
				// not return to this login screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				AccesoActivity.this.finish();
			}
		});
		
		recuperar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),  "En construccion", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	private String getUrl()
	{
				
		String url = "http://clasificados.example/android/login.html?user="
				+
				Uri.encode(Utilidades.trim(email.getText().toString()))
				+
				"&password="
				+
				Utilidades.trim(Utilidades.md5(clave.getText().toString()));
		
		return url;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated; the only handled item is the Up arrow added in onCreate.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean resultado = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes the screen without calling setResult, so the caller gets no RESULT_OK.
			this.finish();
			break;
		default:
			resultado = super.onOptionsItemSelected(item);
			break;
		}

		return resultado;
	}
	
	
	private void habilitarAcceso(boolean status)
	{
		if(status)
		{
		enviar.setEnabled(true);	
		}
		else
		{
			enviar.setEnabled(false);
		}
		
	}

	// ASYNC CLASS
	private class DownloadFile extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {

			String result = "";


			try {

				// When the stream is null or any step throws, `result` stays "" and `error` is
				// set, so onPostExecute never tries to parse the empty string.
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpResponse httpResponse = httpclient.execute(new HttpGet(sUrl[0]));

				InputStream inputStream = httpResponse.getEntity().getContent();
				
				if (inputStream != null) {
					result = Utilidades.convertInputStreamToString(inputStream);
				}

				else {
					error = true;
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				error = true;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The field is reused across retries, so it must be cleared here or one failure would
			// block every later attempt.
			error = false;
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (!error) {

			try {
				JSONObject obj = new JSONObject(result);

				
				// isNull is true both when "hash" is absent and when it is JSON null.
				// getString("error") then throws if the server sent no "error" key, and the catch
				// below shows the generic message.
				if (obj.isNull("hash")) {
					
					enviar.setText("Reintentar");
					
					campoError.setText(obj.getString("error"));
					campoError.setVisibility(View.VISIBLE);
				} else {
			
					// A reply "ana:ab12" stores "ana" as nombreUsuario and "ab12" as hashUsuario.
					// With no colon, datos[1] throws and the catch shows "Error al obtener datos".
					// Any parts after a second colon are dropped.
					String[] datos = obj.getString("hash").split(":");
					
					Opciones.setString("nombreUsuario", datos[0]);
					Opciones.setString("hashUsuario", datos[1]);

					Intent returnIntent = new Intent();
				    // RESULT_OK is the only signal the calling activity gets that login succeeded;
				    // the stored values are read through Opciones.
				    setResult(RESULT_OK,returnIntent);     
				    finish();
				}

			} catch (Exception ex) {
				enviar.setText("Reintentar");
				campoError.setText("Error al obtener datos");
				campoError.setVisibility(View.VISIBLE);
			}
			
			}
			else
			{
				enviar.setText("Reintentar");
				campoError.setText("Error inesperado");
				campoError.setVisibility(View.VISIBLE);
			}
			
			// Reached on every outcome, including success after finish(), so the button and
			// spinner never stay in their busy state.
			habilitarAcceso(true);
			setProgressBarIndeterminateVisibility(false);
		}
	}
}

/*
 * Shows the logged-in user's own ads, fetched page by page as a JSON array, and offers actions on
 * each ad. onCreate, the search button and onResume (when the "recargar_anuncios" preference is 1)
 * empty anuncios, reset pagina and start DownloadFile. Its onPostExecute appends the parsed page,
 * adds a "more" entry with codigo 0 and rebuilds the list adapter. Tapping that entry fetches the
 * next page into the same list. Tapping an ad opens a menu that starts other activities or runs
 * DownloadActualizar or DownloadEliminar, and all three tasks report failure through the shared
 * error field.
 */
package es.alrotor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.alrotor.com.adaptador.LazyImageLoadAdapter;
import es.alrotor.com.modelo.ItemLista;
import es.alrotor.com.util.Utilidades;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnunciosActivity extends ActionBarActivity {
	ListView lista;
	/**
	 * Each task's onPreExecute sets this to false and its doInBackground sets it to true on
	 * failure, so onPostExecute can choose between parsing the result and showing an error.
	 */
	private boolean error = false;
	public Opciones opciones;
    private ImageButton botonBuscar;
    private TextView cargando;
    private EditText searchText;
    /**
     * One-based page number sent as "pagina" in the search URL; it is reset to 1 whenever the list
     * is rebuilt and increased by one when the "more" entry is tapped.
     */
    private int pagina=1;
    /**
     * Holds the items of every page loaded so far; DownloadFile appends to it, so a new search
     * must replace it with an empty list first.
     */
    ArrayList<ItemLista> anuncios;

    @Override
    protected void onResume() {
    	super.onResume();
        // The flag is cleared before reloading, so later resumes do not fetch again unless
        // something sets it back to 1.
        if (Opciones.getPreferencias().getInt("recargar_anuncios", 0)==1) {
        	Opciones.setInt("recargar_anuncios", 0);
			anuncios = new ArrayList<ItemLista>();
			pagina=1;
			new DownloadFile(this).execute(getUrlBusqueda());        	
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Must be requested before setContentView; it lets the tasks show and hide the title-bar
        // spinner through setProgressBarIndeterminateVisibility.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_anuncios);
 		getSupportActionBar().setHomeButtonEnabled(true);
 		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Mis anuncios");
        botonBuscar = (ImageButton)findViewById(R.id.imagen_buscar);
        searchText = (EditText)findViewById(R.id.searchText);
        cargando = (TextView)findViewById(R.id.cargando);
        searchText.setText(getIntent().getStringExtra("buscar"));
        searchText.setSelection(searchText.getText().length());
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        botonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//esconder el teclado
            	InputMethodManager imm = (InputMethodManager)getSystemService(
            		      INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                // Clearing the adapter and showing the loading text gives feedback at once;
                // onPostExecute hides the loading text again when the download ends.
                lista.setAdapter(null);
                cargando.setEnabled(true);
                cargando.setVisibility(View.VISIBLE);
            	v.clearFocus();            	
				// Resetting the list and the page makes the new query start at page 1 instead of
				// adding its results to the old ones.
				anuncios = new ArrayList<ItemLista>();
				pagina=1;
				new DownloadFile(AnunciosActivity.this).execute(getUrlBusqueda());
            }
        });                
		// lista is looked up before the first download starts because DownloadFile's onPostExecute
		// writes to it.
		lista = (ListView)findViewById(R.id.lista);
			// esta carga ya trae lo guardado: onResume no debe repetirla
			Opciones.setInt("recargar_anuncios", 0);
			anuncios = new ArrayList<ItemLista>();
			new DownloadFile(this).execute(getUrlBusqueda());
    }

    /**
     * Builds the request that refreshes one ad: user name and hash read from preferences (empty
     * when not stored) plus the ad's codigo.
     */
    private String getUrlActualizar(long codigo) {
		String _url = "http://anuncios.example/android/anuncioActualizar.html?user=" +
			Opciones.getPreferencias().getString("nombreUsuario", "") +
			"&hash=" + Opciones.getPreferencias().getString("hashUsuario", "");
		_url += "&codigo="+Long.toString(codigo);

		return _url;
	}
    /**
     * Builds the request that deletes one ad, with the same credentials and codigo parameters as
     * the refresh request.
     */
    private String getUrlEliminar(long codigo) {
		String _url = "http://anuncios.example/android/anuncioEliminar.html?user=" +
			Opciones.getPreferencias().getString("nombreUsuario", "") +
			"&hash=" + Opciones.getPreferencias().getString("hashUsuario", "");
		_url += "&codigo="+Long.toString(codigo);

		return _url;
	}
	/**
	 * Search request with the user's credentials, the URL-encoded query text and the current page;
	 * for example, the query "moto azul" on page 2 ends in "&buscar=moto%20azul&pagina=2".
	 */
	private String getUrlBusqueda() {
		String _url = "http://anuncios.example/android/anuncios.html?user=" +
			Opciones.getPreferencias().getString("nombreUsuario", "") +
			"&hash=" + Opciones.getPreferencias().getString("hashUsuario", "");
		if (this.searchText.getText().toString() != null) {
			_url += "&buscar="+Uri.encode(this.searchText.getText().toString()) + "&pagina="+this.pagina;
		}

		return _url;
	}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.buscar, menu);
			return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// The up arrow in the action bar just closes this activity.
	switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;

	    default:
	        return super.onOptionsItemSelected(item);
	}
	}

    /**
     * Downloads a URL as text off the UI thread, then on the UI thread appends the parsed JSON
     * array to anuncios and redraws the list; the context passed in must be an Activity because
     * onPostExecute casts it.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
    	Context context=null;
		public DownloadFile(Context context){
		   this.context = context;	
		}

        @Override
        protected String doInBackground(String... sUrl) {
        	String contents="";
    		try {
    			// Any exception (bad URL, network or read error) sets error and returns an empty
    			// string, so onPostExecute skips parsing.
    			URL url = new URL(sUrl[0]);
    			//abrimos la conexión
    			URLConnection conection = url.openConnection();
    			conection.connect();

    			//leemos la url
    			contents = Utilidades.convertInputStreamToString(conection.getInputStream());


    		} catch (Exception e) {
				error = true;
    		}

    		return contents;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (error==false) {
				try {
					// The previous page's "more" entry is removed first, so after appending at
					// most one such entry sits at the end of the list.
					limpiarItemSiguiente();
					boolean haymas=false;
					// The response must be a JSON array of ad objects; an ItemLista is built from
					// each, and if any of them reports more results a "more" entry is added.
					JSONArray rootArray = new JSONArray(result);
					for (int i = 0; i < rootArray.length(); i++) {
						JSONObject obj = rootArray.getJSONObject(i);
						ItemLista item = new ItemLista(obj);
						anuncios.add(item);
						if (item.getMas()) haymas=true;
					}

					if (haymas==true) {
						// codigo 0 marks this as the "more" entry; both the click listener and
						// limpiarItemSiguiente recognise it by that value.
						ItemLista item = new ItemLista();
						item.setCodigo(0);
						item.setNombre("Click para mas resultados");
						item.setResId(R.drawable.mas);
						anuncios.add(item);
					}

	    				// A new adapter over the whole accumulated list is set for each page,
	    				// which moves the view back to the top; setSelection below scrolls to the
	    				// new page.
	    				lista.setAdapter(new LazyImageLoadAdapter((Activity)context, anuncios));

	    			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {
	    					// Declared final because the dialog listeners below use it after this
	    					// method returns.
	    					final ItemLista item = (ItemLista)lista.getItemAtPosition(position);
	    					//el item con codigo 0 es el de ver mas
	    					if (item.getCodigo()==0) {
			    				// anuncios is not reset here, so the next page is appended after
			    				// the current items.
			    				pagina+=1;
			    				new DownloadFile(AnunciosActivity.this).execute(getUrlBusqueda());
	    					}else {
	    						// The dialog's which index follows this array: 0 shows the ad, 1
	    						// refreshes it, 2 edits it, 3 opens its photos and 4 deletes it.
	    						final CharSequence[] acciones = {"Mostrar anuncio", "Actualizar", "Editar", "Fotos", "Eliminar"};
	    						AlertDialog.Builder builder = new AlertDialog.Builder(AnunciosActivity.this);
	    						builder.setTitle(item.getNombre());
	    						builder.setItems(acciones, new DialogInterface.OnClickListener() {
	    						    public void onClick(DialogInterface dialog, int which) {
		    					    	if (which==0) {
		    					    		Intent i = new Intent(getApplicationContext(),
		    			        					AnuncioActivity.class);
		    		         					i.putExtra("nombre", item.getNombre());
		    		         					i.putExtra("codigo", item.getCodigo());
		    		         					i.putExtra("descripcion", item.getDescripcion());
		    		         					i.putExtra("url", item.getUrl());
		    		         					i.putExtra("precio", item.getPrecio());
		    		                        startActivity(i);
		    					    	}else if (which==1) {
		    					    		// Refreshing only shows a toast with the outcome; the
		    					    		// list is not reloaded.
		    					    		new DownloadActualizar().execute(getUrlActualizar(item.getCodigo()));
		    					    	}else if (which==2) {
		    					    		Intent i = new Intent(getApplicationContext(),
		    			        					PublicarActivity.class);
		    		         					i.putExtra("codigo", item.getCodigo());
		    		                        startActivity(i);
		    					    	}else if (which==3) {
		    					    		Intent i = new Intent(getApplicationContext(),
		    			        					FotosActivity.class);
		    		         					i.putExtra("codigo", item.getCodigo());
		    		         					i.putExtra("nombre", item.getNombre());
		    		                        startActivity(i);
		    					    	}else if (which==4) {
		    					    		new AlertDialog.Builder(AnunciosActivity.this)
		    					    	    .setTitle("Borrar anuncio")
		    					    	    .setMessage("Confirma que deseas eliminarlo.")
		    					    	    .setPositiveButton("Borrar anuncio", new DialogInterface.OnClickListener() {
		    					    	        public void onClick(DialogInterface dialog, int whichButton) {
		    					    	        	Toast.makeText(getApplicationContext(), "Eliminando", Toast.LENGTH_SHORT).show();
		    					    	        	// The list and page are reset before deleting, so
		    					    	        	// the reload that DownloadEliminar starts after a
		    					    	        	// successful delete rebuilds from page 1.
		    					    	        	anuncios = new ArrayList<ItemLista>();
		    					    	        	pagina=1;
		    					    				new DownloadEliminar().execute(getUrlEliminar(item.getCodigo()));
		    					    	        	dialog.dismiss();
		    					    	        }
		    					    	    })
		    					    	    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		    					    	        public void onClick(DialogInterface dialog, int which) {
		    					    	        	dialog.dismiss();
		    					    	        }
		    					    	    })
		    					    	    .create()
		    					    	    .show();
		    					    	}
	    						    }
	    						});
	    						builder.show();
	    					}
	    				}

	    			});
	    			if (haymas==true) {
		    			// Scrolls to the first item of the page just added; with 10 earlier items,
		    			// 10 new ones and a "more" entry the count is 21, and 21 - (10 + 1) = 10
		    			// selects the first new item.
		    			lista.setSelection(lista.getCount() - (rootArray.length()+1));
		    		}else {
		    			lista.setSelection(lista.getCount() - (rootArray.length()));
		    		}
				} catch (Exception ex) {
					// display an error message on the screen
					lista.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1,
							new String[] { "Error: " + ex.toString() }));
					lista.setOnItemClickListener(null);

				} 
				// Also runs after the catch above; with nothing loaded, the raw response is shown
				// after the message.
				if (anuncios.size()==0) {
						lista.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1,
								new String[] { "No hubo resultados: " + result }));
						lista.setOnItemClickListener(null);
					}

            	} 
    			// These run even when the download failed, so the spinner and loading text always
    			// stop.
    			setProgressBarIndeterminateVisibility(Boolean.FALSE);
    			cargando.setEnabled(false);
    			cargando.setVisibility(View.GONE);
            }

    }


	/**
	 * Sends the delete request as a GET with Apache HttpClient; a null content stream or any
	 * exception sets error.
	 */
	private class DownloadEliminar extends AsyncTask<String, Integer, String> {		


		@Override
		protected String doInBackground(String... sUrl) {
			InputStream inputStream = null;
			String result = "";
			try {
	            // create HttpClient
	    		HttpClient httpclient = new DefaultHttpClient();
	     
	            // make GET request to the given URL
	            HttpResponse httpResponse = httpclient.execute(new HttpGet(sUrl[0]));
	     
	            // receive response as inputStream
	            inputStream = httpResponse.getEntity().getContent();
	     
	            // convert inputstream to string
	            if(inputStream != null)
	                result = Utilidades.convertInputStreamToString(inputStream);
	            else {
	            	error = true;
	            }
	            // Releases the client's connections once the body has been read into a string; an
	            // exception thrown earlier skips this step.
	            httpclient.getConnectionManager().shutdown();
	     
	        } catch (Exception e) {
	        	error = true;
	        }
			
			return result;
		}
		

		// onPreExecute used to setup the AsyncTask.
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			error = false;
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (error==false) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.d("result",result);
					//si el objeto correcto no es null la operacion fue bien
					if (obj.isNull("correcto") == false) {
						Toast.makeText(getApplicationContext(), "Eliminado correctamente", Toast.LENGTH_SHORT).show();
						
						// The stored ad count is kept as a string and lowered by one, and
						// "recargar_panel" is set to request a reload; a stored value that is not
						// an integer throws here, so the catch reports an error and the list is
						// not reloaded.
						int total = Integer.parseInt(Opciones.getPreferencias().getString("estaAnuncios", "0"));
						Opciones.setString("estaAnuncios", Integer.toString(total-1));
						Opciones.setInt("recargar_panel", 1);

		    			// Reloads page 1 into the list that the confirm handler emptied.
		    			new DownloadFile(AnunciosActivity.this).execute(getUrlBusqueda());
		    			
					}else{
						Toast.makeText(getApplicationContext(), "Error: " + obj.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e) {
					//algo salio mal
					Toast.makeText(getApplicationContext(), "Error borrando", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Error borrando", Toast.LENGTH_SHORT).show();
			}
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
	}
	/**
	 * Sends the refresh request in the same way as DownloadEliminar, but its result only produces
	 * a toast.
	 */
	private class DownloadActualizar extends AsyncTask<String, Integer, String> {		


		@Override
		protected String doInBackground(String... sUrl) {
			InputStream inputStream = null;
			String result = "";
			try {
	            // create HttpClient
	    		HttpClient httpclient = new DefaultHttpClient();
	     
	            // make GET request to the given URL
	            HttpResponse httpResponse = httpclient.execute(new HttpGet(sUrl[0]));
	     
	            // receive response as inputStream
	            inputStream = httpResponse.getEntity().getContent();
	     
	            // convert inputstream to string
	            if(inputStream != null)
	                result = Utilidades.convertInputStreamToString(inputStream);
	            else {
	            	error = true;
	            }
	            httpclient.getConnectionManager().shutdown();
	     
	        } catch (Exception e) {
	        	error = true;
	        }
			
			return result;
		}
		

		// onPreExecute used to setup the AsyncTask.
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			error = false;
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (error==false) {
				try {
					JSONObject obj = new JSONObject(result);
					//si el objeto correcto no es null la operacion fue bien
					if (obj.isNull("correcto") == false) {
						Toast.makeText(getApplicationContext(), "Actualizado correctamente", Toast.LENGTH_SHORT).show();
		    			
					}else{
						Toast.makeText(getApplicationContext(), "Error: " + obj.getString("error"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e) {
					//algo salio mal
					Toast.makeText(getApplicationContext(), "Error actualizando", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Error actualizando", Toast.LENGTH_SHORT).show();
			}
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
	}
	/**
	 * Removes every entry with codigo 0 through the iterator, so removing items while walking the
	 * list does not throw ConcurrentModificationException.
	 */
	private void limpiarItemSiguiente () {
		//limpiar el item de ver mas
		for (Iterator<ItemLista> it = anuncios.iterator(); it.hasNext();) {
			if (it.next().getCodigo()==0) {
				it.remove();
			}
		}
	}
}

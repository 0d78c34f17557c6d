/*
 * Runs a public ad search without user credentials, taking the first query from the "buscar"
 * intent extra and later ones from the search field. onCreate and the search button empty
 * anuncios, reset pagina and start DownloadFile. Its onPostExecute appends the page's parsed
 * items, adds a "more" entry with codigo 0, rebuilds the adapter and scrolls to the new page.
 * Tapping "more" fetches the next page into the same list, and tapping an ad opens AnuncioActivity
 * with its details.
 */
package es.alrotor.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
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

import es.alrotor.com.adaptador.LazyImageLoadAdapter;
import es.alrotor.com.modelo.ItemLista;
import es.alrotor.com.util.Utilidades;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuscarActivity extends ActionBarActivity {
	ListView lista;
	/**
	 * DownloadFile's onPreExecute sets this to false and its doInBackground sets it to true on
	 * failure, so onPostExecute knows whether to parse the result.
	 */
	private boolean error = false;
	public Opciones opciones;
    private ImageButton botonBuscar;
    private TextView cargando;
    private EditText searchText;
    /**
     * One-based page number sent in the search URL; a new search resets it to 1 and the "more"
     * entry increases it.
     */
    private int pagina=1;
    ArrayList<ItemLista> anuncios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Requested before setContentView so the tasks can show and hide the title-bar spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_buscar);
 		getSupportActionBar().setHomeButtonEnabled(true);
 		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Buscador");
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
                // Clearing the adapter and showing the loading text gives feedback at once until
                // onPostExecute hides it.
                lista.setAdapter(null);
                cargando.setEnabled(true);
                cargando.setVisibility(View.VISIBLE);
            	v.clearFocus();            	
				// A fresh list and page 1 keep the new query's results from being appended to the
				// previous ones.
				anuncios = new ArrayList<ItemLista>();
				pagina=1;
				new DownloadFile(BuscarActivity.this).execute(getUrlBusqueda());
            }
        });                
		lista = (ListView)findViewById(R.id.lista);
			anuncios = new ArrayList<ItemLista>();
			new DownloadFile(this).execute(getUrlBusqueda());
    }

	/**
	 * Only the URL-encoded query and page are sent; for example, the query "sofa" on page 3 ends
	 * in "buscar=sofa&pagina=3".
	 */
	private String getUrlBusqueda() {
		String _url = "http://anuncios.example/android/buscar.html?";
		if (this.searchText.getText().toString() != null) {
			_url += "buscar="+Uri.encode(this.searchText.getText().toString()) + "&pagina="+this.pagina;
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
	switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;

	    default:
	        return super.onOptionsItemSelected(item);
	}
	}

    /**
     * Fetches the search results as text in the background, then on the UI thread appends them to
     * anuncios and redraws the list; the context must be an Activity because onPostExecute casts
     * it.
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
    			// Any failure sets error and returns an empty string, so onPostExecute skips
    			// parsing.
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
					// The old "more" entry is dropped before appending, so only the newest page
					// can end with one.
					limpiarItemSiguiente();
					boolean haymas=false;
					JSONArray rootArray = new JSONArray(result);
					for (int i = 0; i < rootArray.length(); i++) {
						JSONObject obj = rootArray.getJSONObject(i);
						ItemLista item = new ItemLista(obj);
						anuncios.add(item);
						if (item.getMas()) haymas=true;
					}
					
					if (haymas==true) {
						ItemLista item = new ItemLista();
						item.setCodigo(0);
						item.setNombre("Click para mas resultados");
						item.setResId(R.drawable.mas);
						anuncios.add(item);
					}
					
	    				// Each page sets a new adapter over the whole list, so setSelection below
	    				// scrolls to the first new item, for example index 10 when 10 items were
	    				// already shown.
	    				lista.setAdapter(new LazyImageLoadAdapter((Activity)context, anuncios));
	    			
	    			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {
	    					ItemLista item = (ItemLista)lista.getItemAtPosition(position);
	    					//el item con codigo 0 es el de ver mas
	    					if (item.getCodigo()==0) {
			    				// The list is not reset here, so the next page is appended after
			    				// the current items.
			    				pagina+=1;
			    				new DownloadFile(BuscarActivity.this).execute(getUrlBusqueda());
	    					}else {
		    					Intent i = new Intent(getApplicationContext(),
		        					AnuncioActivity.class);
	    	         					i.putExtra("nombre", item.getNombre());
	    	         					i.putExtra("codigo", item.getCodigo());
	    	         					i.putExtra("descripcion", item.getDescripcion());
	    	         					i.putExtra("url", item.getUrl());
	    	         					i.putExtra("precio", item.getPrecio());
	    	                        startActivity(i);
	    					}
	    				}

	    			});
	    			if (haymas==true) {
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
				// Also runs after the catch above; a search that returned nothing shows a hint
				// instead of an empty list.
				if (anuncios.size()==0) {
						lista.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1,
								new String[] { "No hubo resultados. Prueba con otra busqueda." }));
						lista.setOnItemClickListener(null);
					}

            	} 
    			// These run even after a failed download, so the loading indicators always stop.
    			setProgressBarIndeterminateVisibility(Boolean.FALSE);
    			cargando.setEnabled(false);
    			cargando.setVisibility(View.GONE);
            }

    }
	/**
	 * Removes every codigo 0 "more" entry through the iterator, so removing while iterating does
	 * not throw ConcurrentModificationException.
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

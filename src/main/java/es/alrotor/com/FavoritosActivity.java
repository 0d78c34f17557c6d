/*
 * Shows a paged, searchable list of favourite stores fetched as JSON from a remote endpoint.
 * onCreate wires the search button and starts the first download. Each DownloadFile task builds
 * its URL from the stored user name and hash, the search text and the page number, fetches the
 * response in the background, then appends the parsed ItemLista entries to the shared anuncios
 * list and rebuilds the adapter. When any returned item reports more results, a trailing item with
 * codigo 0 is added; tapping it loads the next page, and that item is removed before the new
 * entries are appended.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class FavoritosActivity extends ActionBarActivity  {
	ListView lista;
	ArrayList<ItemLista> anuncios;
	/**
	 * Set by doInBackground on any exception and reset in onPreExecute; when true, onPostExecute
	 * leaves the current list untouched and only hides the loading indicators.
	 */
	private boolean error=false;
	private ImageButton botonBuscar;
	private TextView cargando;
	private EditText searchText;
	public Opciones opciones;
	/**
	 * One-based page number sent with each request; a new search resets it to 1 and the "more
	 * results" item increments it.
	 */
	private int pagina = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_favoritos);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Tiendas favoritas");
		botonBuscar = (ImageButton)findViewById(R.id.imagen_buscar);
		searchText = (EditText) findViewById(R.id.searchText);
		cargando = (TextView) findViewById(R.id.cargando);
		
		searchText.setText(getIntent().getStringExtra("buscar"));
		searchText.setSelection(searchText.getText().length());
		searchText.setInputType(InputType.TYPE_CLASS_TEXT);
		botonBuscar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				lista.setAdapter(null);
				cargando.setEnabled(true);
				cargando.setVisibility(View.VISIBLE);
				v.clearFocus();
				// A fresh list and page 1 make the next download replace the previous results
				// instead of appending to them.
				anuncios = new ArrayList<ItemLista>();
				pagina = 1;
				new DownloadFile(FavoritosActivity.this)
				.execute(getUrlBusqueda());
				
			}
		});
		lista = (ListView) findViewById(R.id.lista);
		anuncios = new ArrayList<ItemLista>();	
		new DownloadFile(FavoritosActivity.this)
		.execute(getUrlBusqueda());
		
	}
	private String getUrlBusqueda (){
		String urlBase = "http://catalogo.example/android/favoritos.html?user="+
		Opciones.getPreferencias().getString("nombreUsuario", "")+
		"&hash="+Opciones.getPreferencias().getString("hashUsuario", "");
		if (searchText.getText().toString()!=null) 
			urlBase += "&buscar="+ Uri.encode(searchText.getText().toString())+"&pagina="+pagina;
		return urlBase;
	}
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.buscar, menu);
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
	 * Runs one HTTP GET per execute call and merges the JSON reply into anuncios on the UI thread.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		Context context;
		public DownloadFile(Context context){
		        this.context = context;
		}
		
	    @Override
	    protected String doInBackground(String... sUrl) {
	    	String resultado = "";
	        try {
	            URL url = new URL(sUrl[0]);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            // The whole response body is returned as one string; on failure it stays empty and
	            // error is set instead.
	            resultado = Utilidades.convertInputStreamToString(conection.getInputStream());
	            
	            
	        } catch (Exception e) {
	        	error=true;
	        }
	        return resultado;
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
	    	if (error==false){
		        try {
		        	// Drops the previous page's "more results" item so it does not remain in the
		        	// middle of the merged list.
		        	limpiarItemSiguiente();
		        	boolean haymas = false;
		            JSONArray rootArray = new JSONArray(result);
		        	for (int i= 0; i < rootArray.length(); i++) {
					    JSONObject obj = rootArray.getJSONObject(i);
					    ItemLista item= new ItemLista(obj);
					    anuncios.add(item);
					    if (item.getMas())
					    	haymas = true;
		        	}
				    if (haymas){
				    	ItemLista item = new ItemLista();
					    // Code 0 is what the click listener checks to tell this item apart and
					    // fetch the next page.
					    item.setCodigo(0);
					    item.setNombre("Click para mas resultados");
					    item.setResId(R.drawable.mas);
					    anuncios.add(item);
				    }
				    // The adapter is rebuilt over the whole accumulated list, not just the new
				    // page.
				    lista.setAdapter(new LazyImageLoadAdapter ((Activity)context, anuncios));
				    
					lista.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ItemLista item = (ItemLista)lista.getItemAtPosition(position);
							if (item.getCodigo()==0){
								pagina++;
								new DownloadFile(FavoritosActivity.this)
								.execute(getUrlBusqueda());
							}
							else {
								Intent i = new Intent(getApplicationContext(), AnuncioActivity.class); 
				                i.putExtra("nombre", item.getNombre()); 
				                i.putExtra("codigo", item.getCodigo()); 
				                i.putExtra("descripcion", item.getDescripcion());
				                i.putExtra("url", item.getUrl());
				                i.putExtra("precio", item.getPrecio());
				                startActivity(i);
							}
						}
					});
					// Scrolls to the first entry of the new page. Example: 20 earlier items plus
					// 10 new ones and the extra item gives a count of 31, and 31 - (10 + 1) = 20.
					// Without the extra item, 30 - 10 = 20.
					if (haymas)
		        		lista.setSelection((lista.getCount()-(rootArray.length() +1)));
		        	else
		        		lista.setSelection((lista.getCount()-(rootArray.length())));
			    }
		        catch (Exception ex){
		        	// A parse failure replaces the list with the error text and disables clicks,
		        	// but anuncios keeps any items added before the failure.
		        	lista.setAdapter(new ArrayAdapter <String> (context,android.R.layout.simple_list_item_1,new String[]{"Error: " + ex.toString()}));
					lista.setOnItemClickListener(null);
		        }
		        // Also runs after a parse failure, so an empty anuncios replaces the error text
		        // with the no-results message.
		        if (anuncios.size()==0)
		        {
		        	lista.setAdapter(new ArrayAdapter <String> (context,android.R.layout.simple_list_item_1,new String[]{"No hubo resultados."}));
					lista.setOnItemClickListener(null);
		        }
	    	}
        	// Runs whether or not the download failed, so the spinner and the cargando label are
        	// hidden in every case.
        	setProgressBarIndeterminateVisibility(Boolean.FALSE);
        	cargando.setEnabled(false);
    		cargando.setVisibility(View.GONE);
	    }
	}
	// Quita el elemento "mas resultados" antes de añadir la siguiente página
	private void limpiarItemSiguiente(){
		// Removing through the iterator avoids a ConcurrentModificationException and deletes every
		// entry with code 0, not just the first.
		Iterator<ItemLista> iterador = anuncios.iterator();
		while (iterador.hasNext()){
			if (iterador.next().getCodigo()==0){
        		iterador.remove();
        	}
		}
	}
}

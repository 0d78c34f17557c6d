/*
 * Shows one classified ad. The name, description and price from the launching intent appear at
 * once. A background DownloadFile then fetches the full ad as JSON by its "codigo" extra, wraps it
 * in ItemLista and fills in the subtitle, category, zone and contact buttons. For each of up to
 * three image slots it adds a placeholder ImageView and starts a DownloadImageTask. That task
 * reads the thumbnail from an SD-card cache keyed by file name, downloads and caches it on a miss,
 * and scales it to screen width. A banner ad is added in onCreate, and the share menu item works
 * only once the ad data has loaded.
 */
package es.alrotor.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import es.alrotor.com.modelo.ItemLista;
import es.alrotor.com.util.FileUtil;
import es.alrotor.com.util.AlrotorApi;
import es.alrotor.com.util.Utilidades;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

import org.json.JSONObject;

public class AnuncioActivity extends ActionBarActivity {

	private TextView titulo;
	private TextView categoria;
	private TextView descripcion;

	private TextView subtitulo;
	private TextView cargando;
	private Button email;
	private Button llamar;
	
	private TextView precio;
	/**
	 * Stays null until DownloadFile parses the reply. The call and email handlers dereference it,
	 * which is why their buttons stay hidden until it is set.
	 */
	private ItemLista anuncio;

	private Timer timer = new Timer();

	/**
	 * Set only by the background download and never reset, because each activity instance runs a
	 * single ad request.
	 */
	private boolean error = false;

	LinearLayout imagenes;

	private AdView adView;

	private LinearLayout adLayout;

	private boolean adShow = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_anuncio);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Anuncio");

		titulo = (TextView) findViewById(R.id.titulo);
		// Filled from the extras so the screen has content before the network reply arrives.
		titulo.setText(getIntent().getStringExtra("nombre"));

		categoria = (TextView) findViewById(R.id.categoria);

		descripcion = (TextView) findViewById(R.id.descripcion);
		descripcion.setText(getIntent().getStringExtra("descripcion"));

		imagenes = (LinearLayout) findViewById(R.id.imagenes);
		
		precio = (TextView) findViewById(R.id.precio);


		subtitulo = (TextView) findViewById(R.id.subtitulo);

		email = (Button) findViewById(R.id.email);
		llamar = (Button) findViewById(R.id.llamar);
	
		// Both contact buttons start hidden and disabled. onPostExecute reveals each one only when
		// the loaded ad has a phone number or an email.
		email.setVisibility(View.GONE);
		email.setEnabled(false);
		
		llamar.setVisibility(View.GONE);
		llamar.setEnabled(false);
	
		llamar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(AnuncioActivity.this)
				.setIcon(android.R.drawable.ic_dialog_dialer)
				.setTitle("Confirma la llamada")
				.setMessage("Vas a llamar al telefono: " + anuncio.getTelefono())
				.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String number = "tel:" + anuncio.getTelefono();
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call, so no call permission is needed.
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
						startActivity(callIntent);	
					}
				})
				.setNegativeButton("CANCELAR", null)
				.show();	
			}
		});
		
		
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + anuncio.getEmail()));
			    
			    // setType clears the mailto data set in the constructor, so the recipient reaches
			    // the mail app only through EXTRA_EMAIL on the next line.
			    emailIntent.setType("text/html");
			    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{anuncio.getEmail()});
			    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Producto: " + anuncio.getNombre());
			    emailIntent.putExtra(Intent.EXTRA_TEXT, "He visto tu anuncio en alrotor. ");

			    AnuncioActivity.this.startActivity(Intent.createChooser(emailIntent, "Enviar email"));
			}
		});
		
		
		//Valores temporales antes de que se carge el anuncio completo:
		subtitulo.setText("Cargando..");

		
		
		String valorPrecio = "";
		
		// The price extra is shown as given when its trimmed form is neither null nor "". A
		// missing or blank price shows "---".
		if(!"".equals(Utilidades.trim(getIntent().getStringExtra("precio"))) && Utilidades.trim(getIntent().getStringExtra("precio")) != null)
		{
			valorPrecio = getIntent().getStringExtra("precio");
		}
		else
		{
			valorPrecio = "---";
		}
		
		cargando = (TextView) findViewById(R.id.cargando);
		precio.setText(valorPrecio);
		
		// A missing "codigo" extra falls back to 0. A code of 1234 produces a query ending in
		// codigo=1234.
		String url = "http://clasificados.example/android/anuncio.html?codigo=" + Long.toString(getIntent().getLongExtra("codigo", 0));
		new DownloadFile(this).execute(url);
		ponerPublicidad();
		
	}
	
	/**
	 * Builds a banner AdView, places it inside adLayout and starts loading an ad. The request is
	 * independent of the ad download started just before it.
	 */
	private void ponerPublicidad()
	{
		
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		  adLayout = (LinearLayout)findViewById(R.id.adLayout);
		  adLayout.setEnabled(true);
		  adLayout.setVisibility(View.VISIBLE);
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adLayout.addView(adView);
		adView.loadAd(adRequest);		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.anuncio, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_share) {

			// Sharing needs the loaded ad and a URL that is not null after trimming. Before the
			// load, or without a URL, the tap falls through to super.
			if (anuncio != null && Utilidades.trim(anuncio.getUrl()) != null) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				final String shareBody = anuncio.getUrl();

				// The subject comes from the launch extra, not from the loaded ad, so it matches
				// the title shown on screen.
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getIntent().getStringExtra("nombre"));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);

				startActivity(Intent.createChooser(sharingIntent, getResources()
						.getString(R.string.compartir_anuncio)));
			}

		}

		else if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	// ASYNC CLASS
	private class DownloadFile extends
			AsyncTask<String, Integer, String> {

		Context context;
		
		public DownloadFile(Context _context)
		{
			this.context = _context;
		}
		
		@Override
		protected String doInBackground(String... sUrl) {

			String contents = "";

			try {

				// Any failure while connecting or reading sets `error` and returns "", which makes
				// onPostExecute skip parsing altogether.
				URL url = new URL(sUrl[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				contents = Utilidades.convertInputStreamToString(conection.getInputStream());

			} catch (Exception e) {
				error = true;
			}

			return contents;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On a failed download no field is updated: the subtitle keeps "Cargando.." and the
			// contact buttons stay hidden.
			if (!error) {
				try {
					JSONObject obj = new JSONObject(result);

					
					anuncio = new ItemLista(obj);
					
					
					descripcion.setText(anuncio.getDescripcion());
					
					
					

					// The subtitle is composed step by step: a wanted ad that is also new reads
					// "Busca | Nuevo", and a new ad for sale reads "Vende | Nuevo".
					if (anuncio.getDemanda()) {
						subtitulo.setText("Busca");
					} else {
						subtitulo.setText("Vende");
					}

					if (anuncio.getNuevo()) {
						subtitulo.setText(subtitulo.getText() + " | Nuevo");
					}
					
					// Only an exact empty string counts as no category. The zone is then appended,
					// giving for example "Motor | en Vigo".
					if(!"".equals(anuncio.getCategoria()))
					{
					
						categoria.setText(anuncio.getCategoria());
						
					}
					else
					{
						categoria.setText("Sin definir");
					}



					// A zone counts as missing when Utilidades.trim returns null or when it is the
					// literal text "null"; in that case a fixed default region is appended.
					if(Utilidades.trim(anuncio.getZona()) != null && !"null".equals(Utilidades.trim(anuncio.getZona())))
					{
						categoria.setText(categoria.getText() + " | en " +  anuncio.getZona());
					}
					else
					{
						categoria.setText(categoria.getText() + " | en el Morrazo");
					}					
					
					if (Utilidades.trim(anuncio.getTelefono()) != null) {
						llamar.setEnabled(true);
						llamar.setVisibility(View.VISIBLE);
					}

					if (Utilidades.trim(anuncio.getEmail()) != null) {
						email.setEnabled(true);
						email.setVisibility(View.VISIBLE);
					}

					// In each image slot a placeholder is added to `imagenes` before its download
					// starts. The views therefore keep slot order even if the downloads finish out
					// of order, and each task holds its own view.
					if (Utilidades.trim(anuncio.getImagenUno()) != null) {
						
						Log.d("DOWN", anuncio.getImagenUno());
						
						Log.d("URL", AlrotorApi.getUrlImagen(anuncio.getImagenUno()));
						
						
						ImageView image = new ImageView(getApplicationContext());

							try {

								image.setImageResource(R.drawable.sin_imagen);
								
								image.setPadding(20, 20, 20, 20);

								
								imagenes.addView(image);
								
						new DownloadImageTask(image).execute(AlrotorApi.getThumbImagen(anuncio.getImagenUno()));

							} catch (Exception e) {
								
							}
					}

					if (Utilidades.trim(anuncio.getImagenDos()) != null) {
						ImageView image = new ImageView(getApplicationContext());

							try {

								image.setImageResource(R.drawable.sin_imagen);
								
								image.setPadding(20, 20, 20, 20);

								
								imagenes.addView(image);
								
						new DownloadImageTask(image).execute(AlrotorApi.getThumbImagen(anuncio.getImagenDos()));

							} catch (Exception e) {
								
							}
					}

					if (Utilidades.trim(anuncio.getImagenTres()) != null) {
						
						ImageView image = new ImageView(getApplicationContext());

							try {

								image.setImageResource(R.drawable.sin_imagen);
								
								image.setPadding(20, 20, 20, 20);

								
								imagenes.addView(image);
								
						new DownloadImageTask(image).execute(AlrotorApi.getThumbImagen(anuncio.getImagenTres()));

							} catch (Exception e) {
								
							}
								}

				} catch (Exception ex) {
					// A parse or field error replaces the description with the exception text
					// instead of closing the screen.
					descripcion.setText("ERROR: " + ex.toString());
				}
			}

			setProgressBarIndeterminateVisibility(false);

			// The loading label is removed whether or not the download succeeded.
			cargando.setEnabled(false);
			cargando.setVisibility(View.GONE);
		}
	}

  /**
   * Loads one thumbnail into the ImageView passed to the constructor, first from the SD-card cache
   * and then from the network.
   */
  private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
      ImageView imagen;

      public DownloadImageTask(ImageView imagen) {
          this.imagen = imagen;
      }

      protected Bitmap doInBackground(String... urls) {
          String urldisplay = urls[0];
          Bitmap bitmap = null;
          
          // The cache key is the last path segment, so ".../thumbs/abc.jpg" is stored as
          // "abc.jpg". Two URLs with the same final name share one cache entry.
          String[] fichero = urldisplay.split("/");
          
          String fileName = fichero[fichero.length-1];
  
  		  bitmap = FileUtil.readFileFromSDCardBitmap(fileName);
  		  
  		  
          // A null result means a cache miss. The image is then decoded from the network stream
          // and written to the card under the same name.
          if(bitmap == null)
          {
        	  try {
                  InputStream in = new java.net.URL(urldisplay).openStream();
                  bitmap = BitmapFactory.decodeStream(in);
                  in.close();
        	  
        	  
                  Log.d("Guardar: ", fileName);
        		  FileUtil.writeFileToSDCardBitmap(bitmap, fileName);
        	  
                  
  			} catch (Exception e) {
  				// After a failure the task returns whatever `bitmap` holds at that point, which is
  				// null if the download or decode failed.
  				Log.e("Error", e.getMessage());
                  e.printStackTrace();
  			}
          }
          
          
          return bitmap;
      }

      protected void onPostExecute(Bitmap result) {
          super.onPostExecute(result);
          
          // Called before the null check, so a failed load also clears the placeholder and leaves
          // an empty view.
          imagen.setImageBitmap(result);
          if (result == null) {
        	  return;
          }
          
          DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
           int width = dm.widthPixels;
           // Scales to the full screen width and keeps the aspect ratio. A 200×150 thumbnail on a
           // 1080-px-wide screen gets height 150*1080/200 = 810. Multiplying before dividing keeps
           // the integer result accurate.
           int height = result.getHeight() * width / result.getWidth();
          // The layout params exist because the view was added to `imagenes` before this task was
          // started.
          imagen.getLayoutParams().width = width;
           imagen.getLayoutParams().height = height;    
      }
  }
}

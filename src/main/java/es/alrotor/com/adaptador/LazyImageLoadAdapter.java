package es.alrotor.com.adaptador;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.alrotor.com.R;
import es.alrotor.com.modelo.ItemLista;
import es.alrotor.com.util.AlrotorApi;
import es.alrotor.com.util.FileUtil;
import es.alrotor.com.util.Utilidades;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Filas de las listas de anuncios: nombre, precio y la miniatura de la primera foto,
 * que se descarga en segundo plano y se guarda en la sdcard
 */
public class LazyImageLoadAdapter extends BaseAdapter {

	private Activity actividad;
	private ArrayList<ItemLista> items;

	public LazyImageLoadAdapter(Activity actividad, ArrayList<ItemLista> items) {
		this.actividad = actividad;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView;
		if (fila == null) {
			fila = actividad.getLayoutInflater().inflate(R.layout.item_lista, parent, false);
		}
		ItemLista item = items.get(position);
		((TextView) fila.findViewById(R.id.nombre)).setText(item.getNombre());
		((TextView) fila.findViewById(R.id.precio)).setText(item.getPrecio());
		ImageView imagen = (ImageView) fila.findViewById(R.id.imagen);

		if (item.getResId() != 0) {
			imagen.setImageResource(item.getResId());
		}
		else if (item.getBitmap() != null) {
			imagen.setImageBitmap(item.getBitmap());
		}
		else {
			imagen.setImageResource(R.drawable.sin_imagen);
			// la miniatura se pide una sola vez
			if (!item.getCargado() && Utilidades.trim(item.getImagenUno()) != null) {
				item.setCargado(true);
				new DownloadImageTask(item).execute(AlrotorApi.getThumbImagen(item.getImagenUno()));
			}
		}
		return fila;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ItemLista item;

		public DownloadImageTask(ItemLista item) {
			this.item = item;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String[] fichero = urls[0].split("/");
			String fileName = fichero[fichero.length - 1];
			Bitmap bitmap = FileUtil.readFileFromSDCardBitmap(fileName);
			if (bitmap == null) {
				try {
					InputStream in = new URL(urls[0]).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						FileUtil.writeFileToSDCardBitmap(bitmap, fileName);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			item.setBitmap(result);
			notifyDataSetChanged();
		}
	}
}

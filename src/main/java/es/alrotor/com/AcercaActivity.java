/*
 * Shows an "About" screen with fixed credit text, handles the Up arrow by closing the screen, and
 * opens the classifieds site in an external viewer on request.
 */
package es.alrotor.com;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AcercaActivity extends ActionBarActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acerca);
		
		setTitle(getResources().getString(R.string.action_acerca));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView)this.findViewById(R.id.textoAcercaDe)).setText("App desarrollada por: Pedro Lamas" + "\n\n" + "http://pedrolamas.example/" + "\n\n\n\n" + "http://clasificados.example/");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the action bar show the Up arrow.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean resultado = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			resultado = super.onOptionsItemSelected(item);
			break;
		}

		return resultado;
	}
	
	/**
	 * The View argument is ignored. The method only sends an ACTION_VIEW intent for the site, and
	 * the system chooses which installed app opens it.
	 */
	public void abrirVentana(View view){
		
		startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://clasificados.example/")) );
	}
}

// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It is a plain empty
// strip of the banner's height where the ad would show, and it loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity actividad, AdSize tamano, String unidad) {
		super(actividad);
		setMinimumHeight(tamano.alto);
	}

	public void loadAd(AdRequest peticion) {
	}
}

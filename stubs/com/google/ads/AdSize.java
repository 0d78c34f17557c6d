// Stand-in for the ad service's banner sizes: only the banner that the app asks for.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(50);

	final int alto;

	private AdSize(int alto) {
		this.alto = alto;
	}
}

// Stand-in for the ads service (not rebuilt here): told when the stand-in has "loaded" an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}

/*
 * Shows the preference screen from R.layout.prefs and loads an interstitial ad that is shown as
 * soon as it finishes loading.
 */
package com.ixsatia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends PreferenceActivity {
	InterstitialAd interstitial;
	
	/**
	 * Suppresses the deprecation warning for addPreferencesFromResource on PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.advertisement_settings));
		AdRequest adRequest_settings = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest_settings);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
				super.onAdLoaded();
			}
		});
		// The preferences are added after the ad request has started, so the ad loads while the
		// screen is being set up.
		addPreferencesFromResource(R.layout.prefs);
		
	}
}

/*
 * Shows the instructions screen with an action bar, and loads an interstitial ad that appears as
 * soon as it is ready. If the user is already signed in, onCreate copies the Google+ profile into
 * the shared GlobalData user, and onSignInSucceeded does the same copy later. The options menu
 * opens settings, this screen again or app rating, or returns to StartScreen.
 */
package com.ixsatia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsatia.config.BaseGameActivity;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.model.people.Person;

public class InstructionsActivity extends BaseGameActivity{
//Global values
GlobalData user_data;
InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
		
	// Setup ActionBar
			ActionBar actionbar = getSupportActionBar();
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setTitle(R.string.menu_instructions);
			actionbar.setDisplayUseLogoEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setLogo(R.drawable.logo);
			actionbar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.header_bg));
		
		// Create the interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.advertisement_instructions));
		AdRequest adRequest_instructions = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest_instructions);
		// The listener shows the ad the moment it loads, so it can pop up at any point after the
		// screen opens.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
				super.onAdLoaded();
			}
			});
		//Check if the user is logged in
		if(isSignedIn()){
			setUserData();
		}
		GlobalFunctions.setKeepScreenOn(this, false);			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent settings_intent;
		switch (item.getItemId()) {
		case android.R.id.home:
		// Both home ids share one branch.
		case R.id.homeAsUp:
			loadStartScreen();
			break;
		case R.id.menu_settings:
			settings_intent = new Intent(this, SettingsActivity.class);
			startActivity(settings_intent);			
			break;
		// Starts a new copy of this activity on top of the current one.
		case R.id.menu_instructions:
			Intent instructions_intent = new Intent(this,
					InstructionsActivity.class);
			startActivity(instructions_intent);
			break;
		case R.id.menu_rate_us:
			// Falls through to default, which only breaks.
			GlobalFunctions.rateApp(this);
		default:
			break;
		}		
		// The superclass handler runs for every item, after any action above.
		return super.onOptionsItemSelected(item);
	}
	
	private void loadStartScreen(){
		Intent home_intent = new Intent (this, StartScreen.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing StartScreen in the task and drops the
		// activities above it, instead of stacking a new one; finish then closes this screen.
		home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home_intent);
		finish();
	}


	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		setUserData();		
	}
	
	private void setUserData(){
		Person current_user = getPlusClient().getCurrentPerson();
		// Nothing is copied when there is no current person or its data is not valid, so the
		// GlobalData fields keep their old values.
		if (current_user != null && current_user.isDataValid()){
			user_data = (GlobalData) getApplication();
			user_data.user.setId(current_user.getId());
			user_data.user.setEmail(getPlusClient().getAccountName());	
			user_data.user.setName(current_user.getDisplayName());
			// ChatLobbyFragment sends this profile URL when it registers.
			user_data.user.setProfile(current_user.getImage().getUrl());				
		}		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
			
	}
}

/*
 * Serves as the main menu: its buttons open the single-player, Bluetooth and multiplayer games,
 * plus leaderboard and achievement screens that need sign-in and a network connection. Sign-in
 * state from the base class decides which of the sign-in and sign-out buttons is visible, and
 * updateButtons runs again after each sign-in result and each button that changes it. A successful
 * sign-in copies the profile into shared GlobalData and registers this activity for game
 * invitations. An invitation id held by the base class, or an invitation received later, opens the
 * multiplayer activity with that id.
 */
package com.ixsatia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.ixsatia.config.BaseGameActivity;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.ixsatia.config.UserModel;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.plus.model.people.Person;

public class StartScreen extends BaseGameActivity implements OnClickListener, OnInvitationReceivedListener {

	// variables
	Button button_single_player, button_bluetooth, button_multiplayer, button_leaderboard, button_achievements, button_sign_in, button_sign_out;
	Typeface tf;
	GlobalData user_data;
	ProgressDialog progressBar; 
	/**
	 * Reset to an empty string on resume and after a sign-in that carries no invitation.
	 */
	String mIncomingInvitationId;

	// user model
	UserModel user_model;

	// google variables
	private static final int RC_UNUSED = 5001;
	String[] mScopes = null;
	GamesClient mGamesClient = null;

	// on create
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		// One typeface is loaded once and applied to every game-mode button below.
		tf = GlobalFunctions.getFontCarterOne(this);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setLogo(R.drawable.logo);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));

		// setup sign in and sign out
		button_sign_in = (Button) this.findViewById(R.id.sign_in_button);
		// Both sign-in buttons start hidden; updateButtons then shows the one that matches the
		// current state.
		button_sign_in.setVisibility(View.INVISIBLE);
		button_sign_in.setOnClickListener(this);

		button_sign_out = (Button) this.findViewById(R.id.sign_out_button);
		button_sign_out.setVisibility(View.INVISIBLE);
		button_sign_out.setOnClickListener(this);

		// setup Bluetooth button
		button_bluetooth = (Button) this.findViewById(R.id.button_bluetooth);
		button_bluetooth.setTypeface(tf);
		button_bluetooth.setOnClickListener(this);

		// setup Multiplayer button
		button_multiplayer = (Button) this.findViewById(R.id.button_multiplayer);
		button_multiplayer.setTypeface(tf);
		button_multiplayer.setOnClickListener(this);

		// setup leaderboard button
		button_leaderboard = (Button) this.findViewById(R.id.button_leaderboard);
		button_leaderboard.setTypeface(tf);
		button_leaderboard.setOnClickListener(this);

		// setup achievements button
		button_achievements = (Button) this.findViewById(R.id.button_achievements);
		button_achievements.setTypeface(tf);
		button_achievements.setOnClickListener(this);

		// setup single player button
		button_single_player = (Button) this.findViewById(R.id.button_single_player);
		button_single_player.setTypeface(tf);
		button_single_player.setOnClickListener(this);

		// update buttons
		updateButtons();
		
		// set user data
		if(isSignedIn()){
			// The profile is copied here only when already signed in at creation; otherwise
			// onSignInSucceeded does it later.
			setUserData();
		}

		// allow screen timeout
		GlobalFunctions.setKeepScreenOn(this, false);

	} // end on create

	
	// update buttons for sign in and sign out
	private void updateButtons(){
		// Exactly one of the two buttons is visible, and the visible one is re-enabled.
		if(isSignedIn()){
			button_sign_in.setVisibility(Button.INVISIBLE);
			button_sign_out.setVisibility(Button.VISIBLE);
			button_sign_out.setEnabled(true);
		}
		else{
			button_sign_out.setVisibility(Button.INVISIBLE);
			button_sign_in.setVisibility(Button.VISIBLE);
			button_sign_in.setEnabled(true);
		}
	}
	// end update buttons
	

	// when sign in fails
	@Override
	public void onSignInFailed(){
		updateButtons();
	} // end sign in failed

	
	// when sign in succeeds
	@Override
	public void onSignInSucceeded(){
		setUserData();
		updateButtons();
		// The invitation listener is registered only once sign-in succeeds.
		getGamesClient().registerInvitationListener(this);
		// An invitation id held by the base class opens the multiplayer game straight away with
		// that id.
		if(getInvitationId() != null){
			final Intent intent_multiplayer = new Intent(StartScreen.this, MultiplayerGameActivity.class);
			intent_multiplayer.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, getInvitationId());
			startActivity(intent_multiplayer);		 
		} else{
			mIncomingInvitationId = "";
		}
	} // end sign in success
	

	// set user data
	private void setUserData(){
		// Same copy as in the single-player screen, but also guarded by the Plus client being
		// connected.
		if(getPlusClient().isConnected()){
			Person person = getPlusClient().getCurrentPerson();
			if(person != null && person.isDataValid()){
				user_data = ((GlobalData)this.getApplication());
				user_data.user.setId (person.getId());
				user_data.user.setEmail (getPlusClient().getAccountName());
				user_data.user.setName (person.getDisplayName());
				user_data.user.setProfile (person.getImage().getUrl());
			}
		}
	} // end user data


	// button on click function
	@Override
	public void onClick(View v) {
		Intent intent;

		switch(v.getId()) {
		case R.id.button_single_player:
			intent = new Intent(this, SinglePlayerGameActivity.class);
			startActivity(intent);
			break;
		case R.id.button_bluetooth:
			intent = new Intent(this, BluetoothGameActivity.class);
			startActivity(intent);
			break;
		case R.id.button_multiplayer:
			// Multiplayer, leaderboards and achievements each need both sign-in and a network;
			// failing either shows the same sign-in dialog. The empty id stands where
			// onInvitationReceived passes a real one.
			if(isSignedIn() && GlobalFunctions.isNetworkAvailable(this)){
				intent = new Intent(this, MultiplayerGameActivity.class);
				intent.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, "");
				startActivity(intent);
			}else{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.google_sign_in_title))
				.setMessage(getString(R.string.google_sign_in))
				.setNeutralButton(getString(R.string.ok_button), null)
				.create()
				.show();		
			}
			break;
		case R.id.button_leaderboard:
			if(isSignedIn() && GlobalFunctions.isNetworkAvailable(this)){			
				startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), RC_UNUSED);
			} else{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.google_sign_in_title))
				.setMessage(getString(R.string.google_sign_in))
				.setNeutralButton(getString(R.string.ok_button), null)
				.create()
				.show();		
			}
			break;
		case R.id.button_achievements:
			if(isSignedIn() && GlobalFunctions.isNetworkAvailable(this)){
				startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
			} else{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.google_sign_in_title))
				.setMessage(getString(R.string.google_sign_in))
				.setNeutralButton(getString(R.string.ok_button), null)
				.create()
				.show();		
			}
			break;
		case R.id.sign_in_button : 
			// Sign-in completes later through onSignInSucceeded or onSignInFailed, which refresh
			// the buttons again.
			beginUserInitiatedSignIn();
			updateButtons();
			break;
		case R.id.sign_out_button : 
			// After signing out, a toast confirms it and the buttons swap back.
			signOut();
			Toast.makeText(this,  getString(R.string.google_sign_out_message), Toast.LENGTH_LONG).show();
			updateButtons();
			break;
		} // end switch
	} // end on click


	// on resume
	@Override
	public void onResume(){
		// clear variables
		mIncomingInvitationId = "";	
		
		super.onResume();
	}

	
	// build the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menu_inflater = getMenuInflater();
		menu_inflater.inflate(R.menu.main, menu);
		return true;
	}


	// option menu on select
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// The start screen has no up navigation, so unlike the in-game menu there is no home case.
		switch (item.getItemId()) {
		case R.id.menu_instructions:
			intent = new Intent(this, InstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_rate_us:
			GlobalFunctions.rateApp(this);
			break;
		case R.id.menu_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	// end menu on select

	
	// on connected
	@Override
	public void onConnected(Bundle connectionHint) {

	}
	
	
	@Override
	public void onInvitationReceived(Invitation invitation) {
		// Any invitation received while this listener is registered opens the multiplayer game at
		// once with that invitation's id.
		final Intent intent_multiplayer = new Intent(StartScreen.this, MultiplayerGameActivity.class);
		intent_multiplayer.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, invitation.getInvitationId());
		startActivity(intent_multiplayer);		 
	}
	
}

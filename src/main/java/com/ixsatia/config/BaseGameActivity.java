package com.ixsatia.config;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Base of the screens that use Google sign-in. The sign-in state is the games client's: it
 * connects silently when the screen starts and disconnects when it stops. A player who has not
 * signed in yet gets onSignInFailed; beginUserInitiatedSignIn asks for the sign-in and connects.
 */
public abstract class BaseGameActivity extends AppCompatActivity {

	private GamesClient mGamesClient;
	private PlusClient mPlusClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGamesClient = new GamesClient(this);
		mPlusClient = new PlusClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGamesClient.disconnect();
		mPlusClient.disconnect();
	}

	private void connect() {
		mGamesClient.connect();
		if (mGamesClient.isConnected()) {
			mPlusClient.connect();
			onConnected(null);
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	public boolean isSignedIn() {
		return mGamesClient.isConnected();
	}

	/** Signs in at the player's request; when already signed in, reports success at once. */
	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			onSignInSucceeded();
			return;
		}
		mGamesClient.authorize();
		connect();
	}

	public void signOut() {
		mGamesClient.signOut();
		mPlusClient.disconnect();
	}

	/** The id of an invitation handed over with the connection, or null. */
	public String getInvitationId() {
		return isSignedIn() ? mGamesClient.getInvitationId() : null;
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public abstract void onConnected(Bundle connectionHint);
}

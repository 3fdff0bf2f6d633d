// Stand-in for Google+ (a sign-in service, not rebuilt here). BaseGameActivity connects it once the
// games client has signed in; it then gives that player, or no person while the setting
// gms.player.profile.unavailable is true (a player whose profile cannot be had).
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.plus.model.people.Person;

public class PlusClient {
	private boolean connected;
	private Person currentPerson;

	public PlusClient(Context context) {
	}

	public void connect() {
		connected = true;
		currentPerson = Boolean.getBoolean("gms.player.profile.unavailable") ? null : Person.fromSettings();
	}

	public void disconnect() {
		connected = false;
		currentPerson = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public Person getCurrentPerson() {
		return currentPerson;
	}

	public String getAccountName() {
		return currentPerson.getAccountName();
	}
}

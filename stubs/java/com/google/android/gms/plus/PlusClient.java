// Stand-in for Google+ (a sign-in service, not rebuilt here). BaseGameActivity connects it once the
// games client has signed in; it then gives that player.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.plus.model.people.Person;

public class PlusClient {
	private Person currentPerson;

	public PlusClient(Context context) {
	}

	public void connect() {
		currentPerson = Person.fromSettings();
	}

	public void disconnect() {
		currentPerson = null;
	}

	public boolean isConnected() {
		return currentPerson != null;
	}

	public Person getCurrentPerson() {
		return currentPerson;
	}

	public String getAccountName() {
		return currentPerson.getAccountName();
	}
}

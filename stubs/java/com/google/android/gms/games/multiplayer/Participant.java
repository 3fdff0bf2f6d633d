// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here):
// one player in a real-time room.
package com.google.android.gms.games.multiplayer;

public class Participant {
	private final String participantId;
	private final String displayName;

	public Participant(String participantId, String displayName) {
		this.participantId = participantId;
		this.displayName = displayName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}
}

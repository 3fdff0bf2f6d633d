// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here):
// an invitation into a real-time room.
package com.google.android.gms.games.multiplayer;

public class Invitation {
	private final String invitationId;
	private final Participant inviter;

	public Invitation(String invitationId, Participant inviter) {
		this.invitationId = invitationId;
		this.inviter = inviter;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}
}

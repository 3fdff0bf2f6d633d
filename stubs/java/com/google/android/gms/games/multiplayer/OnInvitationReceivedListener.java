// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here):
// told of an invitation while its client is connected.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);
}

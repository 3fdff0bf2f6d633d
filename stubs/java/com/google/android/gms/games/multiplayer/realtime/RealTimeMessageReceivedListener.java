// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here).
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}

// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here):
// a message delivered to one participant of a room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
	private final byte[] messageData;

	public RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}

// Stand-in for Google Play games services (a sign-in service and a game's server, not rebuilt here):
// a real-time room, its participants keyed by player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Room {
	private final String roomId;
	private final Map<String, Participant> participantsByPlayer = new LinkedHashMap<String, Participant>();

	public Room(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(participantsByPlayer.values());
	}

	public String getParticipantId(String playerId) {
		Participant participant = participantsByPlayer.get(playerId);
		return participant == null ? null : participant.getParticipantId();
	}

	/** Used by the stand-in GamesClient. */
	public void addParticipant(String playerId, String displayName) {
		participantsByPlayer.put(playerId, new Participant("p_" + playerId, displayName));
	}
}

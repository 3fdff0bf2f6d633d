// Stand-in for Google Play games services, a sign-in service and a game's server that are not
// rebuilt here. Everything happens in this process, for every client of every player in it:
// - sign-in: connect() succeeds only once authorize() (the account consent, the host's screen) has
//   run, until signOut(); the player is the one the settings name at connect (see Person).
// - achievements and leaderboards are recorded in memory, per player; their intents carry them.
// - real-time rooms: invitations, joining, messages and leaving, with the callbacks delivered on
//   the main thread.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Connects synchronously: connect() sets the player at once, or without authorize() quietly stays
 * unconnected, where the library connects asynchronously and reports success or failure to its
 * connection callbacks.
 */
public class GamesClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;

	private static boolean authorized = false;
	private static int nextId = 0;
	private static final Map<String, GamesClient> connectedClients = new HashMap<String, GamesClient>();
	private static final Map<String, Bundle> records = new HashMap<String, Bundle>();
	private static final Map<String, Room> rooms = new HashMap<String, Room>();
	// room id -> player id -> the config the player created or joined the room with
	private static final Map<String, Map<String, RoomConfig>> roomMembers = new HashMap<String, Map<String, RoomConfig>>();
	// invitation id -> {room id, invited player id}
	private static final Map<String, String[]> pendingInvitations = new LinkedHashMap<String, String[]>();

	private Person player;
	private String invitationId;
	private OnInvitationReceivedListener invitationListener;

	public GamesClient(Context context) {
	}

	/** The player's consent to sign in. */
	public void authorize() {
		authorized = true;
	}

	public void connect() {
		if (!authorized) {
			return;
		}
		player = Person.fromSettings();
		connectedClients.put(player.getId(), this);
		invitationId = null;
		for (Map.Entry<String, String[]> pending : pendingInvitations.entrySet()) {
			if (pending.getValue()[1].equals(player.getId())) {
				invitationId = pending.getKey();
			}
		}
	}

	public void disconnect() {
		if (player != null && connectedClients.get(player.getId()) == this) {
			connectedClients.remove(player.getId());
		}
		player = null;
		invitationListener = null;
	}

	public boolean isConnected() {
		return player != null;
	}

	public void signOut() {
		authorized = false;
		disconnect();
	}

	/** The invitation handed over with the connection, or null. */
	public String getInvitationId() {
		return invitationId;
	}

	public void registerInvitationListener(OnInvitationReceivedListener listener) {
		invitationListener = listener;
	}

	// ---- achievements and leaderboards

	private Bundle record() {
		Bundle record = records.get(player.getId());
		if (record == null) {
			record = new Bundle();
			record.putStringArrayList("unlocked", new ArrayList<String>());
			record.putBundle("steps", new Bundle());
			record.putBundle("scores", new Bundle());
			records.put(player.getId(), record);
		}
		return record;
	}

	public void unlockAchievement(String id) {
		ArrayList<String> unlocked = record().getStringArrayList("unlocked");
		if (!unlocked.contains(id)) {
			unlocked.add(id);
		}
	}

	/**
	 * Adds steps without any bound and never unlocks the achievement, while the service caps an
	 * incremental achievement at its total steps and unlocks it when they are reached.
	 */
	public void incrementAchievement(String id, int numSteps) {
		Bundle steps = record().getBundle("steps");
		steps.putInt(id, steps.getInt(id) + numSteps);
	}

	public void submitScore(String leaderboardId, long score) {
		Bundle scores = record().getBundle("scores");
		// Always keeps the larger score, unlike the service, where a leaderboard can be set to
		// rank lower scores higher.
		scores.putLong(leaderboardId, Math.max(score, scores.getLong(leaderboardId)));
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
				.putExtra("unlocked", record().getStringArrayList("unlocked"))
				.putExtra("steps", record().getBundle("steps"));
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS")
				.putExtra("scores", record().getBundle("scores"));
	}

	// ---- real-time multiplayer

	public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_PLAYERS")
				.putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
	}

	public Intent getRealTimeWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
				.putExtra("room_id", room.getRoomId()).putExtra("min_participants", minParticipantsToStart);
	}

	/**
	 * config.autoMatchCriteria is never read, so no automatch players fill the room, unlike the
	 * service, which matches players to the open slots.
	 */
	public void createRoom(final RoomConfig config) {
		final Room room = new Room("room_" + (++nextId));
		room.addParticipant(player.getId(), player.getDisplayName());
		for (String invitee : config.invitedPlayerIds) {
			GamesClient client = connectedClients.get(invitee);
			room.addParticipant(invitee, client != null ? client.player.getDisplayName() : invitee);
		}
		rooms.put(room.getRoomId(), room);
		Map<String, RoomConfig> members = new LinkedHashMap<String, RoomConfig>();
		members.put(player.getId(), config);
		roomMembers.put(room.getRoomId(), members);
		post(new Runnable() {
			public void run() {
				config.roomUpdateListener.onRoomCreated(STATUS_OK, room);
			}
		});
		Participant inviter = room.getParticipants().get(0);
		for (String invitee : config.invitedPlayerIds) {
			final Invitation invitation = new Invitation("invitation_" + (++nextId), inviter);
			pendingInvitations.put(invitation.getInvitationId(), new String[] { room.getRoomId(), invitee });
			final GamesClient client = connectedClients.get(invitee);
			if (client != null && client.invitationListener != null) {
				final OnInvitationReceivedListener listener = client.invitationListener;
				post(new Runnable() {
					public void run() {
						listener.onInvitationReceived(invitation);
					}
				});
			}
		}
	}

	public void joinRoom(final RoomConfig config) {
		String[] pending = pendingInvitations.remove(config.invitationId);
		if (pending == null || !pending[1].equals(player.getId())) {
			post(new Runnable() {
				public void run() {
					config.roomUpdateListener.onJoinedRoom(STATUS_INTERNAL_ERROR, null);
				}
			});
			return;
		}
		final Room room = rooms.get(pending[0]);
		final Map<String, RoomConfig> members = roomMembers.get(room.getRoomId());
		members.put(player.getId(), config);
		post(new Runnable() {
			public void run() {
				config.roomUpdateListener.onJoinedRoom(STATUS_OK, room);
			}
		});
		if (members.size() == room.getParticipants().size()) {
			for (final RoomConfig member : members.values()) {
				post(new Runnable() {
					public void run() {
						member.roomUpdateListener.onRoomConnected(STATUS_OK, room);
					}
				});
			}
		}
	}

	public void declineRoomInvitation(String invitationId) {
		pendingInvitations.remove(invitationId);
	}

	public void leaveRoom(final RoomUpdateListener listener, final String roomId) {
		final Room room = rooms.get(roomId);
		Map<String, RoomConfig> members = roomMembers.get(roomId);
		if (members != null && player != null && members.remove(player.getId()) != null) {
			final String leaver = room.getParticipantId(player.getId());
			for (final RoomConfig member : members.values()) {
				if (member.roomStatusUpdateListener != null) {
					post(new Runnable() {
						public void run() {
							member.roomStatusUpdateListener.onPeerLeft(room, Collections.singletonList(leaver));
						}
					});
				}
			}
		}
		post(new Runnable() {
			public void run() {
				listener.onLeftRoom(STATUS_OK, roomId);
			}
		});
	}

	/** The first argument is the sent-listener, which the stand-in does not call. */
	public void sendReliableRealTimeMessage(Object sentListener, byte[] messageData, String roomId,
			String recipientParticipantId) {
		Room room = rooms.get(roomId);
		Map<String, RoomConfig> members = roomMembers.get(roomId);
		if (room == null || members == null) {
			return;
		}
		final RealTimeMessage message = new RealTimeMessage(messageData.clone());
		for (Map.Entry<String, RoomConfig> member : members.entrySet()) {
			final RoomConfig config = member.getValue();
			if (recipientParticipantId.equals(room.getParticipantId(member.getKey()))
					&& config.messageReceivedListener != null) {
				post(new Runnable() {
					public void run() {
						config.messageReceivedListener.onRealTimeMessageReceived(message);
					}
				});
			}
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}

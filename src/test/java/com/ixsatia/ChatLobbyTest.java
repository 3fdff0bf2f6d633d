/*
 * Two lobby tests against a local chat server stub that node starts once for the class, on the
 * port of GlobalData.SOCKET_CHAT_CONNECTION. The first plays a second player through its own
 * socket.io client and a games client, and checks chatting, a challenge, and reconnecting after
 * pause and resume. The second feeds lobby events straight into onEvent to check how the user list
 * and the messages change.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.ixsatia.config.GlobalData;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat runs against the chat server stand-in, started here on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ChatLobbyTest {
	private static Process server;

	@BeforeClass
	public static void startChatServer() throws Exception {
		URI chat = new URI(GlobalData.SOCKET_CHAT_CONNECTION);
		// Makes sure the configured address is this machine before a server is started for it.
		assertEquals("127.0.0.1", chat.getHost());
		ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/chat-server"))
				.redirectErrorStream(true);
		builder.environment().put("PORT", String.valueOf(chat.getPort()));
		server = builder.start();
		// Blocks on the stub's first output line, which must mention "listening"; with the error
		// stream merged, the text of a start-up failure becomes the assertion message.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(String.valueOf(line), line != null && line.contains("listening"));
	}

	@AfterClass
	public static void stopChatServer() {
		server.destroy();
	}

	private static ChatLobbyFragment lobbyOf(MultiplayerGameActivity game) {
		Fragment waiting = game.getSupportFragmentManager().findFragmentById(R.id.linear_layout_main);
		return (ChatLobbyFragment) waiting.getChildFragmentManager().findFragmentById(R.id.fragment_chat_lobby);
	}

	private static List<String> names(ChatLobbyFragment lobby) {
		List<String> names = new ArrayList<String>();
		for (ChatLobbyFragment.UserData user : lobby.users_adapter_data) {
			names.add(user.getName());
		}
		return names;
	}

	private static String rowText(ChatLobbyFragment lobby, int row, int view) {
		// The row view comes from the adapter itself, so its text can be read without laying out
		// the list.
		View item = lobby.mAdapter.getView(row, null, lobby.list_view_chat);
		return ((TextView) item.findViewById(view)).getText().toString();
	}

	@Test
	public void playersChatInTheLobbyAndChallengeEachOther() throws Exception {
		// the other player: signed in to the games stand-in, and in the chat through its own client
		TestHost.playAs("other", "Olga");
		GamesClient otherGames = new GamesClient(RuntimeEnvironment.getApplication());
		// Authorized before connect so that the other player's client signs in and can receive the
		// challenge.
		otherGames.authorize();
		otherGames.connect();
		List<Invitation> invitations = new CopyOnWriteArrayList<Invitation>();
		otherGames.registerInvitationListener(invitations::add);
		List<String> otherSaw = new CopyOnWriteArrayList<String>();
		Socket other = IO.socket(GlobalData.SOCKET_CHAT_CONNECTION);
		other.on("on_message", args -> otherSaw.add(((JSONObject) args[0]).optString("result")));
		other.connect();
		other.emit("register", new JSONObject().put("id", "other").put("username", "Olga").put("profile", "").put("room_id", 1));

		// Switched to Mia before the activity is built, so the screen opens as Mia.
		TestHost.playAs("me", "Mia");
		ActivityController<MultiplayerGameActivity> controller = Robolectric.buildActivity(MultiplayerGameActivity.class).setup();
		MultiplayerGameActivity game = controller.get();
		ChatLobbyFragment lobby = lobbyOf(game);
		TestHost.stepUntil(() -> lobby.socket_client != null && names(lobby).contains("Olga"));
		assertTrue(!lobby.progressBar.isShowing());

		// The blank send comes first, so the other player's first message shows whether it went
		// out.
		lobby.edit_text_chat_message.setText("   ");
		lobby.button_send_message.performClick();
		lobby.edit_text_chat_message.setText("hello");
		lobby.button_send_message.performClick();
		TestHost.stepUntil(() -> lobby.message_data.size() == 1);
		assertEquals("Mia", rowText(lobby, 0, R.id.text_view_chat_name));
		assertEquals("hello", rowText(lobby, 0, R.id.text_view_chat_message));
		// The date reads as a four-digit year, a two-digit month and day, hour and minute, then AM
		// or PM.
		assertTrue(rowText(lobby, 0, R.id.text_view_chat_date).matches("\\d{4}-\\d\\d-\\d\\d \\d+:\\d+ [AP]M"));
		assertEquals("", lobby.edit_text_chat_message.getText().toString());
		// the blank message was never sent: the other player's first message is "hello"
		TestHost.stepUntil(() -> !otherSaw.isEmpty());
		// The other client gets the result as a JSON string whose resultset.message holds the
		// text.
		assertEquals("hello", new JSONObject(otherSaw.get(0)).getJSONObject("resultset").getString("message"));

		other.emit("send_message", new JSONObject().put("message", "hi Mia"));
		TestHost.stepUntil(() -> lobby.message_data.size() == 2);
		assertEquals("Olga", rowText(lobby, 1, R.id.text_view_chat_name));
		assertEquals("hi Mia", rowText(lobby, 1, R.id.text_view_chat_message));

		// a tap on a listed player challenges that player
		game.findViewById(R.id.image_view_challenge_opponent).performClick();
		assertTrue(lobby.ad.isShowing());
		// Olga's row is found by name in the user list and clicked; the invitation then reaches
		// the other games client with Mia as inviter.
		lobby.user_adapter.getView(names(lobby).indexOf("Olga"), null, lobby.user_select).performClick();
		assertEquals("Challenge sent to Olga", ShadowToast.getTextOfLatestToast());
		TestHost.stepUntil(() -> !invitations.isEmpty());
		assertEquals("Mia", invitations.get(0).getInviter().getDisplayName());

		// leaving the screen closes the connection; coming back opens one again
		SocketIOClient left = lobby.socket_client;
		// pause closes this client; resume builds a new socket_client, and Olga must show up again
		// in its list.
		controller.pause();
		TestHost.stepUntil(() -> !left.isConnected());
		controller.resume();
		TestHost.stepUntil(() -> lobby.socket_client != null && names(lobby).contains("Olga"));

		// After the other client disconnects, Olga must drop off the list.
		other.disconnect();
		TestHost.stepUntil(() -> !names(lobby).contains("Olga"));
		controller.pause();
		otherGames.signOut();
		TestHost.forgetPlayer();
	}

	@Test
	public void lobbyEventsReplaceAddAndRemovePlayersAndAddOnlySuccessfulMessages() throws Exception {
		ChatLobbyFragment lobby = lobbyOf(Robolectric.buildActivity(MultiplayerGameActivity.class).setup().get());
		String ann = new JSONObject().put("id", "a").put("username", "Ann").put("profile", "").toString();
		String bob = new JSONObject().put("id", "b").put("username", "Bob").put("profile", "").toString();
		// The current-users payload is an array holding one array with one object, whose values
		// are each a user's JSON as a string; here there are two users.
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_CURRENT_USERS,
				new JSONArray().put(new JSONArray().put(new JSONObject().put("s1", ann).put("s2", bob))), null);
		assertEquals(2, lobby.users_adapter_data.size());
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_NEW_USER, new JSONArray().put(new JSONObject(ann)), null);
		// Worked through: the list is a, b; the new-user event appends a second a, giving a, b, a;
		// the disconnect for a leaves a, b.
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_USER_DISCONNECT, new JSONArray().put(new JSONObject().put("id", "a")), null);
		// the most recently added of the two entries with that id goes
		assertEquals(2, lobby.users_adapter_data.size());
		assertEquals("a", lobby.users_adapter_data.get(0).getId());
		assertEquals("b", lobby.users_adapter_data.get(1).getId());
		// An empty current-users list replaces the whole list.
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_CURRENT_USERS, new JSONArray().put(new JSONArray()), null);
		assertEquals(0, lobby.users_adapter_data.size());

		JSONObject failed = new JSONObject().put("success", false).put("resultset", new JSONObject().put("message", "x"));
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_MESSAGE, new JSONArray().put(new JSONObject().put("result", failed.toString())), null);
		// A result with success false and one that is not JSON both add nothing.
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_MESSAGE, new JSONArray().put(new JSONObject().put("result", "not json")), null);
		assertEquals(0, lobby.message_data.size());
		JSONObject ok = new JSONObject().put("success", true).put("resultset", new JSONObject().put("message", "hey")
				.put("sender", "Ann").put("profile", "").put("message_date", "1400000000"));
		lobby.onEvent(GlobalData.SOCKET_CHAT_LISTEN_ON_MESSAGE, new JSONArray().put(new JSONObject().put("result", ok.toString())), null);
		assertEquals(1, lobby.message_data.size());
		// A date of 1400000000 seconds is shown as getDate of 1400000000000 milliseconds.
		assertEquals(com.ixsatia.config.GlobalFunctions.getDate(1400000000000L), lobby.message_data.get(0).getDate());
	}
}

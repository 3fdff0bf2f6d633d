/*
 * Tests of MultiplayerGameActivity with the other player as a second GamesClient, created while
 * Olga is the current player. Its room listener sets connectedRoom once its room connects, and its
 * incoming messages collect as text in received; both are what the tests wait on. startRoom has
 * Mia pick Olga in the player picker and Olga accept the invitation; exchangeRows then swaps the
 * rows each must break. The tests cover a full round, a winner's share, invitations accepted and
 * declined, garbled messages and a peer leaving, a cancelled picker and room errors.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The other player is played through the stand-in: its own client, signed in as another player. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameTest {
	private final List<String> received = new ArrayList<String>();
	private final List<Invitation> invitations = new ArrayList<Invitation>();
	private Room connectedRoom;
	private GamesClient other;
	/**
	 * Only onRoomConnected does anything: tests wait until connectedRoom is set.
	 */
	private final RoomUpdateListener otherRoom = new RoomUpdateListener() {
		public void onRoomCreated(int statusCode, Room room) {
		}

		public void onJoinedRoom(int statusCode, Room room) {
		}

		public void onLeftRoom(int statusCode, String roomId) {
		}

		public void onRoomConnected(int statusCode, Room room) {
			connectedRoom = room;
		}
	};

	@Before
	public void setUp() {
		// Signing out first means no session from an earlier test carries over.
		new GamesClient(RuntimeEnvironment.getApplication()).signOut();
		TestHost.registerSounds();
	}

	@After
	public void tearDown() {
		TestHost.forgetPlayer();
	}

	private static void playAs(String id, String name) {
		TestHost.playAs(id, name);
		// Authorizing ahead of time lets the activity's silent connect on start succeed, as
		// BaseGameActivity signs in only when the connect leaves the client connected.
		new GamesClient(RuntimeEnvironment.getApplication()).authorize();
	}

	private void signInOther() {
		playAs("other", "Olga");
		other = new GamesClient(RuntimeEnvironment.getApplication());
		other.connect();
		other.registerInvitationListener(invitations::add);
	}

	private RoomConfig.Builder otherConfig() {
		// Olga's room config stores every message she receives as a string.
		return RoomConfig.builder(otherRoom).setMessageReceivedListener(message -> received.add(new String(message.getMessageData())));
	}

	private void sendFromOther(String message) {
		// Sent reliably to Mia's participant id in the room the other player connected to; no
		// completion listener is given.
		other.sendReliableRealTimeMessage(null, message.getBytes(), connectedRoom.getRoomId(), connectedRoom.getParticipantId("me"));
	}

	private static MultiplayerGameActivity open(Intent intent) {
		playAs("me", "Mia");
		return Robolectric.buildActivity(MultiplayerGameActivity.class, intent).setup().get();
	}

	private static AlertDialog challengeDialog(Activity activity) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& activity.getString(R.string.game_challenge_title).equals(shadowOf(dialog).getTitle().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** This player picks the other one; the other accepts; both are connected. */
	private MultiplayerGameActivity startRoom() {
		signInOther();
		// With an empty invitation id and no pending invitation, the activity opens the player
		// picker.
		MultiplayerGameActivity game = open(new Intent(RuntimeEnvironment.getApplication(), MultiplayerGameActivity.class)
				.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, ""));
		Intent picker = shadowOf(game).getNextStartedActivity();
		assertEquals("com.google.android.gms.games.SELECT_PLAYERS", picker.getAction());
		// The picker's result lists "other" under "players"; the invitation reaches Olga and the
		// waiting room opens.
		shadowOf(game).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("players", new ArrayList<String>(Collections.singletonList("other"))));
		TestHost.stepUntil(() -> !invitations.isEmpty());
		assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", shadowOf(game).getNextStartedActivity().getAction());
		assertEquals("Mia", invitations.get(0).getInviter().getDisplayName());

		// Olga accepts by invitation id; the round starts once her room connects and Mia's pattern
		// dialog shows.
		other.joinRoom(otherConfig().setInvitationIdToAccept(invitations.get(0).getInvitationId()).build());
		TestHost.stepUntil(() -> connectedRoom != null && game.ad_select_color != null && game.ad_select_color.isShowing());
		return game;
	}

	/** Both players pick the row that the other is to break; the other's row is pink, cyan, orange, yellow. */
	private GameFragment exchangeRows(MultiplayerGameActivity game) {
		TestHost.fillRow(game.board_layout, game.color_select, "circle_colors",
				Arrays.asList("circle_green", "circle_green", "circle_red", "circle_blue"));
		// The negative button starts, and Olga receives 101 with Mia's row in list form.
		game.ad_select_color.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.stepUntil(() -> received.contains("101[circle_green, circle_green, circle_red, circle_blue]"));

		// Olga's row reaches Mia and becomes her board's guess list.
		sendFromOther("101[circle_pink, circle_cyan, circle_orange, circle_yellow]");
		return TestHost.board(game, MultiplayerGameActivity.TAG_MULTIPLAYER);
	}

	@Test
	public void playersExchangeRowsAndPlayUntilTheOtherWins() {
		MultiplayerGameActivity game = startRoom();
		GameFragment board = exchangeRows(game);
		assertEquals(Arrays.asList("circle_pink", "circle_cyan", "circle_orange", "circle_yellow"),
				board.getArguments().getStringArrayList(MultiplayerGameActivity.PREF_GAME_GUESS));

		// Cyan, cyan, red, red against pink, cyan, orange, yellow is sent as "1031|1|1", where the
		// Bluetooth test's pink, orange, red, red gave "1|2|1".
		TestHost.guess(board, "circle_cyan", "circle_cyan", "circle_red", "circle_red");
		TestHost.stepUntil(() -> received.contains("1031|1|1"));

		// Olga's 104 brings up Mia's nice-try popup, and Mia answers 105.
		sendFromOther("104");
		TestHost.stepUntil(() -> board.ad_completed != null);
		assertEquals(game.getString(R.string.game_nice_try),
				((TextView) board.ad_completed.findViewById(R.id.text_view_game_popup_title)).getText().toString());
		TestHost.stepUntil(() -> received.contains("105"));
	}

	@Test
	public void aWinnersShareOpensTheShareScreenAlone() {
		MultiplayerGameActivity game = startRoom();
		GameFragment board = exchangeRows(game);
		// Guessing the exact row wins, so the popup that opens is the winner's, and its share
		// button starts an ACTION_SEND intent.
		TestHost.guess(board, "circle_pink", "circle_cyan", "circle_orange", "circle_yellow");
		TestHost.stepUntil(() -> board.ad_completed != null);

		board.ad_completed.findViewById(R.id.image_view_google).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(game).getNextStartedActivity().getAction());
		// no new match is set up
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void anInvitationOnTheStartScreenOpensTheAcceptDialogAndAcceptingJoins() {
		playAs("me", "Mia");
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		signInOther();
		// Olga creates a room inviting "me" while Mia sits signed in on the start screen, which
		// then launches MultiplayerGameActivity with the invitation.
		other.createRoom(otherConfig().addPlayersToInvite(new ArrayList<String>(Collections.singletonList("me"))).build());
		TestHost.stepUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		Intent invited = shadowOf(start).getNextStartedActivity();
		assertEquals(MultiplayerGameActivity.class.getName(), invited.getComponent().getClassName());

		MultiplayerGameActivity game = open(invited);
		AlertDialog challenge = challengeDialog(game);
		// On the challenge dialog the negative button accepts, and Mia joins as participant p_me.
		challenge.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.stepUntil(() -> connectedRoom != null && game.ad_select_color != null && game.ad_select_color.isShowing());
		assertEquals("p_me", connectedRoom.getParticipantId("me"));
	}

	@Test
	public void decliningAnInvitationDropsIt() {
		signInOther();
		other.createRoom(otherConfig().addPlayersToInvite(new ArrayList<String>(Collections.singletonList("me"))).build());
		// not connected when invited: the invitation comes with the next sign-in
		MultiplayerGameActivity game = open(new Intent(RuntimeEnvironment.getApplication(), MultiplayerGameActivity.class)
				.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, ""));
		AlertDialog decline = challengeDialog(game);
		// The positive button declines: a new client that connects afterwards finds no invitation
		// id, and Olga's room never connects.
		decline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.stepUntil(() -> !decline.isShowing());

		GamesClient again = new GamesClient(RuntimeEnvironment.getApplication());
		again.connect();
		assertNull(again.getInvitationId());
		assertNull(connectedRoom);
	}

	@Test
	public void garbledMessagesAreIgnoredAndAPeerLeavingEndsTheRoom() {
		MultiplayerGameActivity game = startRoom();
		int toastsBefore = ShadowToast.shownToastCount();
		// The messages are empty, shorter than a code, not numeric, and 1031|2 with two fields
		// where progress has three; none may show anything.
		for (String garbled : new String[] { "", "10", "abc-def", "1031|2" }) {
			sendFromOther(garbled);
		}
		// 102 followed by text is shown as that text in a toast.
		sendFromOther("102hello");
		TestHost.stepUntil(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
		// only the well-formed message showed anything
		assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());

		// Olga leaving the room makes Mia's screen show game_challenge_user_left.
		other.leaveRoom(otherRoom, connectedRoom.getRoomId());
		TestHost.stepUntil(() -> game.getString(R.string.game_challenge_user_left).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCancelledPickerReturnsToTheStartScreen() {
		MultiplayerGameActivity game = open(new Intent(RuntimeEnvironment.getApplication(), MultiplayerGameActivity.class)
				.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, ""));
		// Cancelling the picker shows game_challenge_cancelled, returns to StartScreen and
		// finishes.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(game.getString(R.string.game_challenge_cancelled), ShadowToast.getTextOfLatestToast());
		assertEquals(StartScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void roomErrorsShowTheirStatusCode() {
		MultiplayerGameActivity game = open(new Intent(RuntimeEnvironment.getApplication(), MultiplayerGameActivity.class)
				.putExtra(MultiplayerGameActivity.INVITATION_STRING_ID, ""));
		// Room callbacks are called directly with failing codes and no room; the toast ends with
		// the code, so 7 gives "Could not create the room. 7".
		game.onRoomCreated(7, null);
		assertEquals("Could not create the room. 7", ShadowToast.getTextOfLatestToast());
		game.onRoomConnected(6, null);
		assertEquals("Could not join the game. 6", ShadowToast.getTextOfLatestToast());
	}
}

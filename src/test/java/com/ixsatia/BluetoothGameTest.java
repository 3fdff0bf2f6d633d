/*
 * Robolectric tests that run BluetoothGameActivity and act as the other device through the shadow
 * adapter and sockets. What the app writes is read from a socket's output sink, and what the
 * opponent says is fed into its input stream. The host and joiner paths each run through a
 * handshake, and two more tests cover a device without Bluetooth and a refused request to turn it
 * on. Each wait goes through TestHost.stepUntil with a condition.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ixsatia.config.BluetoothService;
import com.ixsatia.config.GlobalFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/** The test plays the other device through the shadow sockets' streams. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {
	private BluetoothGameActivity game;
	/**
	 * JUnit builds a new instance per test, so this holds everything the app wrote during one
	 * test; later checks therefore use endsWith.
	 */
	private final StringBuilder written = new StringBuilder();

	@Before
	public void setUp() {
		// Permissions and an enabled adapter let the activity start without asking; the refusal
		// test turns the adapter off again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TestHost.registerSounds();
	}

	private void openGame() {
		game = Robolectric.buildActivity(BluetoothGameActivity.class).setup().get();
	}

	private void choose(int button) {
		AlertDialog choice = game.game_alert;
		assertTrue(choice.isShowing());
		choice.getButton(button).performClick();
		TestHost.stepUntil(() -> !choice.isShowing());
	}

	/** Waits until the app has written text that ends with the given one, and returns all of it. */
	private String awaitWritten(BluetoothSocket socket, String end) {
		// Bytes are read one at a time and cast to char, which fits the ASCII text these messages
		// use.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		TestHost.stepUntil(() -> {
			try {
				while (sink.available() > 0) {
					written.append((char) sink.read());
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return written.toString().endsWith(end);
		});
		return written.toString();
	}

	/** Sends a message as the other device: each part in a read of its own, then the line break. */
	private static void feed(BluetoothSocket socket, String... parts) throws IOException {
		for (int part = 0; part < parts.length; part++) {
			// Only the last part gets the line break: feed(socket, "1", "033|2|1") writes "1",
			// then "033|2|1\n".
			shadowOf(socket).getInputStreamFeeder().write((parts[part] + (part == parts.length - 1 ? "\n" : "")).getBytes());
			shadowOf(socket).getInputStreamFeeder().flush();
			InputStream received = socket.getInputStream();
			// Waiting until the app has drained the stream keeps each part in a read of its own
			// instead of being joined with the next.
			TestHost.stepUntil(() -> {
				try {
					return received.available() == 0;
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			});
		}
	}

	@Test
	public void hostConnectsExchangesRowsPlaysAndLosesToTheOpponent() throws Exception {
		openGame();
		// Read by reflection: the activity's first service, which is already listening before Host
		// or Join is chosen.
		BluetoothService listening = ReflectionHelpers.getField(game, "mBluetoothService");
		assertEquals(BluetoothService.STATE_LISTEN, listening.getState());
		choose(DialogInterface.BUTTON_NEGATIVE); // Host
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// the host's own service takes over from the one that listened
		assertEquals(BluetoothService.STATE_NONE, listening.getState());

		// the first device found is the one connected to; a later find does not replace it
		BluetoothDevice opponent = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, opponent));
		game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77")));
		// A socket for the opponent on the app's UUID gives the test the streams of the app's
		// outgoing connection.
		BluetoothSocket socket = opponent.createRfcommSocketToServiceRecord(UUID.fromString(GlobalFunctions.Bluetooh_uuid));
		// The host opens with code 100 and its settings as JSON: 8 colours, 4 columns, 10 guesses,
		// timer on.
		assertEquals("100{\"total_colors\":8,\"total_columns\":4,\"total_guesses\":10,\"game_timer\":true}\n",
				awaitWritten(socket, "}\n"));

		// the pattern dialog: start is enabled once every circle has a colour
		TestHost.stepUntil(() -> game.ad_select_color != null && game.ad_select_color.isShowing());
		AlertDialog select = game.ad_select_color;
		// Start is the negative button and stays disabled until fillRow has given all four circles
		// a colour.
		assertFalse(select.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		TestHost.fillRow(game.board_layout, game.color_select, "circle_colors",
				Arrays.asList("circle_red", "circle_red", "circle_blue", "circle_green"));
		assertTrue(select.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		select.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Next comes 101 with the chosen row in list form; endsWith is used because written still
		// holds the settings line.
		assertTrue(awaitWritten(socket, "]\n").endsWith("101[circle_red, circle_red, circle_blue, circle_green]\n"));

		// The opponent's row arrives the same way and becomes the board's PREF_GAME_GUESS list.
		feed(socket, "101[circle_pink, circle_cyan, circle_orange, circle_yellow]");
		GameFragment board = TestHost.board(game, BluetoothGameActivity.TAG_BLUETOOTH);
		assertEquals(Arrays.asList("circle_pink", "circle_cyan", "circle_orange", "circle_yellow"),
				board.getArguments().getStringArrayList(BluetoothGameActivity.PREF_GAME_GUESS));

		TestHost.guess(board, "circle_pink", "circle_orange", "circle_red", "circle_red");
		// Guessing pink, orange, red, red against pink, cyan, orange, yellow makes the app send
		// 103 followed by "1|2|1".
		assertTrue(awaitWritten(socket, "1|2|1\n").endsWith("1031|2|1\n"));

		// After the opponent's 104, the board shows its nice-try popup, a toast shows
		// bluetooth_game_won, and the app answers 105.
		feed(socket, "104");
		TestHost.stepUntil(() -> board.ad_completed != null);
		assertEquals(game.getString(R.string.game_nice_try),
				((TextView) board.ad_completed.findViewById(R.id.text_view_game_popup_title)).getText().toString());
		assertEquals(game.getString(R.string.bluetooth_game_won), ShadowToast.getTextOfLatestToast());
		assertTrue(awaitWritten(socket, "105\n").endsWith("105\n"));
	}

	@Test
	public void joinerListensTakesTheHostsSettingsAndSeesItsProgress() throws Exception {
		openGame();
		choose(DialogInterface.BUTTON_NEUTRAL); // Join
		// Join asks the system to make this device discoverable.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(game).getNextStartedActivity().getAction());

		Object service = ReflectionHelpers.getField(game, "mBluetoothService");
		TestHost.stepUntil(() -> ReflectionHelpers.getField(service, "mAcceptThread") != null);
		// The accept thread's server socket is read by reflection; its shadow's deviceConnected
		// hands back the socket of an incoming connection, as if the host had dialled.
		BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mAcceptThread"), "mServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
		TestHost.stepUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(game.getString(R.string.bluetooth_found_opponent), ShadowToast.getTextOfLatestToast());

		// The joiner adopts the host's settings: with 5 columns a fifth circle, circle_color_4,
		// exists, and the picker offers 7 colours.
		feed(socket, "100{\"total_colors\":7,\"total_columns\":5,\"total_guesses\":8,\"game_timer\":true}");
		TestHost.stepUntil(() -> game.ad_select_color != null && game.ad_select_color.isShowing());
		assertNotNull(game.board_layout.findViewById(R.id.circle_color_4));
		assertEquals(7, game.color_select.getAdapter().getCount());

		// a message that reaches the reader in two parts is read whole
		feed(socket, "1", "033|2|1");
		// The "3|2|1" after code 103 fills the three placeholders of the progress text in order.
		String progress = String.format(game.getString(R.string.bluetooth_friend_play_message), "3", "2", "1");
		TestHost.stepUntil(() -> progress.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutBluetoothTheNoSupportDialogLeads() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		openGame();
		AlertDialog noSupport = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.bluetooth_no_support), shadowOf(noSupport).getMessage().toString());
		// The negative button of the no-support dialog finishes the activity and opens
		// StartScreen.
		noSupport.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.stepUntil(() -> game.isFinishing());
		assertEquals(StartScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusingToTurnBluetoothOnReturnsToTheStartScreen() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<BluetoothGameActivity> controller = Robolectric.buildActivity(BluetoothGameActivity.class).setup();
		game = controller.get();
		Intent enable = shadowOf(game).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// With Bluetooth off, the enable request comes first and no dialog is shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Cancelling the enable request finishes the screen with a toast and returns to
		// StartScreen.
		shadowOf(game).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertTrue(game.isFinishing());
		assertEquals(game.getString(R.string.bluetooth_must_be_enabled), ShadowToast.getTextOfLatestToast());
		assertEquals(StartScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}

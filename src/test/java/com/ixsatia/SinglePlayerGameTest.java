/*
 * Plays single-player games on the board under Robolectric: a default win, peg scoring with
 * repeated colours, a refused incomplete row, a loss after the last guess with its popup buttons,
 * and the menu, quit dialog and teardown. startGame builds the activity and keeps its controller
 * so a test can later pause, stop or destroy it. The helpers read the hidden row from the
 * fragment's arguments and find drawables and views by resource name. Each test starts signed out
 * with the game's sounds registered.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {
	/**
	 * Set by startGame and kept so a test can drive the lifecycle after the game has started.
	 */
	private ActivityController<SinglePlayerGameActivity> controller;
	private SinglePlayerGameActivity game;

	@Before
	public void setUp() {
		TestHost.registerSounds();
		// Signing out makes the winning test's share start signed out, so tapping it signs in
		// first.
		new GamesClient(RuntimeEnvironment.getApplication()).signOut();
	}

	private GameFragment startGame() {
		// The lifecycle steps run one by one instead of setup(). TestHost.board then steps the
		// main looper until the fragment's view exists, because the board's timer keeps re-posting
		// and an idle wait would never end.
		controller = Robolectric.buildActivity(SinglePlayerGameActivity.class).create().start().resume();
		game = controller.get();
		return TestHost.board(game, SinglePlayerGameActivity.TAG_SINGLE_PLAYER);
	}

	private static String[] secret(GameFragment board) {
		return board.getArguments().getStringArrayList(SinglePlayerGameActivity.PREF_GAME_GUESS).toArray(new String[0]);
	}

	/** A colour of the palette in play that the hidden row does not hold. */
	private static String absentColour(GameFragment board) {
		// Only the standard palette is searched, so this suits games without colour-blind mode.
		// The error is thrown only when every palette colour is in the hidden row.
		List<String> palette = Arrays.asList(board.getResources().getStringArray(R.array.circle_colors));
		List<String> hidden = Arrays.asList(secret(board));
		for (String colour : palette) {
			if (!hidden.contains(colour)) {
				return colour;
			}
		}
		throw new AssertionError("every colour is hidden");
	}

	private static void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	private static int drawableOf(View view) {
		// Compares images by the drawable resource id they were created from.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static int drawable(String name) {
		// Colour names are also drawable names, so a colour maps straight to its circle image.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.ixsatia");
	}

	@Test
	public void defaultGameIsPlayedToAWin() {
		GameFragment board = startGame();
		String[] secret = secret(board);
		// A row is four columns long by default.
		assertEquals(4, secret.length);

		TestHost.guess(board, secret);

		// The toast counts guesses: a first-try win shows Guess 1 and leaves one row in the list.
		assertEquals("Guess 1", ShadowToast.getTextOfLatestToast());
		assertEquals(1, board.list_view_game.getAdapter().getCount());
		AlertDialog popup = board.ad_completed;
		assertTrue(popup.isShowing());
		assertEquals("Congratulations!", ((TextView) popup.findViewById(R.id.text_view_game_popup_title)).getText().toString());
		for (int column = 0; column < 4; column++) {
			// The popup circles are found by the id names popup_circle_position_0 to 3, and they
			// must show the hidden colours in order.
			View revealed = popup.findViewById(board.getResources().getIdentifier("popup_circle_position_" + column, "id", "com.ixsatia"));
			assertEquals(drawable(secret[column]), drawableOf(revealed));
		}
		assertEquals(View.VISIBLE, popup.findViewById(R.id.text_view_game_popup_timer).getVisibility());
		assertEquals("0:00", ((TextView) popup.findViewById(R.id.text_view_game_popup_timer)).getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.image_view_google).getVisibility());
		// The add-row sound plays for the submitted row, and the success sound plays for the win.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(board.mp_addrow).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(board.mp_success).getState());

		// share after the win: signs in first, then shares
		popup.findViewById(R.id.image_view_google).performClick();
		// Tapping the share image while signed out signs in, then starts an ACTION_SEND whose text
		// ends with the store URL.
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(com.ixsatia.config.GlobalFunctions.GOOGLE_PLAY_STORE_URL));
		assertTrue(game.isSignedIn());

		// back from the share screen: that one tap shares no more
		controller.pause().stop();
		// Returning from the share screen through the activity result must not repeat the share.
		shadowOf(game).receiveResult(share, Activity.RESULT_OK, null);
		controller.start().resume();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void pegsCountRepeatedColoursOnce() {
		// With duplicates off, the hidden colours are all different, so s[2] appears only once and
		// the trace below holds. With duplicates on, the same colour could also sit in column 3.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_duplicates", false).commit();
		GameFragment board = startGame();
		String[] s = secret(board);
		String x = absentColour(board);

		// the rule of validate_colors_submit's comment: secret R,G,B,Y and guess R,B,X,B score
		// position 1, colour 2 (the exact hit included), the second B finding no unused B
		TestHost.guess(board, s[0], s[2], x, s[2]);

		// A null convertView makes the adapter build the first row fresh, so its pegs and circles
		// can be read.
		View row = board.list_view_game.getAdapter().getView(0, null, board.list_view_game);
		int[] pegs = new int[4];
		for (int peg = 0; peg < 4; peg++) {
			pegs[peg] = drawableOf(row.findViewById(board.getResources().getIdentifier("small_circle_" + peg, "id", "com.ixsatia")));
		}
		// Traced: column 0 is an exact hit, column 1's s[2] is in the row at another place, x
		// matches nothing, and column 3's s[2] finds that colour already used. That gives one
		// position peg, one colour peg and two empty pegs.
		assertEquals(Arrays.toString(new int[] { R.drawable.circle_small_position_right, R.drawable.circle_small_color_right,
				R.drawable.circle_small, R.drawable.circle_small }), Arrays.toString(pegs));
		for (int column = 0; column < 4; column++) {
			View picked = row.findViewById(board.getResources().getIdentifier("circle_position_" + column, "id", "com.ixsatia"));
			assertEquals(drawable(new String[] { s[0], s[2], x, s[2] }[column]), drawableOf(picked));
		}
		// the row is cleared for the next guess, and the game goes on
		assertEquals("", board.getView().findViewById(R.id.circle_color_0).getTag().toString());
		// No popup exists yet, since the row neither won nor used up the last guess.
		assertNull(board.ad_completed);
	}

	@Test
	public void aGuessWithAnEmptyCircleIsRefused() {
		GameFragment board = startGame();
		// Only three of the four circles are filled before submitting.
		TestHost.fillRow(board.getView(), board.color_select, "circle_colors", Arrays.asList(secret(board)).subList(0, 3));
		board.getView().findViewById(R.id.circle_color_submit).performClick();

		assertEquals(game.getString(R.string.game_fill_all_colors), ShadowToast.getTextOfLatestToast());
		assertEquals(0, board.list_view_game.getAdapter().getCount());
	}

	@Test
	public void lastGuessUsedUpLosesAndThePopupButtonsWork() {
		setPreference("pref_guess", "6");
		GameFragment board = startGame();
		// A colour missing from the hidden row scores nothing, so no guess can win.
		String x = absentColour(board);
		for (int guess = 1; guess <= 5; guess++) {
			TestHost.guess(board, x, x, x, x);
			assertNull(board.ad_completed);
		}
		TestHost.guess(board, x, x, x, x);

		AlertDialog popup = board.ad_completed;
		assertTrue(popup.isShowing());
		assertEquals("Nice try!", ((TextView) popup.findViewById(R.id.text_view_game_popup_title)).getText().toString());
		// After a loss, both the share image and the share text are hidden.
		assertEquals(View.GONE, popup.findViewById(R.id.image_view_google).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.text_view_game_popup_share).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(board.mp_failure).getState());
		// the last guess stays on the board
		assertEquals(x, board.getView().findViewById(R.id.circle_color_0).getTag().toString());

		// Neutral closes the popup, and stepUntil is needed because the timer re-posts itself. The
		// board stays, with its submit button hidden.
		popup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestHost.stepUntil(() -> !popup.isShowing());
		assertEquals(View.INVISIBLE, board.getView().findViewById(R.id.circle_color_submit).getVisibility());

		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running a bounded number of tasks lets the click's work finish; the positive button
		// restarts the game and finishes this one.
		TestHost.step(5);
		assertEquals(SinglePlayerGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());

		popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.step(5);
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), home.getComponent().getClassName());
		// The negative button returns to the start screen with clear-top and single-top, so an
		// existing start screen is reused and the activities above it are closed.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void menuRestartsAndBackAsksBeforeQuitting() {
		GameFragment board = startGame();
		// Restart starts a new game activity, and the other two items open the instructions and
		// the store page.
		shadowOf(game).clickMenuItem(R.id.menu_restart_game);
		assertEquals(SinglePlayerGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(game).clickMenuItem(R.id.menu_instructions);
		assertEquals(InstructionsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(game).clickMenuItem(R.id.menu_rate_us);
		assertEquals("market://details?id=com.ixsatia", shadowOf(game).getNextStartedActivity().getDataString());

		game.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the quit dialog starts nothing, while accepting the second dialog starts the
		// start screen.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.stepUntil(() -> !quit.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
		game.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.stepUntil(() -> !confirm.isShowing());
		assertEquals(StartScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// the finished screen takes its clock and sounds with it
		controller.pause().stop().destroy();
		// Reads the private handler and timer runnable by reflection. After destroy, the timer
		// must no longer be queued and each sound must be released, reaching END.
		assertFalse(((Handler) ReflectionHelpers.getField(board, "custom_handler")).hasCallbacks(
				ReflectionHelpers.getField(board, "updateTimerThread")));
		for (MediaPlayer sound : new MediaPlayer[] { board.mp_success, board.mp_failure, board.mp_addrow }) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		}
	}
}

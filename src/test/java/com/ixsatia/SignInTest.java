/*
 * Covers signing in to the games service from the start screen, and what a win records for a
 * player. Each test begins signed out and ends with the player system properties cleared, so a
 * sign-in or a player from one test does not reach the next. TestHost.playAs picks the player
 * through system properties, and achievementsOf reads back what a game recorded for that player.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.games.GamesClient;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		// Signing out first makes every test start signed out, since a sign-in lasts across
		// screens.
		new GamesClient(RuntimeEnvironment.getApplication()).signOut();
		TestHost.registerSounds();
	}

	@After
	public void tearDown() {
		TestHost.forgetPlayer();
	}

	/** What the stand-in recorded for a player, read through a client signed in as that player. */
	private static Intent achievementsOf(String playerId) {
		GamesClient client = new GamesClient(RuntimeEnvironment.getApplication());
		// The client is authorized and then connected before anything is read from it.
		client.authorize();
		client.connect();
		assertEquals(playerId, System.getProperty("gms.player.id"));
		Intent achievements = client.getAchievementsIntent();
		// The leaderboards intent's extras are merged in, so the one returned intent carries
		// unlocked achievements, incremental steps and scores together.
		achievements.putExtras(client.getAllLeaderboardsIntent());
		// Signing out again keeps this read from leaving the test signed in.
		client.signOut();
		return achievements;
	}

	@Test
	public void playerSignsInOpensThePlayGamesScreensAndSignsOut() {
		TestHost.playAs("player-a", "Ann");
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.INVISIBLE, start.findViewById(R.id.sign_out_button).getVisibility());

		// signed out: the sign-in dialog instead
		for (int button : new int[] { R.id.button_leaderboard, R.id.button_achievements, R.id.button_multiplayer }) {
			// While signed out, each of these buttons shows a dialog asking for sign-in and starts
			// nothing. Dismissing it lets the next click show a fresh dialog.
			start.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(start.getString(R.string.google_sign_in), shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
		assertEquals(null, shadowOf(start).getNextStartedActivity());

		start.findViewById(R.id.sign_in_button).performClick();
		assertEquals(View.INVISIBLE, start.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.sign_out_button).getVisibility());
		GlobalData app = (GlobalData) start.getApplication();
		// The id, name and picture that playAs set end up on the user held by the shared
		// application object.
		assertEquals("player-a", app.user.getId());
		assertEquals("Ann", app.user.getName());
		assertEquals("http://127.0.0.1/player-a.png", app.user.getProfile());

		start.findViewById(R.id.button_leaderboard).performClick();
		// Once signed in, the same buttons start the Play Games screens instead of the dialog.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(start).getNextStartedActivity().getAction());
		start.findViewById(R.id.button_achievements).performClick();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(start).getNextStartedActivity().getAction());

		start.findViewById(R.id.sign_out_button).performClick();
		// Sign-out shows a toast and swaps the two buttons back.
		assertEquals(start.getString(R.string.google_sign_out_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, start.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.INVISIBLE, start.findViewById(R.id.sign_out_button).getVisibility());

		// the sign-in lasts: a screen started later is signed in silently until sign-out
		start.findViewById(R.id.sign_in_button).performClick();
		InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		// No one taps this screen, yet it starts signed in because the sign-in above was never
		// undone.
		assertTrue(instructions.isSignedIn());
	}

	@Test
	public void aPlayerWhoseProfileCannotBeHadSignsInWithoutIt() {
		// With the profile marked unavailable, sign-in still succeeds but leaves the user's id
		// unset. The finally block clears the property so later tests get a profile again.
		System.setProperty("gms.player.profile.unavailable", "true");
		try {
			StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
			start.findViewById(R.id.sign_in_button).performClick();
			assertEquals(View.VISIBLE, start.findViewById(R.id.sign_out_button).getVisibility());
			assertEquals(null, ((GlobalData) start.getApplication()).user.getId());
			assertTrue(Robolectric.buildActivity(InstructionsActivity.class).setup().get().isSignedIn());
		} finally {
			System.clearProperty("gms.player.profile.unavailable");
		}
	}

	private static void winSinglePlayerGame() {
		// Create, start and resume are run one by one. TestHost.board then steps the looper until
		// the fragment has its view, and the exact hidden row is guessed for a first-try win.
		SinglePlayerGameActivity game = Robolectric.buildActivity(SinglePlayerGameActivity.class).create().start().resume().get();
		GameFragment board = TestHost.board(game, SinglePlayerGameActivity.TAG_SINGLE_PLAYER);
		TestHost.guess(board, board.getArguments().getStringArrayList(SinglePlayerGameActivity.PREF_GAME_GUESS).toArray(new String[0]));
	}

	@Test
	public void aSignedInWinRecordsAchievementsAndScore() {
		TestHost.playAs("player-win", "Winner");
		// Without this authorize, as the signed-out test below shows, a win records nothing.
		new GamesClient(RuntimeEnvironment.getApplication()).authorize();
		winSinglePlayerGame();

		Intent recorded = achievementsOf("player-win");
		ArrayList<String> unlocked = recorded.getStringArrayListExtra("unlocked");
		assertTrue(unlocked.containsAll(Arrays.asList("achievement_win_a_single_player_game", "achievement_psychic_single_player",
				"achievement_quick_single_player")));
		// The default board has four columns, so the five-column achievement stays locked.
		assertTrue(!unlocked.contains("achievement_five_column_single_player_game"));
		Bundle steps = recorded.getBundleExtra("steps");
		// Each win advances an incremental achievement by one step.
		assertEquals(1, steps.getInt("achievement_5_single_player_games"));
		assertEquals(1, steps.getInt("achievement_ultimate_single_player"));
		// The defaults of four columns and eight colours, with one guess, give (8 - 4) * 4 + (20 -
		// 1) * 2 = 54 on the single-player leaderboard.
		assertEquals(GlobalFunctions.calculateScore(4, 1, 8), recorded.getBundleExtra("scores").getLong("leaderboard_single_player"));
	}

	@Test
	public void aSignedOutWinRecordsNothing() {
		TestHost.playAs("player-out", "Nobody");
		winSinglePlayerGame();

		Intent recorded = achievementsOf("player-out");
		// setUp signed out and nothing here authorizes, so the same win leaves all three records
		// empty.
		assertTrue(recorded.getStringArrayListExtra("unlocked").isEmpty());
		assertTrue(recorded.getBundleExtra("steps").isEmpty());
		assertTrue(recorded.getBundleExtra("scores").isEmpty());
	}
}

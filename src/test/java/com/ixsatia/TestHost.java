package com.ixsatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do as the host and as the player: step the main looper, play sounds, tap colours. */
final class TestHost {
	private TestHost() {
	}

	/**
	 * Runs main-looper tasks one at a time until the condition holds, waiting for other threads
	 * while the looper is idle; at most ten seconds. A running board's timer re-posts itself with no
	 * delay, so idle() would never return.
	 */
	static void stepUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Names the player that the games stand-in signs in from now on. */
	static void playAs(String id, String name) {
		System.setProperty("gms.player.id", id);
		System.setProperty("gms.player.name", name);
		System.setProperty("gms.player.email", id + "@example.com");
		System.setProperty("gms.player.picture", "http://127.0.0.1/" + id + ".png");
	}

	static void forgetPlayer() {
		for (String key : new String[] { "gms.player.id", "gms.player.name", "gms.player.email", "gms.player.picture" }) {
			System.clearProperty(key);
		}
	}

	/** Runs a bounded number of main-looper tasks. */
	static void step(int tasks) {
		for (int i = 0; i < tasks; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The host's media back end: registers the game's raw sounds so that MediaPlayer.create works. */
	static void registerSounds() {
		for (int sound : new int[] { R.raw.success, R.raw.failure, R.raw.addrow }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ixsatia/" + sound),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
	}

	/** The board of a game activity, once its fragment has built its view. */
	static GameFragment board(FragmentActivity activity, String tag) {
		stepUntil(() -> {
			GameFragment board = (GameFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return board != null && board.getView() != null;
		});
		return (GameFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps each circle of a row and picks its colour in the colour dialog. */
	static void fillRow(View row, GridView colours, String palette, List<String> colourNames) {
		List<String> names = Arrays.asList(row.getResources().getStringArray(
				row.getResources().getIdentifier(palette, "array", "com.ixsatia")));
		for (int column = 0; column < colourNames.size(); column++) {
			row.findViewById(row.getResources().getIdentifier("circle_color_" + column, "id", "com.ixsatia"))
					.performClick();
			int position = names.indexOf(colourNames.get(column));
			colours.performItemClick(null, position, position);
		}
	}

	/** Fills the board's row and submits it. */
	static void guess(GameFragment board, String... colourNames) {
		fillRow(board.getView(), board.color_select, board.getArguments().getString("circle_colors_type"),
				Arrays.asList(colourNames));
		board.getView().findViewById(R.id.circle_color_submit).performClick();
	}
}

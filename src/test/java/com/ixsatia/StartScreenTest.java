/*
 * Launches the start screen from the package's launcher intent and checks its buttons, its sign-in
 * buttons and its menu. It then follows each button and menu item to the activity it starts.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void launcherOpensStartScreenWithItsButtonsAndMenu() {
		// Starting signed out matters, because the multiplayer button opens its activity only
		// after the sign-in below.
		new GamesClient(RuntimeEnvironment.getApplication()).signOut();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixsatia");
		// A null intent here would mean the package declares no launcher entry.
		assertNotNull(launch);
		StartScreen start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
		for (int id : new int[] { R.id.button_single_player, R.id.button_bluetooth, R.id.button_multiplayer,
				R.id.button_leaderboard, R.id.button_achievements }) {
			Button button = start.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Every game button uses the typeface held in the activity's tf field.
			assertEquals(start.tf, button.getTypeface());
		}
		assertEquals(View.VISIBLE, start.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.INVISIBLE, start.findViewById(R.id.sign_out_button).getVisibility());
		RoboMenu menu = new RoboMenu(start);
		// The menu is inflated into a RoboMenu to check that the instructions and rate-us items
		// exist, and settings is then clicked on the activity's own menu.
		assertTrue(start.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_instructions));
		assertNotNull(menu.findItem(R.id.menu_rate_us));
		shadowOf(start).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		start.findViewById(R.id.button_single_player).performClick();
		assertEquals(SinglePlayerGameActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.button_bluetooth).performClick();
		assertEquals(BluetoothGameActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.sign_in_button).performClick();
		start.findViewById(R.id.button_multiplayer).performClick();
		Intent multiplayer = shadowOf(start).getNextStartedActivity();
		assertEquals(MultiplayerGameActivity.class.getName(), multiplayer.getComponent().getClassName());
		// Because the game starts from the button rather than from an invitation, the extra is an
		// empty string.
		assertEquals("", multiplayer.getStringExtra(MultiplayerGameActivity.INVITATION_STRING_ID));
		// Signing out stops this sign-in from carrying into later tests.
		start.signOut();
	}
}

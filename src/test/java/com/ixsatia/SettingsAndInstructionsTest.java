/*
 * Drives the settings screen and the instructions screen under Robolectric. The first test reads
 * each preference's default and changes some of them. It then starts a single-player game and
 * checks that the board takes those values from shared preferences: six columns, ten colours and
 * the colour-blind palette. The second test checks the instructions text, the menu items and the
 * Up button.
 */
package com.ixsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndInstructionsTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsShowTheirDefaultsAndAChangeShowsInTheNextGame() {
		// setup() runs the whole lifecycle from create to resume, and the screen opens a dialog
		// right away, which getLatestDialog picks up.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotNull(ad);
		assertTrue(ad.isShowing());

		ListPreference colors = (ListPreference) settings.findPreference("pref_colors");
		ListPreference columns = (ListPreference) settings.findPreference("pref_columns");
		assertEquals("8", colors.getValue());
		assertEquals("10", ((ListPreference) settings.findPreference("pref_guess")).getValue());
		assertEquals("4", columns.getValue());
		// Only four, five and six columns can be chosen.
		assertEquals(Arrays.asList("4", "5", "6"), Arrays.asList(columns.getEntryValues()));
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_timer")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_sound")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("pref_color_blind")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_duplicates")).isChecked());

		// setValue and setChecked persist to the default shared preferences, which is where the
		// game started below reads them.
		columns.setValue("6");
		colors.setValue("10");
		((CheckBoxPreference) settings.findPreference("pref_color_blind")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("pref_timer")).setChecked(false);

		// Without registered sounds, the board's MediaPlayer.create calls would have no media to
		// load.
		TestHost.registerSounds();
		SinglePlayerGameActivity game = Robolectric.buildActivity(SinglePlayerGameActivity.class).setup().get();
		GameFragment board = (GameFragment) game.getSupportFragmentManager().findFragmentByTag(SinglePlayerGameActivity.TAG_SINGLE_PLAYER);
		// A sixth circle, index 5, exists only when six columns are in play.
		assertNotNull(board.getView().findViewById(R.id.circle_color_5));
		assertEquals(10, board.color_select.getAdapter().getCount());
		List<String> blindPalette = Arrays.asList(game.getResources().getStringArray(R.array.circle_colors_blind));
		// The hidden row travels in the fragment's arguments, with one colour name per column.
		String[] secret = board.getArguments().getStringArrayList(SinglePlayerGameActivity.PREF_GAME_GUESS).toArray(new String[0]);
		assertEquals(6, secret.length);
		// With colour-blind mode on, every hidden colour comes from the colour-blind palette
		// rather than the standard one.
		assertTrue(blindPalette.containsAll(Arrays.asList(secret)));
		// the banner ad is added to the board once it has loaded
		ViewGroup root = (ViewGroup) board.getView();
		// The ad is expected as the root's last child, after the board's own views.
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);

		// a six-column, colour-blind game played to a win
		TestHost.guess(board, secret);
		// Guessing the hidden row exactly wins on the first try, so the completion popup shows the
		// congratulations title.
		assertEquals(game.getString(R.string.game_congratulations),
				((TextView) board.ad_completed.findViewById(R.id.text_view_game_popup_title)).getText().toString());
	}

	@Test
	public void instructionsShowHowToPlayAndUpReturnsToTheStartScreen() {
		InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = instructions.findViewById(android.R.id.content);
		// The text is the first child of the layout that is itself the content view's first child.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(instructions.getString(R.string.instructions_text), text.getText().toString());

		shadowOf(instructions).clickMenuItem(R.id.menu_settings);
		// Each menu click starts an activity, and getNextStartedActivity pops them in order, so
		// each assertion sees only the intent its own click produced.
		assertEquals(SettingsActivity.class.getName(), shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
		shadowOf(instructions).clickMenuItem(R.id.menu_rate_us);
		assertEquals(Intent.ACTION_VIEW, shadowOf(instructions).getNextStartedActivity().getAction());

		MenuItem up = new RoboMenuItem(android.R.id.home);
		// Up is a home item passed straight to onOptionsItemSelected, and it must both start the
		// start screen and finish this one.
		instructions.onOptionsItemSelected(up);
		Intent home = shadowOf(instructions).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), home.getComponent().getClassName());
		assertTrue(instructions.isFinishing());
	}
}

/*
 * Runs a single-player round: it reads the saved game settings, builds a random color sequence
 * from a palette resource, and passes both to a GameFragment through its argument bundle. onCreate
 * must call setPrefences before randomColorPuzzle, because the palette name and the color and
 * column counts come from the settings. The activity also wraps sign-in, sharing and achievement
 * calls from its base class. It keeps the screen awake while in the foreground and leaves through
 * a confirm dialog that returns to the start screen.
 */
package com.ixsatia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixsatia.config.BaseGameActivity;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Random;

public class SinglePlayerGameActivity extends BaseGameActivity {

	// user preference variables
	public static String 	PREF_TOTAL_COLORS = "total_colors";
	/**
	 * These PREF_ names are keys in the fragment's argument bundle, not the stored setting keys;
	 * setPrefences reads the stored values under names such as pref_colors and pref_columns.
	 */
	public static String 	PREF_TOTAL_COLUMNS = "total_columns";
	public static String 	PREF_TOTAL_GUESSES ="total_guesses";
	public static String 	PREF_CIRCLE_COLORS_TYPE = "circle_colors_type";
	public static String 	PREF_COLOR_BLIND_MODE = "color_blind_mode";
	public static String 	PREF_GAME_TIMER = "game_timer";
	public static String 	PREF_ALLOW_DUPLICATES = "allow_duplicates";
	public static String 	PREF_GAME_GUESS = "game_guess";
	public static String 	PREF_GAME_SOUND = "game_sound";
	/**
	 * Tag given to the GameFragment when it is added, so onSignInSucceeded can find it again with
	 * findFragmentByTag.
	 */
	public static String 	TAG_SINGLE_PLAYER = "single_player_tag";

	// game variables
	private int 			total_colors;
	private int 			total_guesses;
	private int 			total_columns;
	private Boolean 		game_timer;
	private Boolean 		game_sound;
	private Boolean 		color_blind_mode;
	private Boolean 		allow_duplicates;
	/**
	 * Name of the string-array resource the palette is looked up by; setPrefences switches it to
	 * circle_colors_blind in color-blind mode.
	 */
	private String 			circle_colors_type = "circle_colors";
	/**
	 * Full palette loaded from that resource; randomColorPuzzle copies only its first total_colors
	 * entries.
	 */
	private String []		random_circles;
	
	// store guess info
	private ArrayList<String> game_guess;

	// store user data
	GlobalData 				user_data;
	
	// on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);

		// action bar
		ActionBar actionbar = getSupportActionBar();
		// The title is hidden and the logo with an up arrow is shown; the up arrow arrives as
		// android.R.id.home in onOptionsItemSelected.
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setLogo(R.drawable.logo);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));
		
		// set user preferences
		setPrefences();
		
		// get random colors
		randomColorPuzzle();
		
		// used to eventually pass the values to the fragment
		Bundle args = new Bundle();
		
		// add user preferences
		args.putString(PREF_CIRCLE_COLORS_TYPE, circle_colors_type);
		// Each value goes in under its PREF_ key so the fragment can read it back from its
		// arguments, and game_guess carries the generated color list along with the settings.
		args.putInt(PREF_TOTAL_COLORS, total_colors);
		args.putInt(PREF_TOTAL_COLUMNS, total_columns);
		args.putInt(PREF_TOTAL_GUESSES, total_guesses);
		args.putBoolean(PREF_COLOR_BLIND_MODE, color_blind_mode);
		args.putBoolean(PREF_ALLOW_DUPLICATES, allow_duplicates);
		args.putBoolean(PREF_GAME_TIMER, game_timer);
		args.putBoolean(PREF_GAME_SOUND, game_sound);
		args.putStringArrayList(PREF_GAME_GUESS, game_guess);

		// initialize the GameFragment
		final Fragment sp = GameFragment.newInstance(this);
		// Arguments are set before the transaction commits, since a fragment's arguments must be
		// in place before it is added.
		sp.setArguments(args);
		// Added into linear_layout_main under TAG_SINGLE_PLAYER so it can be looked up later.
		getSupportFragmentManager().beginTransaction().add(R.id.linear_layout_main, sp, TAG_SINGLE_PLAYER).commit();
		
	} // end onCreate
	

	// randomize colors for single player
	private void randomColorPuzzle(){

		// The palette is found by name at run time, so circle_colors_type must name an existing
		// string-array resource; getIdentifier returns 0 for an unknown name and getStringArray
		// then throws.
		random_circles = getResources().getStringArray(getResources().getIdentifier(circle_colors_type, "array", getPackageName()));

		// Only the first total_colors palette entries take part, so total_colors must not exceed
		// the palette length. Example: a palette of 8 with total_colors 6 copies entries 0 to 5.
		String[] total_colors_array = new String[total_colors];
		for(int p=0;p<total_colors;p++){
			total_colors_array[p] = random_circles[p];		
		}
		
		// With duplicates allowed, the whole subset is reshuffled before each pick and slot i is
		// read, so picks are independent and a color can repeat. Example: 6 colors and 4 columns
		// gives four reshuffles, reading slots 0, 1, 2, 3 in turn. Both branches need
		// total_columns no larger than total_colors, since i indexes the subset.
		if(allow_duplicates){
			game_guess = new ArrayList<String>();
			for(int i=0;i<total_columns;i++){
				ShuffleArray(total_colors_array);
				game_guess.add(total_colors_array[i]);
				Log.d("right_color2", "guess - "+total_colors_array[i]);

			}		
		}
		else{
			// Without duplicates one shuffle is done and the first total_columns slots are taken,
			// so no subset position is used twice.
			ShuffleArray(total_colors_array);
			game_guess = new ArrayList<String>();
			for(int i=0;i<total_columns;i++){
				game_guess.add(total_colors_array[i]);
				Log.d("right_color1", "guess - "+total_colors_array[i]);
			}
		}
	} // end random color puzzle

	
	// shuffle colors for single player
	private void ShuffleArray(String[] array){
		Random general_random = new Random();
		int index;
		String temp;
		// Fisher-Yates shuffle in place: walking i from the last slot down to 1, it swaps slot i
		// with a random slot in 0..i, giving every ordering the same chance. Example: for length
		// 4, i=3 swaps with any of slots 0-3, then i=2 with 0-2, then i=1 with 0-1.
		for (int i = array.length - 1; i > 0; i--){
			index = general_random.nextInt(i + 1);
			temp = array[index];
			array[index] = array[i];
			array[i] = temp;
		}
	}
	// end shuffle array

	
	// create the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menu_inflater = getMenuInflater();
		// Inflates the in-game menu; returning true lets it be shown.
		menu_inflater.inflate(R.menu.main_in_game, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// The action bar's up arrow and the homeAsUp item both return to the start screen.
		case android.R.id.home:
		case R.id.homeAsUp:
	        loadStartScreen();
			break;
		case R.id.menu_restart_game:
			startNewGame();
			break;
		case R.id.menu_instructions:
			intent = new Intent(this, InstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_rate_us:
			GlobalFunctions.rateApp(this);
			break;
		case R.id.menu_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}
		// Every branch falls through to the superclass call, whose result is returned.
		return super.onOptionsItemSelected(item);
	} // end menu list


	@Override
	public void onBackPressed() {
		// Back does not leave directly; it asks for confirmation first.
		final AlertDialog.Builder builder = 
				new AlertDialog.Builder(this); 
		builder.setTitle(R.string.game_quit_title);
		builder.setMessage(R.string.game_quit_message);
		
		final AlertDialog ad_quit = builder.create();
		ad_quit.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.game_quit_no), 
				new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Only the positive button quits, through loadStartScreen, which also finishes this
		// activity; the negative button just dismisses the dialog.
		ad_quit.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.game_quit_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadStartScreen();
					}
				});
		ad_quit.show();
	}

	
	// on resume
	@Override
	public void onResume(){
		Log.d("testing","in here");
		// The screen stays on only while the game is in the foreground; onPause turns that off
		// again.
		GlobalFunctions.setKeepScreenOn(this, true);	
		super.onResume();
	}

	
	// on pause
	@Override
	public void onPause(){
		GlobalFunctions.setKeepScreenOn(this, false);
		super.onPause();
	}

	
	// start new game
	private void startNewGame() {
		// Restarting launches a fresh copy and finishes this one, so onCreate runs again: settings
		// are reread and a new color sequence is generated.
		Intent new_game_intent = new Intent(this,SinglePlayerGameActivity.class);
		startActivity(new_game_intent);
		finish();
	}


	// load start screen
	private void loadStartScreen() {
		Intent home_intent = new Intent(this,StartScreen.class);
		// CLEAR_TOP with SINGLE_TOP returns to a start screen already in the task, removing
		// activities above it instead of stacking a new one; finish then ends this game.
		home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home_intent);
		finish();
	}
	

	// this sets the user preferences
	private void setPrefences(){

		// total colors
		total_colors = Integer.parseInt(GlobalFunctions.getPrefString(this, "pref_colors", getResources().getString(R.string.pref_default_colors)));

		// total guesses
		total_guesses = Integer.parseInt(GlobalFunctions.getPrefString(this, "pref_guess", getResources().getString(R.string.pref_default_guess)));

		// total columns
		total_columns = Integer.parseInt(GlobalFunctions.getPrefString(this, "pref_columns", getResources().getString(R.string.pref_default_columns)));

		// game timer
		game_timer = GlobalFunctions.getPrefBoolean(this, "pref_timer", Boolean.parseBoolean(getResources().getString(R.string.pref_default_game_timer)));

		// game sound
		game_sound = GlobalFunctions.getPrefBoolean(this, "pref_sound", Boolean.parseBoolean(getResources().getString(R.string.pref_default_sound)));
		// The counts above are stored as strings and turned into ints with Integer.parseInt, which
		// throws NumberFormatException on text that is not a whole number.
		Log.d("total_columns", " - "+total_columns);

		// color blind mode
		color_blind_mode = GlobalFunctions.getPrefBoolean(this, "pref_color_blind", Boolean.parseBoolean(getResources().getString(R.string.pref_default_color_blind)));
		// Color-blind mode only changes which palette resource randomColorPuzzle loads.
		if(color_blind_mode){
			circle_colors_type = "circle_colors_blind";
		}

		// duplicates
		allow_duplicates = GlobalFunctions.getPrefBoolean(this, "pref_duplicates", Boolean.parseBoolean(getResources().getString(R.string.pref_default_duplicates)));

	} // end set preferences
	
	
	// sign in failed
	@Override
	public void onSignInFailed() {

	}
	
	
	// sign in success
	@Override
	public void onSignInSucceeded() {
		// Profile data is copied first; then, if the fragment's share flag is set, the flag is
		// cleared before shareGoogle runs, so a later sign-in does not share again.
		setUserData();
		Log.d("test","in success again");
		GameFragment game_fragment = (GameFragment) getSupportFragmentManager().findFragmentByTag(SinglePlayerGameActivity.TAG_SINGLE_PLAYER);
		if(game_fragment != null && game_fragment.getShareGoogle()){
			game_fragment.setShareGoogle(false);
			shareGoogle();
		}
	}

	
	// set user data
	private void setUserData(){
			// Copies the signed-in person's id, account name, display name and image URL into the
			// user object of the application-wide GlobalData, where StartScreen writes the same
			// fields; nothing changes when no valid person is available.
			Person person = getPlusClient().getCurrentPerson();
			if(person != null && person.isDataValid()){
				user_data = ((GlobalData)this.getApplication());
				user_data.user.setId (person.getId());
				user_data.user.setEmail (getPlusClient().getAccountName());
				user_data.user.setName (person.getDisplayName());
				user_data.user.setProfile (person.getImage().getUrl());
			}
	} // end user data
	
	
	// share Google
	public void shareGoogle(){
		Intent shareIntent;
		// Builds a plain-text share intent whose text is the share message, a space, then the
		// store URL.
		shareIntent = new PlusShare.Builder(this)
        .setType("text/plain")
        .setText(getResources().getString(R.string.share_game_message)+" "+Uri.parse(GlobalFunctions.GOOGLE_PLAY_STORE_URL))
        .getIntent();
		startActivityForResult(shareIntent, 4);	
	}
	
	// check Google Sign in
	public Boolean checkGoogleSignIn(){
		// Public wrappers that let other objects check sign-in state and start sign-in through the
		// base class.
		return isSignedIn();
	}
	
	// sign in Google
	public void signInGoogle(){
		beginUserInitiatedSignIn();
	}
	
	
	@Override
	public void onConnected(Bundle connectionHint) {

	}

	
	// check achievements and scores
	public void checkAchievementsAndScore(int total_columns, int guess, int total_colors, int seconds){
		// Nothing is recorded unless signed in. The total_columns parameter hides the field of the
		// same name, so the caller's value is used throughout.
		if(!isSignedIn()) { 
			Log.d("function","not signed in achievements");
			return; 
		} else{
			Log.d("function","i am logged in achievements");
			// Every recorded win unlocks the first-win achievement and adds one step to each of
			// the four counting achievements.
			getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_win_a_single_player_game));
			getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_5_single_player_games), 1);
			getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_10_single_player_games), 1);
			getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_50_single_player_games), 1);
			getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_ultimate_single_player), 1);

			// achievements
			if(total_columns == 5){
				getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_five_column_single_player_game));
			}
			if(total_columns == 6){
				getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_six_column_single_player_game));
			}
			// The conditions are independent: a 5-column win on the first guess in 20 seconds
			// unlocks the five-column, psychic and quick achievements together.
			if(guess == 1){
				getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_psychic_single_player));
			}
			if(seconds < 30){
				getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_quick_single_player));
			}
	        int score = GlobalFunctions.calculateScore(total_columns, guess, total_colors);
	        Log.d("score", " -- "+score);
			// Only a positive score from calculateScore is submitted to the leaderboard.
			if(score > 0){
	        	getGamesClient().submitScore(getResources().getString(R.string.leaderboard_single_player), score);	
			}		
		}
	}
}

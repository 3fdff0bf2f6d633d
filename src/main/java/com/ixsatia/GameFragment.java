/*
 * Runs one round of a color-guessing game against a hidden row of colors, game_guess, which
 * arrives with the other settings in the fragment arguments. Tapping a board circle records which
 * circle was tapped and opens a color-picker dialog. The picked drawable name is stored as that
 * circle's view tag. On submit, validate_colors_submit reads the tags, scores exact-position and
 * any-position matches, and appends a history row rendered by GameRowAdapter. It then either ends
 * the game through showEndGamePopup or clears the circles and forwards progress to a Bluetooth or
 * multiplayer host. A Handler-driven Runnable keeps the on-screen clock running until the game
 * ends or the view is destroyed.
 */
package com.ixsatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatia.config.GlobalFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * The three players are created only when game_sound is true, and every start or release of
	 * them checks the same flag.
	 */
	MediaPlayer mp_success;
	MediaPlayer mp_failure;
	MediaPlayer mp_addrow;
	ListView list_view_game;
	/**
	 * History of submitted rows backing the list; addRow appends exactly one entry per scored
	 * submission.
	 */
	List<GameRowData> game_data;
	List<ColorData> color_adapter_data;
	Activity gamePlayActivity;
	GridView color_select;
	/**
	 * Drawable names from the string array named by circle_colors_type; an index here matches the
	 * same grid position in the color picker.
	 */
	private String[] random_circles_select;
	/**
	 * Progress payload of turn number, color count and position count, joined with
	 * GlobalFunctions.STRING_SEPARATOR.
	 */
	private String messageToSend;
	private TextView text_view_game_timer;
	GameRowAdapter mAdapter;
	GameRowData temp;
	AlertDialog game_settings_popup;
	AlertDialog ad_completed;
	AdView adView;
	AlertDialog ad;
	ColorAdapter color_adapter;
	ImageView image_view_add_row;
	ImageView image_view_clear;
	/**
	 * These defaults are overwritten by setPrefences in onCreate before any view is built.
	 */
	private int total_columns = 4;
	private int total_guesses = 10;
	/**
	 * Number of scored submissions so far; compared against total_guesses to detect running out of
	 * turns.
	 */
	private int total_user_guesses = 0;
	private int total_colors = 8;
	/**
	 * Scores of the latest submission; reset to 0 at the start of each validate_colors_submit and
	 * by endGame.
	 */
	private int guess_right_color = 0;
	private int guess_right_color_position = 0;
	private Boolean game_timer = true;
	private Boolean game_sound = true;
	Boolean color_blind_mode = false;
	Boolean allow_duplicates = false;
	/**
	 * Hidden answer, one drawable name per column, read by index from 0 to total_columns - 1, so
	 * it needs at least total_columns entries.
	 */
	private ArrayList<String> game_guess;
	ViewGroup row;
	/**
	 * Resource id name of the circle the picker will fill, such as circle_color_2; set by the
	 * circle's click listener before the dialog is shown.
	 */
	private String current_color_circle = null;
	/**
	 * Working copy of the current guess for color matching; matched entries are overwritten with
	 * "removed" so each pick is counted at most once.
	 */
	public ArrayList<String> user_guess_select_remove;	
	Typeface tf;
    /**
     * Set to true when the share image is tapped and back to false once shareGoogle has run;
     * exposed through getShareGoogle.
     */
    public Boolean share_google = false;
    public Boolean share_facebook = false;
	/**
	 * Name of the string array holding the palette; replaced by the argument value in
	 * setPrefences.
	 */
	private String circle_colors_type="circle_colors";

 	/**
 	 * The context is not used and no arguments are attached here; onCreate reads getArguments(),
 	 * so the caller has to supply them before the fragment is created.
 	 */
 	public static GameFragment newInstance(Context context) {
 		return new GameFragment();
    }

	/**
	 * setPrefences runs first so that checkPreferences clamps the values that came from the
	 * arguments, not the field defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setPrefences();
	  checkPreferences();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		

		// The board layout is chosen by column count, so 4 columns inflates board_layout_4 and 5
		// would inflate board_layout_5; it is inflated without a parent and returned as the
		// fragment's view.
		row = (ViewGroup) inflater.inflate(getResources().getIdentifier("board_layout_"+total_columns, "layout", getActivity().getPackageName()), null);

        adView = new AdView(getActivity());
        adView.setAdUnitId(getResources().getString(R.string.advertisement_in_game));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
        	  @Override  
        	  public void onAdLoaded() {
        		  // Removing before adding keeps the banner attached only once even if a load
        		  // completes again; it ends up as the last child of the board.
        		  row.removeView(adView);
        		  row.addView(adView);  
        	    super.onAdLoaded();  
        	  }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest); 

		gamePlayActivity = getActivity();
        GlobalFunctions.setKeepScreenOn(getActivity(),true);
        
        if(game_sound){
			mp_success=MediaPlayer.create(getActivity(), R.raw.success);
			mp_failure=MediaPlayer.create(getActivity(), R.raw.failure);
			mp_addrow=MediaPlayer.create(getActivity(), R.raw.addrow);
        }
        

        // select color
		LayoutInflater factory = getActivity().getLayoutInflater();
		View color_layout = factory.inflate(R.layout.color_select, null);
		
		color_adapter_data=new ArrayList<ColorData>();
	
		
		// Only the first total_colors names of this array are offered, so the array must hold at
		// least that many entries.
		random_circles_select = getResources().getStringArray(getResources().getIdentifier(circle_colors_type, "array", getActivity().getPackageName()));
		for (int a=0;a<total_colors;a++)
		{
			color_adapter_data.add(new ColorData(random_circles_select[a]));
		}
		
		
		color_adapter = new ColorAdapter(getActivity(), color_adapter_data);
		color_select=(GridView) color_layout.findViewById(R.id.grid_view_color_select); 
		// One grid column per color puts every choice in a single row.
		color_select.setNumColumns(total_colors);
		   
		color_select.setAdapter(color_adapter);

		color_select.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> av, View parent, int position, long id)
            {
            	// The picker fills whichever circle was tapped last; position indexes
            	// random_circles_select in the same order the adapter was built from.
            	ImageView tempImage=(ImageView)(row.findViewById(getResources().getIdentifier(current_color_circle, "id", getActivity().getPackageName())));
            	int circle_image_id = getResources().getIdentifier(random_circles_select[position], "drawable", getActivity().getPackageName());
            	tempImage.setImageResource(circle_image_id);
            	// The tag, not the image, is the guess that validate_colors_submit reads back.
            	tempImage.setTag(random_circles_select[position]);

            	ad.dismiss();
            }
        }
		);
		

			// A single picker dialog is built once and reused for every circle.
			AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
			builder.setView(color_layout);
			 
			ad = builder.create();
			ad.setButton(AlertDialog.BUTTON_NEGATIVE,  getResources().getString(R.string.game_cancel), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			       dialog.dismiss();
			   }
			});

			// The window is placed at the bottom, horizontally centered; with bottom gravity,
			// y=100 is an offset upward from the bottom edge.
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);    
			WindowManager.LayoutParams wmlp = ad.getWindow().getAttributes();    
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;   
			wmlp.y = 100;
		
		// Each circle_color_N gets a listener that captures its own index in num, so tapping
		// circle 3 sets current_color_circle to circle_color_3.
		for (int a=0;a<total_columns;a++)
		{
			
			final int num = a;
			
			Log.d("rows","circle_color_"+num);
            ImageView circle_guess = (ImageView) row.findViewById(getResources().getIdentifier("circle_color_"+num, "id", getActivity().getPackageName()));
            circle_guess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	current_color_circle="circle_color_"+num;
                	ad.show();
                    
                }
            });
        }

        list_view_game = (ListView)row.findViewById(R.id.list_view_game);
        game_data = new ArrayList<GameRowData>();
        
        // The list shows the animation wrapper, but rows are added to game_data and change notices
        // go to mAdapter, which the wrapper delegates to.
        mAdapter = new GameRowAdapter(getActivity(), game_data);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(list_view_game);
		list_view_game.setAdapter(swingBottomInAnimationAdapter);
		
		
		// Submit clicks go to this fragment's onClick, which dispatches on the view id.
		image_view_add_row = (ImageView) row.findViewById(R.id.circle_color_submit);
		image_view_add_row.setOnClickListener(this);
		
		text_view_game_timer=(TextView) row.findViewById(R.id.text_view_game_timer);
		// start_time is recorded before the first post so the first tick already shows elapsed
		// time from here.
		if(game_timer)
		{
			start_time = SystemClock.uptimeMillis();
			custom_handler.postDelayed(updateTimerThread, 0);
		}else
		{
			text_view_game_timer.setVisibility(View.INVISIBLE);
		}
        		
		// Only Bluetooth and multiplayer games open with the settings summary popup.
		if((gamePlayActivity instanceof MultiplayerGameActivity) || (gamePlayActivity instanceof BluetoothGameActivity))
			showGameSettings();
		
		
		return row;
	}

	@Override
	public void onDestroyView() {
		// The clock and the sounds were made with the view, and go with it.
		custom_handler.removeCallbacks(updateTimerThread);
		if(game_sound){
			mp_success.release();
			mp_failure.release();
			mp_addrow.release();
		}
		super.onDestroyView();
	}


	 /**
	  * Only the submit button is routed here; other ids fall through the switch without effect.
	  */
	 @Override
	 public void onClick(View v)
	 {
		 switch(v.getId())
		 {
		 	case R.id.circle_color_submit:
		 		validate_colors_submit();
		 		break;
		 }
	 }
	 
	 /**
	  * Returns false only when a circle is unfilled, after showing a toast; every scored guess
	  * returns true, whether or not it ends the game. Scoring counts exact matches first, then
	  * color matches that include the exact ones, so secret R,G,B,Y against guess R,G,Y,B gives 2
	  * positions and 4 colors.
	  */
	 public Boolean validate_colors_submit()
	 {

			guess_right_color = 0;
			guess_right_color_position = 0;
			ArrayList<String> user_guess_select = new ArrayList<String>();
			user_guess_select_remove = new ArrayList<String>();

			// A circle whose tag is the empty string is treated as unfilled and skipped, so the
			// size check below fails and the toast is shown.
			for(int c=0;c<total_columns;c++)
			{
				ImageView circle_guess = (ImageView) row.findViewById(getResources().getIdentifier("circle_color_"+c, "id", getActivity().getPackageName()));
				String circle_tag_string = circle_guess.getTag().toString();
				if(!circle_tag_string.isEmpty())
				{
					user_guess_select.add(circle_tag_string);
					user_guess_select_remove.add(circle_tag_string);
				}
			}
			
			if(user_guess_select.size() == total_columns)
			{

				// Exact matches compare secret and guess at the same index.
				for(int b=0;b<total_columns;b++)
				{
					Log.d("game_guess",game_guess.get(b)+" - "+user_guess_select.get(b));
					if(game_guess.get(b).equals(user_guess_select.get(b)))
					{
						guess_right_color_position++;
					}
				}
				

				//right color
				for(int d=0;d<total_columns;d++)
				{
					// Counts right colors whatever their position. Each secret color takes the
					// first matching pick still in user_guess_select_remove. removeColor marks
					// that pick "removed" so it is counted once. For secret R,G,B,Y and guess
					// R,B,X,B: position 1, color 2, because the second B finds no unused B in the
					// secret.
					for(int e=0;e<total_columns;e++)
					if(game_guess.get(d).equals(user_guess_select.get(e)) && checkColor(user_guess_select.get(e)))
					{
						removeColor(user_guess_select.get(e));
						guess_right_color++;
						break;
					}
				}
				
				// The counter is raised before addRow and showEndGamePopup so the toast shows this
				// turn's number and the end check sees the used-up turn.
				total_user_guesses++;
				addRow(user_guess_select,guess_right_color,guess_right_color_position);

				// When the game ends, the board keeps the last guess and no progress message is
				// sent.
				if(showEndGamePopup(guess_right_color,guess_right_color_position))
					return true;
				resetGuesses();
				
				// For example, a third turn with 2 colors and 1 position gives "3", separator,
				// "2", separator, "1".
				messageToSend=total_user_guesses+GlobalFunctions.STRING_SEPARATOR+guess_right_color+GlobalFunctions.STRING_SEPARATOR+guess_right_color_position;
				
				if(gamePlayActivity instanceof BluetoothGameActivity){
					((BluetoothGameActivity) gamePlayActivity).sendMessage(BluetoothGameActivity.MESSAGE_SHOW_PROGRESS+messageToSend);
				}if(gamePlayActivity instanceof MultiplayerGameActivity){
					((MultiplayerGameActivity) gamePlayActivity).sendMessage(MultiplayerGameActivity.MESSAGE_SHOW_PROGRESS+messageToSend);
				}
				
			}else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.game_fill_all_colors), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
	 }
	 
	 /**
	  * Marks only the first unused copy of the color, so a guess with two reds loses one red per
	  * call.
	  */
	 private void removeColor(String color_string)
	 {
			for(int g=0;g<user_guess_select_remove.size();g++)
			{
				if(user_guess_select_remove.get(g).equals(color_string))
				{
					user_guess_select_remove.set(g, "removed");
					break;
				}
			}
			
	 }
	 
	 /**
	  * True while any unused copy of the color remains in the working list, regardless of which
	  * index the caller is matching.
	  */
	 private Boolean checkColor(String color_string)
	 {
			for(int g=0;g<user_guess_select_remove.size();g++)
			{
				if(user_guess_select_remove.get(g).equals(color_string))
				{
					return true;
				}
			}
			
			return false;
	 }
	 
	 /**
	  * Forces a loss by setting the turn count to the limit with zero scores, which makes
	  * showEndGamePopup take its losing branch.
	  */
	 public void endGame()
	 {
		guess_right_color = 0;
		guess_right_color_position = 0;
		total_user_guesses=total_guesses;
		showEndGamePopup(guess_right_color,guess_right_color_position);
	 }

	 /**
	  * Returns false and does nothing unless every position matched or the turn limit is reached;
	  * otherwise it stops the clock, shows the result dialog with the revealed answer and reports
	  * the outcome to the hosting activity. The parameters shadow the fields of the same name.
	  */
	 public Boolean showEndGamePopup(int guess_right_color,int guess_right_color_position)
	 {
			if( guess_right_color_position == total_columns || total_user_guesses >= total_guesses)
			{
				
				Boolean user_win=false;
				// With the timer off, 10000 is the seconds value passed to
				// checkAchievementsAndScore.
				int total_secs=10000;
				int mins = 0;
				int secs = 0;
				if(game_timer)
				{
					custom_handler.removeCallbacks(updateTimerThread);
					// For example, 125400 ms elapsed gives total_secs 125, mins 2 and secs 5,
					// shown as 2:05.
					time_in_milliseconds = SystemClock.uptimeMillis() - start_time;
					// time_swap_buff is never changed in this class, so updated_time equals the
					// elapsed time.
					updated_time = time_swap_buff + time_in_milliseconds;
					total_secs = (int) (updated_time / 1000);
					mins = total_secs / 60;
					secs = total_secs % 60;
				}
				

				LayoutInflater inflater = getActivity().getLayoutInflater();
				// The result layout is chosen by column count, like the board, as
				// board_layout_popup_ plus the count.
				View popup_layout = inflater.inflate(getResources().getIdentifier("board_layout_popup_"+total_columns, "layout", getActivity().getPackageName()), null);
			
				TextView popup_game_timer = (TextView) popup_layout.findViewById(R.id.text_view_game_popup_timer);
				if(game_timer)
				{
					popup_game_timer.setText(""+ mins + ":" + String.format("%02d", secs));
				}else
				{
					popup_game_timer.setVisibility(View.GONE);
				}
				
				TextView popup_game_message = (TextView) popup_layout.findViewById(R.id.text_view_game_popup_message);
				TextView popup_game_title = (TextView) popup_layout.findViewById(R.id.text_view_game_popup_title);

				
				// Reveals the hidden answer, one drawable per popup_circle_position_N.
				for(int g=0;g<total_columns;g++)
				{
					ImageView popup_circle_position = (ImageView) popup_layout.findViewById(getResources().getIdentifier("popup_circle_position_"+g, "id", getActivity().getPackageName()));
					int color_position_image_id = getResources().getIdentifier(game_guess.get(g), "drawable", getActivity().getPackageName());
					popup_circle_position.setImageResource(color_position_image_id);
					
				}
				
				AlertDialog.Builder ad_completed_builder= new AlertDialog.Builder(getActivity());
				ad_completed_builder.setInverseBackgroundForced(true);
				ad_completed = ad_completed_builder.create();

		        ImageView image_view_google = (ImageView)popup_layout.findViewById(R.id.image_view_google);
		        TextView text_view_share = (TextView)popup_layout.findViewById(R.id.text_view_game_popup_share);
				
				// A win requires every column in the right place; anything else that reaches here
				// is a loss from running out of turns.
				if(guess_right_color_position >= total_columns )
				{
					//user won
					user_win=true;
					if(game_sound)
						mp_success.start();
					popup_game_title.setText(getResources().getString(R.string.game_congratulations));
			    	popup_game_title.setTextColor(Color.parseColor("#009e04"));
			    	popup_game_message.setText(getResources().getString(R.string.game_congratulations_message));
			    	
			    	
			    	image_view_google.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	// The flag is set before the check and stays true while sign-in
				            	// runs. The share that follows clears it.
				            	setShareGoogle(true);
				            	if(checkGoogleSignIn())
				            	{
				            		shareGoogle();
				            	}else
				            	{
				            		signInGoogle();
				            	}
				            }
				      });   	
				}
				else
				{
					//user lose
					
			    	image_view_google.setVisibility(View.GONE);
			    	text_view_share.setVisibility(View.GONE);
					if(game_sound)
						mp_failure.start();
			    	popup_game_title.setText(getResources().getString(R.string.game_nice_try));
			    	popup_game_title.setTextColor(Color.parseColor("#bf0000"));
			    	popup_game_message.setText(getResources().getString(R.string.game_nice_try_message));
			    	
				}
				
				// The dialog cannot be closed by touching outside it or by back, so the player has
				// to pick one of the three buttons.
				ad_completed.setView(popup_layout);
				ad_completed.setCanceledOnTouchOutside(false);
				ad_completed.setCancelable(false);
				// Starts a fresh game of the same kind as the current host, which is finished.
				ad_completed.setButton(AlertDialog.BUTTON_POSITIVE,  getResources().getString(R.string.game_start_new_game), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	if(gamePlayActivity instanceof BluetoothGameActivity)
					    	{
					    		startNewBluetoothGame();
					    	}else if(gamePlayActivity instanceof MultiplayerGameActivity)
					    	{
					    		startNewMultiplayerGame();
					    	}else{
					    		startNewGame();
					    	}
						}
					});
				
					// Hiding the result also hides the submit button, so the board stays visible
					// but no further guesses can be sent.
					ad_completed.setButton(AlertDialog.BUTTON_NEUTRAL,  getResources().getString(R.string.game_hide), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	 dialog.dismiss();
					    	 row.findViewById(R.id.circle_color_submit).setVisibility(View.INVISIBLE);
						}
					});

				ad_completed.setButton(AlertDialog.BUTTON_NEGATIVE,  getResources().getString(R.string.game_main_screen), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	loadStartScreen();
				    }
				});
				ad_completed.show();
				
				
				// Results are reported after the dialog is shown; Bluetooth and multiplayer hosts
				// also send a won or loss message.
				if(user_win)
				{
					if(gamePlayActivity instanceof SinglePlayerGameActivity)
					{
						Log.d("function","calling achievements");
				 		((SinglePlayerGameActivity) gamePlayActivity).checkAchievementsAndScore(total_columns, total_user_guesses, total_colors, total_secs);
					}else if(gamePlayActivity instanceof BluetoothGameActivity)
					{
						((BluetoothGameActivity) gamePlayActivity).sendMessage(Integer.toString(BluetoothGameActivity.MESSAGE_SHOW_WON));
						((BluetoothGameActivity) gamePlayActivity).checkAchievementsAndScore(total_columns, total_user_guesses, total_colors, total_secs);
					}else if(gamePlayActivity instanceof MultiplayerGameActivity)
					{
						((MultiplayerGameActivity) gamePlayActivity).sendMessage(Integer.toString(MultiplayerGameActivity.MESSAGE_SHOW_WON));
						((MultiplayerGameActivity) gamePlayActivity).checkAchievementsAndScore(total_columns, total_user_guesses, total_colors, total_secs);
					}
					
				}else
				{
					if(gamePlayActivity instanceof BluetoothGameActivity)
					{
						((BluetoothGameActivity) gamePlayActivity).sendMessage(Integer.toString(BluetoothGameActivity.MESSAGE_SHOW_LOSS));
					}else if(gamePlayActivity instanceof MultiplayerGameActivity)
					{
						((MultiplayerGameActivity) gamePlayActivity).sendMessage(Integer.toString(MultiplayerGameActivity.MESSAGE_SHOW_LOSS));
					}
				}
				
				return true;
	           
			}
			
			return false;
		}
		
	 	/**
	 	 * Builds a dismissable dialog showing the color count and guess limit, each filled into
	 	 * its string resource with String.format.
	 	 */
	 	private void showGameSettings()
		{
			LayoutInflater game_settings_factory = getActivity().getLayoutInflater();
			View popup_layout = game_settings_factory.inflate(R.layout.game_settings, null);
			

			TextView game_settings_colors = (TextView) popup_layout.findViewById(R.id.game_settings_colors);
			game_settings_colors.setText(String.format(getResources().getString(R.string.game_settings_colors), total_colors));			
			
			TextView game_settings_guesses = (TextView)popup_layout.findViewById(R.id.game_settings_guesses);
			game_settings_guesses.setText(String.format(getResources().getString(R.string.game_settings_guesses), total_guesses));
		
			
			AlertDialog.Builder game_settings_builder= new AlertDialog.Builder(getActivity());
			game_settings_builder.setInverseBackgroundForced(true);
			
			game_settings_popup = game_settings_builder.create();
     
			game_settings_popup.setTitle(R.string.game_settings_title);
			
		
			game_settings_popup.setView(popup_layout);
			game_settings_popup.setCanceledOnTouchOutside(true);
			game_settings_popup.setCancelable(true);
			game_settings_popup.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	if(game_settings_popup.isShowing())
				        {
				    		dialog.dismiss();
				        }
				    }
				});
			
			
			game_settings_popup.show();
			
		}
	 
		/**
		 * Resets every circle to the circle_empty drawable and an empty tag, which the next submit
		 * reads as unfilled.
		 */
		private void resetGuesses()
		{
			for (int a=0;a<total_columns;a++)
			{

	             ImageView circle_reset_guess = (ImageView) row.findViewById(getResources().getIdentifier("circle_color_"+a, "id", getActivity().getPackageName()));
	             
	             int color_reset_image_id = getResources().getIdentifier("circle_empty", "drawable", getActivity().getPackageName());
				 circle_reset_guess.setImageResource(color_reset_image_id);
				 circle_reset_guess.setTag("");

	        }
			
		}

		/**
		 * Created with no Looper argument, so it posts to the looper of the thread that constructs
		 * the fragment; the timer Runnable runs there and updates the label.
		 */
		private Handler custom_handler = new Handler();

		/**
		 * Uptime in milliseconds when the clock started; elapsed time is always computed against
		 * it.
		 */
		private long start_time = 0L;
	    long time_in_milliseconds = 0L;
	    long time_swap_buff = 0L;
	    long updated_time = 0L;
	    /**
	     * Wraps one drawable name offered in the color picker.
	     */
	    public class ColorData{
	    	
	    	private String image;
	    	
	    	public ColorData(String image){ 
	    		
	    		this.image=image;

	    	}
	 
			public String getImage() {
				return image;
			}

			public void setImage(String image) {
				this.image = image;
			}
		
	    }
	    
	    /**
	     * Grid adapter for the picker; each cell shows the drawable whose name is stored in the
	     * matching ColorData.
	     */
	    public class ColorAdapter extends ArrayAdapter<ColorData>{

			private final List<ColorData> color_info;
			private View rowView;
			int color_image_id;
			String color_image_name;
			ImageView color_image;
			public ColorAdapter(Context context, List<ColorData> color_info) {
				// getView inflates color_select_list itself, so the resource passed to super is
				// not what the cells use.
				super(context,R.layout.color_select, color_info);
				this.color_info=color_info;
				
			}
			
			@Override
			    public View getView(final int position, final View convertView, ViewGroup parent) {
				rowView=convertView;
				final ColorData color_data=color_info.get(position);
				
		        // A recycled cell is reused and only its image is replaced.
		        if (rowView==null) {
		           LayoutInflater inflater=getActivity().getLayoutInflater();
		           rowView=inflater.inflate(R.layout.color_select_list, parent, false);
		        }

		        
		        color_image_name=color_data.getImage();
	            color_image = (ImageView)rowView.findViewById(R.id.image_view_guess_color);
	            color_image_id = getResources().getIdentifier(color_image_name, "drawable", getActivity().getPackageName());
	            color_image.setImageResource(color_image_id);
		        
		        return rowView;
		    }
		
		
	}
	    
	    
	/**
	 * One scored submission: the picked names, the color-match count including exact matches, and
	 * the exact-match count.
	 */
	public class GameRowData{
    	
    	private ArrayList<String> row_select;
    	private int row_color;
    	private int row_color_position;

    	public GameRowData(ArrayList<String> row_select_parameter,int row_color_parameter,int row_color_position_parameter){ 
    		
    		this.row_select=row_select_parameter;
    		this.row_color=row_color_parameter;
    		this.row_color_position=row_color_position_parameter;
    	
    	}

		public ArrayList<String> getRow_select() {
			return row_select;
		}


		public int getRow_color() {
			return row_color;
		}


		public int getRow_color_position() {
			return row_color_position;
		}
		

    }
	/**
	 * Draws each history row as the picked colors followed by small feedback circles.
	 */
	public class GameRowAdapter extends ArrayAdapter<GameRowData>{

		private final List<GameRowData> gameData;
		private final Activity context;
		ArrayList<String> data_image;
		int data_right_color;
		int data_right_color_position;
		public GameRowAdapter(Activity context, List<GameRowData> game_data) {
			super(context,getResources().getIdentifier("board_layout_"+total_columns, "layout", getActivity().getPackageName()), game_data);
			this.context=context;
			this.gameData=game_data;
			
		}
		class ViewHolder {
		    public TextView name;
		    public TextView message;
		    public SmartImageView image;
		    public TextView date;
		}
		
		@Override
			    public View getView(final int position, final View convertView, ViewGroup parent) {
			View rowView=convertView;
			final GameRowData data=gameData.get(position);
			
		        if (rowView==null) {
		           LayoutInflater inflater=context.getLayoutInflater();
		           // The row layout is chosen by column count as board_layout_list_ plus the
		           // count.
		           rowView=inflater.inflate(getResources().getIdentifier("board_layout_list_"+total_columns, "layout", getActivity().getPackageName()), null);
		           
		        }

	            data_image=data.getRow_select();
	            data_right_color=data.getRow_color();
	            data_right_color_position=data.getRow_color_position();
	            
	            int f;
	            for(f=0;f<total_columns;f++)
	            {
	            	ImageView circle_position_guess = (ImageView) rowView.findViewById(getResources().getIdentifier("circle_position_"+f, "id", getActivity().getPackageName()));
		        	int color_position_image_id = getResources().getIdentifier(data_image.get(f), "drawable", getActivity().getPackageName());
		        	circle_position_guess.setImageResource(color_position_image_id);
	            
		          
	            }
	            
	            // Feedback circles first show each exact match, then the remaining color-only
	            // matches, then plain circles. With colors 3 and positions 1 over 4 columns, the
	            // result is position, color, color, plain, because each exact match also takes one
	            // off the color count. Only the adapter's fields are decremented, so the stored
	            // GameRowData is not changed.
	            for(f=0;f<total_columns;f++)
	            {
	            	  ImageView circle_reset_guess = (ImageView) rowView.findViewById(getResources().getIdentifier("small_circle_"+f, "id", getActivity().getPackageName()));
	            	  	int color_reset_image_id;
			         	if(data_right_color_position>0)
			         	{
			         		color_reset_image_id = getResources().getIdentifier("circle_small_position_right", "drawable", getActivity().getPackageName());
			         		data_right_color_position--;
			         		data_right_color--;
			         		
			         	}
			         	else if(data_right_color>0)
			         	{
			         		color_reset_image_id = getResources().getIdentifier("circle_small_color_right", "drawable", getActivity().getPackageName());
			         		data_right_color--;
			         		
			         	}
			         	else
			         	{
			         		color_reset_image_id = getResources().getIdentifier("circle_small", "drawable", getActivity().getPackageName());
			         	}
			         	
			         	circle_reset_guess.setImageResource(color_reset_image_id);

	            
		          
	            }
		        
		        return rowView;
		    }
		
		
	}
	
	
	/**
	 * Clock tick that formats elapsed uptime as minutes and zero-padded seconds into the timer
	 * label.
	 */
	private Runnable updateTimerThread = new Runnable() 
	{

		public void run() 
		{
			int secs;
			int mins;

			// Same arithmetic as in showEndGamePopup; 61000 ms shows as 1:01.
			time_in_milliseconds = SystemClock.uptimeMillis() - start_time;
			updated_time = time_swap_buff + time_in_milliseconds;
			secs = (int) (updated_time / 1000);
			mins = secs / 60;
			secs = secs % 60;
			
			text_view_game_timer.setText("" + mins + ":" + String.format("%02d", secs));
			// Re-posts itself with no delay, so the label keeps redrawing until showEndGamePopup
			// or onDestroyView removes the callback.
			custom_handler.postDelayed(this, 0);
		}

	};
	

	/**
	 * Each start method launches a new activity of the given type and finishes the current one, so
	 * the new game builds its own fragment.
	 */
	private void startNewGame()
	{
		Intent new_game_intent = new Intent(getActivity(), SinglePlayerGameActivity.class);
 		startActivity(new_game_intent);
 		getActivity().finish();
 		
	}
	
	private void startNewMultiplayerGame()
	{
		Intent new_game_intent = new Intent(getActivity(), MultiplayerGameActivity.class);
 		startActivity(new_game_intent);
 		getActivity().finish();
 		
	}
	
	private void startNewBluetoothGame()
	{
		Intent new_game_intent = new Intent(getActivity(), BluetoothGameActivity.class);
 		startActivity(new_game_intent);
 		getActivity().finish();
 		
	}
	
	private void loadStartScreen()
	{
		 Intent home_intent = new Intent(getActivity(),StartScreen.class); 
		 // CLEAR_TOP with SINGLE_TOP reuses an existing StartScreen in the task and removes the
		 // activities above it, instead of stacking a new copy.
		 home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 startActivity(home_intent);
		 getActivity().finish();
	}
	
	 /**
	  * Plays the add sound, shows the turn number, appends the row and scrolls to it. The list is
	  * stored as given, which works because each submit builds a new list.
	  */
	 private void addRow(ArrayList<String> row_select, int right_color, int right_color_position)
	 {
		if(game_sound)
			mp_addrow.start();
		String msgToShow=String.format(getResources().getString(R.string.game_guess), total_user_guesses);
		Toast.makeText(getActivity(), msgToShow, Toast.LENGTH_SHORT).show();
	 	
 		game_data.add(new GameRowData(row_select,right_color,right_color_position));
 		mAdapter.notifyDataSetChanged();
 		scrollListViewBottom();
	 }
	 
		/**
		 * Posting defers the scroll until the list has taken the new row; getCount() - 1 is then
		 * the index of that row.
		 */
		private void scrollListViewBottom() {
			list_view_game.post(new Runnable() {
			    public void run() {
			    	list_view_game.setSelection(mAdapter.getCount() - 1);
			    }
			});
		}
		
	    /**
	     * Asks whichever of the three known host activities is present; any other host is treated
	     * as not signed in.
	     */
	    private Boolean checkGoogleSignIn()
	    {
	    	if(gamePlayActivity instanceof SinglePlayerGameActivity)
	    	{
	    		return ((SinglePlayerGameActivity) gamePlayActivity).checkGoogleSignIn();
	    	}
	    	 
	    	if(gamePlayActivity instanceof BluetoothGameActivity)
	    	{
	    		return ((BluetoothGameActivity) gamePlayActivity).checkGoogleSignIn();
	    	}
	    	 
	    	if(gamePlayActivity instanceof MultiplayerGameActivity)
	    	{
	    		return ((MultiplayerGameActivity) gamePlayActivity).checkGoogleSignIn();
	    	}
	    	return false;
	    }
	    
	    /**
	     * Delegates sign-in to the host activity; the share flag set before this call stays true
	     * while sign-in runs.
	     */
	    private void signInGoogle()
	    {
    		Log.d("logging","sign in google");
	    	if(gamePlayActivity instanceof SinglePlayerGameActivity)
	    	{
	    		((SinglePlayerGameActivity) gamePlayActivity).signInGoogle();
	    	}else if(gamePlayActivity instanceof BluetoothGameActivity)
	    	{
	    		((BluetoothGameActivity) gamePlayActivity).signInGoogle();
	    	}else if(gamePlayActivity instanceof MultiplayerGameActivity)
	    	{
	    		((MultiplayerGameActivity) gamePlayActivity).signInGoogle();
	    	}
	    }
	    
	    /**
	     * Delegates sharing to the host activity, then clears the share flag.
	     */
	    private void shareGoogle()
	    {
    		Log.d("logging","share google");
	    	if(gamePlayActivity instanceof SinglePlayerGameActivity)
	    	{
	    		((SinglePlayerGameActivity) gamePlayActivity).shareGoogle();
	    	}else if(gamePlayActivity instanceof BluetoothGameActivity)
	    	{
	    		((BluetoothGameActivity) gamePlayActivity).shareGoogle();
	    	}else if(gamePlayActivity instanceof MultiplayerGameActivity)
	    	{
	    		((MultiplayerGameActivity) gamePlayActivity).shareGoogle();
	    	}
	    	setShareGoogle(false);
	    }
	    
	    public Boolean getShareGoogle()
	    {
    		Log.d("logging","get share google "+share_google.toString());
	    	return share_google;
	    }
	    
	    public void setShareGoogle(Boolean shareGoogle)
	    {
    		Log.d("logging","set share google "+shareGoogle.toString());
	    	share_google=shareGoogle;
	    }
	 
		/**
		 * Reads every setting with the SinglePlayerGameActivity keys, whichever activity hosts the
		 * fragment; under Bundle rules a missing number or flag comes back as 0 or false.
		 */
		private void setPrefences()
		{
			total_colors = getArguments().getInt(SinglePlayerGameActivity.PREF_TOTAL_COLORS);
			total_guesses = getArguments().getInt(SinglePlayerGameActivity.PREF_TOTAL_GUESSES);
			total_columns = getArguments().getInt(SinglePlayerGameActivity.PREF_TOTAL_COLUMNS);
			game_timer = getArguments().getBoolean(SinglePlayerGameActivity.PREF_GAME_TIMER);
			circle_colors_type = getArguments().getString(SinglePlayerGameActivity.PREF_CIRCLE_COLORS_TYPE);
			allow_duplicates = getArguments().getBoolean(SinglePlayerGameActivity.PREF_ALLOW_DUPLICATES);
			game_guess = getArguments().getStringArrayList(SinglePlayerGameActivity.PREF_GAME_GUESS);
			game_sound = getArguments().getBoolean(SinglePlayerGameActivity.PREF_GAME_SOUND);
		}
		
		
		/**
		 * Ensures there are at least as many colors as columns; for example, 6 columns with 4
		 * colors raises the color count to 6.
		 */
		private void checkPreferences()
		{
			
			if(total_colors < total_columns)
			{
				total_colors = total_columns;
			}

		}
		
		
		
}

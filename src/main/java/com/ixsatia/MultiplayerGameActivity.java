package com.ixsatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsatia.config.BaseGameActivity;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiplayerGameActivity extends BaseGameActivity implements OnInvitationReceivedListener,RoomUpdateListener,RealTimeMessageReceivedListener,RoomStatusUpdateListener{
    //--------------------------------
    //Variables
    //--------------------------------
    GlobalData user_data;
    // Request codes for activities (used to determine activity response to onActivityResult)
    final static int RC_SELECT_PLAYERS = 10000;
    /**
     * These request codes must differ from each other and from the share request code, or
     * onActivityResult mixes up the results.
     */
    final static int RC_WAITING_ROOM = 10002;
    //---------------------------------------------
    //Game preference related strings
    public static String PREF_TOTAL_COLORS = "total_colors";
    public static String PREF_TOTAL_COLUMNS = "total_columns";
    public static String PREF_TOTAL_GUESSES = "total_guesses";
    public static String PREF_CIRCLE_COLORS_TYPE = "circle_colors_type";
    public static String PREF_COLOR_BLIND_MODE = "color_blind_mode";
    public static String PREF_GAME_TIMER = "game_timer";
    public static String PREF_ALLOW_DUPLICATES = "allow_duplicates";
    public static String PREF_GAME_GUESS = "game_guess";
    public static String PREF_GAME_SOUND = "game_sound";
    public static String INVITATION_STRING_ID = "invitation_id";
    public static String TAG_MULTIPLAYER = "tag_multipayer";

    private int total_colors = 8; //default 8 colors
    private int total_columns = 4 ; //default 4 columns
    private int total_guesses = 10; //default 10 guesses
    private Boolean color_blind_mode = false;
    private Boolean allow_duplicates = true;
    private Boolean game_timer = true;
    private String circle_colors_type = "circle_colors";
    private Boolean game_sound = true;
    /**
     * This count must match the single opponent requested from the player picker.
     */
    private int max_users_game = 2; //2 players in a game

    //---------------------
    //MESSAGE STRINGS
    private static int MESSAGE_LENGTH_START = 0;
    /**
     * Every MESSAGE_* code must stay exactly this many digits (100 to 105 all are), or the
     * receiver splits type and payload at the wrong place.
     */
    private static int MESSAGE_LENGTH_END = 3; //number of digits in the message
    public static final int MESSAGE_SELECT_COLOR  = 100; //send this message for selecting colors
    public static final int MESSAGE_SET_COLOR  = 101; //send this message for setting colors
    public static final int MESSAGE_SHOW_TOAST = 102;
    public static final int MESSAGE_SHOW_PROGRESS = 103;
    public static final int MESSAGE_SHOW_WON = 104;
    public static final int MESSAGE_SHOW_LOSS = 105;

    //---------------------------------------------

    //Gridview and views
    ColorAdapter color_adapter;
    List<ColorData> color_adapter_data;
    GridView color_select;
    View color_layout;
    View board_layout;

    //Alert dialog to select the color for current guess
    AlertDialog ad;
    AlertDialog ad_select_color;
    private String current_color_circle;
    private String[] random_circles_select;

    ArrayList<String> user_guess_select;

    // Room and participant data
    private String mRoomId = null;
    private String mIncomingInvitationId = "";
    private String mParticipantId = null;
    ArrayList<Participant> mParticipants;

    //game guess
    private ArrayList<String> game_guess;

    //game variables
    private Boolean game_sent_guess = false; //to check if you have set a value
    private Boolean game_received_guess = false; //to check if you have set a value


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        // The lobby (the multiplayer layout with the chat) shows until startGame replaces it.
        getSupportFragmentManager().beginTransaction().add(R.id.linear_layout_main, WaitingFragment.newInstance(this)).commit();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIncomingInvitationId = extras.getString(INVITATION_STRING_ID);
        }
        setSound();

        //Action Bar Stuff
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setLogo(R.drawable.logo);
        actionbar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.header_bg));
    }


    //-------------------------------------------------------------------------------------
    //  options list overrides
    //-------------------------------------------------------------------------------------
    @Override
    //setting up the menu xml file
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    //actions for menu items
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent settings_intent,instructions_intent; //intent for settings, instructions
        switch(item.getItemId()) {
            case android.R.id.home:
                loadStartScreen();
                break;
            case R.id.homeAsUp:
                loadStartScreen();
                break;

            case R.id.menu_settings:
                settings_intent = new Intent(this, com.ixsatia.SettingsActivity.class);
                startActivity(settings_intent);
                break;

            case R.id.menu_instructions:
                instructions_intent = new Intent(this, com.ixsatia.InstructionsActivity.class);
                startActivity(instructions_intent);
                break;

            case R.id.menu_rate_us:
                GlobalFunctions.rateApp(this);
                break;
            case R.id.menu_restart_game:
                startNewGame();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    //overriding the back pressed button
    public void onBackPressed(){
        final AlertDialog ad_quit;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.game_quit_title);
        builder.setMessage(R.string.game_quit_message);
        ad_quit = builder.create();
        ad_quit.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.game_quit_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad_quit.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.game_quit_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadStartScreen();
            }
        });
        ad_quit.show();
    }

    @Override
    //keep screen on
    public void onResume(){
        Log.d("testing","in here");
        // The screen stays on only while the activity is in the foreground. onPause clears it.
        GlobalFunctions.setKeepScreenOn(this, true);
        super.onResume();
    }

    @Override
    //stop keeping the screen on when the activity is paused
    public void onPause(){
        GlobalFunctions.setKeepScreenOn(this, false);
        super.onPause();
    }

    @Override
    public void onStop() {
        // A live room is left whenever the activity stops, and the player returns to the start
        // screen. A match does not survive going to the background.
        if ( mRoomId != null ) {
            getGamesClient().leaveRoom(this,mRoomId);
            //stop keeping the screen on
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            loadStartScreen();
        }
        super.onStop();
    }


//-------------------------------------------------------------------------------------
//  Navigation functions
//-------------------------------------------------------------------------------------
//function to start a new game
private void startNewGame(){
    // Relaunching the activity and finishing this one resets all room, pattern and flag state.
    Intent new_game_intent = new Intent(this, MultiplayerGameActivity.class);
    startActivity(new_game_intent);
    finish(); //destroy this activity
}
    //function to load game start screen
    private void loadStartScreen(){
        Intent home_intent = new Intent(this, StartScreen.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing start screen and removes activities stacked
        // above it.
        home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home_intent);
        finish(); //destroy this activity
    }

//-------------------------------------------------------------------------------------
//   Google sign in functions
//-------------------------------------------------------------------------------------
    @Override
    //if the user fails to sign in display error message
    public void onSignInFailed() {
        Toast.makeText(this,getResources().getString(R.string.google_sign_in_error),Toast.LENGTH_LONG).show();
        loadStartScreen();
    }

    @Override
    //user signed in: select players or accept an invitation
    public void onSignInSucceeded() {
        setUserData();
        // A pending share request from the game fragment is carried out once sign-in completes.
        GameFragment game_fragment = (GameFragment)getSupportFragmentManager().findFragmentByTag(TAG_MULTIPLAYER);
        if (game_fragment != null && game_fragment.getShareGoogle()){
            game_fragment.setShareGoogle(false);
            shareGoogle();
        }
        //register listener so we are notified if we receive an invitation to play
        // while we are in the game
        getGamesClient().registerInvitationListener(this);
        // get the invitation ID if we had one
        if (getInvitationId() == null && mIncomingInvitationId.isEmpty()){
            //start a game
            Toast.makeText(this,getResources().getString(R.string.game_challenge_loading_multiplayer) , Toast.LENGTH_LONG).show();
            // The player picker asks for exactly one opponent, giving the two-player game that
            // max_users_game expects.
            Intent intent = getGamesClient().getSelectPlayersIntent(1, 1);
            startActivityForResult(intent, RC_SELECT_PLAYERS);
        }
        else{
            //start a game with the invitation ID
            if (getInvitationId() !=  null){
                // An invitation handed over by sign-in takes priority over one passed in the
                // launch intent.
                mIncomingInvitationId = getInvitationId();
            }
            // Both invitation sources end in the same confirmation dialog, and it uses
            // mIncomingInvitationId.
            acceptInvitation(getResources().getString(R.string.game_challenge_someone));
        }

    }

    @Override
    //called when the client is connected
    public void onConnected(Bundle connectionHint) {
        Log.d("ddd","i am in on connected");
    }

    //to set the user data object to the user information that we get from google plus ie user name, email,profile picture
    private  void  setUserData(){
        Person person = getPlusClient().getCurrentPerson();
        if (person != null && person.isDataValid()) {
            // The user profile is filled only when the Plus data is valid. Otherwise user_data
            // stays unset, and onRoomConnected reads it.
            user_data = (GlobalData) getApplication();
            user_data.user.setId(person.getId());
            user_data.user.setEmail(getPlusClient().getAccountName());
            user_data.user.setName(person.getDisplayName());
            user_data.user.setProfile(person.getImage().getUrl());
        }
    }

    //function that will share the game with the google + user
    public void shareGoogle(){
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(getResources().getString(R.string.share_game_message)+" "+ Uri.parse(GlobalFunctions.GOOGLE_PLAY_STORE_URL))
                .getIntent();

        // The share result is not handled, because onActivityResult only reacts to the two RC_*
        // codes.
        startActivityForResult(shareIntent, 4);
    }
//-------------------------------------------------------------------------------------
//  Multiplayer functions
//-------------------------------------------------------------------------------------
    @Override
    //function to receive messages from another client
    public void onRealTimeMessageReceived(RealTimeMessage msg) {
        Log.d("mRoom", "received message "+ msg.getMessageData() );
        //retrieve data
        byte[] readBuf = msg.getMessageData();
        // The bytes are decoded with the platform default charset, matching the plain getBytes()
        // call in sendMessage.
        String readMessage = new String(readBuf);
        Log.d("mRoom", "received message1111 "+ readMessage );

        //parse data
        if (readMessage.length() < MESSAGE_LENGTH_END) {
            // A message shorter than MESSAGE_LENGTH_END characters cannot hold a type code, so it
            // is ignored.
            return;
        }
        int messageType;
        try {
            // The first three characters carry the message type and everything after them is the
            // payload. For example, "101[red, blue, green, red]" gives type 101 and payload "[red,
            // blue, green, red]". A non-numeric prefix drops the message silently.
            messageType = Integer.parseInt(readMessage.substring(MESSAGE_LENGTH_START,MESSAGE_LENGTH_END)); //message id
        } catch (NumberFormatException e) {
            return;
        }
        String displayMessage =  readMessage.substring(MESSAGE_LENGTH_END,readMessage.length()); //actual message
        //handle messages based on messageId
        switch (messageType){
            case MESSAGE_SET_COLOR:
                setColor(displayMessage);
                break;
            case MESSAGE_SHOW_TOAST:
                Toast.makeText(this,displayMessage,Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_SHOW_PROGRESS:
                // The separator is escaped because split takes a regex. A metacharacter separator
                // would otherwise not match literally.
                String[] separatedString = displayMessage.split("\\"+GlobalFunctions.STRING_SEPARATOR);
                // The progress message needs at least three fields for the format string. Shorter
                // payloads are dropped and extra fields are ignored.
                if (separatedString.length < 3) {
                    break;
                }
                String msgToShow = String.format(getResources().getString(R.string.game_challenge_game_message),separatedString[0],separatedString[1],separatedString[2]);
                Toast.makeText(this,msgToShow,Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_SHOW_LOSS:
                Toast.makeText(this,getResources().getString(R.string.game_challenge_game_lost),Toast.LENGTH_LONG).show();
                break;
            case MESSAGE_SHOW_WON:
                // A won message from the peer ends the local game if the board fragment exists.
                // The toast still shows when it does not.
                FragmentManager fm = getSupportFragmentManager();
                GameFragment fragment = (GameFragment)fm.findFragmentByTag(TAG_MULTIPLAYER);
                if (fragment != null) {
                    fragment.endGame();
                }
                Toast.makeText(this,getResources().getString(R.string.game_challenge_game_won),Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    //setting the colors for the opponent
    private void setColor(String data){
        if (data == null || data.length() < 2) {
            return;
        }
        // The flag is set before startGame so that, if this player already sent a pattern, the
        // game starts right here.
        game_received_guess = true;
        // The payload is an ArrayList.toString() from the sender, so the first and last characters
        // are the brackets. "[red, blue]" becomes "red, blue". Anything shorter than 2 characters
        // cannot hold the brackets and is ignored.
        String s = data.substring(1, data.length() - 1);
        // The comma split tolerates spaces around each comma, so "red, blue" gives ["red",
        // "blue"]. This list is the opponent's pattern that this player has to guess.
        game_guess = new ArrayList<String>(Arrays.asList(s.split("\\s*,\\s*")));
        Toast.makeText(this,getResources().getString(R.string.game_challenge_received_pattern),Toast.LENGTH_LONG).show();
        Log.d("message", game_guess.toString());
        startGame();
    }

    //start game if both the players have set the opponent colors
    private void startGame(){
        Log.d("here","in this function "+ game_received_guess + " --- " + game_sent_guess);
        // Each player must both send a pattern and receive one before the board opens. startGame
        // is called from both paths, so whichever event comes second starts the game, and the
        // first call does nothing.
        if (game_received_guess && game_sent_guess){
            Bundle bundle = new Bundle();
            bundle.putString(PREF_CIRCLE_COLORS_TYPE, circle_colors_type);
            bundle.putInt(PREF_TOTAL_COLORS, total_colors);
            bundle.putInt(PREF_TOTAL_COLUMNS, total_columns);
            bundle.putInt(PREF_TOTAL_GUESSES, total_guesses);
            bundle.putBoolean(PREF_COLOR_BLIND_MODE, color_blind_mode);
            bundle.putBoolean(PREF_ALLOW_DUPLICATES, allow_duplicates);
            bundle.putBoolean(PREF_GAME_TIMER, game_timer);
            bundle.putStringArrayList(PREF_GAME_GUESS, game_guess);
            bundle.putBoolean(PREF_GAME_SOUND, game_sound);

            // The fragment is registered under TAG_MULTIPLAYER because sign-in and the won message
            // both look it up by that tag.
            Fragment sp = GameFragment.newInstance(this);
            sp.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.linear_layout_main, sp,MultiplayerGameActivity.TAG_MULTIPLAYER)
                    .commit();

            Toast.makeText(this,getString(R.string.game_challenge_game_start),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    //in case the person you are playing with disconnects then display an error message
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        Toast.makeText(this,getResources().getString(R.string.game_challenge_user_left) , Toast.LENGTH_LONG).show();
        // Once the opponent leaves, this side leaves the room too. The two-player game cannot
        // continue.
        getGamesClient().leaveRoom(this,mRoomId);
    }

    @Override
    //listener when a invitation is received
    public void onInvitationReceived(Invitation invitation) {
        // A new invitation overwrites any stored invitation id, so the dialog always refers to the
        // latest one.
        mIncomingInvitationId = invitation.getInvitationId();
        acceptInvitation(invitation.getInviter().getDisplayName());
    }

    @Override
    //Handle results returned from the activity
    public void onActivityResult(int request, int response, Intent data) {
        Log.d("activity_result","waiting");
        if (request == RC_WAITING_ROOM){
           if (response != Activity.RESULT_OK){ //the invitee clicked back and we have to leave the room
               if (response == Activity.RESULT_CANCELED){
                   //just cancel but just to make sure cancel it again
                   if (mRoomId != null){
                       getGamesClient().leaveRoom(this,mRoomId);
                       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                   }
               }
               else if (response == 10005){ //the player left the room from the waiting room
                   getGamesClient().leaveRoom(this,mRoomId);
                   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               }
            }
        }
        // Anything but OK from the player picker, including back, returns to the start screen.
        if (request == RC_SELECT_PLAYERS){
            if (response != Activity.RESULT_OK){
                //user canceled
                Toast.makeText(this,getResources().getString(R.string.game_challenge_cancelled) , Toast.LENGTH_LONG).show();
                loadStartScreen();
            }
            else{
                Toast.makeText(this,getResources().getString(R.string.game_challenge_waiting_room) , Toast.LENGTH_LONG).show();
                //get invitees
                Log.d("activity","in select players "+ response);
                // The picker returns the chosen player ids under "players". The room invites
                // exactly those ids.
                ArrayList<String> invitees = data.getStringArrayListExtra("players");
                //get automatch criteria
                Bundle autoMatchCriteria = null;
                int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
                int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
                // Auto-match criteria are added only when the picker asked for at least one
                // auto-matched player. A zero count means invite-only.
                if (minAutoMatchPlayers > 0) {
                    // The third argument is the exclusive bitmask, and 0 applies no role
                    // exclusion.
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,maxAutoMatchPlayers, 0);
                } else {
                    autoMatchCriteria = null;
                }
                //create the room
                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                }
                RoomConfig roomConfig =roomConfigBuilder.build() ;
                getGamesClient().createRoom(roomConfig);
                //keep the screen on while connecting
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // This second waiting-room check also runs for every non-OK result. It leaves the room and
        // returns to the start screen.
        if (request == RC_WAITING_ROOM){
            Log.d("waiting_room","Hello");
            if (response != Activity.RESULT_OK){
                //call the leave room option
                getGamesClient().leaveRoom(this,mRoomId);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Toast.makeText(this,getResources().getString(R.string.game_challenge_cancelled) , Toast.LENGTH_LONG).show();
                loadStartScreen();
            }
        }
    }

    /**
     * Send a message to all the peers in the room.
     */
    public void sendMessage(String message) {
        byte[] messageByte = message.getBytes();
        // mParticipants and mParticipantId are set in onRoomConnected. The only caller path runs
        // through showSelectColor, which is reached only from there.
        for (Participant p:mParticipants) {
            // Our own participant is skipped so the message goes only to the other players in the
            // room.
            if (!p.getParticipantId().equals(mParticipantId)){
                // This sends reliably with no completion callback, one call per peer.
                getGamesClient().sendReliableRealTimeMessage(null, messageByte, mRoomId,p.getParticipantId());
            }
        }
    }

    //method shows the board and the correct size
    private void showSelectColor(){
        //Get the layout inflater from the game activity
        LayoutInflater inflater_color_select = getLayoutInflater();
        //Get the layout relevant to the total_columns
        board_layout = inflater_color_select.inflate(getResources().getIdentifier("board_select_" + total_columns, "layout", getPackageName()), null);
        final AlertDialog.Builder builder_submit = new AlertDialog.Builder(this);
        //set the relevant layout in the builder
        builder_submit.setView(board_layout);
        builder_submit.setTitle(R.string.game_challenge_select_color);
        ad_select_color = builder_submit.create();
        // The dialog cannot be dismissed by back or an outside tap, so start and cancel are the
        // only ways out.
        ad_select_color.setCancelable(false);
        ad_select_color.setCanceledOnTouchOutside(false);
        // The NEGATIVE slot carries the start label and the POSITIVE slot carries cancel. The
        // listeners follow the slots, not the usual yes/no meaning.
        ad_select_color.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.bluetooth_start_game), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The sent flag is set before startGame below so that a pattern received earlier
                // starts the game immediately.
                game_sent_guess = true;
                // This produces a message such as "101[red, blue, green, red]", which setColor on
                // the other side unwraps.
                sendMessage(MESSAGE_SET_COLOR + user_guess_select.toString());
                Toast.makeText(MultiplayerGameActivity.this,getResources().getString(R.string.game_challenge_waiting) , Toast.LENGTH_LONG).show();
                dialog.dismiss();
                startGame();
            }
        });
        ad_select_color.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.game_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getGamesClient().leaveRoom(MultiplayerGameActivity.this,mRoomId);
                Toast.makeText(MultiplayerGameActivity.this,getResources().getString(R.string.game_challenge_cancelled) , Toast.LENGTH_LONG).show();
                loadStartScreen();
            }
        });

        // The dialog is shown before any getButton call, because its buttons exist only once it is
        // shown.
        ad_select_color.show();
        //disable the start button until every circle has a color
        ad_select_color.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

        // Circle ids run from circle_color_0 to circle_color_(total_columns - 1). They must exist
        // in the board_select_<total_columns> layout, for example board_select_4.
        for (int a = 0; a < total_columns; a++) {
            //Using the total number of columns get the id of the circle and its row
            final int num = a;
            Log.d("rows", "circle_color_" + num);
            ImageView circle_guess = (ImageView) board_layout.findViewById(getResources().getIdentifier("circle_color_" + num, "id", getPackageName()));

            //open the color dialog when the circle is tapped
            circle_guess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped circle's id name is stored so that the grid click handler knows
                    // which circle to paint.
                    current_color_circle = "circle_color_" + num;
                    // ad is assigned at the end of this method. That works because taps only
                    // arrive after the method has returned.
                    ad.show(); //show the dialog
                }
            });
        }

        //getting the data into the gridview
        View color_layout = getLayoutInflater().inflate(R.layout.color_select, null);
        color_adapter_data = new ArrayList<ColorData>();
        //read the circle color names from the array resource
        random_circles_select = getResources().getStringArray(getResources().getIdentifier(circle_colors_type, "array", getPackageName()));
        // Only the first total_colors names of the array named by circle_colors_type are offered.
        // The array must hold at least that many entries.
        for (int i = 0; i < total_colors; i++) {
            color_adapter_data.add(new ColorData(random_circles_select[i]));
        }

        color_adapter = new ColorAdapter(MultiplayerGameActivity.this, color_adapter_data); //create the adapter
        color_select= (GridView) color_layout.findViewById(R.id.grid_view_color_select); //find the gridview
        // One column per color puts the whole palette in a single row.
        color_select.setNumColumns(total_colors);
        color_select.setAdapter(color_adapter); //set the adapter to the gridview
        color_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View parent, int position, long id) {
                ImageView tempImage = (ImageView) board_layout.findViewById(getResources().getIdentifier(current_color_circle, "id", getPackageName()));
                //get id of the relative image/color clicked by the user
                int circle_image_id = getResources().getIdentifier(random_circles_select[position], "drawable", getPackageName());
                tempImage.setImageResource(circle_image_id); //set the image resource
                // The tag holds the color name. validateColors reads the pattern from these tags,
                // not from the images.
                tempImage.setTag(random_circles_select[position]); //set what color this is in the tag
                ad.dismiss(); //hide the dialog
                // The start button is enabled only once every circle holds a color. Nothing
                // disables it again, because a circle can only change color, never become empty.
                if (validateColors()) {
                    //check if all the slots are selected and then enable the ok button
                    ad_select_color.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                }
            }
        });
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setView(color_layout);
        // The palette dialog is built last so that it wraps the fully configured grid.
        ad = builder2.create();

    }

    public class ColorData {
        private String image;

        public ColorData(String image) {
            this.image = image;
        }

        public String getImage(){
            return image;
        }
        public void setImage(String name){
            image = name;
        }
    }

    //class that handles all data adaptation to the colorboard layout
    public class ColorAdapter extends ArrayAdapter<ColorData> {

        private final List<ColorData> color_info;
        ImageView color_image;
        int color_image_id;
        String color_image_name;
        private View rowView;

        public ColorAdapter(Context context, List<ColorData> color_info) {

            super(context, R.layout.color_select, color_info);
            this.color_info = color_info;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when given, so a row is inflated only the first time a grid
            // cell is drawn.
            rowView = convertView;
            ColorData color_data = color_info.get(position);
            if (rowView == null) {
                rowView = getLayoutInflater().inflate(R.layout.color_select_list, parent, false);
            }

            //set the circle image using the image name
            //get the name of the image from the key image
            color_image_name = color_data.getImage();
            //Get the id for this color
            color_image = (ImageView) rowView.findViewById(R.id.image_view_guess_color);
            // The color name doubles as the drawable resource name.
            color_image_id = getResources().getIdentifier(color_image_name, "drawable", getPackageName());
            color_image.setImageResource(color_image_id);

            return rowView;
        }
    }

    //function accepts the invitation received
    //also called after the google sign in function
    private void acceptInvitation(String current_person){
        Log.d("invitation", "i am in here "+mIncomingInvitationId);
        String challengeMessage = String.format(getResources().getString(R.string.game_challenge_message), current_person);
        final AlertDialog ad_quit;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.game_challenge_title);
        builder.setMessage(challengeMessage);
        ad_quit = builder.create();
        // Here the NEGATIVE slot carries "yes" and joins the room, while the POSITIVE slot carries
        // "no" and declines.
        ad_quit.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.game_challenge_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // accept invitation
                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                // Joining uses the same listener wiring as creating a room, so messages and status
                // updates reach this activity.
                roomConfigBuilder.setInvitationIdToAccept(mIncomingInvitationId);
                getGamesClient().joinRoom(roomConfigBuilder.build());
                // prevent screen from sleeping during handshake
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        ad_quit.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.game_challenge_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // decline invitation
                getGamesClient().declineRoomInvitation(mIncomingInvitationId);
                dialog.dismiss();
            }
        });
        ad_quit.show();
    }

    private Boolean validateColors(){
        // The list is rebuilt on every call, so it always reflects the latest picks. It is also
        // the list sent to the opponent.
        user_guess_select = new ArrayList<String>();
        for (int c = 0; c < total_columns; c++) {
            //getting the list of images out from their respective imageviews using the tags
            ImageView circle_guess = (ImageView) board_layout.findViewById(getResources().getIdentifier("circle_color_" + c, "id", getPackageName()));
            String circle_tag_string = circle_guess.getTag().toString();
            if (!circle_tag_string.isEmpty()) {
                user_guess_select.add(circle_tag_string);
            }
        }

        // The count equals total_columns only when every circle has a non-empty tag. Repeated
        // colors each count.
        if (user_guess_select.size() != total_columns) {
            return false;
        } else {
            return true;
        }
    }

    public void checkAchievementsAndScore( int columns, int guess, int colors, int seconds){
        Log.d("function", "in achievements function");
        // Achievements and scores are recorded only for a signed-in player. Otherwise the win is
        // not counted.
        if (!isSignedIn()){
            Log.d("function", "not signed in achievements");
            return;
        }
        else{
            Log.d("function", "i am logged in achievements");
            getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_win_a_multiplayer_game));
            // Each win adds 1 to every cumulative multiplayer achievement.
            getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_5_multiplayer_games), 1);
            getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_10_multiplayer_games), 1);
            getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_50_multiplayer_games), 1);
            getGamesClient().incrementAchievement(getResources().getString(R.string.achievement_ultimate_multiplayer), 1);
            // A pattern solved on the first guess unlocks its own achievement.
            if (guess == 1){
                getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_psychic_multiplayer));
            }
            // A win in under 30 seconds unlocks the quick-game achievement.
            if (seconds < 30){
                getGamesClient().unlockAchievement(getResources().getString(R.string.achievement_quick_multiplayer_game));
            }
            int score = GlobalFunctions.calculateScore(columns, guess, colors);
            Log.d("score"," -- "+ score);
            // Only a positive score is submitted to the leaderboard.
            if (score > 0){
                getGamesClient().submitScore(getResources().getString(R.string.leaderboard_mutliplayer),score);
            }
        }
    }
    private void setSound() {
        game_sound = GlobalFunctions.getPrefBoolean(this, "pref_sound", Boolean.parseBoolean(getResources().getString(R.string.pref_default_sound)));
    }

    //return current user sign in status
    public Boolean checkGoogleSignIn(){
        return isSignedIn();
    }

    //let the user sign in
    public void signInGoogle() {
        beginUserInitiatedSignIn();
    }

    //function to create the room
    public void createRoom(ArrayList<String> arrayInvitee){
        //create the room
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.addPlayersToInvite(arrayInvitee);
        RoomConfig roomConfig =roomConfigBuilder.build() ;
        getGamesClient().createRoom(roomConfig);
    }

    // Create a room config builder with this activity as message and room status listener
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room mRoom) {
        Log.d("mRoom", "on joined room");
        // STATUS_OK means the join succeeded. Any other code only shows a toast, and the
        // activity stays as it is.
        if (statusCode != GamesClient.STATUS_OK){
            //let the user know something is wrong
            Toast.makeText(this, getResources().getString(R.string.game_challenge_user_error), Toast.LENGTH_LONG).show();
        }
        else{
            mRoomId = mRoom.getRoomId();
            //start waiting intent
            Intent i = getGamesClient().getRealTimeWaitingRoomIntent(mRoom, max_users_game);
            startActivityForResult(i, RC_WAITING_ROOM);
        }

    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d("mRoom", "on left room");
    }

    @Override
    public void onRoomConnected(int statusCode, Room mRoom) {
        //room connected, start the game
        Log.d("mRoom","on room connected");
        if (statusCode != GamesClient.STATUS_OK){
            //the users connected but encountered an error
            Toast.makeText(this, getResources().getString(R.string.game_challenge_user_error)+statusCode, Toast.LENGTH_LONG).show();
        }
        else{
            //get participants and my id
            mParticipants = mRoom.getParticipants();
            // Our own participant id is resolved from the player id saved in setUserData.
            // sendMessage uses it to avoid sending to ourselves.
            mParticipantId = mRoom.getParticipantId(user_data.user.getId());
            //start the game
            showSelectColor();
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room mRoom) {
        Log.d("mRoom","on room created "+statusCode );
        // Room creation failures show the numeric status code in the toast.
        if (statusCode != GamesClient.STATUS_OK){
            Toast.makeText(this, getResources().getString(R.string.game_challenge_room_error)+statusCode, Toast.LENGTH_LONG).show();
        }
        else{
            //room created
            //save room id
            mRoomId = mRoom.getRoomId();
            //start waiting intent
            Intent i = getGamesClient().getRealTimeWaitingRoomIntent(mRoom, max_users_game);
            startActivityForResult(i, RC_WAITING_ROOM);
        }
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d("mRoom","on connected to room");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d("mRoom","on disconnected from room");
    }

    @Override
    public void onP2PConnected(String s) {
        Log.d("mRoom","on p2p connected ");
    }

    @Override
    public void onP2PDisconnected(String s) {
        Log.d("mRoom","on onP2PDisconnected ");
    }

    @Override
    public void onPeerDeclined(Room room, List<String> strings) {
        Log.d("mRoom","on onPeerDeclined ");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> strings) {
        Log.d("mRoom","on onPeerInvitedToRoom ");
    }

    @Override
    public void onPeerJoined(Room room, List<String> strings) {
        Log.d("mRoom","on onPeerJoined ");
    }

    @Override
    public void onPeersConnected(Room room, List<String> strings) {
        Log.d("mRoom","on onPeersConnected ");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> strings) {
        Log.d("mRoom","on onPeersDisconnected ");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        Log.d("mRoom","on onRoomAutoMatching ");
    }

    @Override
    public void onRoomConnecting(Room room) {
        Log.d("mRoom", "on room connecting");
    }
}

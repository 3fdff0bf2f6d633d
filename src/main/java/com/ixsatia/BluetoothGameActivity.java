/*
 * Runs a two-player Bluetooth code-breaking match: the host scans and connects to a device that
 * discovery reports, and the joiner listens and makes itself discoverable. Once connected, the
 * host sends its colour, column and guess counts as a "100" message carrying JSON, and the joiner
 * adopts them. The host opens its pattern picker when that write is echoed back, and the joiner
 * opens it when the message arrives. Each side sends its secret pattern as a "101" message, and
 * the game fragment is added only after a device has both sent its own pattern and received the
 * peer's, which it then has to guess. All traffic comes back through mHandler, which splits each
 * text message into a three-digit type and a payload, while the cancel, quit and failure paths go
 * through loadStartScreen, which turns Bluetooth off and returns to the start screen.
 */
package com.ixsatia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsatia.config.BaseGameActivity;
import com.ixsatia.config.BluetoothService;
import com.ixsatia.config.GamePlayConfigModel;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothGameActivity extends BaseGameActivity {

	// Messages
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * The codes 1 to 5 are matched against msg.what in mHandler, and MESSAGE_READ and
	 * MESSAGE_WRITE carry the raw message bytes in msg.obj.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	/**
	 * These codes travel as the first characters of each text message, and each must stay exactly
	 * three digits because the handler reads the type from characters 0 to 2 and the payload from
	 * character 3 on.
	 */
	public static final int MESSAGE_SELECT_COLOR = 100;
	public static final int MESSAGE_SET_COLOR = 101;
	public static final int MESSAGE_SHOW_TOAST = 102;
	public static final int MESSAGE_SHOW_PROGRESS = 103;
	public static final int MESSAGE_SHOW_WON = 104;
	public static final int MESSAGE_SHOW_LOSS = 105;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_DISCOVERY = 2;
	private static final int REQUEST_ENABLE_BLUETOOTH = 3;

	public static final String TOAST = "toast";
	public static final String DEVICE_NAME = "device_name";
	View color_layout;
	View board_layout;
	AlertDialog ad, ad_select_color, game_alert, game_alert_no_support;
	GridView color_select;
	List<ColorData> color_adapter_data;
	ColorAdapter color_adapter;
	private String current_color_circle;
	ArrayList<String> user_guess_select;
	GlobalData user_data;
	ProgressDialog progress_game;
	InterstitialAd interstitial;

	// Preferences
	public static String PREF_TOTAL_COLORS = "total_colors";
	public static String PREF_TOTAL_COLUMNS = "total_columns";
	public static String PREF_TOTAL_GUESSES = "total_guesses";
	public static String PREF_CIRCLE_COLORS_TYPE = "circle_colors_type";
	public static String PREF_COLOR_BLIND_MODE = "color_blind_mode";
	public static String PREF_GAME_TIMER = "game_timer";
	public static String PREF_ALLOW_DUPLICATES = "allow_duplicates";
	public static String PREF_GAME_GUESS = "game_guess";
	public static String PREF_GAME_SOUND = "game_sound";

	/**
	 * Bounds of the numeric type prefix, so "101[x, y]" parses as type 101 with payload "[x, y]".
	 */
	private static int MESSAGE_LENGTH_START = 0;
	private static int MESSAGE_LENGTH_END = 3;
	public static String TAG_BLUETOOTH = "tag_bluetooth";

	private BluetoothAdapter bluetoothAdapter = null;

	private int total_colors;
	private int total_columns;
	private int total_guesses;
	/**
	 * Sent to the peer in the config JSON and passed to the game fragment, but selectColorConfig
	 * does not read it back on the receiving side.
	 */
	private Boolean game_timer = true;
	private Boolean game_sound = true;

	private Boolean color_blind_mode;
	private Boolean allow_duplicates;
	/**
	 * Set to true only in mReceiver when discovery finds a device, so only the scanning side sends
	 * the config after connecting.
	 */
	private Boolean isHost = false;
	/**
	 * The two flags gate startGame: the fragment is created on whichever of sending or receiving a
	 * pattern happens second.
	 */
	private Boolean game_sent_guess = false;
	private Boolean game_received_guess = false;

	/**
	 * The peer's pattern, filled by setColor and handed to the fragment as the pattern this player
	 * must guess.
	 */
	private ArrayList<String> game_guess;
	private String circle_colors_type = "circle_colors";

	/**
	 * Drawable names from the colour array chosen by circle_colors_type, indexed by grid position
	 * in the colour picker.
	 */
	private String[] random_circles_select;
	private GamePlayConfigModel config_results;
	/**
	 * Stays empty until discovery reports a device, and the discovery-finished branch uses that
	 * emptiness to mean no opponent was found.
	 */
	private String device_address = "";

	/**
	 * Gates the lifecycle debug logs in onStart and onResume, which stay silent while it is false.
	 */
	private Boolean D = false;
	private String TAG = "tag1";

	private BluetoothService mBluetoothService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);

		// Obtain a reference to the system defined Bluetooth local adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// One receiver handles both actions, and onDestroy unregisters it once.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Shown while searching or waiting, and its Cancel button abandons the game through
		// loadStartScreen.
		progress_game = new ProgressDialog(this);
		progress_game.setMessage(getString(R.string.bluetooth_game_waiting));
		progress_game.setCancelable(true);
		progress_game.setCanceledOnTouchOutside(false);
		progress_game.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadStartScreen();
					}
				});

		build_game_alert();

		// With no adapter, only the no-support dialog is shown, and onStart returns early for the
		// same reason.
		if (bluetoothAdapter == null) {
			AlertDialog.Builder game_alert_builder_no_support = new AlertDialog.Builder(
					this);
			game_alert_builder_no_support.setInverseBackgroundForced(true);
			game_alert_no_support = game_alert_builder_no_support.create();
			game_alert_no_support.setTitle(R.string.bluetooth_game);
			game_alert_no_support
					.setMessage(getString(R.string.bluetooth_no_support));
			game_alert_no_support.setCanceledOnTouchOutside(false);
			game_alert_no_support.setCancelable(false);
			game_alert_no_support.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.bluetooth_back_to_main),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadStartScreen();
						}
					});
			game_alert_no_support.show();
		} else if (bluetoothAdapter.isEnabled()) {
			// The mode dialog shows here only if Bluetooth is already on; otherwise onStart asks
			// to enable it and onActivityResult shows the dialog after the user accepts.
			game_alert.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Bluetooth", "onActivityResult " + resultCode + " - "
				+ requestCode);
		Log.d("activity", "test - " + RESULT_OK);
		switch (requestCode) {
		case REQUEST_ENABLE_DISCOVERY:
			Log.d("activity", "test - " + RESULT_OK);
			// an accepted request returns the discoverable duration as its result code
			if (resultCode != RESULT_CANCELED) {
				// The service is started again once discoverability is accepted; on a refusal the
				// progress dialog stays up until the user cancels it.
				mBluetoothService.start();
				Log.d("hello", "i am in here");
			}
			break;
		case REQUEST_ENABLE_BLUETOOTH:
			if (resultCode == RESULT_OK) {
				// The service must exist before the dialog shows, because the Join and Host
				// buttons call into mBluetoothService.
				setupService();
				if (!game_alert.isShowing()) {
					game_alert.show();
				}
			} else {
				// If the user refuses to turn Bluetooth on, the match cannot happen, so the
				// activity leaves for the start screen.
				loadStartScreen();

				Toast.makeText(this,
						getString(R.string.bluetooth_must_be_enabled),
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Builds the non-cancellable mode dialog: Back returns to the start screen, Join starts the
	 * service and requests discoverability, and Host loads the local settings and starts scanning.
	 */
	private void build_game_alert() {
		AlertDialog.Builder game_alert_builder = new AlertDialog.Builder(this);
		game_alert_builder.setInverseBackgroundForced(true);
		game_alert = game_alert_builder.create();
		game_alert.setTitle(R.string.bluetooth_game);
		game_alert.setMessage(getString(R.string.bluetooth_game_message));
		game_alert.setCanceledOnTouchOutside(false);
		game_alert.setCancelable(false);
		game_alert.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.bluetooth_back_to_main),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadStartScreen();
					}
				});

		game_alert.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(
				R.string.bluetooth_join_game),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The joiner's path: if Bluetooth is on, the service is started and the
						// device is made discoverable so that a host's scan can find it.
						progress_game.show();
						if (!bluetoothAdapter.isEnabled()) {
							loadStartScreen();
						} else {
							mBluetoothService.start();
							ensureDiscoverable();
						}
					}
				});

		game_alert.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.bluetooth_host_game),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The host's path: the host reads its board settings before scanning,
						// because they are sent to the peer as soon as a connection is made.
						progress_game.show();
						if (!bluetoothAdapter.isEnabled()) {
							loadStartScreen();
						} else {
							setHostPreferences();
							startBluetoothDiscovery();
						}
					}
				});
	}

	/**
	 * Builds the secret-pattern dialog for the current column count, where tapping a circle opens
	 * the colour grid dialog `ad` and a chosen colour sets that circle's image and tag. Start
	 * stays disabled until every circle has a colour.
	 */
	private void showSelectColor() {
		LayoutInflater inflater_color_select = getLayoutInflater();
		// The board layout is looked up by name, so total_columns = 4 needs a layout named
		// board_select_4, which selectColorConfig checks on the joiner's side.
		board_layout = inflater_color_select.inflate(getResources()
				.getIdentifier("board_select_" + total_columns, "layout",
						getPackageName()), null);
		AlertDialog.Builder builder_submit = new AlertDialog.Builder(this);
		builder_submit.setView(board_layout);
		builder_submit.setTitle(R.string.bluetooth_select_color);
		ad_select_color = builder_submit.create();
		ad_select_color.setCancelable(false);
		ad_select_color.setCanceledOnTouchOutside(false);

		ad_select_color.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.bluetooth_start_game),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before startGame so that, if the peer's pattern has
						// already arrived, this call creates the game.
						game_sent_guess = true;
						sendMessage(Integer.toString(MESSAGE_SET_COLOR)
								+ user_guess_select.toString());
						startGame();
						Toast.makeText(
								BluetoothGameActivity.this,
								getResources().getString(
										R.string.game_challenge_waiting),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});

		ad_select_color.show();
		// An AlertDialog's buttons exist only after show(), so Start can be disabled only at this
		// point.
		ad_select_color.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

		// Each circle remembers which view it is in current_color_circle, so the colour grid knows
		// which circle to paint.
		for (int a = 0; a < total_columns; a++) {
			final int num = a;
			Log.d("rows", "circle_color_" + num);
			ImageView circle_guess = (ImageView) board_layout
					.findViewById(getResources().getIdentifier(
							"circle_color_" + num, "id", getPackageName()));

			circle_guess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current_color_circle = "circle_color_" + num;
					ad.show();
				}
			});
		}

		// The colour grid offers the first total_colors entries of the colour array, one grid
		// column per colour, so they sit in a single row.
		View color_layout = getLayoutInflater().inflate(R.layout.color_select, null);
		color_adapter_data = new ArrayList<ColorData>();
		random_circles_select = getResources().getStringArray(
				getResources().getIdentifier(circle_colors_type, "array",
						getPackageName()));

		for (int i = 0; i < total_colors; i++) {
			color_adapter_data.add(new ColorData(random_circles_select[i]));
		}
		color_adapter = new ColorAdapter(this, color_adapter_data);
		color_select = (GridView) color_layout
				.findViewById(R.id.grid_view_color_select);
		color_select.setNumColumns(total_colors);
		color_select.setAdapter(color_adapter);
		color_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View parent,
					int position, long id) {
				// The chosen drawable name is stored as the circle's tag as well as its image, and
				// validateColors reads those tags back.
				ImageView tempImage = (ImageView) board_layout
						.findViewById(getResources().getIdentifier(
								current_color_circle, "id", getPackageName()));

				int circle_image_id = getResources().getIdentifier(
						random_circles_select[position], "drawable",
						getPackageName());
				tempImage.setImageResource(circle_image_id);
				tempImage.setTag(random_circles_select[position]);
				ad.dismiss();

				// The Start button is enabled only once all circles are coloured; it is never
				// disabled again, since a colour can only replace another colour.
				if (validateColors()) {
					ad_select_color.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setEnabled(true);
				}
			}
		});

		// The picker dialog is created last; the circle listeners that show it run only on a later
		// tap, by which time `ad` is set.
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setView(color_layout);
		ad = builder2.create();
	}

	/**
	 * Rebuilds user_guess_select from the circles' tags, keeping only non-empty ones in column
	 * order; for example, 4 columns with 3 coloured give size 3 and false. The rebuilt list is
	 * also what the Start button sends.
	 */
	private Boolean validateColors() {

		user_guess_select = new ArrayList<String>();

		for (int c = 0; c < total_columns; c++) {
			ImageView circle_guess = (ImageView) board_layout
					.findViewById(getResources().getIdentifier(
							"circle_color_" + c, "id", getPackageName()));
			String circle_tag_string = circle_guess.getTag().toString();
			if (!circle_tag_string.isEmpty()) {
				user_guess_select.add(circle_tag_string);
			}
		}
		if (user_guess_select.size() == total_columns) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call replaces the service with a new instance bound to mHandler, so the callers stop or
	 * discard the old one first.
	 */
	private void setupService() {
		mBluetoothService = new BluetoothService(this, mHandler);
		mOutStringBuffer = new StringBuffer("");
	}

	/**
	 * Sends the host's board settings, e.g. "100" followed by
	 * {"total_colors":6,"total_columns":4,...}; the handler's write echo of this message then
	 * opens the host's own pattern picker.
	 */
	private void setSendConfig() {
		JSONObject json = new JSONObject();
		try {
			json.put(PREF_TOTAL_COLORS, total_colors);
			json.put(PREF_TOTAL_COLUMNS, total_columns);
			json.put(PREF_TOTAL_GUESSES, total_guesses);
			json.put(PREF_GAME_TIMER, game_timer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendMessage(MESSAGE_SELECT_COLOR + json.toString());
	}

	/**
	 * Applies the host's settings on the joiner and falls back to local defaults for out-of-range
	 * values, so that showSelectColor can find a layout and enough colours.
	 */
	private void selectColorConfig(String data) {
		Gson gson = new Gson();

		try {
			// If parsing fails, config_results keeps its earlier value, and the range checks below
			// still replace unusable counts.
			config_results = gson.fromJson(data, GamePlayConfigModel.class);
		} catch (Exception e) {
			Log.d("error", e.toString());
		}

		if (config_results != null) {
			total_colors = config_results.getTotal_colors();
			total_columns = config_results.getTotal_columns();
			total_guesses = config_results.getTotal_guesses();
		}

		int available_colors = getResources().getStringArray(
				getResources().getIdentifier(circle_colors_type, "array",
						getPackageName())).length;
		// For example, 9 colours against an array of 8 names would overrun the picker loop, so the
		// default count is used instead.
		if (total_colors < 1 || total_colors > available_colors) {
			total_colors = Integer.parseInt(getResources().getString(
					R.string.pref_default_colors));
		}
		// A column count is accepted only if a matching board_select_N layout exists, because
		// getIdentifier returns 0 when none does.
		if (total_columns < 1
				|| getResources().getIdentifier(
						"board_select_" + total_columns, "layout",
						getPackageName()) == 0) {
			total_columns = Integer.parseInt(getResources().getString(
					R.string.pref_default_columns));
		}
		if (total_guesses < 1) {
			total_guesses = Integer.parseInt(getResources().getString(
					R.string.pref_default_guess));
		}

	}

	/**
	 * Parses the peer's pattern from List.toString form: "[x, y]" loses its brackets to become "x,
	 * y" and splits on commas with any surrounding spaces into [x, y].
	 */
	private void setColor(String data) {
		game_received_guess = true;
		String s = data.substring(1, data.length() - 1);
		game_guess = new ArrayList<String>(Arrays.asList(s.split("\\s*,\\s*")));
		Toast.makeText(
				BluetoothGameActivity.this,
				getResources().getString(
						R.string.game_challenge_received_pattern),
				Toast.LENGTH_LONG).show();
		Log.d("message", game_guess.toString());

		startGame();
	}

	/**
	 * Runs from both the Start button and setColor, and does nothing until both flags are true, so
	 * the fragment is added once per match.
	 */
	private void startGame() {
		Log.d("here", "in this function " + game_received_guess + " --- "
				+ game_sent_guess);
		if (game_received_guess && game_sent_guess) {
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

			// The fragment is added under TAG_BLUETOOTH so that the won message and sign-in
			// callback can find it later.
			Fragment sp = GameFragment.newInstance(BluetoothGameActivity.this);
			sp.setArguments(bundle);

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.add(R.id.linear_layout_main, sp, TAG_BLUETOOTH).commit();
			Toast.makeText(BluetoothGameActivity.this,
					getString(R.string.bluetooth_game_start),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * These settings come from each player's own preferences and are not exchanged over Bluetooth.
	 */
	private void setPrefences() {
		color_blind_mode = GlobalFunctions
				.getPrefBoolean(
						this,
						"pref_color_blind",
						Boolean.parseBoolean(getResources().getString(
								R.string.pref_default_color_blind)));
		allow_duplicates = GlobalFunctions.getPrefBoolean(this,
				"pref_duplicates", Boolean.parseBoolean(getResources()
						.getString(R.string.pref_default_duplicates)));
		game_sound = GlobalFunctions.getPrefBoolean(this, "pref_sound",
				Boolean.parseBoolean(getResources().getString(
						R.string.pref_default_sound)));
	}

	/**
	 * Board sizes are stored as strings in the preferences and parsed here; only the host reads
	 * them, and the joiner takes them from the config message.
	 */
	private void setHostPreferences() {
		total_colors = Integer.parseInt(GlobalFunctions.getPrefString(this,
				"pref_colors",
				getResources().getString(R.string.pref_default_colors)));
		total_guesses = Integer.parseInt(GlobalFunctions.getPrefString(this,
				"pref_guess",
				getResources().getString(R.string.pref_default_guess)));
		total_columns = Integer.parseInt(GlobalFunctions.getPrefString(this,
				"pref_columns",
				getResources().getString(R.string.pref_default_columns)));

	}

	// The Handler that gets information back from the BluetoothService
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		// Runs on the main thread with BluetoothService events, so the UI changes below are made
		// directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					// On connection, both sides close the waiting dialog; the host also sends its
					// config, and both load their local play settings.
					if (progress_game.isShowing()) {
						progress_game.dismiss();
					}
					Toast.makeText(BluetoothGameActivity.this,
							getString(R.string.bluetooth_found_opponent),
							Toast.LENGTH_SHORT).show();
					if (isHost) {
						setSendConfig();
					}
					setPrefences();
					break;
				case BluetoothService.STATE_CONNECTING:
					Log.d(TAG, "MESSAGE_STATE_CHANGE: connecting");
					break;
				case BluetoothService.STATE_LISTEN:
				case BluetoothService.STATE_NONE:
					Log.d(TAG, "MESSAGE_STATE_CHANGE: listen / none");
					break;
				}
				break;
			case MESSAGE_WRITE:
				// The echo of an outgoing message, whose full buffer is decoded.
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				int writeMessageType = Integer.parseInt(writeMessage.substring(
						MESSAGE_LENGTH_START, MESSAGE_LENGTH_END));
				switch (writeMessageType) {
				// The host opens its picker only after the config has been written, so both
				// players pick patterns with the same board size.
				case MESSAGE_SELECT_COLOR:
					showSelectColor();
					break;
				}
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				// Assumes every incoming chunk starts with a three-digit type; a payload split
				// across two reads would fail to parse here.
				int messageType = Integer.parseInt(readMessage.substring(
						MESSAGE_LENGTH_START, MESSAGE_LENGTH_END));
				// The payload is everything after the three-digit prefix and may be empty.
				String messageContent = readMessage.substring(
						MESSAGE_LENGTH_END, readMessage.length());
				switch (messageType) {
				case MESSAGE_SELECT_COLOR:
					selectColorConfig(messageContent);
					showSelectColor();
					break;
				case MESSAGE_SET_COLOR:
					setColor(messageContent);
					break;
				case MESSAGE_SHOW_TOAST:
					Toast.makeText(BluetoothGameActivity.this, messageContent,
							Toast.LENGTH_LONG).show();
					break;
				case MESSAGE_SHOW_PROGRESS:
					// The separator is escaped so that split treats it as a literal character, and
					// the payload must hold at least three fields for the string format.
					String[] separatedString = messageContent
							.split("\\" + GlobalFunctions.STRING_SEPARATOR);
					String msgToShow = String.format(getResources().getString(
							R.string.bluetooth_friend_play_message),
							separatedString[0], separatedString[1],
							separatedString[2]);
					Toast.makeText(BluetoothGameActivity.this, msgToShow,
							Toast.LENGTH_LONG).show();
					break;
				case MESSAGE_SHOW_LOSS:
					Toast.makeText(
							BluetoothGameActivity.this,
							getResources().getString(
									R.string.bluetooth_game_lost),
							Toast.LENGTH_LONG).show();
					break;
				case MESSAGE_SHOW_WON:
					// Ends this player's game through the fragment stored under TAG_BLUETOOTH
					// before showing the won message.
					FragmentManager fm = getSupportFragmentManager();
					GameFragment fragment = (GameFragment) fm
							.findFragmentByTag(TAG_BLUETOOTH);
					fragment.endGame();

					Toast.makeText(
							BluetoothGameActivity.this,
							getResources().getString(
									R.string.bluetooth_game_won),
							Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				break;
			case MESSAGE_TOAST:
				// DO NOTHING
				break;
			}
		}
	};

	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;

	/**
	 * Sends a message.
	 *
	 * @param message
	 *            A string of text to send.
	 */

	public void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
			// When not connected, the message is dropped rather than queued, and the callers carry
			// on; the Start button, for example, still marks its pattern as sent.
			int current_state = mBluetoothService.getState();
			Log.d("current_state", "send message " + current_state);
			Toast.makeText(this, "Not Connected", Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = message.getBytes();
			// The bytes use the platform's default charset, which is the same default the handler
			// uses to decode them with new String.
			mBluetoothService.write(send);

			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
		}
	}

	/**
	 * Asks for this device to be made discoverable unless it already is.
	 */
	private void ensureDiscoverable() {
		// Asks only when the device is not already connectable and discoverable; otherwise the
		// service that Join has already started is left running.
		if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			loadDiscoverableIntent();
		}
	}

	/**
	 * The old service is stopped and replaced before scanning, so the host starts from a fresh
	 * service, and the discovered devices arrive through mReceiver.
	 */
	private void startBluetoothDiscovery() {
		mBluetoothService.stop();
		setupService();
		if (bluetoothAdapter.isEnabled() && !bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.startDiscovery();
		}
	}

	/**
	 * Launches the system request to make this device discoverable.
	 */
	private void loadDiscoverableIntent() {
		// The waiting dialog is shown again before the system prompt, and onActivityResult with
		// REQUEST_ENABLE_DISCOVERY handles the answer.
		progress_game.show();
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		startActivityForResult(discoverableIntent,
				REQUEST_ENABLE_DISCOVERY);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	/**
	 * After sign-in, the profile is copied into the application object, and a share that the
	 * fragment asked for before signing in is carried out.
	 */
	@Override
	public void onSignInSucceeded() {
		setUserData();
		GameFragment game_fragment = (GameFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_BLUETOOTH);
		// The flag is cleared before sharing, so a later sign-in does not share a second time.
		if (game_fragment != null && game_fragment.getShareGoogle()) {
			game_fragment.setShareGoogle(false);
			shareGoogle();
		}
	}

	@Override
	public void onSignInFailed() {

	}

	/**
	 * Copies the signed-in profile into the shared GlobalData user and leaves it unchanged when no
	 * valid person is returned.
	 */
	private void setUserData() {
		Person person = getPlusClient().getCurrentPerson();
		if (person != null && person.isDataValid()) {
			this.user_data = ((GlobalData) getApplication());
			user_data.user.setId(person.getId());
			user_data.user.setEmail(getPlusClient().getAccountName());
			user_data.user.setName(person.getDisplayName());
			user_data.user.setProfile(person.getImage().getUrl());
		}
	}

	public void shareGoogle() {
		Intent shareIntent = new PlusShare.Builder(BluetoothGameActivity.this)
				.setType("text/plain")
				.setText(
						getResources().getString(R.string.share_game_message)
								+ " " + Uri.parse(GlobalFunctions.GOOGLE_PLAY_STORE_URL))
				.getIntent();

		// Request code 4 matches no case in onActivityResult, so the share result is ignored.
		startActivityForResult(shareIntent, 4);
	}

	public Boolean checkGoogleSignIn() {
		return isSignedIn();
	}

	public void signInGoogle() {
		beginUserInitiatedSignIn();
	}

	/**
	 * Back asks for confirmation, and Yes leaves the match through loadStartScreen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BluetoothGameActivity.this);
		builder.setTitle(R.string.game_quit_title);
		builder.setMessage(R.string.game_quit_message);
		AlertDialog ad_quit = builder.create();
		ad_quit.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
				R.string.game_quit_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad_quit.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(
				R.string.game_quit_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadStartScreen();
			}
		});
		ad_quit.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Stop the Bluetooth chat services
		if (mBluetoothService != null)
			mBluetoothService.stop();

		unregisterReceiver(mReceiver);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D) {
			Log.e(TAG, "+ ON RESUME +");
		}
		// A service that has fallen back to STATE_NONE is replaced with a fresh one and started
		// again when the activity resumes.
		if (mBluetoothService != null) {
			Log.d("on_resume", "not null");
			if (mBluetoothService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth chat services
				Log.d("on_resume", "started stuff");
				setupService();
				mBluetoothService.start();
			}
		}
	}

	/**
	 * The common exit: it cancels discovery, turns the adapter off, and returns to an existing
	 * start screen without stacking a new one.
	 */
	private void loadStartScreen() {
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.cancelDiscovery();
			bluetoothAdapter.disable();
		}
		Intent main_intent = new Intent(this, StartScreen.class);
		main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main_intent);
		finish();

	}

	// The BroadcastReceiver that listens for discovered devices and
	// for the end of discovery
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device and no connection is under way
			if (BluetoothDevice.ACTION_FOUND.equals(action)
					&& mBluetoothService.getState() < BluetoothService.STATE_CONNECTING) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The first device reported while the service is not connecting or connected is
				// connected to at once, and this side becomes the host.
				device_address = device.getAddress();
				if (progress_game.isShowing()) {
					progress_game.dismiss();
				}
				isHost = true;
				// Attempt to connect to the device
				mBluetoothService.connect(device, true);

				Toast.makeText(BluetoothGameActivity.this,
						getString(R.string.bluetooth_found_opponent),
						Toast.LENGTH_LONG).show();
				// When discovery is finished without a device, go back
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// The end of a scan without any found device sends the player back; if a device
				// was found, the connection attempt already in progress carries on.
				Log.d("bluetooth", "discovery finished");
				setProgressBarIndeterminateVisibility(false);

				if (progress_game.isShowing()) {
					progress_game.dismiss();
				}
				if (device_address.isEmpty()) {
					Toast.makeText(
							BluetoothGameActivity.this,
							getString(R.string.bluetooth_unable_find_opponent),
							Toast.LENGTH_LONG).show();

					loadStartScreen();
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		if (D) {
			Log.d(TAG, "++ ON START ++");
		}
		// No Bluetooth on this device; the no-support dialog handles it
		if (bluetoothAdapter == null) {
			return;
		}
		// If BT is not on, request that it be enabled.
		// setupService() will then be called during onActivityResult
		if (!bluetoothAdapter.isEnabled()) {
			// The enable request returns through onActivityResult with REQUEST_ENABLE_BLUETOOTH,
			// which creates the service and shows the mode dialog.
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
			// Otherwise, setup the session
		} else {
			// The service is created only once here, so returning from another screen keeps an
			// existing connection.
			if (mBluetoothService == null) {
				setupService();
			}
		}
	}

	/**
	 * Records a Bluetooth win for a signed-in player: the first-win achievement, +1 on each
	 * game-count achievement, the extras for one guess or under 30 seconds, and the leaderboard
	 * score; a signed-out player gets only a log line.
	 */
	public void checkAchievementsAndScore(int columns, int guess, int colors,
			int seconds) {
		Log.d("function", "in achievements function");
		if (!isSignedIn()) {
			// user not logged in
			Log.d("function", "not signed in achievements");
		} else {
			// user logged in
			Log.d("function", "i am logged in achievements");

			getGamesClient().unlockAchievement(
					getResources().getString(
							R.string.achievement_win_a_bluetooth_game));

			getGamesClient().incrementAchievement(
					getResources().getString(
							R.string.achievement_5_bluetooth_games),
					1);

			getGamesClient().incrementAchievement(
					getResources().getString(
							R.string.achievement_10_bluetooth_games),
					1);

			getGamesClient().incrementAchievement(
					getResources().getString(
							R.string.achievement_50_bluetooth_games),
					1);

			// A win on the first guess both increments and unlocks the psychic achievement, so
			// either kind of achievement definition is credited.
			if (guess == 1) {
				getGamesClient().incrementAchievement(
						getResources().getString(
								R.string.achievement_psychic_bluetooth_player),
						1);

				getGamesClient().unlockAchievement(
						getResources().getString(
								R.string.achievement_psychic_bluetooth_player));
			}

			if (seconds < 30) {
				getGamesClient().unlockAchievement(
						getResources().getString(
								R.string.achievement_quick_bluetooth_player));
			}

			// The score is derived from the board size, guess count and colour count, and only a
			// positive result goes to the leaderboard.
			int score = GlobalFunctions
					.calculateScore(columns, guess, colors);
			Log.d("score", " -- " + score);
			if (score > 0) {
				getGamesClient().submitScore(
						getResources().getString(
								R.string.leaderboard_bluetooth), score);
			}
		}
	}

	/**
	 * Holds one drawable name for the colour grid.
	 */
	public class ColorData {
		private String image;

		public ColorData(String image) {
			this.image = image;

		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}

	/**
	 * Shows each ColorData as an image whose drawable is looked up by name.
	 */
	public class ColorAdapter extends ArrayAdapter<ColorData> {
		private View rowView;
		private final List<ColorData> color_info;
		ImageView color_image;
		int color_image_id;
		String color_image_name;

		public ColorAdapter(Context context, List<ColorData> color_info) {
			super(context, R.layout.color_select, color_info);

			this.color_info = color_info;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell view is reused, and a new cell layout is inflated only when none is
			// supplied.
			rowView = convertView;
			ColorData color_data = color_info.get(position);

			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.color_select_list, parent,
						false);
			}

			color_image_name = color_data.getImage();
			color_image = (ImageView) rowView
					.findViewById(R.id.image_view_guess_color);
			// A name with no matching drawable resolves to 0, which leaves the image empty.
			color_image_id = getResources().getIdentifier(color_image_name,
					"drawable", getPackageName());
			color_image.setImageResource(color_image_id);

			return rowView;
		}
	}
}

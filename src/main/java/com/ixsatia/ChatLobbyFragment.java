/*
 * Runs the chat lobby screen: it connects to a Socket.IO server, lists room messages, and shows
 * the other users present in a dialog for picking an opponent. onResume calls connectToSocket,
 * which joins the "/chat" namespace, registers the signed-in user from GlobalData and routes four
 * named events to this fragment; onPause tells the server the user left and drops the namespace
 * client. onEvent turns incoming events into changes to message_data or users_adapter_data, the
 * lists behind the two adapters. Sending a message needs socket_client set by a completed
 * connection, while tapping a user in the dialog asks the host activity to create a multiplayer
 * room.
 */
package com.ixsatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatia.config.ChatMessageModel;
import com.ixsatia.config.ChatUserModel;
import com.ixsatia.config.GlobalData;
import com.ixsatia.config.GlobalFunctions;
import com.google.gson.Gson;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.StringCallback;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the socket callback interfaces so one instance can be handed to the client for every
 * callback type; of these, only onDisconnect (which logs) and onEvent do anything.
 */
public class ChatLobbyFragment extends Fragment implements View.OnClickListener,
		DisconnectCallback, ErrorCallback, JSONCallback, StringCallback,
		EventCallback {
	// Layout
	Button button_send_message;
	EditText edit_text_chat_message;
	ListView list_view_chat;
	ImageView image_view_challenge_opponent;
	
	//Alert Dialog for opponent selection
	AlertDialog ad;
	/**
	 * List inside the opponent dialog, fed by user_adapter.
	 */
	ListView user_select;
	UserAdapter user_adapter;
	/**
	 * Shared list backing user_adapter; onEvent changes it in place and then notifies the adapter,
	 * so it must stay the same list instance.
	 */
	List<UserData> users_adapter_data;
	UserData temp_data;

	// User Session Information
	String chat_message;
	/**
	 * Backing list of mAdapter; addMessage appends to it and nothing here removes entries.
	 */
	List<ChatMessageData> message_data;
	/**
	 * Most recently parsed user model, overwritten by each user event in onEvent.
	 */
	ChatUserModel chat_user_data;
	ChatMessageModel chat_message_data;
	ChatMessageData temp;
	ViewGroup row;
	ChatMessageAdapter mAdapter;
	ProgressDialog progressBar;
	GlobalData user_data;
	/**
	 * Root Socket.IO client from the first connect callback; cleanup disconnects only
	 * socket_client, not this one.
	 */
	SocketIOClient socket;
	/**
	 * Client for the /chat namespace, null until that namespace connects and again after cleanup;
	 * every emit in this class goes through it.
	 */
	SocketIOClient socket_client;
	/**
	 * Host activity, checked in the user row click before starting a multiplayer room.
	 */
	Activity baseGameActivity;
	
	//Integers
	static final int RC_WAITING_ROOM = 10002;

	// Chat room joined on the socket server
	private static int ROOM_ID = 1;

	/**
	 * The context argument is not used; the fragment is built with no arguments.
	 */
	public static ChatLobbyFragment newInstance(Context context) {
		return new ChatLobbyFragment();
	}

	Typeface tf;

	@Override
	public View onCreateView(LayoutInflater view_inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// row is the inflated root returned to the system, and the later findViewById calls search
		// under it.
		row = (ViewGroup) view_inflater.inflate(R.layout.chat, container, false);
		tf = GlobalFunctions.getFontCarterOne(getActivity());
		user_data = (GlobalData) getActivity().getApplication();
		baseGameActivity = getActivity();
		GlobalFunctions.setKeepScreenOn(getActivity(), true);
		
		//Create Dialog box for user selection
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated without a parent because the dialog attaches it through setView.
		View avatar_layout = getActivity().getLayoutInflater().inflate(
				R.layout.chat_users, null);

		//Create User Select Adapter
		users_adapter_data = new ArrayList<UserData>();		
		user_adapter = new UserAdapter(getActivity(), users_adapter_data);		
		user_select = (ListView) avatar_layout
				.findViewById(R.id.list_view_chat_users);
		user_select.setAdapter(user_adapter);
		builder.setView(avatar_layout);
		// Built once and reused, so each showChallengeOpponent call shows the same dialog with
		// whatever users_adapter_data holds at that moment.
		ad = builder.create();
		ad.setTitle(getString(R.string.chat_select_opponent));
		// The listener does nothing itself; the dialog still closes when the button is pressed.
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Do Nothing
					}
				});

		//Get references
		image_view_challenge_opponent = (ImageView) row
				.findViewById(R.id.image_view_challenge_opponent);
		image_view_challenge_opponent.setOnClickListener(this);
		edit_text_chat_message = (EditText) row
				.findViewById(R.id.edit_text_chat_message);
		list_view_chat= (ListView) row.findViewById(R.id.list_view_chat);
		message_data = new ArrayList<ChatMessageData>();
		
		//Setup Chat Adapter
		mAdapter = new ChatMessageAdapter(getActivity(), message_data);
		list_view_chat.setAdapter(mAdapter);
		button_send_message = (Button) row.findViewById(R.id.button_chat_send);
		button_send_message.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_challenge_opponent:
			showChallengeOpponent();
			break;
		case R.id.button_chat_send:
			// The text is trimmed before the empty check, so input of only spaces sends nothing
			// and leaves the field as it is.
			chat_message = edit_text_chat_message.getText().toString();
			chat_message = chat_message.trim();
			if (!chat_message.isEmpty()) {
				// The payload is one object wrapped in a JSONArray, e.g. [{"message":"hi"}], the
				// same wrapping every emit here uses.
				JSONObject paramsJson = new JSONObject();
				try {
					paramsJson.put("message", chat_message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray params = new JSONArray();
				params.put(paramsJson);
				// Relies on socket_client having been set by a finished /chat connection.
				socket_client
						.emit(GlobalData.SOCKET_CHAT_EMIT_SEND_MESSAGE, params);
				// The field is cleared only after the emit call, and only for non-empty input.
				edit_text_chat_message.setText("");
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Shows the dialog built in onCreateView; its list reflects the user events received so far.
	 */
	public void showChallengeOpponent() {
	    ad.show();
	    
	    
	}

	/**
	 * Called from onEvent for each successful message: it appends, refreshes the list and scrolls
	 * so the newest row is visible.
	 */
	private void addMessage(String profile, String message, String name,
			String date) {
		message_data.add(new ChatMessageData(profile, message, name, date));
		mAdapter.notifyDataSetChanged();
		scrollListViewBottom();
	}

	private void scrollListViewBottom() {
		// Posted so setSelection runs after the ListView has handled the data change; addMessage
		// adds before calling this, so getCount() - 1 is at least 0.
		list_view_chat.post(new Runnable() {
			@Override
			public void run() {
				list_view_chat.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onDisconnect(Exception e) {
		// Registered on both the root and the namespace client; it only logs and leaves
		// socket_client as it is.
		Log.d("disconnected", "just disconnected");
	}

	public void disconnect() {
		cleanup();
	}

	/**
	 * Disconnects the namespace client and nulls it; onPause checks for null before calling this.
	 */
	private void cleanup() {
		socket_client.disconnect();
		socket_client = null;
	}

	public void connectToSocket() {
		// Each call makes a new progress dialog that can't be cancelled by touch; it stays up
		// until the /chat namespace connects, and its cancel button goes to StartScreen.
		progressBar = new ProgressDialog(getActivity());
		progressBar.setMessage(getString(R.string.chat_connection_message));
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling starts StartScreen without finishing this activity.
						Intent main_intent = new Intent(ChatLobbyFragment.this
								.getActivity(), StartScreen.class);
						startActivity(main_intent);
					}
				});
		progressBar.show();

		// Connects in two stages, first to the server address and then to the /chat namespace on
		// that connection; the Handler is created on the thread that calls this method.
		SocketIOClient.connect(GlobalData.SOCKET_CHAT_CONNECTION,
				new ConnectCallback() {
					public void onConnectCompleted(Exception ex,
							final SocketIOClient socket) {
						// On a failed connect the stack trace is printed and the progress dialog
						// stays showing, so its cancel button is the way out.
						if (ex != null) {
							ex.printStackTrace();
							return;
						}
						socket.setDisconnectCallback(ChatLobbyFragment.this);
						socket.setErrorCallback(ChatLobbyFragment.this);
						socket.setJSONCallback(ChatLobbyFragment.this);
						socket.setStringCallback(ChatLobbyFragment.this);
						ChatLobbyFragment.this.socket = socket;

						socket.of("/chat", new ConnectCallback() {
							public void onConnectCompleted(Exception ex,
									SocketIOClient client) {
								if (ex != null) {
									ex.printStackTrace();
									return;
								}
								// Register the user in the chat room
								JSONObject paramsJson = new JSONObject();
								try {
									// The registration payload looks like [{"id":...,
									// "username":..., "profile":..., "room_id":1}], built from the
									// user that the sign-in code stored in GlobalData.
									paramsJson.put("id", user_data.user.getId());
									paramsJson.put("username",
											user_data.user.getName());
									paramsJson.put("profile",
											user_data.user.getProfile());
									paramsJson.put("room_id", ChatLobbyFragment.ROOM_ID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONArray params = new JSONArray();
								params.put(paramsJson);
								client.emit(
										GlobalData.SOCKET_CHAT_EMIT_REGISTER,
										params);
								client.setDisconnectCallback(ChatLobbyFragment.this);
								// All four events go to onEvent, which tells them apart by name.
								client.addListener(
										GlobalData.SOCKET_CHAT_LISTEN_ON_NEW_USER,
										ChatLobbyFragment.this);
								client.addListener(
										GlobalData.SOCKET_CHAT_LISTEN_ON_USER_DISCONNECT,
										ChatLobbyFragment.this);
								client.addListener(
										GlobalData.SOCKET_CHAT_LISTEN_ON_MESSAGE,
										ChatLobbyFragment.this);
								client.addListener(
										GlobalData.SOCKET_CHAT_LISTEN_ON_CURRENT_USERS,
										ChatLobbyFragment.this);

								// socket_client is set only after registration and listeners are
								// in place, so sends from onClick use a fully set-up client.
								socket_client = client;
								// The isShowing check covers a dialog already dismissed through
								// its cancel button.
								if (progressBar.isShowing()) {
									progressBar.dismiss();
								}
							}
						});
					}
				}, new Handler());
	}

	/**
	 * Event When activity is paused
	 */
	@Override
	public void onPause() {
		// Tells the server the user left and closes the socket. The next onResume opens a new
		// connection.
		if (socket_client != null) {
			// The leave event is sent only while the client is still connected; cleanup runs
			// either way.
			if (socket_client.isConnected()) {
				JSONObject paramsJson = new JSONObject();
				try {
					// Only the user id is sent, as [{"id":...}].
					paramsJson.put("id", user_data.user.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray params = new JSONArray();
				params.put(paramsJson);
				socket_client
						.emit(GlobalData.SOCKET_CHAT_EMIT_DISCONNECT, params);
			}
			cleanup();
		}
		super.onPause();
	}

	/**
	 * Event when your activity is resumed
	 */
	@Override
	public void onResume() {
		try {
			// Any exception while starting the connection is printed, and onResume carries on.
			connectToSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	// get JSON String return Data
	@Override
	public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
		Log.d("hello", "Event - "+event+" string - " + argument.toString());

		Boolean json_returned = false;
		Gson gson = new Gson();
		String result_data = null;

		// New messages
		if (event.equals(GlobalData.SOCKET_CHAT_LISTEN_ON_MESSAGE)) {
			try {
				// The message event carries its data as a JSON string in the "result" field of the
				// first argument, so it is read with getString and then parsed again by Gson.
				result_data = argument.getJSONObject(0).getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result_data != null) {
				// Any parse failure sets json_returned to false, and the message is dropped
				// without notice.
				try {
					chat_message_data = gson.fromJson(result_data,
							ChatMessageModel.class);
					json_returned = true;
				} catch (Exception e) {
					json_returned = false;
				}
				if (json_returned) {
					// Only models whose success flag is true are shown.
					if (chat_message_data.getSuccess()) {
						ChatMessageModel.ChatMessageResult message_result = chat_message_data
								.getResultset();
						// message_date is a count of seconds as text, so "1400000000" becomes
						// 1400000000000 ms before formatting; text that is not a number makes
						// parseLong throw NumberFormatException, which this method doesn't catch.
						Long message_timestamp = Long.parseLong(message_result
								.getMessage_date());
						String message_date = GlobalFunctions
								.getDate(message_timestamp * 1000L);
						addMessage(message_result.getProfile(),
								message_result.getMessage(),
								message_result.getSender(), message_date);
					}
				}
			}
		}
		// Current Users
		else if (event.equals(GlobalData.SOCKET_CHAT_LISTEN_ON_CURRENT_USERS)) {
			JSONArray result_array;
			// The list is cleared first, so this event replaces the whole user list; if a
			// JSONException stops the loop, the users parsed so far stay.
			users_adapter_data.clear();
			try {
				result_array = argument.getJSONArray(0);
				for (int i = 0; i < result_array.length(); i++) {
					JSONObject json_data = result_array.getJSONObject(i);
					// Each object in the first argument maps keys to JSON strings, one user per
					// key, so [{"a":"{...}","b":"{...}"}] yields two users; the keys themselves
					// are not kept.
					JSONArray json_names = json_data.names();
					for (int k = 0; k < json_names.length(); k++) {
						chat_user_data = gson.fromJson(json_data
								.getString(json_names.getString(k)),
								ChatUserModel.class);
						UserData new_user = new UserData(chat_user_data.getProfile(), chat_user_data.getUsername(), chat_user_data.getId());
						users_adapter_data.add(new_user);
						// The adapter is notified after each added user rather than once at the
						// end.
						user_adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Add single user
		else if (event.equals(GlobalData.SOCKET_CHAT_LISTEN_ON_NEW_USER)) {
			try {
				// Here the first argument is the user object itself, turned back into text for
				// Gson; no id check is made, so a repeated event adds a second row for the same
				// user.
				result_data = argument.getJSONObject(0).toString();
				chat_user_data = gson.fromJson(result_data,
						ChatUserModel.class);
				UserData new_user = new UserData (chat_user_data.getProfile(), chat_user_data.getUsername(), chat_user_data.getId());
				users_adapter_data.add(new_user);
				user_adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Remove single user
		else if (event.equals(GlobalData.SOCKET_CHAT_LISTEN_ON_USER_DISCONNECT)) {
			try {
				result_data = argument.getJSONObject(0).toString();
				chat_user_data = gson.fromJson(result_data,
						ChatUserModel.class);
				// Scans from the end and removes at most one entry, the last one whose id matches;
				// any earlier entries with the same id stay.
				for (int j = users_adapter_data.size() - 1; j >= 0; j--) {
					UserData o = users_adapter_data.get(j);
					if (o.getId().equals(chat_user_data.getId())) {
						users_adapter_data.remove(o);
						break;
					}
				}
				// The adapter is notified even when nothing matched.
				user_adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These three callbacks are required by the interfaces and registered on the root client, but
	 * they do nothing.
	 */
	@Override
	public void onJSON(JSONObject json, Acknowledge acknowledge) {

	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onString(String string, Acknowledge acknowledge) {

	}

	/**
	 * Row data for the chat list, set once in the constructor and never changed.
	 */
	public class ChatMessageData {
		private String profile;
		private String message;
		private String name;
		private String date;

		public ChatMessageData(String profile, String message, String name,
				String date) {
			this.profile = profile;
			this.message = message;
			this.name = name;
			this.date = date;
		}

		public String getProfile() {
			return profile;
		}

		public String getMessage() {
			return message;
		}

		public String getName() {
			return name;
		}

		public String getDate() {
			return date;
		}
	}

	/**
	 * Draws ChatMessageData rows using the view-holder pattern: a row is inflated only when
	 * convertView is null, and its child views are looked up once and kept in its tag.
	 */
	public class ChatMessageAdapter extends ArrayAdapter<ChatMessageData> {
		private final Activity context;
		private final List<ChatMessageData> messageData;

		public ChatMessageAdapter(Activity context,
				List<ChatMessageData> messageData) {
			super(context, R.layout.chat_item, messageData);
			this.context = context;
			this.messageData = messageData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// messageData is the fragment's message_data, so additions show up once
			// notifyDataSetChanged runs.
			ChatMessageData message = messageData.get(position);
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.chat_item, null);
				// configure view holder
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) rowView
						.findViewById(R.id.text_view_chat_name);
				holder.message = (TextView) rowView
						.findViewById(R.id.text_view_chat_message);
				holder.date = (TextView) rowView
						.findViewById(R.id.text_view_chat_date);
				holder.image = (SmartImageView) rowView
						.findViewById(R.id.image_view_chat_profile);
				rowView.setTag(holder);
			}
			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.name.setText(message.getName());
			holder.message.setText(message.getMessage());
			holder.date.setText(message.getDate());
			// Loads the profile picture from the URL string the server sent.
			holder.image.setImageUrl(message.getProfile());
			return rowView;
		}

		/**
		 * Caches the four child views of one row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView date;
			public SmartImageView image;
			public TextView message;
			public TextView name;
		}
	}

	/**
	 * Data for one entry of the user selection list
	 */
	public class UserData {
		private String image;
		private String name;
		/**
		 * Compared with ChatUserModel ids when a user leaves, and sent as the invitee when the row
		 * is tapped.
		 */
		private String id;

		public UserData(String image, String name, String id) {
			this.image = image;
			this.name = name;
			this.id = id;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * Class that is used for implementing the listview adapter
	 */
	public class UserAdapter extends ArrayAdapter<UserData> {
		/**
		 * Holds only the row of the latest getView call and is overwritten on each call, like the
		 * two view fields below.
		 */
		private View rowView;
		private final List<UserData> avatar_info;
		TextView text_view_chat_name;
		SmartImageView avatar_image;

		/**
		 * Rows come from R.layout.chat_users_list, inflated in getView; since getView is
		 * overridden, the layout passed to super is not used for these rows.
		 */
		public UserAdapter(Context context, List<UserData> avatar_info) {
			super(context, R.layout.chat_users, avatar_info);
			this.avatar_info = avatar_info;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike ChatMessageAdapter, the child views are looked up on every call, recycled or
			// not.
			rowView = convertView;
			final UserData avatar_data = avatar_info.get(position);

			// Create a new View into the list.
			if (rowView == null) {
				rowView = getActivity().getLayoutInflater()
						.inflate(R.layout.chat_users_list, parent, false);
			}

			// Set data into the view.
			text_view_chat_name = (TextView) rowView
					.findViewById(R.id.text_view_chat_name);
			text_view_chat_name.setText(avatar_data.getName());
			avatar_image = (SmartImageView) rowView
					.findViewById(R.id.image_view_chat_profile);
			avatar_image.setImageUrl(avatar_data.getImage());
			// A new listener is set on every call so that a recycled row acts for the user now
			// bound to it.
			rowView.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					// The dialog closes before the challenge starts.
					ad.dismiss();
					ArrayList<String> arrayInvitee = new ArrayList<String>();
					// The invitee list has one element, the tapped user's id.
					arrayInvitee.add(avatar_data.getId());
					// launch multiplayer
					if (baseGameActivity instanceof MultiplayerGameActivity) {
						((MultiplayerGameActivity) baseGameActivity)
								.createRoom(arrayInvitee);
					}
					// Keeps the screen on while the challenge is pending.
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// The toast text is the chat_send_challenge string followed directly by the
					// user's name.
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.chat_send_challenge)
									+ avatar_data.getName(),
							Toast.LENGTH_LONG).show();
				}
				
			});
			return rowView;
		}
	}
}

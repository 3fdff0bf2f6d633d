package com.ixsatia.config;

import android.app.Application;

/**
 * Global Data Class <br/>
 * 
 * Store the application variable globally. So that always we can access it
 * anywhere in the application.
 * 
 * e.g: - User Object
 * 
 */

public class GlobalData extends Application {
	public UserData user;

	public GlobalData() {
		user = new UserData();
	}

	// The setting chat.server.url points the chat at another server.
	public static String SOCKET_CHAT_CONNECTION = System.getProperty("chat.server.url", "http://10.0.0.10:11000/chat");
	public static String SOCKET_CHAT_LISTEN_ON_MESSAGE = "on_message";
	public static String SOCKET_CHAT_LISTEN_ON_CURRENT_USERS = "on_current_users";
	public static String SOCKET_CHAT_LISTEN_ON_NEW_USER = "on_new_user";
	public static String SOCKET_CHAT_LISTEN_ON_USER_DISCONNECT = "on_user_disconnect";

	public static String SOCKET_CHAT_EMIT_SEND_MESSAGE = "send_message";
	public static String SOCKET_CHAT_EMIT_REGISTER = "register";
	public static String SOCKET_CHAT_EMIT_DISCONNECT = "close_connection";

}

/*
 * Gson maps the success flag and resultset fields onto these two classes; every resultset value,
 * the date included, is kept as a string.
 */
package com.ixsatia.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat message, as the chat server sends it in an on_message event's "result".
 */
public class ChatMessageModel implements Serializable {

	private static final long serialVersionUID = 2746253311512950394L;

	@SerializedName("success")
	private Boolean success;
	@SerializedName("resultset")
	private ChatMessageResult resultset;

	/**
	 * Boxed, so it is null when the JSON has no success field.
	 */
	public Boolean getSuccess() {
		return success;
	}

	public ChatMessageResult getResultset() {
		return resultset;
	}

	public static class ChatMessageResult implements Serializable {

		private static final long serialVersionUID = -1350939126453196417L;

		@SerializedName("message")
		private String message;
		@SerializedName("sender")
		private String sender;
		@SerializedName("profile")
		private String profile;
		// seconds since the epoch
		@SerializedName("message_date")
		private String message_date;

		public String getMessage() {
			return message;
		}

		public String getSender() {
			return sender;
		}

		public String getProfile() {
			return profile;
		}

		/**
		 * The date stays in epoch seconds; ChatLobbyTest expects "1400000000" to show as
		 * GlobalFunctions.getDate(1400000000000L), the same instant in milliseconds.
		 */
		public String getMessage_date() {
			return message_date;
		}
	}

}

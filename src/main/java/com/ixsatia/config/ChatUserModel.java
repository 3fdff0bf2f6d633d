package com.ixsatia.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One player of the chat lobby, as the chat server sends it.
 */
public class ChatUserModel implements Serializable {

	private static final long serialVersionUID = -6181505297870453151L;

	@SerializedName("id")
	private String id;
	@SerializedName("username")
	private String username;
	@SerializedName("profile")
	private String profile;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getProfile() {
		return profile;
	}

}

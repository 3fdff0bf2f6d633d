package com.ixsatia.config;

/**
 * The signed-in player, kept in GlobalData.user. The activities copy the profile in after sign-in;
 * the chat and the multiplayer room read it.
 */
public class UserData {
	private String id;
	private String email;
	private String name;
	private String profile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
}

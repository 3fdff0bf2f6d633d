// Stand-in for Google+ (a sign-in service, not rebuilt here): the signed-in player's profile.
// The player comes from settings (system properties), read each time a client connects, so that one
// run can sign in two players in turn: gms.player.id, gms.player.name, gms.player.email and
// gms.player.picture.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;
	private final String displayName;
	private final String accountName;
	private final Image image;

	private Person(String id, String displayName, String accountName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.accountName = accountName;
		this.image = new Image(imageUrl);
	}

	/** The player that the settings name now. */
	public static Person fromSettings() {
		return new Person(System.getProperty("gms.player.id", "player1"),
				System.getProperty("gms.player.name", "Player One"),
				System.getProperty("gms.player.email", "player1@example.com"),
				System.getProperty("gms.player.picture", ""));
	}

	public boolean isDataValid() {
		return id != null && !id.isEmpty();
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAccountName() {
		return accountName;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}

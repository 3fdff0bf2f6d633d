/*
 * Holds one set of game settings (color count, guess count, column count and a timer flag) as a
 * plain bean that Gson maps to and from JSON through the snake_case key on each field, and that
 * Java serialization can also write out.
 */
package com.ixsatia.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GamePlayConfigModel implements Serializable {

	private static final long serialVersionUID = -3297152796106390681L;

	@SerializedName("total_colors")
	private int total_colors;
	@SerializedName("total_guesses")
	private int total_guesses;
	@SerializedName("total_columns")
	private int total_columns;
	/**
	 * Boxed Boolean, so it may be null, as when Gson reads JSON with no game_timer key; unboxing a
	 * null into boolean throws NullPointerException.
	 */
	@SerializedName("game_timer")
	private Boolean game_timer;

	public GamePlayConfigModel(int total_colors, int total_guesses,
			int total_columns, Boolean game_timer) {
		this.total_colors = total_colors;
		this.total_guesses = total_guesses;
		this.total_columns = total_columns;
		this.game_timer = game_timer;
	}

	public int getTotal_colors() {
		return total_colors;
	}

	public void setTotal_colors(int total_colors) {
		this.total_colors = total_colors;
	}

	public int getTotal_guesses() {
		return total_guesses;
	}

	public void setTotal_guesses(int total_guesses) {
		this.total_guesses = total_guesses;
	}

	public int getTotal_columns() {
		return total_columns;
	}

	public void setTotal_columns(int total_columns) {
		this.total_columns = total_columns;
	}

	public Boolean getGame_timer() {
		return game_timer;
	}

	public void setGame_timer(Boolean game_timer) {
		this.game_timer = game_timer;
	}

}

/*
 * Carries the outcome of one guess as a Gson-mapped, serializable bean: a success flag, the guess
 * number, and two int values, right_color and right_color_position, under the JSON names set on
 * each field.
 */
package com.ixsatia.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GamePlayModel implements Serializable {
	public GamePlayModel(Boolean success, int guess, int right_color,
			int right_color_position) {
		this.success = success;
		this.guess = guess;
		this.right_color = right_color;
		this.right_color_position = right_color_position;
	}

	private static final long serialVersionUID = -3297152796106390681L;
	@SerializedName("success")
	private Boolean success;
	@SerializedName("guess")
	private int guess;
	@SerializedName("right_color")
	private int right_color;
	@SerializedName("right_color_position")
	private int right_color_position;

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public int getGuess() {
		return guess;
	}

	public void setGuess(int guess) {
		this.guess = guess;
	}

	public int getRight_color() {
		return right_color;
	}

	public void setRight_color(int right_color) {
		this.right_color = right_color;
	}

	public int getRight_color_position() {
		return right_color_position;
	}

	public void setRight_color_position(int right_color_position) {
		this.right_color_position = right_color_position;
	}

}

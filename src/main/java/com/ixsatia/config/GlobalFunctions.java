package com.ixsatia.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Global Functions Class
 * 
 * All the basic functions Class
 * 
 */

public class GlobalFunctions {
	public static String web_url = "http://192.168.2.16/";

	public static final int FACEBOOK_RESULT_CODE = 64206;
	public static Typeface getFontCarterOne(Activity activity) {
		return Typeface.createFromAsset(activity.getAssets(),
				"fonts/CarterOne.ttf");

	}

	public static boolean isNetworkAvailable(Activity context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Network Availability");
		adb.setMessage("You must have a valid internet connection.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = adb.create();
		dialog.show();
		return false;
	}

	/**
	 * Returns the value for particular key
	 * 
	 * @param context
	 * @param key
	 * @param default_value
	 *            if value attached to particular key not found in shared
	 *            preference
	 * @return the value for particular key
	 */
	public static String getPrefString(Activity context, String key,
			String default_value) {
		Log.d("default_value", default_value);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPrefs.getString(key, default_value);
	}

	/**
	 * Returns the value for particular key
	 * 
	 * @param context
	 * @param key
	 * @param default_value
	 *            if value attached to particular key not found in shared
	 *            preference
	 * @return the value for particular key
	 */
	public static int getPrefInt(Activity context, String key, int default_value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPrefs.getInt(key, default_value);
	}

	/**
	 * Returns the value for particular key
	 * 
	 * @param context
	 * @param key
	 * @param default_value
	 *            if value attached to particular key not found in shared
	 *            preference
	 * @return the value for particular key
	 */
	public static Boolean getPrefBoolean(Activity context, String key,
			Boolean default_value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean(key, default_value);
	}

	/**
	 * Display an alert box with an OK button
	 * 
	 * @param context
	 * @param title
	 * @param message
	 *            Message to be shown
	 */
	public static void showMessage(Activity context, String title,
			String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

	}

	/**
	 * if set screen always on option in preference set true else set to false
	 * 
	 * @param activity
	 * @param keep_on
	 *            true if screen always in
	 */
	public static void setKeepScreenOn(Activity activity, boolean keep_on) {
		if (keep_on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	

	public static String getDate(long milliSeconds) {
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(milliSeconds);
		String dateFormat = "yyyy-MM-dd h:mm a";
		return DateFormat.format(dateFormat, calendar).toString();
	}
	public static String STRING_SEPARATOR="|";
	public static String Bluetooh_uuid="febf972d-f5b8-4cc9-8b46-5e2b29455f01";
	
	
	
	public static String GOOGLE_PLAY_STORE_URL="https://play.google.com/store/apps/details?id=com.ixsatia&hl=en";
	/**
	 * 
	 * @param context
	 * 
	 *         Start the Activity or Intent for rate the Application
	 */
	public static void rateApp(Activity context) {

		final String appPackageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(GOOGLE_PLAY_STORE_URL)));
		}

	}

	
	public static int calculateScore(int total_columns, int total_guesses,
			int total_colors) {
		int score=0;
		if(total_columns>0 && total_guesses>0 && total_colors>0){
			int colors_score= (total_colors-total_columns)*4;
			score =colors_score + (20-total_guesses)*2;
			
			Log.d("score", score+" ----- "+total_columns+" - "+total_colors+" - "+total_guesses);
		}
		return score;
	}
	
	public static String ACHIEVEMENT_ID_ONE="CgkIp-2Ol58SEAIQAA";
}

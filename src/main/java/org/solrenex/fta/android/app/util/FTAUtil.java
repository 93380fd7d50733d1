package org.solrenex.fta.android.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities of the FTA Android App: reading the configuration files, network and email checks,
 * podcast time display and opening downloaded PDFs, and the state shared between the screens.
 */
public class FTAUtil {

	private static final String DEBUG_TAG = FTAUtil.class.getName();

	/** anchor (section tag) last moved to in the article */
	public static String anchorValue = "";

	/** "Current" or "Recent" issue list shown */
	public static String currentOrRecent = "";

	/** "content" while the article view is shown */
	public static String view = "";

	public static boolean isLinksAdded = false;
	public static boolean isRegLinksAdded = false;
	public static boolean isPodcastBackViewVisible = false;
	public static boolean loadFullText = false;
	public static boolean squareAdDispable = false;

	/**
	 * This method is to read the config json file from the assets/conf directory.
	 * When the file can't be read an empty JSONObject is returned, so the caller's reading of a key
	 * gives a JSONException.
	 * @param context
	 * @param fileName name of the file in the assets/conf directory
	 * @return JSONObject
	 */
	public static JSONObject readConfFile(Context context, String fileName) {
		try {
			InputStream inputStream = context.getAssets().open("conf/" + fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder configJSON = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				configJSON.append(line).append('\n');
			}
			inputStream.close();
			return new JSONObject(configJSON.toString());
		} catch (IOException e) {
			Log.d(DEBUG_TAG, "Exception in reading config file " + fileName + ": " + e.getMessage());
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "Exception in parsing config file " + fileName + ": " + e.getMessage());
		}
		return new JSONObject();
	}

	/**
	 * Method to check if a network connection is available
	 * @param activity
	 * @return true when connected
	 */
	public static boolean isOnline(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Method to check if the text is an email address
	 * @param text
	 * @return true for an email address
	 */
	public static boolean isAnEmail(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * Formats a podcast time as "mm:ss", or "h:mm:ss" when it has hours
	 * @param timeMs time in milliseconds
	 * @return String
	 */
	public static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Opens a downloaded PDF file in a PDF viewer; when there is none an alert tells so.
	 * @param activity
	 * @param filePath path of the PDF file
	 */
	public static void showDownloadedPdf(Activity activity, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle(FrameworkMessages.openInErrorTitle);
			alertDialog.setMessage(FrameworkMessages.openInErrorMessage);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
}

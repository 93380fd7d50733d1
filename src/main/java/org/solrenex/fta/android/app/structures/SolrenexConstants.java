package org.solrenex.fta.android.app.structures;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants of the FTA Android App, the state shared between its screens, and helpers used by many of them.
 */
public class SolrenexConstants {

	/** AsyncTasks need to be executed differently based on the api level */
	public static final boolean API_LEVEL_11_OR_BELOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB;

	/** content returned in place of a page when the page needs a login */
	public static final String NEEDS_LOGIN = "NEEDS_LOGIN";

	/** "Single" for a single journal app */
	public static String Journal_Type = "";

	/** sections of the table of contents that match the search text */
	public static ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	/** true when the table of contents is filtered by the search text */
	public static boolean isFiltered = false;
	/** true when the full issue of the article shown is downloaded */
	public static boolean isFidAvailable = false;
	public static boolean isPodcastCompleted = true;
	public static String podCastTitleInPlay = "";
	public static boolean isSupplementButtonClicked = false;
	public static boolean pageLoadingFinished = false;
	public static String sectionName = "";
	public static String selectedIssueNumber = "";
	public static String selectedVolumeNumber = "";
	/** url of the article shown in the "show in app" view */
	public static String showInAppUrl = "";

	/**
	 * SHA1 of the text in lower case hex, the name of the cached page of a url (UpdateUrlAsyncTask.SHA1,
	 * which names the cached pages)
	 * @param text
	 * @return String
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return UpdateUrlAsyncTask.SHA1(text);
	}

	/**
	 * Returns the names of the login request parameters: the login id's and the password's
	 * @param context
	 * @return String[]
	 */
	public static String[] returnLoginRequestParamaters(Context context) {
		return new String[] { "user", "code" };
	}

	/**
	 * Whether the ads are suppressed on the article screens: flag "articleAdSuppress" of the current journal's
	 * config
	 * @param context
	 * @return boolean
	 */
	public static boolean aricleAdSuppressNeeded(Context context) {
		return isJournalFlagSet(context, "articleAdSuppress");
	}

	/**
	 * Whether the ads are suppressed while a supplement issue is shown: flag "supplementAdSuppress" of the
	 * current journal's config
	 * @param context
	 * @return boolean
	 */
	public static boolean supplementAdSuppressNeeded(Context context) {
		return isJournalFlagSet(context, "supplementAdSuppress");
	}

	private static boolean isJournalFlagSet(Context context, String flagName) {
		String corpus = ((JournalSectionsApplicationClass) context.getApplicationContext()).getCorpus();
		JSONObject journalJSON = ConfigUtil.instance().getConfig(LoginUtil.getJournalNameForConfigJSON(context, corpus) + ".json", context);
		String flag = "false";
		try {
			flag = journalJSON.getString(flagName);
		} catch (JSONException e) {
		}
		return flag.equals("true");
	}

	/**
	 * Starts the mail app chooser with a new mail
	 * @param context
	 * @param to
	 * @param subject
	 * @param body
	 * @param cc
	 */
	public static void newEmailIntent(Context context, String to, String subject, String body, String cc) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		if (cc != null) {
			emailIntent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		}
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}

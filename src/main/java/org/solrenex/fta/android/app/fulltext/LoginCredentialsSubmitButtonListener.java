/*
 * Handles the submit tap on a login dialog for full-text access. It reads the login id, picks the
 * password by the tapped view's tag, runs a LoginWithCredentials task and waits for its Boolean
 * result. On success it shows a confirmation alert, swaps the article view for the loading layout,
 * saves the credentials in the corpus's preferences file and starts an UpdateUrlAsyncTask to
 * reload the article. On failure it clears both fields and shows an alert worded for the tag. The
 * dialog is hidden at the end after success, failure or a caught checked exception.
 */
package org.solrenex.fta.android.app.fulltext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.json.JSONException;

/**
 * Lint's new-API warning is suppressed because executeOnExecutor is only reached in branches that
 * check API_LEVEL_11_OR_BELOW at run time.
 */
@SuppressLint("NewApi")
public class LoginCredentialsSubmitButtonListener implements View.OnClickListener {
	public static final String DEBUG_TAG = LoginCredentialsSubmitButtonListener.class.getName();
	/**
	 * The dialog and every view are handed in by the constructor and held until the click, which
	 * acts on them directly.
	 */
	private Dialog dialog;
	private Activity activity;
	private String fullTextURL;
	private Button validateLoginButton, favouriteButton;
	private WebView viewer;
	LinearLayout anchorOverlayLinearLayout;
	ContentFragment contentFragment;
	LinearLayout webviewLinearLayout;
	LinearLayout webviewLoadingLinearLayout;
	TextView webviewLoadingTitle;
	private ArticleDetails articleDetails;
	ProgressBar webviewLoadingProgressBar;
	Button tablesandfiguresButton;

	public LoginCredentialsSubmitButtonListener(Dialog dialog, Activity activity, String fullTextURL, Button validateLoginButton, Button favouriteButton,
			WebView viewer, Button tablesandfiguresButton, LinearLayout anchorOverlayLinearLayout, ContentFragment contentFragment,
			LinearLayout webviewLinearLayout, LinearLayout webviewLoadingLinearLayout, TextView webviewLoadingTitle, ProgressBar webviewLoadingProgressBar,
			ArticleDetails articleDetails) {
		this.dialog = dialog;
		this.activity = activity;
		this.fullTextURL = fullTextURL;
		this.validateLoginButton = validateLoginButton;
		this.favouriteButton = favouriteButton;
		this.viewer = viewer;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.contentFragment = contentFragment;
		this.webviewLinearLayout = webviewLinearLayout;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.webviewLoadingTitle = webviewLoadingTitle;
		this.webviewLoadingProgressBar = webviewLoadingProgressBar;
		this.articleDetails = articleDetails;
		this.tablesandfiguresButton = tablesandfiguresButton;
	}

	@Override
	public void onClick(View v) {
		// The dialog's layout must contain both ids; the password field is looked up even for a
		// society login so it can be cleared on failure.
		EditText loginIdEditText = (EditText) dialog.findViewById(R.id.loginIdDialog);
		EditText passwordEditText = (EditText) dialog.findViewById(R.id.passwordDialog);

		String loginId = loginIdEditText.getText().toString();
		String password = "";
		// A society login uses its id as both login id and password
		if (v.getTag().equals("username")) {
			password = passwordEditText.getText().toString();
		} else if (v.getTag().equals("society")) {
			password = loginId;
		}

		JournalSectionsApplicationClass westlawApp = ((JournalSectionsApplicationClass) activity.getApplicationContext());
		// The corpus names the preferences file, so corpus "abc" writes to "abc_tutlist_prefs".
		String corpus = westlawApp.getCorpus();

		// Thirty seconds is kept if AppMain.json has no int "timeoutSeconds"; the value is passed
		// only to UpdateUrlAsyncTask.
		int timeOutInSeconds = 30;
		try {
			timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(this.getClass().getName(), "Exception in reading http connection timeout period." + je.getMessage());
		}

		LoginWithCredentials loginWithCredentials;
		// Both branches start the same login task; the newer-API branch runs it on the shared
		// thread pool instead of the default executor.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password).execute();
		} else {
			loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		try {
			// get() blocks this click handler until the login task ends; the task must return a
			// non-null Boolean, since unboxing null throws.
			Boolean loginBoolean = loginWithCredentials.get();
			if (loginBoolean) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Credentials Saved");
				alertDialog.setMessage("This will be used when accessing Full Text Content.");
				// The OK button only closes the alert.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();

				validateLoginButton.setVisibility(View.GONE);

				// The old page and overlay are hidden and the loading layout is shown before the
				// reload task starts.
				viewer.setVisibility(View.GONE);
				anchorOverlayLinearLayout.setVisibility(View.GONE);
				webviewLoadingLinearLayout.setVisibility(View.VISIBLE);

				SharedPreferences.Editor sharedPreferencesEditor = activity.getSharedPreferences(corpus + "_tutlist_prefs",
						Context.MODE_PRIVATE).edit();

				sharedPreferencesEditor.putString("id_subscription_username", loginId);
				sharedPreferencesEditor.putString("id_subscription_password", password);

				// commit() writes synchronously, so the credentials are saved before the reload
				// task is created.
				sharedPreferencesEditor.commit();
				if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
					// The same task is built in both branches; only the executor differs.
					new UpdateUrlAsyncTask(activity, viewer, validateLoginButton, webviewLoadingLinearLayout, anchorOverlayLinearLayout, articleDetails,
							true, false, timeOutInSeconds, tablesandfiguresButton).execute("");
				} else {
					new UpdateUrlAsyncTask(activity, viewer, validateLoginButton, webviewLoadingLinearLayout, anchorOverlayLinearLayout, articleDetails,
							true, false, timeOutInSeconds, tablesandfiguresButton).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}

			} else {
				// Both fields are cleared even for a society login, where the password field was
				// not read.
				loginIdEditText.setText("");
				passwordEditText.setText("");

				// Display a message box.
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Incorrect Credentials");
				// The title is always set, but a message is added only for the two known tags.
				if (v.getTag().equals("username")) {
					alertDialog.setMessage("Userid-Password combination is incorrect.");
				} else if (v.getTag().equals("society")) {
					alertDialog.setMessage("Society Id is incorrect.");
				}
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// hide() rather than dismiss() keeps the dialog so it can be shown again.
		dialog.hide();
	}
}

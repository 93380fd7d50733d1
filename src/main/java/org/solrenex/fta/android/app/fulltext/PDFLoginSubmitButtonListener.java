/*
 * Handles the submit tap on a login dialog that guards a PDF download. It reads the login id and,
 * by the tapped view's tag, a password, then runs a LoginWithCredentials task and blocks until its
 * Boolean result. On success it dismisses the dialog, reads the cookie store of the corpus's HTTP
 * context, saves the credentials and starts a DownloadFile task with the stored download map. On
 * failure it clears both fields and shows a short toast, leaving the dialog open for another try.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.service.DownloadFile;
import org.json.JSONException;

public class PDFLoginSubmitButtonListener implements View.OnClickListener {
	Dialog dialog;
	Activity activity;
	/**
	 * Holds the download parameters handed to DownloadFile after a successful login.
	 */
	HashMap<String, String> downloadHashMap;

	public PDFLoginSubmitButtonListener(Dialog dialog, Activity activity, HashMap<String, String> downloadHashMap) {
		this.dialog = dialog;
		this.activity = activity;
		this.downloadHashMap = downloadHashMap;
	}

	@Override
	public void onClick(View v) {
		EditText loginIdEditText = (EditText) dialog.findViewById(R.id.loginIdDialog);
		EditText passwordEditText = (EditText) dialog.findViewById(R.id.passwordDialog);

		String loginId = loginIdEditText.getText().toString();
		String password = "";
		// The tag must be non-null; any other tag leaves the password empty.
		if (v.getTag().equals("username")) {
			password = passwordEditText.getText().toString();
		} else if (v.getTag().equals("society")) {
			password = loginId;
		}

		JournalSectionsApplicationClass westlawApp = ((JournalSectionsApplicationClass) activity.getApplicationContext());
		String corpus = westlawApp.getCorpus();

		// The editor is opened before the login but written only on success; the file name matches
		// the full-text listener's corpus + "_tutlist_prefs".
		SharedPreferences.Editor sharedPreferencesEditor = activity.getSharedPreferences(corpus + "_" + "tutlist_prefs", Context.MODE_PRIVATE)
				.edit();
		// Thirty seconds is kept if AppMain.json has no int "timeoutSeconds"; here it goes to
		// DownloadFile.
		int timeOutInSeconds = 30;
		try {
			timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(this.getClass().getName(), "Exception in reading http connection timeout period." + je.getMessage());
		}

		LoginWithCredentials loginWithCredentials;
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password).execute();
		} else {
			loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		try {
			// Blocks until the task finishes; a caught InterruptedException or ExecutionException
			// is only printed and the dialog stays as it is.
			Boolean loginBoolean = loginWithCredentials.get();
			if (loginBoolean) {
				// The dialog is dismissed before the download starts, though DownloadFile still
				// receives it.
				dialog.dismiss();

				// The context's cookie-store attribute must be a BasicCookieStore, or the cast
				// throws.
				BasicCookieStore cookieStore = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
				List<Cookie> cookieList = cookieStore.getCookies();
				for (Cookie c : cookieList) {
					if (c.getName().equals("login")) {
						c.getValue();
					}
					if (c.getName().equals("hw_uservoucher")) {
						c.getValue();
					}
				}

				sharedPreferencesEditor.putString("id_subscription_username", loginId);
				sharedPreferencesEditor.putString("id_subscription_password", password);

				sharedPreferencesEditor.commit();

				// The whole map is passed as the task's single parameter in both branches.
				DownloadFile downloadFile = new DownloadFile(dialog, activity, timeOutInSeconds);
				if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
					downloadFile.execute(downloadHashMap);
				} else {
					downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadHashMap);
				}
			} else {
				// On failure the dialog stays open with empty fields, and the toast wording
				// follows the tag.
				loginIdEditText.setText("");
				passwordEditText.setText("");

				if (v.getTag().equals("username")) {
					Toast.makeText(activity, "Userid-Password combination is incorrect", Toast.LENGTH_SHORT).show();
				} else if (v.getTag().equals("society")) {
					Toast.makeText(activity, "Society Id is incorrect.", Toast.LENGTH_SHORT).show();
				}

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

}

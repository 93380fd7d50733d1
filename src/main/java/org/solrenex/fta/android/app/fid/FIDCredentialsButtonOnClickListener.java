/*
 * Click handler for a login dialog that checks a user id and password, or a society id used as
 * both, by running LoginWithCredentials and waiting for its result. On success it closes the
 * dialog, reads the login cookies, shows a confirmation whose OK button reopens an optional
 * follow-up dialog, and stores the credentials in per-corpus shared preferences. On failure it
 * clears the fields and shows an error alert. The clicked view's tag selects which form of
 * credentials is used.
 */
package org.solrenex.fta.android.app.fid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutionException;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;

public class FIDCredentialsButtonOnClickListener implements View.OnClickListener {
	private Dialog dialog;
	private Activity activity;
	private Dialog fidDialog;
	private ProgressBar fidProgressBar;
	private String fidURL;
	private String volume;
	private String issue;

	/**
	 * If fidDialog is given, it is shown once the user presses OK on the success alert.
	 */
	public FIDCredentialsButtonOnClickListener(Dialog dialog, Activity activity, Dialog fidDialog) {
		this.dialog = dialog;
		this.activity = activity;
		this.fidDialog = fidDialog;
	}

	public FIDCredentialsButtonOnClickListener(Dialog dialog, Activity activity, Dialog fidDialog, ProgressBar fidProgressBar,
			String fidUrl, String volume, String issue) {
		this.dialog = dialog;
		this.activity = activity;
		this.fidDialog = fidDialog;
		this.fidProgressBar = fidProgressBar;
		this.fidURL = fidUrl;
		this.volume = volume;
		this.issue = issue;
	}

	/**
	 * Without fidDialog, pressing OK on the success alert shows nothing further.
	 */
	public FIDCredentialsButtonOnClickListener(Dialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LoginWithCredentials temp = null;
		Boolean validCredentials = null;

		EditText loginIdEditText = (EditText) dialog.findViewById(R.id.loginIdDialog);
		EditText passwordEditText = (EditText) dialog.findViewById(R.id.passwordDialog);
		String loginId = loginIdEditText.getText().toString();
		
		// For society case the user id and the password is the same.
		String password = "";
		// The view's tag must be set, since equals is called on it. Any tag other than these two
		// leaves the password empty.
		if(v.getTag().equals("username")){
			password=passwordEditText.getText().toString();
		}else if(v.getTag().equals("society")){
			password=loginId;
		}

		// get the corpus name
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();
		// Preferences are kept per corpus; for example, corpus "abc" uses the file
		// "abc_tutlist_prefs".
		SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences(corpus + "_tutlist_prefs",
				Context.MODE_PRIVATE).edit();

		// From API 11 on, plain execute runs tasks one at a time, so the thread pool executor is
		// used there to let the login run in parallel.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			temp = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password).execute();
		} else {
			temp = (LoginWithCredentials) new LoginWithCredentials(activity, loginId, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		try {
			// get blocks the calling thread, here the UI thread, until the login task finishes.
			validCredentials = temp.get();			
			if (validCredentials) {
				dialog.dismiss();
				BasicCookieStore cs = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(corpus)
						.getAttribute(ClientContext.COOKIE_STORE);
				String loginCookie = null;
				String voucherCookie = null;
				// If a cookie name appears more than once, the value of the last one wins.
				for (Cookie c : cs.getCookies()) {
					if (c.getName().equals("login")) {
						loginCookie = c.getValue();
					}
					if (c.getName().equals("hw_uservoucher")) {
						voucherCookie = c.getValue();
					}
				}
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Credentials Saved");
				alertDialog.setMessage("This will be used when accessing Full Text Content.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (fidDialog != null) {
							fidDialog.show();
						}
					}
				});
				alertDialog.show();

				// The credentials are written only after a successful check, and commit saves them
				// before returning.
				sharedPreferences.putString("id_subscription_username", loginId);
				sharedPreferences.putString("id_subscription_password", password);
				sharedPreferences.commit();

			} else {
				loginIdEditText.setText("");
				passwordEditText.setText("");				
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("Incorrect Credentials");
				// Any other tag gives the error alert a title but no message.
				if(v.getTag().equals("username")){
					alertDialog.setMessage("Userid-Password combination is incorrect.");
				}else if(v.getTag().equals("society")){
					alertDialog.setMessage("Society Id is incorrect.");
				}
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}

		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} catch (ExecutionException ee) {
			ee.printStackTrace();
		}
	}
}

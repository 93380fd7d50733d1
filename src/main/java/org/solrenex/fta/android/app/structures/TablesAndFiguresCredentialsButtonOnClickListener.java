/*
 * Handles the submit button of a login dialog by reading the entered id and password, running a
 * LoginWithCredentials task and waiting for its result. On success it dismisses the dialog, scans
 * the corpus cookie store, shows a confirmation whose OK button starts TablesAndFiguresAsyncTask
 * to reload the web view, and saves the credentials to per-corpus preferences. On failure it
 * clears both fields and shows an error alert. The dialog must hold the loginIdDialog and
 * passwordDialog views, and the application context must be a JournalSectionsApplicationClass.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;

public class TablesAndFiguresCredentialsButtonOnClickListener implements View.OnClickListener
{
	private String DEBUG_TAG = TablesAndFiguresCredentialsButtonOnClickListener.class.getName();
	private Dialog dialog = null;
	private Activity activity = null;
	private WebView tablesandfiguresWebView;
	private ProgressBar progressBar;
	private String url;
	/**
	 * The dialog supplies the input fields; the web view, url and progress bar are only handed on
	 * to the reload task after a successful login.
	 */
	public TablesAndFiguresCredentialsButtonOnClickListener(Dialog dialog, Activity activity, WebView tablesandfiguresWebView, String url, ProgressBar progressBar)
	{
		this.dialog = dialog;
		this.activity = activity;
		this.tablesandfiguresWebView = tablesandfiguresWebView;
		this.url = url;
		this.progressBar = progressBar;
	}

	public void onClick(View v1)
	{
		EditText loginId = (EditText)dialog.findViewById(R.id.loginIdDialog);
		EditText password = (EditText)dialog.findViewById(R.id.passwordDialog);
		JournalSectionsApplicationClass journalSectionsApplicationClass  = ((JournalSectionsApplicationClass)activity.getApplicationContext());
		String corpus = journalSectionsApplicationClass.getCorpus();		
		// The preferences file name is built per corpus, so corpus "abc" gives "abc_tutlist_prefs"
		// and each corpus keeps its own saved credentials.
		SharedPreferences.Editor prefs = activity.getSharedPreferences(corpus+"_"+"tutlist_prefs", activity.MODE_PRIVATE).edit();
		
		try {
			// A JSONException here is only logged, so the login still goes ahead.
			ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(getClass().getName(), "Exception in reading http connection timeout period."+je.getMessage());
		}
		SolrenexConstants.returnLoginRequestParamaters(activity);
		LoginWithCredentials loginWithCredentials = null;
		// Older API levels call execute(), while newer ones pass THREAD_POOL_EXECUTOR so the task
		// can run alongside other AsyncTasks instead of queuing on the serial default executor.
		if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
		{
			 loginWithCredentials= (LoginWithCredentials)(new LoginWithCredentials(activity, loginId.getText().toString(), password.getText().toString()).execute());
		}else
		{
			loginWithCredentials = (LoginWithCredentials)(new LoginWithCredentials(activity, loginId.getText().toString(), password.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));		
		}
		try {
			// get() blocks the calling thread until the login task finishes.
			Boolean loginBoolean = loginWithCredentials.get();
			if(loginBoolean) {
			dialog.dismiss();
			BasicCookieStore cs = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(corpus)
					.getAttribute("http.cookie-store");
			
			final List<Cookie> cookies = cs.getCookies(); 
			String cookieObject = null;
			// If both cookies are present, whichever comes later in the list sets cookieObject; if
			// neither is present it stays null.
			for (Cookie ck : cookies) {
				if (ck.getName().equals("login")) {
					cookieObject = ck.getValue();
				}
				if (ck.getName().equals("hw_uservoucher")) {
					cookieObject = ck.getValue();
				}
			}
				
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("Credentials Saved");
			alertDialog.setMessage("This will be used when accessing Full Text Content.");
			// Pressing OK reloads the tables and figures page for the stored url in the same web
			// view.
			alertDialog.setButton("OK",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//Update the current screen with the results from credential validation
					TablesAndFiguresAsyncTask tablesandFiguresasyncTask = new TablesAndFiguresAsyncTask(activity, tablesandfiguresWebView, url, progressBar);
					tablesandFiguresasyncTask.execute("");
				}

			});
			alertDialog.show();
			
			//Remember the credentials for later requests
			prefs.putString("id_subscription_username", loginId.getText().toString());
			prefs.putString("id_subscription_password", password.getText().toString());
			prefs.commit();
			
			}else {
				//Clear the entries inside the dialogs
				loginId.setText("");
				password.setText("");
				
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				
				alertDialog.setTitle("Incorrect Credentials");
				alertDialog.setMessage("Userid-Password combination is incorrect.");
				alertDialog.setButton("OK",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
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

	}

}

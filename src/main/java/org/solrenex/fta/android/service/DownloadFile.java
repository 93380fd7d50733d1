/*
 * Runs a PDF download on a background thread, shows its progress in a dialog the caller supplies,
 * and then opens the saved file, reports failure, or turns the same dialog into a login form.
 * onPreExecute builds the progress view. doInBackground reads "url" and "journalId" from the map,
 * sends the journal's cookies and streams the body to a file. onProgressUpdate receives (bytes so
 * far, content length). onPostExecute chooses by the returned string: null is failure, NEEDS_LOGIN
 * shows the login form, and anything else is the saved file's path.
 */
package org.solrenex.fta.android.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.fulltext.PDFLoginSubmitButtonListener;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a PDF ({"downloadType":"pdf","journalId":..,"url":..}) with the journal's login / voucher
 * cookies, showing the progress in its dialog, and hands the saved file to a PDF viewer. Where the
 * platform asks for a login (header X-Solrenex-Login) it shows the login dialog instead.
 */
public class DownloadFile extends AsyncTask<HashMap<String, String>, Integer, String> {

	private static String DEBUG_TAG = DownloadFile.class.getName();

	private Dialog dialog;
	private Activity activity;
	private int timeoutInSeconds;
	/**
	 * Set in doInBackground and read later by showLogin, which passes it to the submit listener.
	 */
	private HashMap<String, String> downloadHashMap;
	private ProgressBar progressBar;
	private TextView downloadTextView;

	public DownloadFile(Dialog dialog, Activity activity, int timeoutInSeconds) {
		this.dialog = dialog;
		this.activity = activity;
		this.timeoutInSeconds = timeoutInSeconds;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces the dialog's content so the same dialog can later be switched to the login
		// layout.
		dialog.setContentView(R.layout.download_view);
		dialog.setTitle("Downloading PDF");
		progressBar = (ProgressBar) dialog.findViewById(R.id.downloadProgessBar);
		progressBar.setMax(100);
		downloadTextView = (TextView) dialog.findViewById(R.id.downloadTextView);
		downloadTextView.setText(FrameworkMessages.downloadStarting);
		Button cancel = (Button) dialog.findViewById(R.id.cancelDownloadButton);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The read loop also checks isCancelled, so a partly written file is deleted.
				cancel(true);
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		downloadHashMap = params[0];
		String webURL = downloadHashMap.get("url");
		HttpURLConnection httpURLConnection = null;
		File pdfFile = null;
		try {
			httpURLConnection = (HttpURLConnection) new URL(webURL).openConnection();
			// Seconds become milliseconds; only the read timeout is set, not the connect timeout.
			httpURLConnection.setReadTimeout(timeoutInSeconds * 1000);

			// A missing context or cookie store throws, and the catch turns that into a null
			// result.
			BasicCookieStore basicCookieStore = (BasicCookieStore) FTACookieStore.getInstance()
					.getHttpContext(downloadHashMap.get("journalId")).getAttribute(ClientContext.COOKIE_STORE);
			// Only the login and hw_uservoucher cookies are forwarded, each added as its own
			// Cookie header.
			for (Cookie cookie : basicCookieStore.getCookies()) {
				if (cookie.getName().equals("login")) {
					httpURLConnection.addRequestProperty("Cookie", "login=" + cookie.getValue());
				}
				if (cookie.getName().equals("hw_uservoucher")) {
					httpURLConnection.addRequestProperty("Cookie", "hw_uservoucher=" + cookie.getValue());
				}
			}
			httpURLConnection.setRequestProperty("User-Agent", "");
			// Opening the stream sends the request, so the login header can only be checked after
			// this call.
			InputStream in = httpURLConnection.getInputStream();
			// A response carrying this header is closed unread, and the sentinel goes to
			// onPostExecute.
			if (httpURLConnection.getHeaderField("X-Solrenex-Login") != null) {
				Log.d(DEBUG_TAG, "PDF requires login cookie");
				in.close();
				return SolrenexConstants.NEEDS_LOGIN;
			}
			// This is -1 when the server sends no length; progress then shows "?" and the bar
			// stays put.
			int lengthOfFile = httpURLConnection.getContentLength();
			// The name is the SHA1 of the URL, so downloading the same URL again overwrites the
			// same file.
			pdfFile = new File(activity.getExternalFilesDir(null), SolrenexConstants.SHA1(webURL) + ".pdf");
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(pdfFile));
			byte[] data = new byte[200 * 1024];
			int total = 0;
			int count;
			// Cancellation is checked before each read, so at most one more chunk is written after
			// cancel.
			while (!isCancelled() && (count = in.read(data)) != -1) {
				outputStream.write(data, 0, count);
				total += count;
				publishProgress(total, lengthOfFile);
			}
			outputStream.close();
			in.close();
			// A cancelled download leaves no partial file behind.
			if (isCancelled()) {
				pdfFile.delete();
				return null;
			}
			return pdfFile.getAbsolutePath();
		} catch (Exception e) {
			Log.d(DEBUG_TAG, "Exception in downloading the PDF:" + e);
			// pdfFile is still null if the failure came before the file was named, for example
			// while connecting.
			if (pdfFile != null) {
				pdfFile.delete();
			}
			return null;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		DecimalFormat df = new DecimalFormat("#.##");
		// For example, 3145728 bytes gives "3" and 1572864 gives "1.5", because the # pattern
		// drops trailing zeros.
		String fileSize = values[1] > 0 ? df.format(values[1] / (1024.0 * 1024)) : "?";
		// Every x in the message becomes the downloaded megabytes and every y the total.
		downloadTextView.setText(FrameworkMessages.downloadingProgress
				.replace("x", df.format(values[0] / (1024.0 * 1024))).replace("y", fileSize));
		if (values[1] > 0) {
			// Multiplying by 100L in long arithmetic keeps large sizes from overflowing; for
			// example, 1572864 * 100 / 3145728 = 50.
			progressBar.setProgress((int) ((values[0] * 100L) / values[1]));
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null covers any exception in doInBackground; the dialog stays open and shows the failure
		// text.
		if (result == null) {
			progressBar.setVisibility(View.GONE);
			downloadTextView.setText(FrameworkMessages.downloadFail);
		} else if (result.equals(SolrenexConstants.NEEDS_LOGIN)) {
			showLogin();
		} else {
			downloadTextView.setText(FrameworkMessages.downloadCompleted);
			dialog.dismiss();
			FTAUtil.showDownloadedPdf(activity, result);
		}
	}

	/**
	 * The login dialog, its fields as the settings config's loginSections name them; its submit button
	 * logs in and downloads the PDF again (PDFLoginSubmitButtonListener).
	 */
	private void showLogin() {
		FlurryAgent.logEvent("Login Popup was opened");
		// The download dialog is reused, so the login form takes its place.
		dialog.setContentView(R.layout.logindailog);
		dialog.setTitle("Please provide Credentials");
		dialog.show();

		EditText loginIdEditText = (EditText) dialog.findViewById(R.id.loginIdDialog);
		EditText passwordEditText = (EditText) dialog.findViewById(R.id.passwordDialog);
		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
		TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
		Button submit = (Button) dialog.findViewById(R.id.submitDialog);
		// Starts with the username flow; the config loop below may switch it to society.
		submit.setTag("username");

		String corpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
		// The saved credentials live in a per-corpus preferences file.
		SharedPreferences prefs = activity.getSharedPreferences(corpus + "_tutlist_prefs", Activity.MODE_PRIVATE);
		loginIdEditText.setText(prefs.getString("id_subscription_username", ""));

		SharedPreferences settings = activity.getSharedPreferences("CONFIG_PREFERENCES", 0);
		// The "settings" preference names the JSON config; if it is absent, the name is just
		// ".json".
		JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings", "") + ".json", activity);
		try {
			// An item matches by title or action. Society ID hides the password field and its
			// label. Later matches overwrite the tag and labels set by earlier ones. A missing key
			// throws and stops the loop, keeping whatever was already set.
			JSONArray loginSections = settingJSON.getJSONArray("loginSections");
			for (int i = 0; i < loginSections.length(); i++) {
				JSONArray itemsArray = loginSections.getJSONObject(i).getJSONArray("items");
				for (int j = 0; j < itemsArray.length(); j++) {
					String title = itemsArray.getJSONObject(j).getString("title");
					String action = itemsArray.getJSONObject(j).getString("action");
					if (title.equals("Society ID") || action.equals("Society ID")) {
						textView1.setText(title);
						passwordEditText.setVisibility(View.GONE);
						textView2.setVisibility(View.GONE);
						submit.setTag("society");
					} else if (title.equals("Username") || action.equals("Username")) {
						textView1.setText(title);
						submit.setTag("username");
					} else if (title.equals("Password") || action.equals("Password")) {
						textView2.setText(title);
						passwordEditText.setText(prefs.getString("id_subscription_password", ""));
						passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener receives the request map captured in doInBackground.
		submit.setOnClickListener(new PDFLoginSubmitButtonListener(dialog, activity, downloadHashMap));

		Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Only closes the dialog, because the download has already finished.
				dialog.dismiss();
			}

		});
	}
}

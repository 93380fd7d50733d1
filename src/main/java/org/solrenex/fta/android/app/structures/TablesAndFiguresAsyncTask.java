/*
 * Shows one table or figure in a WebView. It runs a login check on a background thread, then
 * downloads the resource into a cache folder under the app's external files directory, unless a
 * copy is already there. On the UI thread it either loads that file or opens a credentials dialog.
 * Each cached file is named by the SHA-1 hex of its URL with no extension. The file is renamed to
 * add ".html" or ".jpg" just before the WebView loads it, and renamed back when the page finishes,
 * so later existence checks find the bare name.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class TablesAndFiguresAsyncTask extends AsyncTask<String, Void, String> {

	/**
	 * Log tag, the fully qualified class name.
	 */
	private static String DEBUG_TAG = TablesAndFiguresAsyncTask.class.getName();

	private ProgressBar progressBar;

	private WebView tablesandfiguresWebView;
	private Activity activity;
	/**
	 * Content URL used by both network requests and passed on to the login dialog's submit
	 * listener; the varargs given to execute are never read.
	 */
	private String url;

	public TablesAndFiguresAsyncTask(Activity activity, WebView markupContentWebView, String url, ProgressBar progressBar) {
		this.activity = activity;
		this.tablesandfiguresWebView = markupContentWebView;
		this.url = url;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the spinner is visible during the login
		// check and download.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(String... params) {

		// The corpus selects both the cookie context for requests and the "<corpus>_tutlist_prefs"
		// preferences file.
		String corpus = ((JournalSectionsApplicationClass) activity
				.getApplicationContext()).getCorpus();
		int timeOutInSeconds = 30;
		try {
			// A JSONException here leaves the 30-second default in place; a config value of 20
			// gives a 20000 ms read timeout later.
			timeOutInSeconds = ConfigUtil.instance()
					.getConfig("AppMain.json", (Activity) activity)
					.getInt("timeoutSeconds");
		} catch (JSONException e2) {
			// Set timeout as default- 30 seconds
		}
		JSONObject config = ConfigUtil.instance().getConfig("AppMain.json",
				(Activity) activity);
		try {
			String removeIPAuthentication = config
					.getString("removeIPAuthentication");
			// With no stored subscription username and the "removeIPAuthentication" flag equal to
			// the string "true", login is demanded without any network call.
			if (activity
					.getSharedPreferences(corpus + "_tutlist_prefs",
							Activity.MODE_PRIVATE)
					.getString("id_subscription_username", "").equals("")
					&& removeIPAuthentication.equals("true")) {
				return SolrenexConstants.NEEDS_LOGIN;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returns null if the request threw, NEEDS_LOGIN if the server sent the login header, and
		// "" otherwise.
		String needsLogin = checkLogin(timeOutInSeconds, url, corpus);

		if (needsLogin != null) {
			if (!needsLogin.equals(SolrenexConstants.NEEDS_LOGIN)) {
				// Only an empty ("") check result reaches the download; its return value is
				// discarded, so the result posted to the UI is the login check result.
				fetchWebContent(timeOutInSeconds, url, corpus);
			}
		}
		return needsLogin;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressBar.setVisibility(View.GONE);
		// A null result means checkLogin hit an exception, so a not-found message is shown in
		// place of the figure.
		if (result == null) {
			tablesandfiguresWebView.loadData(
					FrameworkMessages.figureFileNotFound, "text/html;charset=utf-8", "utf-8");
	
		} else {
			if (result.equals(SolrenexConstants.NEEDS_LOGIN)) {
				showLogin();
			} 
		}
	}

	private String checkLogin(int timeoutInSeconds, String webURL, String journalId) {
		String result = null;
		try {
			URL url = new URL(webURL);
			URLConnection conexion = url.openConnection();

			HttpURLConnection httpURLConnection = (HttpURLConnection) conexion;
			// Read timeout is in milliseconds, hence the factor of 1000.
			httpURLConnection.setReadTimeout(timeoutInSeconds * 1000);

			FTACookieStore fTACookieStore = FTACookieStore.getInstance();
			BasicCookieStore basicCookieStore = (BasicCookieStore) fTACookieStore
					.getHttpContext(journalId).getAttribute(
							ClientContext.COOKIE_STORE);

			// Only the "login" and "hw_uservoucher" cookies from this journal's store are sent,
			// each as its own Cookie header; all other cookies are ignored.
			for (Cookie cookie : basicCookieStore.getCookies()) {

				if (cookie.getName().equals("login")) {
					httpURLConnection.addRequestProperty("Cookie",
							"login=" + cookie.getValue());
				}
				if (cookie.getName().equals("hw_uservoucher")) {

					httpURLConnection.addRequestProperty("Cookie",
							"hw_uservoucher=" + cookie.getValue());
				}
			}
			httpURLConnection.setRequestProperty("User-Agent", "");
			// Fetching the input stream sends the request; the body is not read here, only the
			// response headers matter.
			httpURLConnection.getInputStream();
			// The server signals that a login is needed through this header's presence, whatever
			// its value.
			if (httpURLConnection.getHeaderField("X-Solrenex-Login") != null) 
			{
				Log.d(DEBUG_TAG, "Tables and Figures Content requires login cookie");
				result = SolrenexConstants.NEEDS_LOGIN;
			} else {
				result="";
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return result;
	}

	protected String fetchWebContent(int timeoutInSeconds, String webURL, String journalId) {

		String result = "";
		HttpURLConnection httpURLConnection = null;

		// The method returns without caching or loading when external storage is unavailable
		// (null).
		File localStorageDir = activity.getExternalFilesDir(null);

		if (localStorageDir != null) {
			String cacheLocation = localStorageDir.getAbsolutePath() + "/http/";
			
			File cacheDir = new File(cacheLocation);
			if (!cacheDir.exists()) {
				// mkdir creates one level only; its parent is the app's external files directory
				// returned above.
				cacheDir.mkdir();
			}
		} else {
			return FrameworkMessages.figureFileNotFound;
		}

		try {
			// The 40-character SHA-1 hex of the URL is the cache key, so the same URL always maps
			// to the same file.
			String urlSha1 = SHA1(webURL);
			File webContentFile = new File(localStorageDir.getAbsolutePath()
					+ "/http/" + urlSha1);
			 

			// The bare name exists only while no load is in progress, because onPageFinished
			// renames the file back after each load.
			if (webContentFile.exists()) {
			
				// The extension follows the URL: any URL containing ".html" is treated as markup,
				// everything else as a JPEG image.
				if(webURL.contains(".html")){
			        webContentFile.renameTo(new File(webContentFile + ".html"));
				}else{
					webContentFile.renameTo(new File(webContentFile + ".jpg"));		
				}
				loadDownloadedTablesAndFigures(webURL,webContentFile);
			} else {
			 
				URL url = new URL(webURL);
				URLConnection conexion = url.openConnection();

				httpURLConnection = (HttpURLConnection) conexion;
				httpURLConnection.setReadTimeout(timeoutInSeconds * 1000);

 				FTACookieStore fTACookieStore = FTACookieStore.getInstance();
				BasicCookieStore basicCookieStore = (BasicCookieStore) fTACookieStore
						.getHttpContext(journalId).getAttribute(
								ClientContext.COOKIE_STORE);

				for (Cookie cookie : basicCookieStore.getCookies()) {

					if (cookie.getName().equals("login")) {

						httpURLConnection.addRequestProperty("Cookie", "login="
								+ cookie.getValue());
					}
					if (cookie.getName().equals("hw_uservoucher")) {

						httpURLConnection.addRequestProperty("Cookie",
								"hw_uservoucher=" + cookie.getValue());
					}
				}
				httpURLConnection.setRequestProperty("User-Agent", "");
				// Asking for a header makes the connection send the request; the body is written
				// to the cache only when the login header is absent.
				if (httpURLConnection.getHeaderField("X-Solrenex-Login") == null) {
					InputStream in = httpURLConnection.getInputStream();
					// Copy buffer of 200 KB (204800 bytes); each read writes only the count
					// actually read.
					byte[] data = new byte[200 * 1024];
					int count;

					FileOutputStream fileOutputStream = new FileOutputStream(
							webContentFile);
					OutputStream outputStream = new BufferedOutputStream(
							fileOutputStream);

					while ((count = in.read(data)) != -1) {
						outputStream.write(data, 0, count);
					}

					outputStream.close();
					in.close();
					
					if(webURL.contains(".html")){
				        webContentFile.renameTo(new File(webContentFile + ".html"));
					}else{
						webContentFile.renameTo(new File(webContentFile + ".jpg"));		
					}
					
					// webContentFile still holds the bare path; loadDownloadedTablesAndFigures
					// adds the same extension when building the file URL.
					loadDownloadedTablesAndFigures(webURL, webContentFile);
				} else {
					Log.d(DEBUG_TAG, "Content requires login cookie");
					result = SolrenexConstants.NEEDS_LOGIN;
				}
			}
		} catch (IOException e) {
			Log.d(DEBUG_TAG, "Exception in dowloading markup context:" + e);
			// Any network or file error yields the not-found message; a partly written cache file
			// may be left behind.
			result = FrameworkMessages.figureFileNotFound;
		} catch (NoSuchAlgorithmException e2) {
			// A missing SHA-1 algorithm leaves result as "".
			Log.d(DEBUG_TAG, "Erro in creating sha1 string for URL");

		}  finally {
			if (httpURLConnection != null) {
				// Runs on every exit path, but only when a connection was opened, not on the
				// cache-hit branch.
				httpURLConnection.disconnect();
			}
		}
		return result;
	}
	 

 

	/**
	 * Byte copy with a 1 KB buffer; the loop stops when read returns 0 or less.
	 */
	private static void copyFileUsingStream(File source, File dest)
			throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	public static String SHA1(String text)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {

		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");

		byte[] sha1hash;

		// ISO-8859-1 encodes one byte per char, so text.length() equals the byte count; chars
		// outside that charset become '?' before hashing.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());

		sha1hash = md.digest();

		return convertToHex(sha1hash);
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first, giving 40 chars for a
	 * 20-byte SHA-1 digest.
	 */
	private static String convertToHex(byte[] data) {

		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < data.length; i++) {

			// Masking after the shift drops sign-extension bits: byte -1 (0xFF) shifts to
			// 0x0FFFFFFF, and masking leaves 15, written as 'f'.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;

			// high nibble first, then low nibble
			do {

				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));

				halfbyte = data[i] & 0x0F;

			} while (two_halfs++ < 1);

		}
		return buf.toString();

	}

	protected String readFileContents(File cacheFile) throws IOException {
		FileInputStream fileInputStream = null;

		fileInputStream = new FileInputStream(cacheFile);
		try {
			FileChannel fileChannel = fileInputStream.getChannel();
			// Maps the whole file read-only and decodes it with the platform default charset; an
			// empty file gives an empty string.
			MappedByteBuffer mappedByteBuffer = fileChannel.map(
					FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
			return Charset.defaultCharset().decode(mappedByteBuffer)
					.toString();
		} finally {
			fileInputStream.close();
		}
	}

	protected void writeContentToFile(File cacheFile, String content)
			throws IOException {
		FileOutputStream fileOutputStream = null;

		fileOutputStream = new FileOutputStream(cacheFile);
		// Encodes with the platform default charset and replaces any existing content of the file.
		fileOutputStream.write(content.getBytes());
		fileOutputStream.close();
		
	
	}
	
	private void loadDownloadedTablesAndFigures(final String webURL,final File webContentFile) throws MalformedURLException{
		// URL of the bare cache path; the extension is added below to match the rename done by the
		// caller.
		final String webContentFileURL = webContentFile.toURI().toURL().toString();
		// called from doInBackground: the WebView is only touched on the UI thread
		activity.runOnUiThread(new Runnable() { public void run() {
		if(webURL.contains(".html")){
			tablesandfiguresWebView.loadUrl(webContentFileURL + ".html");
		}else{
			tablesandfiguresWebView.loadUrl(webContentFileURL + ".jpg");
		}
		// The client is installed after loadUrl is issued; this handler runs on the same UI thread
		// after the current Runnable returns.
		tablesandfiguresWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links opened from the loaded content stay inside this WebView.
				view.loadUrl(url);
				return true;
			}
 
			 @Override
	         public void onPageFinished(WebView view, String url) {

	             super.onPageFinished(view, url);

	             progressBar.setVisibility(View.GONE);
	             // restore the cached file to its extension-less name
	             if(url.contains(".html")){
	            	 File temp = new File(webContentFile + ".html");
	            	 // The check uses the finished page URL, which carries ".html" exactly when
	            	 // the ".html" copy was loaded.
	            	 temp.renameTo(new File(""+webContentFile));
	             }else{
	            	 File temp = new File(webContentFile + ".jpg");
	            	 temp.renameTo(new File(""+webContentFile));
	             }
	         }
		});
		}});
	}
	
	private void showLogin() {
		FlurryAgent.logEvent("Login Popup was opened");
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.logindailog);
		dialog.setTitle("Please provide Credentials");
		dialog.show();
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();

		String corpus = journalSectionsApplicationClass.getCorpus();

		SharedPreferences prefs = activity.getSharedPreferences(corpus
				+ "_tutlist_prefs", Activity.MODE_PRIVATE);

		// Logs the stored subscription username, or an empty string when none is saved.
		Log.d(DEBUG_TAG, "id_subscription_username: " + prefs.getString(
				"id_subscription_username", ""));

		Button submit = (Button) dialog.findViewById(R.id.submitDialog);
		// The submit listener gets the dialog, WebView, URL and spinner this task used, so it can
		// act on the same content.
		submit.setOnClickListener(new TablesAndFiguresCredentialsButtonOnClickListener(
				dialog, activity, tablesandfiguresWebView,url,progressBar));

		Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});

	}
}

/*
 * Fetches the page at a given URL on a background thread and hands back its markup, sending the
 * login cookies held for the app's current corpus. doInBackground returns the body text, the
 * SolrenexConstants.NEEDS_LOGIN marker when the server flags a login, or an empty string after an
 * I/O error. onPostExecute then shows a connection toast for an empty or null result.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;

public class WebContentFetcher extends AsyncTask<String, Void, String> {


	/**
	 * Applied as the socket read timeout; it is converted to milliseconds when the request is
	 * built.
	 */
	private int timeoutInSeconds;
	private Context callingContext = null;
	public static String DEBUG_TAG = WebContentFetcher.class.getName();

	protected void onPreExecute() {
		super.onPreExecute();
	}

	public WebContentFetcher(Context context, int timeoutInSeconds) {
		this.callingContext = context;
		this.timeoutInSeconds = timeoutInSeconds;
	}

	@Override
	protected String doInBackground(String... params) {

		// Only the first argument is read, so execute must be called with at least one URL.
		String webURL = params[0];
		String httpContent = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Socket read timeout in milliseconds.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutInSeconds * 1000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(webURL);
			// The application context must be a JournalSectionsApplicationClass, or this cast
			// throws; its corpus id selects which cookie set goes with the request.
			String journalId = ((JournalSectionsApplicationClass) callingContext.getApplicationContext()).getCorpus();

			// Executing inside the per-journal HTTP context lets stored cookies for that corpus be
			// sent and any new ones kept for later fetches.
			HttpResponse httpResponse = httpClient.execute(httpGet, FTACookieStore.getInstance().getHttpContext(journalId));

			// Detect if authentication is required from the response header
			if (httpResponse.getFirstHeader("X-Solrenex-Login") != null) {
				Log.d(DEBUG_TAG, "Content requires login cookie");
				httpContent = SolrenexConstants.NEEDS_LOGIN;

			} else {
				HttpEntity httpEntity = httpResponse.getEntity();
				httpContent = EntityUtils.toString(httpEntity);
			}

		} catch (IOException e) {
			// httpContent stays empty here, which onPostExecute reports as a connection problem.
			Log.d(DEBUG_TAG, "Exception in dowloading markup context:" + e.getMessage());
		}

		return httpContent;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty page body also matches this check, so it shows the same toast as a failed
		// download.
		if (result == null || result.equals("")) {
			Toast toast = Toast.makeText(callingContext, "Please check your Internet Connection", Toast.LENGTH_LONG);
			toast.show();
		}
	}

}

package org.solrenex.fta.android.app.pap;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask that fetches the URL given as params[0] and returns the whole response body as a
 * string, or null when the request fails with a protocol or I/O error.
 */
public class DownloadOnlineFirstFeed extends AsyncTask<String, Void, String> {

	private int timeoutInSeconds;
	
	public DownloadOnlineFirstFeed(int timeoutInSeconds) {
		this.timeoutInSeconds = timeoutInSeconds;
	}

	@Override
	protected String doInBackground(String... params) {
		String rssfeedURL = params[0];
		
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the socket timeout in milliseconds while waiting for data.
		// The default value is zero, that means the timeout is not used. 
		int timeoutConnection = this.timeoutInSeconds * 1000; //multiply by 1000 because this value is used in ms.
		// Only the socket read timeout is set, so connecting still uses the library default. For
		// example, 15 seconds becomes 15000 ms here.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		// Prepare a request object
		HttpGet httpget = new HttpGet(rssfeedURL);
		try {
			
			// Execute the request
			HttpResponse response;
			response = httpclient.execute(httpget);
			// Get hold of the response entity
			HttpEntity entity = response.getEntity();
	        return EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

}

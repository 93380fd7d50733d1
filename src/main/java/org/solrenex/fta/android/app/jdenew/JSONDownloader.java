/*
 * Downloads a URL's response on an AsyncTask background thread and parses the whole body as a
 * JSONObject, which becomes the task's result. doInBackground passes the first parameter to
 * getIssueDetails, which does the fetch and the parse.
 */
package org.solrenex.fta.android.app.jdenew;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class JSONDownloader extends AsyncTask<String, Void, JSONObject>{
	public static final String DEBUG_TAG = "JSONDownloader"; 
	private int timeOutInSeconds;
	
	public JSONDownloader(int timeOutInSeconds) {
		this.timeOutInSeconds = timeOutInSeconds;
	}
	
	/**
	 * Only params[0] is used; any further URLs passed to execute are ignored.
	 */
	protected JSONObject doInBackground(String... params) {
        String from = params[0];
        return getIssueDetails(from);
    }
	
	protected JSONObject getIssueDetails(String URLString){
		JSONObject jSONObject = null; 
		try{
			URL url = new URL(URLString);
			URLConnection connection = url.openConnection();
			// The timeout is given in seconds and converted to milliseconds, so 30 becomes 30000.
			connection.setReadTimeout(timeOutInSeconds*1000);
			Log.d(DEBUG_TAG,"Got the URL Connection");
		    StringBuilder builder = new StringBuilder();
			BufferedReader reader =
			new BufferedReader(new InputStreamReader(connection.getInputStream()));
			Log.d(DEBUG_TAG,"Got InputStream");
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				// readLine drops line terminators, so the lines are joined with no newline between
				// them before parsing.
				builder.append(line);
				
			}
			Log.d(DEBUG_TAG,"Read all the lines");
			
			String jsonREsponse = builder.toString();
			Log.d(DEBUG_TAG,"Response String is : "+jsonREsponse);
			jSONObject = new JSONObject(jsonREsponse);
			
		}catch(Exception e){
		}
		// This stays null if any step throws, including a bad URL, an I/O failure or JSON that
		// does not parse.
		return jSONObject;
	}
	
}

/*
 * AsyncTask over string inputs whose background step returns null without doing any work.
 */
package org.solrenex.fta.android.app.fid;

import android.os.AsyncTask;

public class FIDDownloader extends AsyncTask<String, String, String>{	
	
	@Override
	protected String doInBackground(String... inputs) {
		return null;
	}
}

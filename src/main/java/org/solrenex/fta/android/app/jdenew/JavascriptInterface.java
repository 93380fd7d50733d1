/*
 * Takes a search hit count reported by page script, stores it in the static searchCount and shows
 * it as "N found" in the content fragment's label.
 */
package org.solrenex.fta.android.app.jdenew;

import android.app.Activity;
import android.util.Log;

public class JavascriptInterface {
	public static  int searchCount = 0;
	private Activity activity;
	public JavascriptInterface(Activity activity) {
		this.activity = activity;
	}

	public void setSearchCount(final int c){
		searchCount=c;

		Log.d("JavascriptInterface","From JS:"+searchCount);
		// The label is changed only through runOnUiThread, because views may be touched only on
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ContentFragment.contentFragment.searchCountText.setText(c+" found");
			}
		});




	}
}

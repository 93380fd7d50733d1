/*
 * Activity that opens a Flurry analytics session in onStart, using the key read from the
 * AppMain.json config through ConfigUtil, and closes it in onStop. Each session therefore spans
 * one visible period of the activity. onCreate reads the FID and image URLs and the volume and
 * issue extras from the launching intent.
 */
package org.solrenex.fta.android.app.fid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class FIDActivity extends FragmentActivity{
	
	@Override
    protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		Intent callingIntent = getIntent();
		String fidURL = callingIntent.getStringExtra("FID_URL");
	    String imageURL = callingIntent.getStringExtra("IMAGE_URL");
	    String volumeIssue = callingIntent.getStringExtra("Volume_Issue");
	    String volume = callingIntent.getStringExtra("Volume");
	    String issue = callingIntent.getStringExtra("Issue");
	}
		
	@Override
    protected void onStart() {
		super.onStart();
		// If the config lookup throws JSONException, the key stays null and is still passed to
		// onStartSession.
		String FLURRY_KEY = null;
		try {
			JSONObject mainConfigJSONObject =  ConfigUtil.instance().getConfig("AppMain.json", this);
			FLURRY_KEY = mainConfigJSONObject.getString("flurryAppKeyiPhone");
		} catch (JSONException je) {
		}
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}

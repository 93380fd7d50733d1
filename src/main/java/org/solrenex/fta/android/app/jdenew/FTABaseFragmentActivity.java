/*
 * Base activity that opens a Flurry analytics session in onStart and ends it in onStop, so each
 * visible period is one session. The key comes from the flurryAppKeyiPhone field of AppMain.json
 * through ConfigUtil. On a JSONException the session starts with a null key. Non-large screens are
 * locked to portrait on every resume.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;

public class FTABaseFragmentActivity extends FragmentActivity{
	@Override
	protected void onStart() {
		super.onStart();
		
		String FLURRY_KEY = null;
		try {
			FLURRY_KEY = ConfigUtil.instance().getConfig(
					"AppMain.json", this)
					.getString("flurryAppKeyiPhone");
		} catch (JSONException e) {
		}
		
		//Flurry analytics
		FlurryAgent.onStartSession(this, FLURRY_KEY);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lock non-large screens to portrait mode
		if(!getResources().getBoolean(R.bool.large_screen)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		//Flurry analytics
		FlurryAgent.onEndSession(this);
	}
}

/*
 * Screen that hosts a WebViewFragment, loads the URL passed in the launching intent, and brackets
 * its visible lifetime with a Flurry session.
 */
package org.solrenex.fta.android.app.jdenew;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;

public class WebViewActivity extends FTABaseFragmentActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_fragment);
		
		WebViewFragment viewer = (WebViewFragment)getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
		
		// The launching intent must carry a URL_TO_LOAD extra, and the layout must contain the
		// webview_fragment, or this line throws.
		viewer.updateUrl(getIntent().getExtras().getString("URL_TO_LOAD"));
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		String FLURRY_KEY = null;
		
		try
		{
			// If the key is missing from AppMain.json, FLURRY_KEY stays null and the session below
			// is still started with it.
			FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", this).getString("flurryAppKeyiPhone");
		}
		catch(JSONException e)
		{
		}
		
		// start flurry session
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// stop flurry session
		FlurryAgent.onEndSession(this);
	}
}

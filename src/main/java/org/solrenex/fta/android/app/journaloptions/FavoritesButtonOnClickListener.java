/*
 * Click handler that opens IssuesListActivity in Favorites mode, forwarding its action string,
 * then records one Flurry event. The Flurry session is opened and closed inside the same click,
 * just around that event.
 */
package org.solrenex.fta.android.app.journaloptions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;

public class FavoritesButtonOnClickListener implements View.OnClickListener
{
	private Activity activity;
	private String action = null;

	public FavoritesButtonOnClickListener(Activity activity, String action)
	{
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(View v)
	{

		Intent intent = new Intent(activity, IssuesListActivity.class);
		intent.putExtra("type", "Favorites");
		intent.putExtra("action", action);
		activity.startActivity(intent);
		
		String FLURRY_KEY = null;
		
		try
		{
			// A JSONException leaves FLURRY_KEY null, and the session below is still started with
			// it.
			FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", activity).getString("flurryAppKeyiPhone");
		}
		catch(JSONException e)
		{
		}

		// start flurry session and log event
		FlurryAgent.onStartSession(activity, FLURRY_KEY);
		FlurryAgent.logEvent("home screen button pressed");
		// The session is ended right after the event, since this listener holds no lifetime that
		// could keep it open.
		FlurryAgent.onEndSession(activity);
	}
}

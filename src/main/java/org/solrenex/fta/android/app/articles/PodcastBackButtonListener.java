/*
 * Returns from the podcast player area to the podcast list. On click it hides the player layout
 * and puts the list view back into the container. When a player service instance exists, it first
 * unregisters the broadcast receiver, unbinds the service connection and clears the FTAUtil
 * back-view flag.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Back button listener class which has the action to bring back the general
 * podcast listview from the podcast back view area 
 *
 */
public class PodcastBackButtonListener implements View.OnClickListener {

	Activity activity;
	RelativeLayout podcastRelativeLayout;
	LinearLayout linearLayout;
	ListView podcastsListView;
	PodcastBroadcastReceiver podcastBroadcastReceiver;
	PodcastServiceConnection podcastServiceConnection;

	public PodcastBackButtonListener(Activity activity,RelativeLayout podcastRelativeLayout, LinearLayout linearLayout, ListView podcastsListView,PodcastBroadcastReceiver podcastBroadcastReceiver,PodcastServiceConnection podcastServiceConnection){
		this.activity = activity;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.linearLayout = linearLayout;
		this.podcastsListView = podcastsListView;		
		this.podcastBroadcastReceiver = podcastBroadcastReceiver;
		this.podcastServiceConnection=podcastServiceConnection;
	}

	@Override
	public void onClick(View arg0) {
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the release steps are skipped when no service instance exists.
		if(org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService!=null){
			activity.unregisterReceiver(podcastBroadcastReceiver);
			activity.unbindService(podcastServiceConnection);
			org.solrenex.fta.android.app.util.FTAUtil.isPodcastBackViewVisible=false;
		}				
		podcastRelativeLayout.setVisibility(View.GONE);
		// addView throws IllegalStateException if the list view still has a parent, so it must
		// already be detached from its container.
		linearLayout.addView(podcastsListView);
	}
}

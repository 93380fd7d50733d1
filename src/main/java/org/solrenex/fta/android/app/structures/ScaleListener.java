/*
 * Swaps the content of a shared podcast list view in response to pinch gestures. Each scale
 * callback installs a newly built adapter: the podcast feeds when the fingers spread apart, and a
 * hiding adapter otherwise.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.util.Log;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.data.PodCastFeed;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private static String DEBUG_TAG = ScaleGestureDetector.class.getName();
	private SolrenexPodcastListView podcastListView;
	private Activity activity;
	ArrayList<PodCastFeed> podcastFeeds;

	public ScaleListener(Activity activity,	SolrenexPodcastListView podcastListView, ArrayList<PodCastFeed> podcastFeeds) {
		super();
		this.podcastListView = podcastListView;
		this.activity = activity;
		this.podcastFeeds = podcastFeeds;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.d(DEBUG_TAG, "detector: " + detector.getScaleFactor());
		float scaleValue = detector.getScaleFactor();
 
		// A factor above 1.0 means the span between the fingers grew. A factor of exactly 1.0 or
		// less takes the hiding branch.
		if(scaleValue>1.0){

			PodCastListAdapter podcastArrayAdapter = new PodCastListAdapter(activity, android.R.layout.simple_list_item_1, podcastFeeds);
			podcastListView.setAdapter(podcastArrayAdapter);
		
		}else {
			HideViewListAdapter hideViewListAdapter = new HideViewListAdapter(activity, android.R.layout.simple_list_item_1);
			podcastListView.setAdapter(hideViewListAdapter);
		}
		// Returning true marks the event as handled, so the detector measures the next factor from
		// this point.
		return true;
	}
 

}

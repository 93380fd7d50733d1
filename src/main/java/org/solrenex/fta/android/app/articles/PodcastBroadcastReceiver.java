/*
 * Receives progress broadcasts and hands each intent to a new PodcastUIUpdate built from the
 * stored time label and seek bar. That updater reads the position from the intent's extras and
 * refreshes both views.
 */
package org.solrenex.fta.android.app.articles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Broadcastreceiver class which updates the ui with each seconds that is passed on. 
 *
 */
public class PodcastBroadcastReceiver extends BroadcastReceiver {


	/** logger name constant */
	private static String DEBUG_TAG = PodcastBroadcastReceiver.class.getName();

	TextView podcastCurrentDuration;
	SeekBar podcastSeekBar;

	public PodcastBroadcastReceiver(TextView podcastCurrentDuration, SeekBar podcastSeekBar) {
		this.podcastCurrentDuration = podcastCurrentDuration;
		this.podcastSeekBar = podcastSeekBar;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A fresh updater on each broadcast costs little, since it holds only the two view
		// references.
		PodcastUIUpdate podcastUIUpdate = new PodcastUIUpdate(podcastCurrentDuration,
				podcastSeekBar);
		podcastUIUpdate.updateUI(intent);
	}
}

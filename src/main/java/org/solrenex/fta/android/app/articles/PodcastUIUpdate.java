/*
 * Shows a playback position on the podcast UI. updateUI reads the "time" int extra from an intent,
 * formats it with FTAUtil.stringForTime for the label, and sets it as the seek bar's progress.
 */
package org.solrenex.fta.android.app.articles;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Class that updates the podcast ui
 * 
 *
 */
public class PodcastUIUpdate{
	
	private TextView podcastCurrentDuration;
	private SeekBar podcastSeekBar;
	
	public PodcastUIUpdate(TextView podcastCurrentDuration, SeekBar podcastSeekBar){
		this.podcastCurrentDuration = podcastCurrentDuration;
		this.podcastSeekBar = podcastSeekBar;
	}
	
	public void updateUI(Intent intent){
		
		// A missing extra yields 0, which puts the label and seek bar back at the start.
		int time = intent.getIntExtra("time", 0);
		// Both views are skipped when the label is null; the seek bar is expected to be non-null
		// whenever the label is.
		if(podcastCurrentDuration!=null){
			podcastCurrentDuration.setText(org.solrenex.fta.android.app.util.FTAUtil.stringForTime(time));
			podcastSeekBar.setProgress(time);
		}
	}
}

/*
 * Toggles podcast playback from a button. When the shared completion flag in SolrenexConstants is
 * set, it starts PodcastPlayService with the link, title and device as intent extras. Otherwise it
 * pauses or resumes the MediaPlayer of the service's static instance and swaps the button
 * background to match. The listener keeps only what it was built with and reads all playback state
 * through static fields.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;

/**
 * Class which is used to handle the play button in the UI
 * this has a method onclick which determines if the podcast
 * service should be re started or paused depending on the button
 * click
 * 
 *
 */
public class PodCastPlayButtonOnclickListener implements View.OnClickListener {

	private View podcastPlayButton;
	private Activity activity;
	private String podcastLink;
	private String podcastTitle;
	private String podcastDevice;

	public PodCastPlayButtonOnclickListener(View podcastPlayButton, Activity activity, String podcastDevice, String podcastTitle, String podcastLink){
		this.podcastPlayButton = podcastPlayButton;
		this.activity = activity;		
		this.podcastDevice = podcastDevice;
		this.podcastTitle = podcastTitle;
		this.podcastLink = podcastLink;
	}

	@Override
	public void onClick(View v) {

		// A completed podcast needs the service started again rather than a resume. The three
		// extra keys are plain strings, so any reader must use exactly these names.
		if(SolrenexConstants.isPodcastCompleted){
			Intent startIntent = new Intent(activity, org.solrenex.fta.android.service.PodcastPlayService.class);
			startIntent.putExtra("podcastLink", podcastLink);
			startIntent.putExtra("podcastTitle", podcastTitle);
			startIntent.putExtra("podcastDevice", podcastDevice);
			activity.startService(startIntent);
		}else{
			// If no service instance exists yet, the click does nothing.
			if(org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService!=null){
				if(org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService.mMediaPlayer.isPlaying()){
					org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService.mMediaPlayer.pause();
					// The background shows what the next click will do: play after a pause, pause
					// after a resume.
					podcastPlayButton.setBackgroundResource(R.drawable.play);
				}else{

					org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService.mMediaPlayer.start();
					podcastPlayButton.setBackgroundResource(R.drawable.pause);
				}
			}
		}
	}
}

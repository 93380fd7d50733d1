/*
 * Handler that, on any message, builds and starts a PodCastCountDownTimer. The timer spans the
 * service MediaPlayer's total duration with one-second ticks and is given the time label and seek
 * bar.
 */
package org.solrenex.fta.android.app.articles;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Handler that starts a countdowntimer over the podcast's duration
 * to update the UI for every second
 *
 */
public class PodcastHandle extends Handler{

	private TextView podcastCurrentDuration;
	private SeekBar podcastSeekBar;
	private PodCastCountDownTimer countDownTimer;	

	public PodcastHandle(PodCastCountDownTimer countDownTimer, TextView podcastCurrentDuration,SeekBar podcastSeekBar){		
		this.countDownTimer = countDownTimer;
		this.podcastCurrentDuration = podcastCurrentDuration;		
		this.podcastSeekBar = podcastSeekBar;
	}

	@Override
	public void handleMessage(Message msg) {		
	
		// The message content is ignored, and the timer passed to the constructor is replaced. The
		// static service instance must be non-null here. For example, a duration of 180000 ms with
		// a 1000 ms interval gives about 180 ticks.
		countDownTimer = new PodCastCountDownTimer(org.solrenex.fta.android.service.PodcastPlayService.podcastPlayerService.mMediaPlayer.getDuration(), 1000L, podcastCurrentDuration, podcastSeekBar);		
		countDownTimer.start();
	}
}

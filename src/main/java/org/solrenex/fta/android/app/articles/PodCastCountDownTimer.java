/*
 * Counts down over a podcast's length and, on each tick, copies the shared player's current
 * position into the time label and the seek bar. When the count ends, the bar is moved to its
 * maximum.
 */
package org.solrenex.fta.android.app.articles;

import android.os.CountDownTimer;
import android.widget.SeekBar;
import android.widget.TextView;

import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.service.PodcastPlayService;

/**
 * Count down timer over the podcast's duration that shows the player's position
 * every tick.
 */
public class PodCastCountDownTimer extends CountDownTimer {

	private TextView podcastCurrentDuration;
	private SeekBar podcastSeekBar;

	public PodCastCountDownTimer(long millisInFuture, long countDownInterval, TextView podcastCurrentDuration, SeekBar podcastSeekBar) {
		super(millisInFuture, countDownInterval);
		this.podcastCurrentDuration = podcastCurrentDuration;
		this.podcastSeekBar = podcastSeekBar;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The position is in milliseconds and goes into the bar unchanged as progress, so the
		// bar's max has to be in milliseconds too.
		int position = PodcastPlayService.podcastPlayerService.mMediaPlayer.getCurrentPosition();
		podcastCurrentDuration.setText(FTAUtil.stringForTime(position));
		podcastSeekBar.setProgress(position);
	}

	@Override
	public void onFinish() {
		podcastSeekBar.setProgress(podcastSeekBar.getMax());
	}
}

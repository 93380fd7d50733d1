package org.solrenex.fta.android.app.articles;

import android.widget.SeekBar;
import android.widget.TextView;

import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.service.PodcastPlayService;

/**
 * Seek bar listener of the podcast player: moving the bar moves the playing podcast
 * and the time shown.
 */
public class PodcastOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	private TextView podcastCurrentDuration;

	public PodcastOnSeekBarChangeListener(TextView podcastCurrentDuration) {
		this.podcastCurrentDuration = podcastCurrentDuration;
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {

	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		if (fromuser) {
			PodcastPlayService.podcastPlayerService.playerSeekTo(progress);
			podcastCurrentDuration.setText(FTAUtil.stringForTime(progress));
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {

	}
}

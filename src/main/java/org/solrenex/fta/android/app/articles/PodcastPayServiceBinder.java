/*
 * Holds the podcast player's views and MediaPlayer so the service and the UI can share them
 * through a bound connection. PodcastServiceConnection casts the binder it receives to
 * ParameterPassingService and calls passParameter. That call stores the labels, seek bar, button,
 * layouts and dialog, and marks the binder initialized. Callers can check isInitialized before
 * using the getters, which return null until then. The MediaPlayer is separate: passParameter
 * leaves it untouched, so it stays null until setMediaPlayer is called.
 */
package org.solrenex.fta.android.app.articles;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Binder;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Binder between the podcast service and the podcast ui
 *
 */
public class PodcastPayServiceBinder extends Binder implements ParameterPassingService {

	private TextView podcastCurrentDuration;
	private TextView podcastTotalDuration;
	private Button podcastPlayButton;
	private SeekBar podcastSeekBar;
	/**
	 * Set only through setMediaPlayer; it is read through the ParameterPassingService getter.
	 */
	private MediaPlayer mediaPlayer;
	
	private RelativeLayout podcastLoadingLinearLayout;
	
	private LinearLayout podcastRelativeLayout;
	private LinearLayout podcastPlayButtonLinearLayout;
	
	private AlertDialog alertDialog;
	
	/**
	 * Stays false until passParameter runs. Clearing it through the setter leaves the stored views
	 * in place.
	 */
	private boolean initialized = false;

	@Override
	public void passParameter(TextView podcastCurrentDuration,
			TextView podcastTotalDuration,
			SeekBar podcastSeekBar,Button podcastPlayButton,RelativeLayout podcastLoadingLinearLayout,LinearLayout podcastRelativeLayout,LinearLayout podcastPlayButtonLinearLayout, AlertDialog alertDialog) {

		this.podcastCurrentDuration = podcastCurrentDuration;
		this.podcastPlayButton = podcastPlayButton;
		this.podcastTotalDuration = podcastTotalDuration;
		this.podcastSeekBar = podcastSeekBar;
		this.setInitialized(true);
		this.podcastLoadingLinearLayout=podcastLoadingLinearLayout;
		this.podcastRelativeLayout=podcastRelativeLayout;
		this.podcastPlayButtonLinearLayout = podcastPlayButtonLinearLayout;
		this.alertDialog = alertDialog;
	}
	
	public RelativeLayout getPodcastLoadingLinearLayout() {
		return podcastLoadingLinearLayout;
	}

	public LinearLayout getPodcastRelativeLayout() {
		return podcastRelativeLayout;
	}
	
	public LinearLayout getPodcastPlayButtonLinearLayout() {
		return podcastPlayButtonLinearLayout;
	}

	public TextView getPodcastCurrentDuration() {
		return podcastCurrentDuration;
	}

	/**
	 * These setters replace a single view after passParameter without touching the other views or
	 * the initialized flag.
	 */
	public void setPodcastCurrentDuration(TextView podcastCurrentDuration) {
		this.podcastCurrentDuration = podcastCurrentDuration;
	}

	public TextView getPodcastTotalDuration() {
		return podcastTotalDuration;
	}

	public void setPodcastTotalDuration(TextView podcastTotalDuration) {
		this.podcastTotalDuration = podcastTotalDuration;
	}

	public SeekBar getPodcastSeekBar() {
		return podcastSeekBar;
	}

	public void setPodcastSeekBar(SeekBar podcastSeekBar) {
		this.podcastSeekBar = podcastSeekBar;
	}

	public Button getPodcastPlayButton() {
		return podcastPlayButton;
	}

	public void setPodcastPlayButton(Button podcastPlayButton) {
		this.podcastPlayButton = podcastPlayButton;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Declared by ParameterPassingService, so code holding only the interface can reach the
	 * player.
	 */
	@Override
	public MediaPlayer getMediaPlayer() {
		return this.mediaPlayer;
	}
	
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer=mediaPlayer;
	} 
	
	/**
	 * There is no setter for the dialog; only passParameter assigns it.
	 */
	public AlertDialog getAlertDialog(){
		return this.alertDialog;
	}
}

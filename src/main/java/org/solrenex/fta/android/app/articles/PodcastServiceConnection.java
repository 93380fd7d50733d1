/*
 * Hands the podcast UI's views to the playback service once a bind succeeds. The constructor
 * stores the seek bar, the duration labels, the play button, the loading and player layouts, and
 * the alert dialog. onServiceConnected casts the received IBinder to ParameterPassingService and
 * forwards all of them in one passParameter call. Disconnection does nothing, so the binder keeps
 * its references.
 */
package org.solrenex.fta.android.app.articles;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Service connection between the podcast ui and podcast service class
 *
 */
public class PodcastServiceConnection implements ServiceConnection {

	private Button podcastPlayButton;
	private SeekBar podcastSeekBar;
	private TextView podcastTotalDuration;
	private TextView podcastCurrentDuration;
	private RelativeLayout podcastLoadingLinearLayout;
	private LinearLayout podcastRelativeLayout;
	private LinearLayout podcastPlayButtonLinearLayout;
	private AlertDialog alertDialog;

	/**
	 * The views must exist when this is built, because they are captured now and only sent later
	 * on connection. PodcastBackButtonListener passes this same instance to unbindService.
	 */
	public PodcastServiceConnection(SeekBar podcastSeekBar, TextView podcastTotalDuration, TextView podcastCurrentDuration,Button podcastPlayButton,RelativeLayout podcastLoadingLinearLayout,LinearLayout podcastRelativeLayout,LinearLayout podcastPlayButtonLinearLayout,AlertDialog alertDialog) {
		this.podcastSeekBar = podcastSeekBar;
		this.podcastTotalDuration = podcastTotalDuration;
		this.podcastCurrentDuration = podcastCurrentDuration;
		this.podcastPlayButton = podcastPlayButton;
		this.podcastLoadingLinearLayout=podcastLoadingLinearLayout;
		this.podcastRelativeLayout=podcastRelativeLayout;
		this.podcastPlayButtonLinearLayout = podcastPlayButtonLinearLayout;
		this.alertDialog = alertDialog;
	}	

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast works only for an in-process binder that implements ParameterPassingService,
		// such as PodcastPayServiceBinder. Any other binder throws ClassCastException.
		ParameterPassingService parameterPassingService = (ParameterPassingService) service;
		// The argument order differs from the constructor's: current duration comes first, then
		// total duration, then the seek bar.
		parameterPassingService.passParameter(podcastCurrentDuration , podcastTotalDuration, podcastSeekBar, podcastPlayButton, podcastLoadingLinearLayout, podcastRelativeLayout, podcastPlayButtonLinearLayout, alertDialog);
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}

/*
 * Contract between podcast playback and its screen: passParameter gives the implementer the title
 * and duration labels, seek bar, button, layouts and playback dialog to drive, and getMediaPlayer
 * exposes the player it controls.
 */
package org.solrenex.fta.android.app.articles;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public interface ParameterPassingService {
	public void passParameter(TextView titleTextView, TextView durationTextView, SeekBar seekBar, Button button, RelativeLayout rl, 
			LinearLayout leftlistLinear, LinearLayout contentLayout, AlertDialog playPodcastDialog);
	public MediaPlayer getMediaPlayer();
}

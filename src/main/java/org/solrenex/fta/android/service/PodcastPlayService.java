/*
 * Streams one podcast at a time from a link passed in the start intent, using a single MediaPlayer
 * that is reset, given the link and prepared asynchronously, then started in onPrepared. A
 * phone-state listener pauses playback while a call rings or is off-hook and resumes it on idle,
 * but only if the call interrupted it. Once prepared, it fills the bound screen's seek bar, total
 * time and buttons through the binder when that binder is initialized, and starts a
 * UIUpdaterThread that is also posted on a handler. On completion it resets those views, updates
 * the shared SolrenexConstants flags and stops itself, and onDestroy releases the player and
 * unregisters the listener.
 */
package org.solrenex.fta.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import org.solrenex.fta.android.app.articles.PodcastPayServiceBinder;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.FTAUtil;

public class PodcastPlayService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String DEBUG_TAG = PodcastPlayService.class.getName();

    /**
     * Action of the reusable broadcast intent that DisplayLoggingInfo sends with the current
     * position under "time".
     */
    public static final String BROADCAST_ACTION = "PodcastBroadcast";
    public MediaPlayer mMediaPlayer = null;
    Intent intent;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mListener;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance
     * exists; onPrepared hands it to the UI updater.
     */
    public static PodcastPlayService podcastPlayerService;
    /**
     * True while a call rings or is off-hook, so a stream that finishes preparing during a call is
     * paused instead of started.
     */
    boolean mIsPhoneRinging = false;
    private String podcastLink = null;
    private String podcastTitle = null;
    /**
     * Created with the service, so it posts to the main thread's looper, where the UI updater's
     * callbacks then run.
     */
    private final Handler handler = new Handler();

    public String mTitle = null;
    public String albumName;
    public String alubumUniqId;
    public String types;
    public String albumTitle = null;
    public String thumbnailUrl;
    boolean isPlaying = false;
    boolean pauseSong = false;
    protected boolean songPlaying = false;
    /**
     * Set only when a call pauses audio that was playing, so returning to idle does not restart a
     * podcast that was already paused.
     */
    protected boolean wasPlaying = false;
    Thread thread = null;
    protected boolean threadStopFlag = true;
    public boolean isStopped = true;
    public UIUpdaterThread sendUpdatesToUI;
    PendingIntent pendingIntent;

    Notification notification = new Notification();

    private PodcastPayServiceBinder podcastPayServiceBinder = new PodcastPayServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return podcastPayServiceBinder;
    }

    @Override
    public void onCreate() {

        // One intent is reused for every broadcast; each putExtra replaces the previous "time"
        // value.
        intent = new Intent(BROADCAST_ACTION);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        podcastPlayerService = this;

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mIsPhoneRinging = false;
                    // Clearing wasPlaying before start means a later idle event without a new
                    // interruption does nothing.
                    if (mMediaPlayer != null && wasPlaying) {
                        wasPlaying = false;
                        mMediaPlayer.start();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mIsPhoneRinging = true;
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        wasPlaying = true;
                        mMediaPlayer.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mIsPhoneRinging = true;
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        wasPlaying = true;
                        mMediaPlayer.pause();
                    }
                    break;
                }
            }
        };
        // Registration lasts until onDestroy switches it to LISTEN_NONE.
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(DEBUG_TAG, "On Destroy");
        podcastPlayerService = null;

        // Unregistered first so call events stop reaching a player that is about to be released.
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        if (sendUpdatesToUI != null) {
            // Both the stop flag and removeCallbacks are needed: the first ends the running
            // thread, the second drops any pending handler post of the same object.
            sendUpdatesToUI.setStopTread(true);
            handler.removeCallbacks(sendUpdatesToUI);
        }

        if (mMediaPlayer != null) {
            isPlaying = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Nulling the field makes the null checks in the call listener, DisplayLoggingInfo and
            // playerSeekTo skip the released player.
            mMediaPlayer = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        // Each start replaces the current stream; if extras are missing, the link from the
        // previous start stays in podcastLink.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                podcastLink = extras.getString("podcastLink");
                podcastTitle = extras.getString("podcastTitle");

                Log.v(DEBUG_TAG, "podcastLink = " + podcastLink);

            } else {
                Log.v(DEBUG_TAG, "extras are null");
            }

            try {
                // MediaPlayer accepts setDataSource only in the idle state, so reset lets a second
                // start replace a playing or prepared stream.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(podcastLink);
                // Returns at once; playback begins in onPrepared once enough data is buffered.
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(DEBUG_TAG, "--> onPrepared");
        if (!mIsPhoneRinging) {
            mMediaPlayer.start();

            SolrenexConstants.isPodcastCompleted = false;
            SolrenexConstants.podCastTitleInPlay = podcastTitle;

            if (podcastPayServiceBinder.isInitialized()) {
                // Duration is in milliseconds, matching positions from getCurrentPosition; a
                // 30-minute episode gives a maximum of 1,800,000.
                podcastPayServiceBinder.getPodcastSeekBar().setMax(mMediaPlayer.getDuration());
                podcastPayServiceBinder.getPodcastTotalDuration().setText(
                        FTAUtil.stringForTime(mMediaPlayer.getDuration()));
                podcastPayServiceBinder.getPodcastPlayButton().setBackgroundResource(R.drawable.pause);
                podcastPayServiceBinder.getPodcastLoadingLinearLayout().setVisibility(View.GONE);
                podcastPayServiceBinder.getPodcastRelativeLayout().setVisibility(View.VISIBLE);
                podcastPayServiceBinder.getPodcastPlayButtonLinearLayout().setVisibility(View.VISIBLE);
            }

            sendUpdatesToUI = new UIUpdaterThread(podcastPlayerService, handler);
            sendUpdatesToUI.setDaemon(true);
            sendUpdatesToUI.start();

            // Removing first leaves at most one pending post of the updater, which runs after 1000
            // ms.
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 1000);
        } else {
            mMediaPlayer.pause();
        }
    }

    /**
     * Broadcasts the position in milliseconds only while audio is actually playing, so paused or
     * released players send nothing.
     */
    void DisplayLoggingInfo() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            intent.putExtra("time", mMediaPlayer.getCurrentPosition());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.d(DEBUG_TAG, "Inside On Completion of Podcast Player");

        if (sendUpdatesToUI != null) {
            sendUpdatesToUI.setStopTread(true);
        }

        SolrenexConstants.podCastTitleInPlay = "";
        SolrenexConstants.isPodcastCompleted = true;

        if (podcastPayServiceBinder.isInitialized()) {

            // A visible loading layout with no updater means onPrepared never reached its start
            // branch in this instance, so completion here means the stream never began and the
            // alert is shown.
            if (podcastPayServiceBinder.getPodcastLoadingLinearLayout().getVisibility() == View.VISIBLE
                    && sendUpdatesToUI == null) {
                podcastPayServiceBinder.getPodcastLoadingLinearLayout().setVisibility(View.GONE);
                podcastPayServiceBinder.getAlertDialog().show();
            }

            podcastPayServiceBinder.getPodcastSeekBar().setProgress(0);
            podcastPayServiceBinder.getPodcastCurrentDuration().setText("0:00");
            podcastPayServiceBinder.getPodcastPlayButton().setBackgroundResource(R.drawable.play);
        }
        // Stopping triggers onDestroy, which releases the player and removes the call listener.
        this.stopSelf();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset returns the player to idle; returning false tells MediaPlayer the error was not
        // handled, in which case it calls the completion listener.
        mMediaPlayer.reset();
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * The argument is a position in milliseconds, as used by the seek bar; calls after release are
     * ignored.
     */
    public void playerSeekTo(int duration) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(duration);
        }
    }

}

/*
 * Tablet-sized (xlarge-land) test of seeking a playing podcast. It opens the podcasts list from
 * the home screen's third action-bar button and waits for episodes. It then plays the host's part:
 * it registers a service instance's binder for bindService, gives the shadow media player a length
 * for the episode's link, and starts the service with the intent the episode click produced. Once
 * the player reports playing, it drives the seek bar's listener directly. It then checks both the
 * shown time and the player's position after the main looper runs.
 */
package org.solrenex.fta.android.app.issuelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.service.PodcastPlayService;

/** Job 23: seeking the podcast playing in the tablet's player moves it and the time shown. */
@Config(qualifiers = "xlarge-land")
public class PodcastSeekTest extends AppTestBase {

    @Test
    public void seekingMovesThePlayingPodcast() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        ((ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(2).performClick();
        IssuesListActivity podcasts = Robolectric.buildActivity(IssuesListActivity.class,
                nextStartedActivity(IssuesListActivity.class)).setup().get();
        // Read through the static fragment field, which points at the fragment of the podcasts
        // screen built just above.
        final ListView episodes = IssuesListFragment.issuesListFragment.podcastsListView;
        waitFor("the episodes", new Callable<Boolean>() {
            public Boolean call() {
                return episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0;
            }
        });
        // the host's part: the service the app starts and binds, and the length of its media
        Application app = RuntimeEnvironment.getApplication();
        // The service is built but not yet created, so its binder can be registered before the app
        // asks to bind.
        ServiceController<PodcastPlayService> player = Robolectric.buildService(PodcastPlayService.class);
        // Registering the binder before the episode click lets any bindService call the click
        // makes receive this instance's binder instead of nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PodcastPlayService.class),
                player.get().onBind(null));
        episodes.performItemClick(episodes.getAdapter().getView(0, null, episodes), 0, 0);
        Intent start = shadowOf(app).getNextStartedService();
        // The shadow media player only has media for sources registered here: 120000 ms long with
        // 0 ms preparation delay, keyed by the episode link from the start intent.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(start.getStringExtra("podcastLink")),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        // create() runs only after the media info exists, so whatever the service sets up on
        // creation finds the source.
        final PodcastPlayService service = player.create().get();
        // The service is started by hand with the app's own start intent; startId 1 is its first
        // start.
        service.onStartCommand(start, 0, 1);
        waitFor("the podcast playing", new Callable<Boolean>() {
            public Boolean call() {
                return service.mMediaPlayer.isPlaying();
            }
        });

        SeekBar seekBar = (SeekBar) podcasts.findViewById(R.id.podcastSeekbar);
        // Calls the listener as a user drag to 60000 ms would, with fromUser true; 60000 ms
        // formats as 01:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        // the time shown before the player's next once-a-second report, which may still carry the old position
        assertEquals("01:00", ((TextView) podcasts.findViewById(R.id.podcastCurrentDuration)).getText());
        // Running the main looper's queued work applies the seek to the player before its position
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        int position = service.mMediaPlayer.getCurrentPosition();
        // The one-second window allows for playback moving on after the seek to 60000 ms.
        assertTrue("at " + position, position >= 60000 && position < 61000);
        // Destroying the service stops the player, so it does not keep running into later tests.
        player.destroy();
    }
}

package org.solrenex.fta.android.app.journaloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.PodCastFeed;
import org.solrenex.fta.android.service.PodcastPlayService;

public class PodcastTest extends AppTestBase {

    /** The journal's home, Podcasts: gives the list of episodes once the feed is read. */
    private ListView episodes() throws Exception {
                // Button 2 is Podcast in the home's button order.
                tapHomeButton(openJournal(0, JournalOptionsActivity.class), 2);
        final ListView episodes = IssuesListFragment.issuesListFragment.podcastsListView;
        // The adapter is null or empty until the feed is read, so both are waited out.
        waitFor("the episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
        return episodes;
    }

    /** Job 22: the Podcasts screen lists the episodes of the journal's RSS feed, newest first. */
    @Test
    public void podcastListComesFromTheFeed() throws Exception {
        ListView episodes = episodes();
        assertEquals(2, episodes.getAdapter().getCount());
        assertEquals("Meeting highlights 2026", ((PodCastFeed) episodes.getAdapter().getItem(0)).getTitle());
        assertEquals("Sleep and memory: the authors talk", ((PodCastFeed) episodes.getAdapter().getItem(1)).getTitle());
    }

    /** Job 23: an episode plays, pauses and plays on; its length and the position played are shown. */
    @Test
    public void podcastPlaysPausesAndShowsItsPosition() throws Exception {
        ListView episodes = episodes();
        // Position 1 and id 1 pick the second episode.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        Intent play = nextStartedActivity(ContentActivity.class);
        // the host's part: Robolectric's media player is told the episode's length (ep1.wav, one second), and the
        // service the player screen starts and binds is run here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("podcastLink")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PodcastPlayService> service = Robolectric.buildService(PodcastPlayService.class);
        // The service's binder is registered before the player screen is built, so the bind made
        // during its setup gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PodcastPlayService.class),
                service.get().onBind(null));
        ContentActivity player = Robolectric.buildActivity(ContentActivity.class, play).setup().get();
        // The start intent the screen sent is given to the service, with flags 0 and start id 1.
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Running the main looper's queued work is what lets playback start before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer media = service.get().mMediaPlayer;
        assertTrue(media.isPlaying());
        // The 1000 ms length given above shows as "00:01".
        assertEquals("00:01", ((TextView) player.findViewById(R.id.podcastTotalDuration)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        player.findViewById(R.id.podcastPlayButton).performClick();
        assertFalse(media.isPlaying());
        // The 1400 ms spent paused must not add to the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        player.findViewById(R.id.podcastPlayButton).performClick();
        assertTrue(media.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        // shown each second: 300 ms played, a pause, then 300 ms more
        assertEquals(600, ((SeekBar) player.findViewById(R.id.podcastSeekbar)).getProgress(), 50);
        // The service was created by hand here, so it is destroyed by hand too.
        service.destroy();
    }
}

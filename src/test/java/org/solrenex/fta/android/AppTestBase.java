package org.solrenex.fta.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solrenex.fta.android.app.ads.AppLaunchAdActivity;
import org.solrenex.fta.android.app.ads.MultiJournalAdActivity;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.data.BuildDataActivity;
import org.solrenex.fta.android.data.FTASQLiteHelper;
import org.solrenex.fta.android.service.PodcastPlayService;

import platform.PlatformServer;

/**
 * The host's part of the job tests: Robolectric plays the device, the stand-in platform serves the journals on
 * localhost (the port the app's configs name), and each test starts with the app's first run behind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static PlatformServer platform;

    @BeforeClass
    public static void startPlatform() throws IOException {
        platform = PlatformServer.start(PlatformServer.DEFAULT_PORT, new File(PlatformServer.DEFAULT_SITE));
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    /**
     * Each test has a new app and data folder, as after a new install; the app keeps its database helper and
     * its cookies and podcast player in statics, which outlive a test.
     */
    @Before
    public void newInstall() throws Exception {
        Field helper = FTASQLiteHelper.class.getDeclaredField("ftasqLiteHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        ((BasicCookieStore) FTACookieStore.getInstance().getHttpContext("common")
                .getAttribute(ClientContext.COOKIE_STORE)).clear();
        PodcastPlayService.podcastPlayerService = null;
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts, and gives its intent. */
    public static Intent nextStartedActivity(final Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(type.getName());
            }
        });
        return started[0];
    }

    /** The first run, from the launcher: the database is built from the platform, then the launch ad is next. */
    public static BuildDataActivity firstRun() throws Exception {
        BuildDataActivity launcher = Robolectric.buildActivity(BuildDataActivity.class).setup().get();
        nextStartedActivity(AppLaunchAdActivity.class);
        return launcher;
    }

    /**
     * After the first run and the launch ad closed, the user taps the journal's cover in the gallery's cover flow
     * (phones and tablets) and closes the journal's ad: gives the intent of the journal's first screen (its home, or
     * its issues screen).
     */
    public static Intent openJournal(String journalId, Class<? extends Activity> firstScreen) throws Exception {
        firstRun();
        Robolectric.buildActivity(AppLaunchAdActivity.class).setup().get().findViewById(R.id.removeAdImageView).performClick();
        MultiJournal gallery = Robolectric.buildActivity(MultiJournal.class, nextStartedActivity(MultiJournal.class)).setup().get();
        Gallery covers = (Gallery) gallery.findViewById(R.id.multiJournalGallery);
        for (int i = 0; i < covers.getCount(); i++) {
            View cover = covers.getAdapter().getView(i, null, covers);
            if (journalId.equals(((Map<?, ?>) cover.getTag()).get("journalId"))) {
                covers.setSelection(i);
                covers.performItemClick(cover, i, i);
            }
        }
        Robolectric.buildActivity(MultiJournalAdActivity.class, nextStartedActivity(MultiJournalAdActivity.class))
                .setup().get().findViewById(R.id.removeAdImageView).performClick();
        return nextStartedActivity(firstScreen);
    }

    /** From the first run to journal A's issues screen, the way a user goes: its home screen's Issues button (its first). */
    public static IssuesListActivity openIssuesOfJournalA() throws Exception {
        JournalOptionsActivity home = Robolectric.buildActivity(JournalOptionsActivity.class,
                openJournal("jnla", JournalOptionsActivity.class)).setup().get();
        ((LinearLayout) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(0).performClick();
        return Robolectric.buildActivity(IssuesListActivity.class, nextStartedActivity(IssuesListActivity.class)).setup().get();
    }
}

package org.solrenex.fta.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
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
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.data.BuildDataActivity;
import org.solrenex.fta.android.data.FTASQLiteHelper;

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
     * its cookies in statics, which outlive a test.
     */
    @Before
    public void newInstall() throws Exception {
        Field helper = FTASQLiteHelper.class.getDeclaredField("ftasqLiteHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        ((BasicCookieStore) FTACookieStore.getInstance().getHttpContext("common")
                .getAttribute(ClientContext.COOKIE_STORE)).clear();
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

    /** Runs the main looper past the next frame: dialogs are drawn, and what the app posts there is done. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap on the view, and the frame after it. */
    public static void tap(View view) {
        view.performClick();
        idle();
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
     * The first run, then as the user: the launch ad closed, the journal's row tapped in the gallery (0 jnla,
     * 1 jnlb), its ad closed; the journal's first screen (jnla's home, jnlb's issues) opened.
     */
    public static <T extends Activity> T openJournal(int row, Class<T> firstScreen) throws Exception {
        firstRun();
        Robolectric.buildActivity(AppLaunchAdActivity.class).setup().get()
                .findViewById(R.id.removeAdImageView).performClick();
        MultiJournal gallery = Robolectric.buildActivity(MultiJournal.class, nextStartedActivity(MultiJournal.class))
                .setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.multiJournalListView);
        if (list != null) {
            list.getAdapter().getView(row, null, list).performClick();
        } else { // tablets show the grid
            GridView grid = (GridView) gallery.findViewById(R.id.multiJournalGridView);
            grid.getAdapter().getView(row, null, grid).findViewById(R.id.multiJournalGridImageView).performClick();
        }
        Robolectric.buildActivity(MultiJournalAdActivity.class, nextStartedActivity(MultiJournalAdActivity.class))
                .setup().get().findViewById(R.id.removeAdImageView).performClick();
        return Robolectric.buildActivity(firstScreen, nextStartedActivity(firstScreen)).setup().get();
    }

    /** The journal's issues screen (0 jnla, from its home's Issues button; 1 jnlb, its first screen). */
    public static IssuesListActivity openIssues(int row) throws Exception {
        if (row == 0) {
            JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
            ((ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(0).performClick();
            return Robolectric.buildActivity(IssuesListActivity.class, nextStartedActivity(IssuesListActivity.class))
                    .setup().get();
        }
        return openJournal(row, IssuesListActivity.class);
    }

    /** From the table of contents on the issues screen, the first article read; the web engine finishes its page. */
    public static ContentActivity readFirstArticle() throws Exception {
        ExpandableListView toc = IssuesListFragment.issuesListFragment.expandableListView;
        toc.performItemClick(toc.getExpandableListAdapter().getChildView(0, 0, false, null, toc), 1, 0);
        ContentActivity article = Robolectric.buildActivity(ContentActivity.class,
                nextStartedActivity(ContentActivity.class)).setup().get();
        final WebView page = ContentFragment.contentFragment.viewer;
        waitFor("the article's page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        return article;
    }
}

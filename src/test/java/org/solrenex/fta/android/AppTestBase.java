package org.solrenex.fta.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Gallery;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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
import org.solrenex.fta.android.service.PodcastPlayService;

import platform.PlatformServer;

/**
 * The host's part of the job tests: Robolectric plays the device, the stand-in platform serves the journals on
 * localhost (the port the app's configs name), and each test starts with the app's first run behind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One platform for all tests of a class.
     */
    private static PlatformServer platform;

    @BeforeClass
    public static void startPlatform() throws IOException {
        // Started before any test of the class, on the port the app's configs name, so the app's
        // requests reach it.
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
        // The helper singleton is cleared by reflection, so the next use opens a database in the
        // test's new data folder. This breaks if the field is renamed.
        Field helper = FTASQLiteHelper.class.getDeclaredField("ftasqLiteHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        ((BasicCookieStore) FTACookieStore.getInstance().getHttpContext("common")
                .getAttribute(ClientContext.COOKIE_STORE)).clear();
        PodcastPlayService.podcastPlayerService = null;
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 30 s wall-clock limit. fail() throws, so the loop ends with the test failed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs what background tasks posted to the main looper. The sleep gives their real
            // threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper past the next frame: dialogs are drawn, and what the app posts there is done. */
    public static void idle() {
        // 100 ms of looper time: timers due within it fire too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap on the view, and the frame after it. */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Waits for the next activity the app starts, and gives its intent. */
    public static Intent nextStartedActivity(final Class<? extends Activity> type) throws Exception {
        // An array, so the anonymous Callable can hand the intent out.
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so intents of other
                // activities started meanwhile are dropped.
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

    /** Runs the main looper until the app's background tasks are done (AsyncTask's pool idle, nothing to post). */
    public static void waitForBackgroundTasks() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the background tasks", new Callable<Boolean>() {
            public Boolean call() {
                // All three are needed: a task that finished its work still posts its result to
                // the main looper.
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * The first run, then the launch ad's time (one second) runs out: the journal gallery, once the data refresh
     * that the launch starts (issues, articles, covers) is done.
     */
    public static MultiJournal gallery() throws Exception {
        firstRun();
        // The launch ad is built without the intent firstRun consumed. One second of looper time
        // then runs out its timer.
        Robolectric.buildActivity(AppLaunchAdActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent gallery = nextStartedActivity(MultiJournal.class);
        // The gallery is built only after the refresh, so it shows the refreshed issues and
        // covers.
        waitForBackgroundTasks();
        return Robolectric.buildActivity(MultiJournal.class, gallery).setup().get();
    }

    /** From the gallery, the journal's cover (0 jnla, 1 jnlb) brought to the centre and tapped, its ad closed. */
    public static <T extends Activity> T openJournal(int cover, Class<T> firstScreen) throws Exception {
        return openJournal(gallery(), cover, firstScreen);
    }

    /** In the gallery, the journal's cover (0 jnla, 1 jnlb) brought to the centre and tapped, its ad closed. */
    public static <T extends Activity> T openJournal(MultiJournal gallery, int cover, Class<T> firstScreen) throws Exception {
        Gallery covers = (Gallery) gallery.findViewById(R.id.multiJournalGallery);
        // The cover is brought to the centre and the looper run so it is laid out. The click then
        // goes to that view at its own position.
        covers.setSelection(cover);
        shadowOf(Looper.getMainLooper()).idle();
        covers.performItemClick(covers.getSelectedView(), cover, 0);
        // Each journal opens behind its ad. The ad's remove button closes it and starts the
        // journal's first screen.
        Robolectric.buildActivity(MultiJournalAdActivity.class, nextStartedActivity(MultiJournalAdActivity.class))
                .setup().get().findViewById(R.id.removeAdImageView).performClick();
        return Robolectric.buildActivity(firstScreen, nextStartedActivity(firstScreen)).setup().get();
    }

    /** From the first run to journal A's issues screen, the way a user goes: its home screen's Issues button (its first). */
    public static IssuesListActivity openIssuesOfJournalA() throws Exception {
        return tapHomeButton(openJournal(0, JournalOptionsActivity.class), 0);
    }

    /** On a journal's home, the user taps the feature button at that place: gives the issues screen it opens. */
    public static IssuesListActivity tapHomeButton(Activity home, int place) throws Exception {
        ((ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(place).performClick();
        return Robolectric.buildActivity(IssuesListActivity.class, nextStartedActivity(IssuesListActivity.class))
                .setup().get();
    }

    /** On the issues screen, the user taps the tab at that place of its tab bar. */
    public static void tapTab(Activity issues, int place) {
        // Each tab is a group whose first child takes the tap.
        ViewGroup tabs = (ViewGroup) issues.findViewById(R.id.splitsBottomBarLinearLayout);
        ((ViewGroup) tabs.getChildAt(place)).getChildAt(0).performClick();
    }

    /** The user taps an article of an expandable list (a ToC, online first, history). */
    public static void tapArticle(ExpandableListView list, int group, int child) {
        // The row view is made from the adapter. The flat position counts group rows too, hence
        // the packed-position conversion.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The journal's issues screen (0 jnla, from its home's Issues button; 1 jnlb, its first screen). */
    public static IssuesListActivity openIssues(int row) throws Exception {
        // Journal 0 has a home screen; other rows open the issues screen directly.
        return row == 0 ? openIssuesOfJournalA() : openJournal(row, IssuesListActivity.class);
    }

    /** From the table of contents on the issues screen, the first article read; the web engine finishes its page. */
    public static ContentActivity readFirstArticle() throws Exception {
        ExpandableListView toc = IssuesListFragment.issuesListFragment.expandableListView;
        // 1 is the flat position of group 0's first child, just after the group's own row.
        toc.performItemClick(toc.getExpandableListAdapter().getChildView(0, 0, false, null, toc), 1, 0);
        ContentActivity article = Robolectric.buildActivity(ContentActivity.class,
                nextStartedActivity(ContentActivity.class)).setup().get();
        final WebView page = ContentFragment.contentFragment.viewer;
        waitFor("the article's page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The shadow WebView loads nothing, so the page's finish is signalled by hand with the
        // base URL it was given.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        return article;
    }
}

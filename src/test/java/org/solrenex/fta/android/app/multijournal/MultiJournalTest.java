/*
 * Checks the journal picker screen. Its cover flow, phone list and tablet grid must each show two
 * journals with title, current-issue date and, where a cover id is given, a decoded cover bitmap.
 * Picking a journal goes through an interstitial ad screen to that journal's home or issues screen
 * and sets the application's corpus. The info button shows the about page. After the grid button
 * is clicked, the main looper is idled before views are read, so the list or grid it shows is
 * filled.
 */
package org.solrenex.fta.android.app.multijournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.ads.MultiJournalAdActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;

public class MultiJournalTest extends AppTestBase {

    /** Job 3: the cover flow and the list show each journal's title, current-issue date and cover. */
    @Test
    public void galleryShowsEachJournalInCoverFlowAndList() throws Exception {
        MultiJournal gallery = gallery();
        ViewGroup covers = (ViewGroup) gallery.findViewById(R.id.multiJournalGallery);
        assertJournals(covers, R.id.multiJournalGalleryTextView, R.id.multiJournalGalleryDateTextView,
                R.id.multiJournalGalleryList);

        // The grid button hides the cover flow. On the phone layout the list rows are checked with
        // cover 0, so no cover image is asserted there.
        gallery.findViewById(R.id.multiJournalGridViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, covers.getVisibility());
        ViewGroup list = (ViewGroup) gallery.findViewById(R.id.multiJournalListView);
        assertJournals(list, R.id.multiJournalListTextView, R.id.multijournalListDateTextView, 0);

        // The cover button switches back: the cover flow must be visible and the list gone.
        gallery.findViewById(R.id.multiJournalCoverViewButton).performClick();
        assertEquals(View.VISIBLE, covers.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Job 3 (tablet): the grid in place of the list, with each journal's title, date and cover. */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletGalleryShowsEachJournalInGrid() throws Exception {
        MultiJournal gallery = gallery();
        gallery.findViewById(R.id.multiJournalGridViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertJournals((ViewGroup) gallery.findViewById(R.id.multiJournalGridView), R.id.multiJournalGridTextView,
                R.id.multiJournalGridDateTextView, R.id.multiJournalGridImageView);
    }

    /**
     * Asserts that the container is visible with exactly two child rows, Journal A then Journal B,
     * each with the expected title and date text. A cover id of 0 skips the image check; otherwise
     * the row's ImageView must hold a BitmapDrawable with a bitmap.
     */
    private static void assertJournals(ViewGroup journals, int title, int date, int cover) {
        assertEquals(View.VISIBLE, journals.getVisibility());
        assertEquals(2, journals.getChildCount());
        String[][] expected = {{"Journal A", "Nov 20, 2026"}, {"Journal B", "Oct 15, 2026"}};
        for (int i = 0; i < expected.length; i++) {
            View row = journals.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(date)).getText().toString());
            if (cover != 0) {
                assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(cover)).getDrawable()).getBitmap());
            }
        }
    }

    /**
     * Job 4: journal A's cover, through its interstitial (gone when its time runs out), opens its home; journal B's
     * row in the list, its interstitial closed, opens its issues screen; each sets the corpus.
     */
    @Test
    public void selectingAJournalOpensItsHomeOrItsIssues() throws Exception {
        MultiJournal gallery = gallery();
        Gallery covers = (Gallery) gallery.findViewById(R.id.multiJournalGallery);
        // Clicking cover 0 starts the ad screen. It is built from its Intent and the clock is
        // advanced by one second, after which the home screen's Intent must be next.
        covers.performItemClick(covers.getChildAt(0), 0, 0);
        Robolectric.buildActivity(MultiJournalAdActivity.class, nextStartedActivity(MultiJournalAdActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextStartedActivity(JournalOptionsActivity.class);
        assertEquals("jnla", corpus());
        // The chosen journal's home page name is read from "home" in CONFIG_PREFERENCES, with ""
        // when it is missing.
        assertEquals("jnla_home", gallery.getSharedPreferences("CONFIG_PREFERENCES", 0).getString("home", ""));

        gallery.findViewById(R.id.multiJournalGridViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) gallery.findViewById(R.id.multiJournalListView)).getChildAt(1).performClick();
        Robolectric.buildActivity(MultiJournalAdActivity.class, nextStartedActivity(MultiJournalAdActivity.class))
                .setup().get().findViewById(R.id.removeAdImageView).performClick();
        Intent issues = nextStartedActivity(IssuesListActivity.class);
        assertEquals("Issues", issues.getStringExtra("type"));
        assertEquals("jnlb", corpus());
    }

    /**
     * Casts the application object, so the test application must be a
     * JournalSectionsApplicationClass.
     */
    private static String corpus() {
        return ((JournalSectionsApplicationClass) RuntimeEnvironment.getApplication()).getCorpus();
    }

    /** Job 5: the info button shows the about page in the internal web view dialog. */
    @Test
    public void infoButtonShowsTheAboutPage() throws Exception {
        MultiJournal gallery = gallery();
        gallery.findViewById(R.id.multiJournalInfoButton).performClick();
        WebView about = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.internalWebView);
        assertEquals("file:///android_asset/html/about.html", shadowOf(about).getLastLoadedUrl());
        // Opening and closing the asset fails the test with an exception if html/about.html is not
        // packaged.
        gallery.getAssets().open("html/about.html").close();
    }
}

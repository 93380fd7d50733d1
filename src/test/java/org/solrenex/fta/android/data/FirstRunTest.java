/*
 * Runs the launcher activity against the platform and checks the local database, then launches
 * again with the network reported down. The online test reads the stored issues and the article
 * count through the DAOs, checks that the launcher is finishing, and then waits for the table of
 * contents of one issue, which may be stored only after that. The offline test waits for the alert
 * and checks that the launcher is not finishing until the alert's button is pressed.
 */
package org.solrenex.fta.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.solrenex.fta.android.AppTestBase;

/** Job 1: the first run builds the database from the platform and goes on to the launch ad. */
public class FirstRunTest extends AppTestBase {

    @Test
    public void firstRunFillsIssuesTocAndArticles() throws Exception {
        BuildDataActivity launcher = firstRun();

        // The DAO opens the database through the application context, so it reads what the
        // launcher stored.
        final JournalDAO journalDAO = new JournalDAO(RuntimeEnvironment.getApplication()).open();
        List<FTAJournal> issues = journalDAO.getAllJournals("jnla");
        assertEquals(3, issues.size());
        ArticleDAO articleDAO = new ArticleDAO(RuntimeEnvironment.getApplication()).open();
        // The DAO methods take the two issue numbers in different orders: here "3" comes before
        // "12", while the ToC calls below take "12", "3"; the waitFor label names both as 12/3.
        assertTrue(articleDAO.getArticleCountForJournalIssue("jnla", "3", "12") > 0);
        assertTrue(launcher.isFinishing());
        // The ToC flag is polled rather than asserted at once, because it may be set after the
        // launcher finishes.
        waitFor("the ToC of jnla 12/3", () -> journalDAO.getToCDownloadeFlag("jnla", "12", "3"));
        // The stored XML must contain the reference to the article a101, which shows the ToC
        // content was saved and not only the flag.
        assertTrue(journalDAO.getToCXMLString("jnla", "12", "3").contains("sass-href=\"a101\""));
    }

    /** Offline, the first run shows the no-internet alert instead, and its button closes the app. */
    @Test
    public void offlineFirstRunShowsNoInternetAlert() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network set as the active network is what makes the app's
        // connectivity check report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        BuildDataActivity launcher = Robolectric.buildActivity(BuildDataActivity.class).setup().get();
        // The alert may appear after setup returns, so it is polled for before it is read.
        waitFor("the no-internet alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection Available", shadowOf(alert).getTitle());
        assertFalse(launcher.isFinishing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper tasks so the effects of the click are complete before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }
}

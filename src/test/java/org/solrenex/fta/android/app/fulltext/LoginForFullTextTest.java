/*
 * Robolectric tests for logging in to read an article's full text from journal A. Each opens the
 * current issue's contents, opens an article, and waits for its WebView to load the abstract. It
 * then taps the full-text button and waits for the login button to become visible, and logIn
 * submits credentials through that button's dialog. Results are read from the WebView's last
 * loadDataWithBaseURL call and from the journal's jnla_tutlist_prefs shared preferences, and
 * waitFor is used wherever the result arrives later.
 */
package org.solrenex.fta.android.app.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;

public class LoginForFullTextTest extends AppTestBase {

    /**
     * Job 13: the full text of the current issue's first article (a101) asks for a login; in the login button's
     * dialog a wrong password shows the failure dialog and saves nothing, good credentials are saved and load it.
     */
    @Test
    public void loginButtonLoadsTheFullTextWithGoodCredentialsOnly() throws Exception {
        // This opens the current issue's contents into the list held by IssuesListFragment's
        // static instance.
        openIssuesOfJournalA().findViewById(R.id.currentIssueButton2).performClick();
        ExpandableListView toc = IssuesListFragment.issuesListFragment.expandableListView;
        // performItemClick needs a view and a flat position: the child view is made fresh by the
        // adapter, and getPackedPositionForChild(0, 0), passed through getFlatListPosition, gives
        // the flat index of group 0's first article.
        toc.performItemClick(toc.getExpandableListAdapter().getChildView(0, 0, false, null, toc),
                toc.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The tap only records an intent, so the article screen is built from it here.
        ContentActivity article = Robolectric.buildActivity(ContentActivity.class,
                nextStartedActivity(ContentActivity.class)).setup().get();
        final WebView page = ContentFragment.contentFragment.viewer;
        waitFor("the abstract", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        article.findViewById(R.id.fullTextButton).performClick();
        final View loginButton = article.findViewById(R.id.validateLoginButton);
        waitFor("the login button", () -> loginButton.getVisibility() == View.VISIBLE);

        logIn(loginButton, "alice", "looking-glass");
        assertEquals("Incorrect Credentials", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After a failed login the username preference stays unset, so getString returns its empty
        // default.
        assertEquals("", article.getSharedPreferences("jnla_tutlist_prefs", 0).getString("id_subscription_username", ""));

        logIn(loginButton, "alice", "wonderland");
        // The a101.full? part of the base URL shows the full text of the same article was
        // requested.
        waitFor("the full text", () -> shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains("/a101.full?"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2 id=\"sec-1\">Introduction</h2>"));
        assertEquals("alice", article.getSharedPreferences("jnla_tutlist_prefs", 0).getString("id_subscription_username", ""));
    }

    /** After a fling from a101 to the next article (a102), logging in from the login button loads a102's full text. */
    @Test
    public void loginAfterFlingLoadsTheFullTextOfTheArticleShown() throws Exception {
        TimerSingleton.numberOfArticleSwipeCurrent = 0; // a new process: no swipes counted towards the interstitial
        openIssuesOfJournalA().findViewById(R.id.currentIssueButton2).performClick();
        ContentActivity article = readFirstArticle();
        final WebView page = ContentFragment.contentFragment.viewer;
        // The three events share one down time and sweep right to left along y=100, from x=300 to
        // x=50 (250 px) in 20 ms, which the page takes as a fling to the next article.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 175, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor("the next article", () -> shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains("/a102?"));

        article.findViewById(R.id.fullTextButton).performClick();
        final View loginButton = article.findViewById(R.id.validateLoginButton);
        waitFor("the login button", () -> loginButton.getVisibility() == View.VISIBLE);
        logIn(loginButton, "alice", "wonderland");
        // The wait matches any full text, so if a101's full text were loaded the next assert fails
        // at once instead of the wait running out.
        waitFor("the full text", () -> shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains(".full?"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains("/a102.full?"));
    }

    /**
     * Each tap opens a new dialog, so getLatestDialog returns the one just opened; the button must
     * already be visible.
     */
    private static void logIn(View loginButton, String user, String password) {
        loginButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.loginIdDialog)).setText(user);
        ((EditText) dialog.findViewById(R.id.passwordDialog)).setText(password);
        dialog.findViewById(R.id.submitDialog).performClick();
    }
}

/*
 * Follows a PDF link in an article through the login dialog to the viewer. It opens the current
 * issue's table of contents from the home screen, waits for it, and clicks the first article to
 * build its content screen. It then feeds the PDF URL to the page's WebViewClient, fills the login
 * dialog and submits it. Finally it polls for the started viewer intent and compares the file that
 * intent points at byte for byte with the server's copy.
 */
package org.solrenex.fta.android.app.jdenew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.fulltext.PDFLoginSubmitButtonListener;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;

import platform.PlatformServer;

/** Job 36: a PDF link in an article asks for a login, then the PDF is downloaded with the login and handed to a viewer. */
public class ArticlePdfTest extends AppTestBase {

    @Test
    public void pdfLinkAsksForALoginThenOpensTheDownloadedPdf() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        ((ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(0).performClick();
        IssuesListActivity issues = Robolectric.buildActivity(IssuesListActivity.class,
                nextStartedActivity(IssuesListActivity.class)).setup().get();
        // Opens the current issue; its table of contents loads into the static fragment's list, so
        // the wait below is needed.
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        final ExpandableListView toc = IssuesListFragment.issuesListFragment.expandableListView;
        waitFor("the table of contents", new Callable<Boolean>() {
            public Boolean call() {
                return toc.getExpandableListAdapter() != null && toc.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        View a101 = toc.getExpandableListAdapter().getChildView(0, 0, false, null, toc);
        // The item click takes a flat position, which counts group rows as well as child rows, so
        // group 0's child 0 is packed and converted first.
        toc.performItemClick(a101, toc.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        final ContentActivity article = Robolectric.buildActivity(ContentActivity.class,
                nextStartedActivity(ContentActivity.class)).setup().get();
        // The static field points at the web view of the content fragment shown by the activity
        // just built.
        final WebView page = ContentFragment.contentFragment.viewer;
        waitFor("the article", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });

        // Calls the client as a tapped link in the page would, with the article's full-text PDF
        // URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8765/content/12/3/a101.full.pdf");
        waitFor("the login dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.submitDialog) != null;
            }
        });
        // The latest dialog is the login dialog the poll above found.
        Dialog login = ShadowDialog.getLatestDialog();
        View submit = login.findViewById(R.id.submitDialog);
        // Confirms the submit button is wired to the PDF login listener, so the click below goes
        // through that listener.
        assertTrue(shadowOf(submit).getOnClickListener() instanceof PDFLoginSubmitButtonListener);
        ((EditText) login.findViewById(R.id.loginIdDialog)).setText("alice");
        ((EditText) login.findViewById(R.id.passwordDialog)).setText("wonderland");
        submit.performClick();

        // One-element array so the anonymous Callable, which can only capture effectively final
        // locals, can hand the intent out.
        final Intent[] viewer = new Intent[1];
        waitFor("the PDF viewer", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes each intent off the queue, so the one found is kept
                // at once.
                viewer[0] = shadowOf(article).getNextStartedActivity();
                return viewer[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        File pdf = new File(PlatformServer.DEFAULT_SITE, "jnla/12/3/a101/full.pdf");
        // Equal bytes show the file passed to the viewer is a full copy of the PDF the server
        // holds for a101.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath()));
    }
}

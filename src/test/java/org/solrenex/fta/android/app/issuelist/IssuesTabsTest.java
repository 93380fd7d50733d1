/*
 * Robolectric tests that open the journal at index 1 as its issues screen, switch to one of its
 * tabs through the base class's tapTab, and check what that tab shows. The links test follows a
 * row click through to the in-app browser activity and reads the URL its WebView loaded. The
 * online-first test waits on the download history database before opening its tab, then reads the
 * list through the static fragment field.
 */
package org.solrenex.fta.android.app.issuelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidInternalWebviewActivity;
import org.solrenex.fta.android.data.DownloadHistoryDAO;

/** The tabs of jnlb's issues screen, the journal's first screen. */
public class IssuesTabsTest extends AppTestBase {

    /**
     * Both tests start here, so each gets a freshly opened issues screen for the journal at index
     * 1.
     */
    private IssuesListActivity openJnlb() throws Exception {
                return openJournal(1, IssuesListActivity.class);
    }

    /** Job 24: the Links tab shows its config's sections of links; a row opens its link in the in-app browser. */
    @Test
    public void linksTabShowsSectionsAndOpensALink() throws Exception {
        IssuesListActivity issues = openJnlb();
        // Tab 5 is the Links tab; the section layout read next only has its sections after this
        // tap.
        tapTab(issues, 5);

        ViewGroup sections = (ViewGroup) issues.findViewById(R.id.leftListLinksLinearLayout);
        // Two children means two link sections; the test reads the second, headed "Journal".
        assertEquals(2, sections.getChildCount());
        ViewGroup journal = (ViewGroup) sections.getChildAt(1);
        assertEquals("Journal", ((TextView) journal.findViewById(R.id.registration_links_list_header)).getText());
        ListView links = (ListView) journal.findViewById(R.id.registration_link_list_view);
        // getView builds a fresh row that is not attached to the list, so the click only works
        // through a listener set on the row view itself, not through the ListView's item click.
        links.getAdapter().getView(0, null, links).performClick();

        // The started intent is turned into a real browser activity so its WebView shadow can
        // report the URL that was loaded, here the local server's root.
        Intent browser = nextStartedActivity(FTADroidInternalWebviewActivity.class);
        FTADroidInternalWebviewActivity page = Robolectric.buildActivity(FTADroidInternalWebviewActivity.class, browser)
                .setup().get();
        assertEquals("http://localhost:8765/", shadowOf((WebView) page.findViewById(R.id.internalWebView))
                .getLastLoadedUrl());
    }

    /** Online first lists by date when the feature config says so (jnlb's "sort": "date"). */
    @Test
    public void onlineFirstTabListsByDate() throws Exception {
        IssuesListActivity issues = openJnlb();
        final DownloadHistoryDAO downloads = new DownloadHistoryDAO(issues).open();
        // Polls until the download history reports jnlb's online-first articles as stored, so tab
        // 1 is opened only after that download is recorded.
        waitFor("online first downloaded", () -> downloads.checkPAPArticlesDownloaded("jnlb"));
        tapTab(issues, 1);

        // The list is reached through the static fragment field, so it reflects whichever fragment
        // instance last set that field.
        ExpandableListAdapter list = IssuesListFragment.issuesListFragment.expandableListView.getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals("Dec 03, 2026", list.getGroup(0));
        assertEquals("Night singing robins", list.getChild(0, 0));
    }
}

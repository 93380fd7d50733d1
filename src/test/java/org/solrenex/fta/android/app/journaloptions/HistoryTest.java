/*
 * Reads one article of journal jnla and checks that the History screen lists it and that Clear
 * empties both the list and the stored history. Each waitFor polls a table until a condition
 * holds: first that online first is recorded as downloaded, then that the history table holds one
 * row.
 */
package org.solrenex.fta.android.app.journaloptions;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.HistoryDAO;

public class HistoryTest extends AppTestBase {

    /** Job 21: an article read shows in the History screen; Clear empties it. */
    @Test
    public void historyListsTheArticleReadAndClears() throws Exception {
                JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        final DownloadHistoryDAO downloads = new DownloadHistoryDAO(home).open();
        // Home button 1 is tapped only after online first is recorded as downloaded for jnla, so
        // the list it shows has an article at group 0, child 0.
        waitFor("online first downloaded", () -> downloads.checkPAPArticlesDownloaded("jnla"));
        tapHomeButton(home, 1);
        tapArticle(IssuesListFragment.issuesListFragment.expandableListView, 0, 0);
        // Reading is done by building ContentActivity from the Intent the tap started; the history
        // row is then polled for rather than asserted at once.
        Robolectric.buildActivity(ContentActivity.class, nextStartedActivity(ContentActivity.class)).setup();
        final HistoryDAO history = new HistoryDAO(home);
        history.open();
        waitFor("the article in the history", () -> history.getAllArticles("jnla").size() == 1);

        // Button 3 opens the History screen, and the static fragment field now holds its list,
        // whose first child is the article read above.
        IssuesListActivity screen = tapHomeButton(home, 3);
        ExpandableListView list = IssuesListFragment.issuesListFragment.expandableListView;
        assertEquals("Nest building under light", list.getExpandableListAdapter().getChild(0, 0));
        screen.findViewById(R.id.clearButton).performClick();
        // Both the adapter and the table are checked, so Clear must empty the shown list and the
        // stored rows alike.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(0, history.getAllArticles("jnla").size());
    }
}

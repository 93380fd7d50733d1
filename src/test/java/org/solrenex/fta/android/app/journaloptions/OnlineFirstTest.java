/*
 * Opens journal jnla's online-first list while no network is active, then restores the network and
 * refreshes. The first Refresh click starts the download, and waitFor polls the download table
 * until online first for jnla is recorded. A second click reloads the list, which must then group
 * two articles under two section titles, one article in each.
 */
package org.solrenex.fta.android.app.journaloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.data.DownloadHistoryDAO;

public class OnlineFirstTest extends AppTestBase {

    /** Job 20: the journal was opened offline; online again, Refresh downloads online first, listed by section. */
    @Test
    public void onlineFirstIsRefreshedAndListedBySection() throws Exception {
        MultiJournal gallery = gallery();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is kept before it is cleared so the same object can be restored
        // afterwards.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        IssuesListActivity screen = tapHomeButton(openJournal(gallery, 0, JournalOptionsActivity.class), 1);
        View refresh = screen.findViewById(R.id.refreshButton);
        // With no active network, the Refresh button must be shown on the online-first screen.
        assertTrue(refresh.isShown());

        shadowOf(network).setActiveNetworkInfo(online);
        refresh.performClick();
        final DownloadHistoryDAO downloads = new DownloadHistoryDAO(screen).open();
        waitFor("online first downloaded", () -> downloads.checkPAPArticlesDownloaded("jnla"));
        // This second click comes after the download is recorded; the assertions below read the
        // list it fills.
        refresh.performClick();

        ExpandableListAdapter list = IssuesListFragment.issuesListFragment.expandableListView.getExpandableListAdapter();
        assertEquals(2, list.getGroupCount());
        assertEquals("Research Articles", list.getGroup(0));
        assertEquals("Nest building under light", list.getChild(0, 0));
        assertEquals("Reviews", list.getGroup(1));
        assertEquals("Tumours in wild rodents", list.getChild(1, 0));
    }
}

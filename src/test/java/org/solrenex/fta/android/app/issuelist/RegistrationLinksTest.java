/*
 * Follows the Reference screen, opened from the journal at index 0, to its Links button. The test
 * checks the two link sections and the first row of the "Journal" section, then clicks that row
 * and checks the URL extra on the intent it starts for the in-app browser.
 */
package org.solrenex.fta.android.app.issuelist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.preferences.FTADroidInternalWebviewActivity;

/** Job 24: the Reference screen's Links button lists the journal's links in sections, and a row opens its link. */
public class RegistrationLinksTest extends AppTestBase {

    @Test
    public void referenceLinksButtonListsTheLinksAndARowOpensOne() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        ViewGroup homeButtons = (ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout);
        homeButtons.getChildAt(6).performClick(); // jnla_home.json: the seventh button is the Reference list
        IssuesListActivity reference = Robolectric.buildActivity(IssuesListActivity.class,
                nextStartedActivity(IssuesListActivity.class)).setup().get();
        // The sixth reference button must carry the label Links; the label check guards against a
        // layout that has moved the buttons.
        Button links = (Button) reference.findViewById(R.id.reference_button6);
        assertEquals("Links", links.getText().toString());
        links.performClick();

        // The sections appear in this layout only after the Links button is clicked.
        ViewGroup sections = (ViewGroup) reference.findViewById(R.id.leftListLinksLinearLayout);
        assertEquals(2, sections.getChildCount());
        View journal = sections.getChildAt(1);
        assertEquals("Journal", ((TextView) journal.findViewById(R.id.registration_links_list_header)).getText());
        ListView rows = (ListView) journal.findViewById(R.id.registration_link_list_view);
        // Built outside the list, so the click below relies on a listener set on the row view
        // itself.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Journal A website", ((TextView) row.findViewById(R.id.registration_links_list_row_text)).getText());
        row.performClick();
        Intent opened = nextStartedActivity(FTADroidInternalWebviewActivity.class);
        // The browser is not built here; the check rests only on the "url" extra being the local
        // server's root.
        assertEquals("http://localhost:8765/", opened.getStringExtra("url"));
    }
}

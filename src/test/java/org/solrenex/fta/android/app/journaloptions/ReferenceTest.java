/*
 * Opens the Reference screen from home button 6 and checks each of its six buttons' labels and
 * what each one shows when clicked.
 */
package org.solrenex.fta.android.app.journaloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.R;

public class ReferenceTest extends AppTestBase {

    /** Job 25: the Reference screen's buttons, one a feature of its featureList, each open their screen. */
    @Test
    public void referenceButtonsOpenTheirScreens() throws Exception {
                IssuesListActivity screen = tapHomeButton(openJournal(0, JournalOptionsActivity.class), 6);
        int[] buttons = {R.id.reference_button1, R.id.reference_button2, R.id.reference_button3,
                R.id.reference_button4, R.id.reference_button5, R.id.reference_button6};
        String[] titles = {"Issues", "Online First", "Podcasts", "History", "Favorites", "Links"};
        for (int i = 0; i < buttons.length; i++) {
            // Tab 6 is tapped again before each button, so every button is found on the Reference
            // view rather than on the screen the previous click showed.
            tapTab(screen, 6);
            Button button = (Button) screen.findViewById(buttons[i]);
            assertEquals(titles[i], button.getText());
            button.performClick();
            TextView title = (TextView) screen.findViewById(R.id.issuesTitle);
            // Cases 0, 2 and 5 check a view that must be shown: the current-issues layout, the
            // podcast list and the links scroll view. The other cases check that the title equals
            // the button's label; for example, i = 3 expects "History".
            switch (i) {
                case 0: assertTrue(screen.findViewById(R.id.currentIssuesLinearLayout).isShown()); break;
                case 2: assertTrue(IssuesListFragment.issuesListFragment.podcastsListView.isShown()); break;
                case 5: assertTrue(screen.findViewById(R.id.leftListLinksScrollView).isShown()); break;
                default: assertEquals(titles[i], title.getText().toString());
            }
        }
    }
}

package org.solrenex.fta.android.app.issuelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.data.FTASQLiteHelper;
import org.solrenex.fta.android.data.JournalDAO;

/**
 * The issues screen of journal A (jnla): current and recent issues, their tables of contents, and
 * the filter.
 */
public class IssuesListActivityTest extends AppTestBase {

    /**
     * The expected toc() text of issue 12/3: one line per section, rows joined by " | ",
     * sub-section headers given as "> " before the name.
     */
    private static final String TOC_12_3 = "Research Articles: Sleep and memory in field mice | Burrow depth of the vole\n"
            + "Reviews: > Cardiology | Heart rate in hibernation | > Neurology | Navigation by smell\n"
            + "Corrections: Correction: Burrow depth in spring\n";

    /**
     * Journal A's issues screen, from its home's Issues button. Its supplement (published 20 Nov 2026) is the current
     * one for 30 days from its date, counted from today: the host's clock moves it ten days before today.
     */
    private static IssuesListActivity issuesOfJournalA() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        // The date is set from SQLite's own clock, ten days back, so the supplement stays inside
        // its 30-day window on any day the test runs.
        FTASQLiteHelper.instance(home).getWritableDatabase().execSQL("UPDATE FTA_ISSUE SET PUBLISH_DATE ="
                + " strftime('%Y-%m-%dT%H:%M:%S', 'now', '-10 days') WHERE IS_SUPPLEMENTAL = 1");
        ((ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout)).getChildAt(0).performClick();
        // The Issues button only records an intent, so the screen is built from that intent.
        return Robolectric.buildActivity(IssuesListActivity.class, nextStartedActivity(IssuesListActivity.class))
                .setup().get();
    }

    /** The sections of the list on show, each with its rows ("> " marks a sub-section). */
    private static String toc() {
        ExpandableListAdapter toc = IssuesListFragment.issuesListFragment.expandableListView.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < toc.getGroupCount(); g++) {
            text.append(toc.getGroup(g)).append(":");
            for (int c = 0; c < toc.getChildrenCount(g); c++) {
                // Sub-section headers come as rows carrying the %$SUBSECT$% marker; "> " keeps the
                // expected strings readable.
                text.append(c == 0 ? " " : " | ").append(toc.getChild(g, c).toString().replace("%$SUBSECT$%", "> "));
            }
            text.append("\n");
        }
        return text.toString();
    }

    private static String text(IssuesListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Job 7: the current issue with its volume, number, date and cover; the recent issues with theirs. */
    @Test
    public void currentAndRecentIssues() throws Exception {
        IssuesListActivity issues = issuesOfJournalA();
        assertEquals("Volume 12", text(issues, R.id.currentIssuesVolume));
        assertEquals("Issue 3", text(issues, R.id.currentIssueNumber));
        assertEquals("Nov 01, 2026", text(issues, R.id.currentIssuesPublishDateTextView));
        // The cast fails unless the cover is a BitmapDrawable, and a non-null bitmap means an
        // image was actually set.
        assertNotNull(((BitmapDrawable) ((ImageView) issues.findViewById(R.id.currentIssuesImageView)).getDrawable())
                .getBitmap());

        issues.findViewById(R.id.recentIssuesButton).performClick();
        // The recent list is filled by posted work; idling the main looper lets its rows exist
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, issues.findViewById(R.id.recentIssuesLinearLayout).getVisibility());
        ListView recent = (ListView) issues.findViewById(android.R.id.list);
        // Only 12/2 is listed: the current issue is not repeated among the recent ones.
        assertEquals(1, recent.getChildCount());
        assertEquals("Aug 01, 2026", ((TextView) recent.getChildAt(0).findViewById(R.id.issue_date)).getText().toString());
        assertEquals("Volume:12 / Issue 2",
                ((TextView) recent.getChildAt(0).findViewById(R.id.volume_issue)).getText().toString());
    }

    /** Job 8: the tables of contents of the current issue (its cover), of a recent issue and of the supplement. */
    @Test
    public void tablesOfContentsOfCurrentRecentAndSupplementIssues() throws Exception {
        IssuesListActivity issues = issuesOfJournalA();
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        assertEquals(TOC_12_3, toc());
        assertEquals("Nov 01, 2026, Vol.12, Issue.3", text(issues, R.id.issuesTitle));

        // Back returns from the contents to the issue view, where the recent button is.
        issues.findViewById(R.id.issuesBackButton).performClick();
        issues.findViewById(R.id.recentIssuesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = (ListView) issues.findViewById(android.R.id.list);
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        assertEquals("Research Articles: Urban fox foraging\nEditorials: Why field studies still matter\n", toc());

        issues.findViewById(R.id.issuesBackButton).performClick();
        // The supplement button is reached from the current issue view, not from the recent list.
        issues.findViewById(R.id.currentIssuesButton).performClick();
        issues.findViewById(R.id.supplement_issue_button).performClick();
        assertEquals("Meeting Abstracts: Annual Field Meeting 2026\n", toc());
    }

    /** Job 8 (tablet): the issues screen holds the article pane beside its list; the cover opens the contents there. */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletTableOfContentsBesideTheArticlePane() throws Exception {
        IssuesListActivity issues = issuesOfJournalA();
        // Only the xlarge layout holds the article pane, so this fragment is present only on a
        // tablet.
        assertNotNull(issues.getSupportFragmentManager().findFragmentById(R.id.issues_content_fragment));
        // On a tablet this button, not the cover, opens the contents.
        issues.findViewById(R.id.currentIssueButton2).performClick();
        assertEquals(TOC_12_3, toc());
    }

    /** Job 9: the search button shows the filter; typed text keeps the matching articles; pressed again, all return. */
    @Test
    public void filterKeepsMatchingArticles() throws Exception {
        IssuesListActivity issues = issuesOfJournalA();
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        issues.findViewById(R.id.actionBarSearchButton).performClick();
        IssuesListFragment list = IssuesListFragment.issuesListFragment;
        assertEquals(View.VISIBLE, list.filterText.getVisibility());

        // "BURROW" also matches "Burrow", so the filter ignores case. Sections left with no match,
        // such as Reviews, drop out.
        list.filterText.setText("BURROW");
        // The filter is applied after the text changes, not at once, so the test polls.
        waitFor("the filter", new Callable<Boolean>() {
            public Boolean call() {
                return toc().equals("Research Articles: Burrow depth of the vole\n"
                        + "Corrections: Correction: Burrow depth in spring\n");
            }
        });
        issues.findViewById(R.id.actionBarSearchButton).performClick();
        assertEquals(View.GONE, list.filterText.getVisibility());
        // Closing the filter brings back every row, not just hides the field.
        assertEquals(TOC_12_3, toc());
    }

    /**
     * The contents are built from the issue's ToC XML and its articles: a section's groups are its sub-sections
     * (once); articles the XML leaves out come last under "Articles "; an unreadable XML puts all there.
     */
    @Test
    public void tableOfContentsFromTheXmlAndTheArticles() throws Exception {
        IssuesListActivity issues = issuesOfJournalA();
        // This works on the same database the screen reads, so the changes show at the next open
        // of the contents.
        JournalDAO issueData = new JournalDAO(RuntimeEnvironment.getApplication()).open();
        String xml = issueData.getToCXMLString("jnla", "12", "3");
        issueData.updateToCXMLString("jnla", "12", "3",
                xml.replaceAll("(?s)<map:group xml:id=\"s-corrections\">.*?</map:group>", ""));
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        // The left-out correction comes last under "Articles " (trailing space), then the ":" that
        // toc() adds.
        assertEquals(TOC_12_3.replace("Corrections:", "Articles :"), toc());

        issues.findViewById(R.id.issuesBackButton).performClick();
        issueData.updateToCXMLString("jnla", "12", "3", "not xml");
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        ExpandableListAdapter toc = IssuesListFragment.issuesListFragment.expandableListView.getExpandableListAdapter();
        assertEquals(1, toc.getGroupCount());
        assertEquals("Articles ", toc.getGroup(0));
        // All 5 articles of 12/3 are listed: two research, two reviews, one correction.
        // Sub-section headers are not among them.
        assertEquals(5, toc.getChildrenCount(0));
    }
}

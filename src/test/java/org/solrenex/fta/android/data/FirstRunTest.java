package org.solrenex.fta.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.solrenex.fta.android.AppTestBase;

/** Job 1: the first run builds the database from the platform and goes on to the launch ad. */
public class FirstRunTest extends AppTestBase {

    @Test
    public void firstRunFillsIssuesTocAndArticles() throws Exception {
        BuildDataActivity launcher = firstRun();

        JournalDAO journalDAO = new JournalDAO(RuntimeEnvironment.getApplication()).open();
        List<FTAJournal> issues = journalDAO.getAllJournals("jnla");
        assertEquals(3, issues.size());
        ArticleDAO articleDAO = new ArticleDAO(RuntimeEnvironment.getApplication()).open();
        assertTrue(articleDAO.getArticleCountForJournalIssue("jnla", "3", "12") > 0);
        assertTrue(launcher.isFinishing());
    }
}

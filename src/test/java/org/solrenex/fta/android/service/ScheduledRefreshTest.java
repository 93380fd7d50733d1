/*
 * Serves a temporary copy of the site, does the first run, then adds a new issue with one article
 * to that copy and fires the alarm the app scheduled. The refresh this triggers must store both
 * the issue and its article; both are polled because they are stored after the alarm fires.
 * Working on a copy lets the test change the served files without touching the default site, and
 * the copy is deleted once the class has run.
 */
package org.solrenex.fta.android.service;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.JournalDAO;

import platform.PlatformServer;

/** Job 34: the refresh that the first run schedules stores an issue the platform has published since. */
public class ScheduledRefreshTest extends AppTestBase {

    /**
     * Shared by the class-level start and stop and by the test, which writes new issue files into
     * this directory.
     */
    private static File site;
    private static PlatformServer platform;

    /** In place of AppTestBase's (same name, so JUnit runs this one): the platform serves a copy of the site. */
    @BeforeClass
    public static void startPlatform() throws IOException {
        site = Files.createTempDirectory("site").toFile();
        FileUtils.copyDirectory(new File(PlatformServer.DEFAULT_SITE), site);
        // The server serves the copy, so files written during the test are visible to the app's
        // refresh.
        platform = PlatformServer.start(PlatformServer.DEFAULT_PORT, site);
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
        // deleteQuietly removes the whole copy and throws no exception if removal fails.
        FileUtils.deleteQuietly(site);
    }

    @Test
    public void scheduledRefreshStoresANewIssue() throws Exception {
        firstRun();
        final JournalDAO journalDAO = new JournalDAO(RuntimeEnvironment.getApplication()).open();
        final ArticleDAO articleDAO = new ArticleDAO(RuntimeEnvironment.getApplication()).open();
        // The new issue must be absent before the alarm, so finding it later shows the refresh
        // stored it.
        assertFalse(journalDAO.journalAlreadyDownloaded("jnla", "4", "12"));

        File article = new File(site, "jnla/12/4/a109");
        // mkdirs creates both the issue directory and the article directory below it in one call.
        article.mkdirs();
        // issue.properties goes in the issue directory (the article's parent); article.properties
        // goes in the article directory.
        Files.write(new File(article.getParentFile(), "issue.properties").toPath(),
                "date=2026-12-01T10:00:00\nsupplement=0\nbundle=false\n".getBytes("UTF-8"));
        Files.write(new File(article, "article.properties").toPath(),
                "title=Burrows in winter\nsection=Research Articles\n".getBytes("UTF-8"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the next alarm the first run set; firing it delivers the
        // alarm's pending intent as the alarm manager would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        waitFor("issue 12/4 stored", () -> journalDAO.journalAlreadyDownloaded("jnla", "4", "12"));
        // The article count is polled separately, since the issue record may be stored before its
        // articles.
        waitFor("its article stored", () -> articleDAO.getArticleCountForJournalIssue("jnla", "4", "12") > 0);
    }
}

package org.solrenex.fta.android.app.issuelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.preferences.FTASeekBarPreference;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.data.FTASQLiteHelper;
import org.solrenex.fta.android.data.JournalDAO;

/** Full-issue download from jnla's issues screen (Issues on the journal's home). */
public class FullIssueDownloadTest extends AppTestBase {

    private IssuesListActivity issues;

    /** The issues screen and the download pop-up it shows the first time (jnla's showFIDPopup). */
    private Dialog openIssues() throws Exception {
                issues = tapHomeButton(openJournal(0, JournalOptionsActivity.class), 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the pop-up's download and waits for the platform's answer: gives what the pop-up then says. */
    private static String download(Dialog popUp) throws Exception {
        popUp.findViewById(R.id.downloadFIDIssueLinearLayout).performClick();
        final TextView says = (TextView) popUp.findViewById(R.id.tapDownloadTextView);
        waitFor("the download's end", () -> !says.getText().toString().equals("Downloading...")
                && !says.getText().toString().startsWith("Downloaded "));
        return says.getText().toString();
    }

    private boolean downloaded(String volume, String issue) {
        return new JournalDAO(issues).open().getDownloadeIssueFlag(volume, issue, "jnla");
    }

    /** Job 26: the download asks for a login (401); with alice's the issue is unpacked and read from the device. */
    @Test
    public void fullIssueDownloadsAfterLoginAndIsReadFromTheDevice() throws Exception {
        Dialog popUp = openIssues();
        // another journal's issue of the same volume and number is not marked with it
        new JournalDAO(issues).open().createFTAJournal("jnlb", "12", "3", "2026-10-15T00:00:00", "", "", "", 0, "", 0);
        assertEquals("Tap download to start downloading issue", download(popUp));
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.loginIdDialog)).setText("alice");
        ((EditText) login.findViewById(R.id.passwordDialog)).setText("wonderland");
        login.findViewById(R.id.submitDialog).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Download Successful", download(popUp));
        assertTrue(popUp.findViewById(R.id.tapDownloadTextView).isShown());
        assertTrue(downloaded("12", "3"));
        assertFalse(new JournalDAO(issues).open().getDownloadeIssueFlag("12", "3", "jnlb"));

        popUp.dismiss();
        issues.findViewById(R.id.currentIssueButton2).performClick();
        tapArticle(IssuesListFragment.issuesListFragment.expandableListView, 0, 1);
        Robolectric.buildActivity(ContentActivity.class, nextStartedActivity(ContentActivity.class)).setup();
        final WebView page = ContentFragment.contentFragment.viewer;
        waitFor("the article", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("file://" + issues.getExternalFilesDir(null) + "/FID/jnla/12_3/content/12/3/a102",
                shadowOf(page).getLastLoadedUrl());
    }

    /** 12/2 has no bundle: the platform's 404 is shown as not found (from the recent issue's download button). */
    @Test
    public void missingBundleIsReportedNotFound() throws Exception {
        openIssues().findViewById(R.id.Button01).performClick();
        issues.findViewById(R.id.recentIssuesButton).performClick();
        ListView recent = (ListView) issues.findViewById(android.R.id.list);
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.fid_download_button).performClick();

        assertEquals("Full Issue bundle not found.", download(ShadowDialog.getLatestDialog()));
        assertFalse(downloaded("12", "2"));
    }

    /**
     * At the space limit (500MB by default) the download is refused before anything is asked of the platform;
     * Unlimited sets no limit.
     */
    @Test
    public void downloadIsRefusedAtTheSpaceLimit() throws Exception {
        Dialog popUp = openIssues();
        // earlier downloads have filled the device's FID folder up to the limit (a sparse file)
        File earlier = new File(issues.getExternalFilesDir(null), "FID/jnla/12_2/zip.zip");
        earlier.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(earlier, "rw")) {
            file.setLength(500L * 1024 * 1024);
        }
        popUp.findViewById(R.id.downloadFIDIssueLinearLayout).performClick();

        assertEquals(FrameworkMessages.downloadLimitOver, ShadowToast.getTextOfLatestToast());
        assertTrue(popUp.findViewById(R.id.downloadFIDIssueLinearLayout).isShown());

        // with Unlimited chosen, 2GB of issues stored don't stop it: the platform is asked (and wants a login)
        issues.getSharedPreferences(FTASeekBarPreference.PREFS_NAME, 0).edit().putString("fid_limit", "Unlimited").commit();
        try (RandomAccessFile file = new RandomAccessFile(earlier, "rw")) {
            file.setLength(2L << 30);
        }
        download(popUp);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginIdDialog));
    }

    /** A bundle shorter than the size the issue service gave is not kept: the issue stays undownloaded. */
    @Test
    public void shortBundleIsNotKept() throws Exception {
        Dialog popUp = openIssues();
        issues.getSharedPreferences("jnla_tutlist_prefs", 0).edit().putString("id_subscription_username", "alice")
                .putString("id_subscription_password", "wonderland").commit();
        // the issue service announced one byte more than the bundle holds
        FTASQLiteHelper.instance(issues).getWritableDatabase().execSQL("UPDATE FTA_ISSUE"
                + " SET FULL_ISSUE_SIZE = FULL_ISSUE_SIZE + 1 WHERE ISSUE_ID = 'jnla' AND ISSUE_NUMBER = '3'");

        assertEquals("Downloading failed, Please try later", download(popUp));
        assertFalse(downloaded("12", "3"));
        assertFalse(new File(issues.getExternalFilesDir(null), "FID/jnla/12_3").exists());
    }
}

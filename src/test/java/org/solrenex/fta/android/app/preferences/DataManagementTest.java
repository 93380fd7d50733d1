/*
 * Tests the data-management settings by driving the app's real screens under Robolectric. Each
 * test opens jnla's issues screen, plants files in the app's external files folder, then builds
 * the settings or data-management activity from the intent the click started. Preferences are
 * clicked on their PreferenceScreen, and the dialog each one opens is taken from
 * ShadowDialog.getLatestDialog, so every helper calls idle() after a click before reading it.
 * Results are checked in shared preferences, on disk, in the issues table and in toasts, and store
 * sizes files without writing their data.
 */
package org.solrenex.fta.android.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.data.JournalDAO;

public class DataManagementTest extends AppTestBase {

    /**
     * Job 31: settings, data management: the font size chosen, the article cache emptied, the offer to download the
     * current issue switched off, a downloaded issue deleted, the space limit set.
     */
    @Test
    public void dataManagementFromSettings() throws Exception {
        IssuesListActivity issues = openIssues(0);
        File files = issues.getExternalFilesDir(null);
        // A cached article under http, so that clearing the cache has something to remove.
        store(new File(files, "http/cached-article"), 5000);
        store(new File(files, "FID/jnla/12_3/a101.html"), 5000);
        JournalDAO issuesTable = new JournalDAO(issues).open();
        issuesTable.updateJournalDownloadFlag("12", "3", "jnla", 1);
        // 12/2 is marked downloaded too, but its folder is gone: it is left out of the list
        issuesTable.updateJournalDownloadFlag("12", "2", "jnla", 1);
        issues.findViewById(R.id.settingsButton).performClick();
        FTADroidCommonPreferencesActivity settings = Robolectric.buildActivity(FTADroidCommonPreferencesActivity.class,
                nextStartedActivity(FTADroidCommonPreferencesActivity.class)).setup().get();
        settings.getPreferenceScreen().findPreference("key_data_management").performClick(settings.getPreferenceScreen());
        PreferenceScreen screen = settings.getPreferenceScreen();

        // Item 2 of the font list is the one stored as "Large".
        choose(screen, "listPref", 2);
        assertEquals("Large", settings.getSharedPreferences("FONT_PREFERENCE", 0).getString("listPref", null));
        screen.findPreference("id_pref_cache_clear_cache").performClick(screen);
        // The http folder must still exist but be empty; if it were removed, list() would give
        // null and this line would throw.
        assertEquals(0, new File(files, "http").list().length);
        screen.findPreference("pref_cache_auto_download_current_issue").performClick(screen);
        // The default given is true, so this passes only if the click actually wrote false.
        assertFalse(settings.getSharedPreferences("jnla_tutlist_prefs", 0)
                .getBoolean("pref_cache_auto_download_current_issue", true));

        // Picking the issue asks for confirmation, and the positive button deletes its folder and
        // clears its download flag.
        choose(screen, "pref_cache_fid_list_key", 0);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(new File(files, "FID/jnla/12_3").exists());
        assertFalse(issuesTable.getDownloadeIssueFlag("12", "3", "jnla"));

        AlertDialog limit = openSpaceLimit(screen);
        // A touch at 0.2 of the slider's track is the position the test expects to store "1GB".
        slide(limit, 0.2f);
        tap(limit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1GB", settings.getSharedPreferences(FTASeekBarPreference.PREFS_NAME, 0).getString("fid_limit", null));
    }

    /**
     * The space limit, from the full-issue pop-up's link to data management: with 600MB of issues stored, 1GB is
     * taken silently, 500MB is warned against; kept at 500MB, the pop-up's download is refused.
     */
    @Test
    public void spaceLimitChosenFromThePopUpStopsTheDownload() throws Exception {
        IssuesListActivity issues = openIssues(0);
        Dialog popUp = ShadowDialog.getLatestDialog();
        // 600L << 20 is 600 × 1,048,576 = 629,145,600 bytes, which is 600MB of stored issues.
        store(new File(issues.getExternalFilesDir(null), "FID/jnla/12_2/issue.zip"), 600L << 20);
        popUp.findViewById(R.id.fid_link_to_fid_prefs).performClick();
        FTADroidCachePreferencesActivity dataManagement = Robolectric.buildActivity(FTADroidCachePreferencesActivity.class,
                nextStartedActivity(FTADroidCachePreferencesActivity.class)).setup().get();

        AlertDialog limit = openSpaceLimit(dataManagement.getPreferenceScreen());
        slide(limit, 0.2f);
        // 1GB is above the 600MB stored, so no new dialog appears and the limit dialog is still
        // the latest.
        assertEquals(limit, ShadowDialog.getLatestDialog());
        slide(limit, 0f);
        // At 0 the limit is 500MB, below what is stored, so a warning dialog with this title opens
        // over the limit dialog.
        assertEquals(FrameworkMessages.settingFidErrorTitle,
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        tap(limit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("500MB", dataManagement.getSharedPreferences(FTASeekBarPreference.PREFS_NAME, 0)
                .getString("fid_limit", null));

        // No toast yet, so the toast checked below can only come from the download click.
        assertNull(ShadowToast.getTextOfLatestToast());
        popUp.findViewById(R.id.downloadFIDIssueLinearLayout).performClick();
        assertEquals(FrameworkMessages.downloadLimitOver, ShadowToast.getTextOfLatestToast());
    }

    private static void store(File file, long bytes) throws Exception {
        file.getParentFile().mkdirs();
        // setLength grows the file without writing bytes, so large sizes cost little disk.
        RandomAccessFile content = new RandomAccessFile(file, "rw");
        content.setLength(bytes);
        content.close();
    }

    private static void choose(PreferenceScreen screen, String list, int item) {
        screen.findPreference(list).performClick(screen);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static AlertDialog openSpaceLimit(PreferenceScreen screen) {
        ((PreferenceCategory) screen.findPreference("pref_category_space")).getPreference(0).performClick(screen);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The finger put on the space limit's slider at a fraction of its width, and lifted. */
    private static void slide(AlertDialog limit, float fraction) {
        // The slider is found by position, as the third child of the first child of the dialog's
        // custom frame, so a layout change breaks this.
        SeekBar slider = (SeekBar) ((ViewGroup) ((ViewGroup) limit.findViewById(android.R.id.custom)).getChildAt(0))
                .getChildAt(2);
        // The touch lands inside the padded track: with paddingLeft 10, width 210, paddingRight 10
        // and fraction 0.2, x = 10 + 0.2 × 190 = 48.
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft()
                - slider.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap there, which moves the progress;
        // idle() then lets the dialog react.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }
}

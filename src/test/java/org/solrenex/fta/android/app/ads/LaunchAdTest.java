/*
 * Robolectric tests that follow the app from its launcher screen, through the launch ad, to the
 * screen the AppMain.json config routes to. Each test builds BuildDataActivity, takes the
 * AppLaunchAdActivity intent it started, sets that activity up, taps the ad's close image, and
 * then checks the next started intent. The second test changes the config object and two static
 * Journal_Type fields in place, and puts them back in a finally block so tests run after it see
 * the default routing.
 */
package org.solrenex.fta.android.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.BuildDataActivity;

/** Job 2: the launch ad from the assets closes and hands on to the screen AppMain.json routes to, the gallery. */
public class LaunchAdTest extends AppTestBase {

    @Test
    public void launchAdClosesToTheGallery() throws Exception {
        AppLaunchAdActivity ad = launchAd();
        ImageView adImage = (ImageView) ad.findViewById(R.id.appLaunchAdImageView);
        // The cast fails if the image holds anything but a BitmapDrawable, and a non-null bitmap
        // shows the ad picture was decoded.
        assertNotNull(((BitmapDrawable) adImage.getDrawable()).getBitmap());
        ad.findViewById(R.id.removeAdImageView).performClick();
        Intent gallery = nextStartedActivity(MultiJournal.class);
        assertEquals("gallery", gallery.getStringExtra("multiJournalName"));
        // The ad finishes itself after handing on, so it no longer sits in the back stack.
        assertTrue(ad.isFinishing());
    }

    /** A single-journal app without a home screen opens the issues screen, and Back there closes the app. */
    @Test
    public void singleJournalGoesToIssuesAndBackClosesTheApp() throws Exception {
        // The JSONObject is edited in place, so the routing read on the ad's close sees these
        // values.
        JSONObject appMain = ConfigUtil.instance().getConfig("AppMain.json", RuntimeEnvironment.getApplication());
        appMain.put("multiJournalFlag", "false").put("singleJournalName", "jnlb");
        try {
            launchAd().findViewById(R.id.removeAdImageView).performClick();
            Intent issues = nextStartedActivity(IssuesListActivity.class);
            assertEquals("Issues", issues.getStringExtra("type"));
            // The issues screen is built from the very intent the ad sent, so its extras, such as
            // type Issues, drive it.
            IssuesListActivity issuesList = Robolectric.buildActivity(IssuesListActivity.class, issues).setup().get();
            issuesList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // ShadowProcess records killProcess calls, so this shows Back on this screen killed
            // the app's own process.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            appMain.put("multiJournalFlag", "true").put("singleJournalName", "jnla");
            // Both Journal_Type statics are reset to an empty string after the test.
            SolrenexConstants.Journal_Type = AppLaunchAdActivity.Journal_Type = "";
        }
    }

    /** The first run from the launcher, then the launch ad as the app starts it. */
    private static AppLaunchAdActivity launchAd() throws Exception {
        // The launcher's setup alone starts the ad; the test only builds the activity from the
        // intent it recorded.
        Robolectric.buildActivity(BuildDataActivity.class).setup();
        Intent adIntent = nextStartedActivity(AppLaunchAdActivity.class);
        return Robolectric.buildActivity(AppLaunchAdActivity.class, adIntent).setup().get();
    }
}

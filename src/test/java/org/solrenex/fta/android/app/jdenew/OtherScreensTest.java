/*
 * Starts a series of the app's Activities under Robolectric, one after another in one test, and
 * checks two things for each. Each one must survive setup without being destroyed. Where ids are
 * given, the views its layout should hold must be found. The open helper builds an explicit Intent
 * from alternating key and value extras. findViews asserts each id in turn and names the screen
 * and resource entry when a lookup returns null. A second test checks that WebViewActivity passes
 * its start URL to the WebView it adds to its fragment container.
 */
package org.solrenex.fta.android.app.jdenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.ads.AppLaunchAdActivity;
import org.solrenex.fta.android.app.ads.MultiJournalAdActivity;
import org.solrenex.fta.android.app.fid.FIDActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.app.multijournal.MultiJournalInfoActivity;
import org.solrenex.fta.android.app.preferences.FTADroidCachePreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTADroidCommonPreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTADroidConfigEmailPreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTADroidInternalWebviewActivity;
import org.solrenex.fta.android.app.preferences.FTADroidPreferencesActivity;
import org.solrenex.fta.android.data.BuildDataActivity;

/** Job 37: the other screens open under Robolectric. */
public class OtherScreensTest extends AppTestBase {

    /**
     * Job 37: each Activity of the manifest opens, with the extras the app gives it, once the first run
     * has built the database and journal jnla is chosen, and its onCreate finds the views it looks up.
     */
    @Test
    public void everyScreenOfTheManifestOpensWithItsViews() throws Exception {
        // The issues screen is opened first through the base helper, and its current-issue image
        // is clicked before readFirstArticle. The Activity that readFirstArticle returns must hold
        // the content fragment, the web view layout and the remove-ad image.
        IssuesListActivity issues = openIssues(0);
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        findViews(readFirstArticle(), R.id.issues_content_fragment, R.id.webviewLinearLayout, R.id.removeAdImageView);
        findViews(issues, R.id.issues_list_fragment, R.id.removeAdImageView, R.id.settingsButton);
        findViews(open(BuildDataActivity.class), R.id.loadingTextview, R.id.progressBar1);
        findViews(open(AppLaunchAdActivity.class), R.id.appLaunchAdImageView, R.id.removeAdImageView);
        // MultiJournal gets its gallery name under "multiJournalName". The ad screen gets both an
        // interface type and a home page name, each passed as a key followed by its value.
        findViews(open(MultiJournal.class, "multiJournalName", "gallery"), R.id.multiJournalGallery,
                R.id.multiJournalListView, R.id.multiJournalInfoButton);
        findViews(open(MultiJournalAdActivity.class, "interfaceType", "InterfaceTypeHome", "home", "jnla_home"),
                R.id.appLaunchAdImageView, R.id.removeAdImageView);
        findViews(open(JournalOptionsActivity.class), R.id.journalOptionsActionBarLinearLayout, R.id.homeRelativeLayout);
        // MultiJournalInfoActivity is checked through the latest dialog rather than its own view
        // tree, since the internal web view is looked up in that dialog.
        open(MultiJournalInfoActivity.class, "URL", "file:///android_asset/html/about.html");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.internalWebView));
        findViews(open(WebViewActivity.class, "URL_TO_LOAD", "file:///android_asset/html/about.html"),
                R.id.webview_fragment);
        // These three screens are only checked to be created without being destroyed; no view ids
        // are asserted for them.
        open(FTABaseFragmentActivity.class);
        open(DemoActivity.class);
        // Volume "12" and Issue "3" are passed as strings alongside a FID URL whose path ends in
        // the same 12/3.
        open(FIDActivity.class, "FID_URL", "http://localhost:8765/fid/jnla/12/3", "Volume", "12", "Issue", "3");
        // Each preference screen is checked for the platform list view android.R.id.list.
        findViews(open(FTADroidCommonPreferencesActivity.class), android.R.id.list);
        findViews(open(FTADroidCachePreferencesActivity.class), android.R.id.list);
        findViews(open(FTADroidConfigEmailPreferencesActivity.class), android.R.id.list);
        findViews(open(FTADroidPreferencesActivity.class), android.R.id.list);
        findViews(open(FTADroidInternalWebviewActivity.class, "url", "file:///android_asset/html/about.html"),
                R.id.internalWebView, R.id.internalWebviewLoadingLinearLayout);
    }

    /**
     * Copies extras in pairs: extras[0] is a key and extras[1] its value, so "URL", "x" puts one
     * String extra. The count must be even, because with an odd count extras[i + 1] lies past the
     * end and the loop throws. setup() drives the Activity through create, start and resume, and
     * the assertion then fails with the class's simple name if the Activity ended up destroyed.
     */
    private static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(screen.getSimpleName(), activity.isDestroyed());
        return activity;
    }

    /**
     * Each id is looked up in the Activity's view tree. The failure message joins the Activity's
     * class name and the id's resource entry name, for example "BuildDataActivity progressBar1".
     */
    private static void findViews(Activity activity, int... ids) {
        for (int id : ids) {
            assertNotNull(activity.getClass().getSimpleName() + " " + activity.getResources().getResourceEntryName(id),
                    activity.findViewById(id));
        }
    }

    /** Job 37: WebViewActivity loads the URL it is started with. */
    @Test
    public void webViewActivityLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL_TO_LOAD", "http://localhost:8765/content/12/3/a101");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is taken as child 0 of the webview_fragment container, so the screen must
        // add it first. Its shadow's last loaded URL must equal the URL_TO_LOAD extra.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webview_fragment)).getChildAt(0);
        assertEquals("http://localhost:8765/content/12/3/a101", shadowOf(webView).getLastLoadedUrl());
    }
}

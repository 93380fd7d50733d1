/*
 * Checks journal jnla's home screen. Each feature button must start the issues screen with its own
 * type. The carousel page must carry its images' actions, and the banner must open the ad page in
 * a dialog. Actions passed through the carousel's JavaScript bridge must open either the in-app
 * browser or the issues screen. carouselActions pulls the action attribute of each img tag from
 * the HTML the carousel WebView last loaded with a base URL, and both tests rely on the order in
 * which those tags appear.
 */
package org.solrenex.fta.android.app.journaloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.multijournal.MultiJournalInfoActivity;
import org.solrenex.fta.android.app.structures.JavaScriptInterface;

public class JournalOptionsActivityTest extends AppTestBase {

    /** Job 6: journal A's home shows its feature buttons, each opening its screen, the carousel and the banner. */
    @Test
    public void homeShowsButtonsCarouselAndBanner() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.journalOptionsActionBarLinearLayout);
        List<String> opened = new ArrayList<String>();
        // Each child of the button bar is clicked in turn and the Intent it started is taken at
        // once, so button i maps to the i-th entry of the list. The "type" extras are then
        // compared as a whole, in order.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(IssuesListActivity.class.getName(), screen.getComponent().getClassName());
            opened.add(screen.getStringExtra("type"));
        }
        assertEquals(Arrays.asList("Issues", "OnlineFirst", "Podcast", "History", "Favorites", "Links", "Reference"),
                opened);

        // The carousel holds two actions: a feature link first and an asset page second.
        assertEquals(Arrays.asList("feature://jnla_issues", "file:///android_asset/html/about.html"),
                carouselActions(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeBannerAdImageView).getVisibility());
        home.findViewById(R.id.homeBannerAdImageView).performClick();
        // The banner's click is seen through the latest dialog, whose internal web view must have
        // loaded the ad asset.
        WebView ad = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.internalWebView);
        assertEquals("file:///android_asset/html/ad.html", shadowOf(ad).getLastLoadedUrl());
    }

    /** The actions of the carousel's images, in the page the home loaded. */
    private static List<String> carouselActions(JournalOptionsActivity home) {
        WebView carousel = (WebView) home.findViewById(R.id.journalAdWebView);
        Matcher image = Pattern.compile("<img action=\"([^\"]*)\"")
                .matcher(shadowOf(carousel).getLastLoadDataWithBaseURL().data);
        List<String> actions = new ArrayList<String>();
        while (image.find()) {
            actions.add(image.group(1));
        }
        return actions;
    }

    /**
     * Job 5: a tap on the carousel's link (the page calls the home's "Android" interface with the image's action)
     * opens the link in the in-app browser; its feature link opens the issues screen.
     */
    @Test
    public void carouselLinkOpensInTheInAppBrowser() throws Exception {
        JournalOptionsActivity home = openJournal(0, JournalOptionsActivity.class);
        List<String> actions = carouselActions(home);
        // The "Android" interface registered on the carousel WebView is fetched from its shadow,
        // so calling showToast here plays the part of the page's script call.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf((WebView) home.findViewById(R.id.journalAdWebView))
                .getJavascriptInterface("Android");

        // Index 1 is the about page, which starts MultiJournalInfoActivity. Building that Activity
        // from the started Intent is what shows the dialog checked next.
        page.showToast(actions.get(1));
        Robolectric.buildActivity(MultiJournalInfoActivity.class,
                nextStartedActivity(MultiJournalInfoActivity.class)).setup();
        WebView link = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.internalWebView);
        assertEquals("file:///android_asset/html/about.html", shadowOf(link).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Index 0 is the feature link, which starts the issues screen with type "Issues" rather
        // than opening a dialog.
        page.showToast(actions.get(0));
        assertEquals("Issues", nextStartedActivity(IssuesListActivity.class).getStringExtra("type"));
    }
}

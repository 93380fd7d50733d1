package org.solrenex.fta.android.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.R;

public class AdsTest extends AppTestBase {

    private static final String AD_PAGE = "file:///android_asset/html/ad.html";

    /**
     * Job 33: on jnla's issues screen the banner opens its ad page, closed by its button; once the configured time
     * has passed, going back from a table of contents shows the timed interstitial, which its close button removes.
     */
    @Test
    public void issuesBannerAndTimedInterstitialShownAndClosed() throws Exception {
        IssuesListActivity issues = openIssues(0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.Button01));
        assertAdPageOpensAndCloses(issues.findViewById(R.id.masterBannerAdImageView));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        tap(issues.findViewById(R.id.issuesBackButton));
        assertShown(true, issues, R.id.appLaunchAdImageView, R.id.removeAdImageView);
        tap(issues.findViewById(R.id.removeAdImageView));
        assertShown(false, issues, R.id.appLaunchAdImageView, R.id.removeAdImageView);

        // the phone turned sideways: the screen's banners are laid out again
        Configuration sideways = new Configuration(issues.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        issues.onConfigurationChanged(sideways);
        assertShown(true, issues, R.id.masterBannerAdImageView);
    }

    /**
     * The article banner, and the interstitial every third article read: once it runs out by itself, once tapped
     * (its ad page closed) and closed; each time the article is laid out again between its bars.
     */
    @Test
    public void articleBannerAndSwipeInterstitialGiveBackTheArticle() throws Exception {
        openIssues(0).findViewById(R.id.currentIssuesImageView).performClick();
        ContentActivity article = readFirstArticle();
        assertShown(true, article, R.id.articleBannerAdImageView, R.id.webviewAdmobLinearLayout);
        article = readArticles(2);
        assertShown(true, article, R.id.appLaunchAdImageView, R.id.removeAdImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertShown(false, article, R.id.appLaunchAdImageView, R.id.removeAdImageView);
        assertArticleBetweenItsBars(article);

        article = readArticles(3);
        assertAdPageOpensAndCloses(article.findViewById(R.id.appLaunchAdImageView));
        tap(article.findViewById(R.id.removeAdImageView));
        assertShown(false, article, R.id.appLaunchAdImageView, R.id.removeAdImageView);
        assertArticleBetweenItsBars(article);
    }

    /**
     * On a 10" tablet the issues screen shows the square banner, which opens its ad page; the timed interstitial's
     * close button gives back the issues pane.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void squareBannerOnLargeTablets() throws Exception {
        IssuesListActivity issues = openIssues(0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.Button01));
        assertAdPageOpensAndCloses(issues.findViewById(R.id.masterBannerAdImageView));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        tap(issues.findViewById(R.id.issuesBackButton));
        tap(issues.findViewById(R.id.removeAdImageView));
        assertShown(false, issues, R.id.appLaunchAdImageView, R.id.removeAdImageView);
        assertShown(true, issues, R.id.issues_list_fragment);
    }

    /** jnlb's issues banner comes from the ad SDK: with no fill, the app tries its DFP unit, then hides the banner. */
    @Test
    public void sdkBannerWithoutFillFallsBackThenHides() throws Exception {
        IssuesListActivity issues = openIssues(1);
        idle();
        ViewGroup banner = (ViewGroup) issues.findViewById(R.id.admobLinearLayout);
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof PublisherAdView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Rule: jnlb suppresses its article ads (articleAdSuppress): the banner is loaded but its place stays hidden. */
    @Test
    public void articleAdsSuppressedByTheJournal() throws Exception {
        openIssues(1).findViewById(R.id.currentIssuesImageView).performClick();
        ContentActivity article = readFirstArticle();
        assertShown(true, article, R.id.articleBannerAdImageView);
        assertShown(false, article, R.id.webviewAdmobLinearLayout);
    }

    /** Rule: jnla suppresses ads on supplements (supplementAdSuppress): on its supplement's contents and articles. */
    @Test
    public void supplementAdsSuppressedByTheJournal() throws Exception {
        IssuesListActivity issues = openIssues(0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.Button01));
        assertShown(true, issues, R.id.admobLinearLayout);
        issues.findViewById(R.id.supplement_issue_button).performClick();
        assertShown(false, issues, R.id.admobLinearLayout);
        ContentActivity article = readArticles(3);
        assertShown(false, article, R.id.webviewAdmobLinearLayout, R.id.appLaunchAdImageView);
    }

    private static ContentActivity readArticles(int count) throws Exception {
        ContentActivity article = null;
        for (int i = 0; i < count; i++) {
            article = readFirstArticle();
        }
        return article;
    }

    private static void assertAdPageOpensAndCloses(View ad) {
        tap(ad);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(AD_PAGE, shadowOf((WebView) page.findViewById(R.id.internalWebView)).getLastLoadedUrl());
        tap(page.findViewById(R.id.removeAdDialogImageView));
        assertFalse(page.isShowing());
    }

    private static void assertShown(boolean shown, Activity screen, int... views) {
        for (int id : views) {
            assertEquals(screen.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    screen.findViewById(id).getVisibility());
        }
    }

    private static void assertArticleBetweenItsBars(ContentActivity article) {
        idle();
        assertShown(true, article, R.id.contentactionbarLinearLayout, R.id.splitbarLinearLayout);
        View page = article.findViewById(R.id.webviewLinearLayout);
        assertTrue(page.getTop() >= article.findViewById(R.id.contentactionbarLinearLayout).getBottom());
        assertTrue(page.getBottom() <= article.findViewById(R.id.splitbarLinearLayout).getTop());
    }
}

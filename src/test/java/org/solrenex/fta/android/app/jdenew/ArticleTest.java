package org.solrenex.fta.android.app.jdenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.preferences.FTADroidConfigEmailPreferencesActivity;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.HistoryDAO;

/** Reading an article from the current issue's table of contents (jobs 10-12, 14-19). */
public class ArticleTest extends AppTestBase {

    /**
     * The base of article URLs on the test platform; article pages get "?dispform=ios-device"
     * added.
     */
    private static final String CONTENT = "http://localhost:8765/content/";

    /** The issues screen the ToC is on. */
    private static IssuesListActivity issues;

    /** A new process starts with no article swipes counted towards the swipe interstitial. */
    @Before
    public void noSwipesCounted() {
        // The counter is static and lives across tests in one process; left as it is, earlier
        // flings could bring up the interstitial.
        TimerSingleton.numberOfArticleSwipeCurrent = 0;
    }

    /** Job 10: an article clicked in the ToC shows its abstract, with its section anchors; a history row is written. */
    @Test
    public void articleFromTocShowsAbstractAnchorsAndHistory() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");

        assertEquals(CONTENT + "12/3/a101?dispform=ios-device", page().baseUrl);
        assertTrue(page().data.contains("Forty mice learned a maze"));
        LinearLayout anchors = (LinearLayout) content.findViewById(R.id.anchorOverlayLinearLayout);
        // The abstract has three anchors; the full text has four.
        assertEquals(3, anchors.getChildCount());
        // A touch-down is enough to jump to the anchor, and it is passed to the page as a
        // JavaScript call.
        anchors.getChildAt(1).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals("javascript:getLocationHash('abs-2')", shadowOf(viewer()).getLastLoadedUrl());
        HistoryDAO history = new HistoryDAO(content);
        history.open();
        // Only one article has been read, so row 0 is it.
        assertEquals("a101", history.getAllArticles("jnla").get(0).getArticleId());
    }

    /** Job 11: with a subscriber's login, the full-text button shows the full text with its anchors; the abstract button the abstract. */
    @Test
    public void fullTextAndAbstractButtons() throws Exception {
        ContentActivity content = readArticleAsSubscriber("jnla", "a101");

        showFullText(content);
        assertEquals(CONTENT + "12/3/a101.full?dispform=ios-device", page().baseUrl);
        assertTrue(page().data.contains("Sleep helps mice remember"));
        assertEquals(4, ((LinearLayout) content.findViewById(R.id.anchorOverlayLinearLayout)).getChildCount());
        // click() waits for the new page before the URL is read.
        click(content.findViewById(R.id.abstractButton));
        assertEquals(CONTENT + "12/3/a101?dispform=ios-device", page().baseUrl);
    }

    /** Job 12: a fling to the left shows the next article, across sections; a fling to the right the previous. */
    @Test
    public void flingShowsNextAndPreviousArticle() throws Exception {
        // In 40/6, b203 follows b202 across a section boundary.
        readArticle("jnlb", "b202");

        // x going from 300 to 50 is a fling to the left, which shows the next article.
        fling(300, 50);
        assertEquals(CONTENT + "40/6/b203?dispform=ios-device", page().baseUrl);
        fling(50, 300);
        assertEquals(CONTENT + "40/6/b202?dispform=ios-device", page().baseUrl);
    }

    /** Job 14: the links of an article's full text: mail, PDF, figure, another page. */
    @Test
    public void linksInArticle() throws Exception {
        ContentActivity content = readArticleAsSubscriber("jnla", "a101");
        showFullText(content);
        WebViewClient client = shadowOf(viewer()).getWebViewClient();

        client.shouldOverrideUrlLoading(viewer(), "mailto:author@example.org?subject=Sleep%20and%20memory");
        // A mailto link starts a chooser, and the mail itself is in EXTRA_INTENT.
        Intent mail = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("author@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is percent-decoded: "%20" becomes a space.
        assertEquals("Sleep and memory", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(viewer(), CONTENT + "12/3/a101.full.pdf");
        // With the login stored, the PDF link goes straight to a download with a progress bar and
        // asks for no login.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.downloadProgessBar));

        client.shouldOverrideUrlLoading(viewer(), CONTENT + "12/3/a101.F1.large.jpg");
        Dialog figure = ShadowDialog.getLatestDialog();
        // Figure links get dispform and devicetype parameters added.
        assertEquals(CONTENT + "12/3/a101.F1.large.jpg?dispform=ios-device&x-solrenex-devicetype=standard",
                shadowOf((WebView) figure.findViewById(R.id.tableandfigureWebview)).getLastLoadedUrl());
        assertEquals("Recall scores after sleep and after wakefulness.",
                ((TextView) figure.findViewById(R.id.tablesandfiguresCaptionTextView)).getText().toString());

        // A link to another page opens in the in-app browser dialog, with its URL unchanged.
        client.shouldOverrideUrlLoading(viewer(), CONTENT + "12/3/a102");
        WebView browser = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.showInAppWebview);
        assertEquals(CONTENT + "12/3/a102", shadowOf(browser).getLastLoadedUrl());
    }

    /** A link in an article with no PDF (a102) is handled as in one with a PDF. */
    @Test
    public void linkInArticleWithoutPdf() throws Exception {
        ContentActivity content = readArticle("jnla", "a102");

        shadowOf(viewer()).getWebViewClient().shouldOverrideUrlLoading(viewer(), "mailto:author@example.org");
        Intent mail = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("author@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Job 15: the tables-and-figures button lists the article's figures; a row shows the figure with its caption. */
    @Test
    public void tablesAndFiguresViewer() throws Exception {
        ContentActivity content = readArticleAsSubscriber("jnla", "a101");
        showFullText(content);

        content.findViewById(R.id.tablesandfiguresButton).performClick();
        Dialog figures = ShadowDialog.getLatestDialog();
        ListView list = (ListView) figures.findViewById(android.R.id.list);
        // Idling lets the list make its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        list.getChildAt(0).performClick();
        assertEquals(CONTENT + "12/3/a101.F1.large.jpg?dispform=ios-device&x-solrenex-devicetype=standard",
                shadowOf((WebView) figures.findViewById(R.id.tableandfigureWebview)).getLastLoadedUrl());
        assertEquals("Recall scores after sleep and after wakefulness.",
                ((TextView) figures.findViewById(R.id.tablesandfiguresCaptionTextView)).getText().toString());
    }

    /** Job 16: the favourite button marks the article; the Favorites tab lists it; a long press deletes it. */
    @Test
    public void favouritesAddListRemove() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");
        content.findViewById(R.id.splitactionbarFavourite).performClick();
        // Going back to the issues screen brings its tabs back.
        content.onBackPressed();

        // The Favorites tab is found by its text.
        labelled(issues.getWindow().getDecorView(), "Favorites").performClick();
        scrollTo("a101").performLongClick();
        // Item 0 of the long-press menu deletes the favourite.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        FavouriteDAO favourites = new FavouriteDAO(issues);
        favourites.open();
        assertFalse(favourites.isMarkedFavourite("a101"));
        assertEquals(0, IssuesListFragment.issuesListFragment.expandableListView.getCount());
    }

    /** Job 17: an article emailed to a friend; emailed to oneself with no own address set, the email settings open. */
    @Test
    public void emailArticle() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");
        content.findViewById(R.id.shareJournalButton).performClick();

        content.findViewById(R.id.emailFriendButton).performClick();
        Intent chooser = shadowOf(content).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Sleep and memory in field mice", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text holds the article's URL.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(CONTENT + "12/3/a101"));

        content.findViewById(R.id.emailSelfButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button posts the settings screen's start, so idling is needed before it is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FTADroidConfigEmailPreferencesActivity.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 18: "show in app" shows the article's page, as kept on the device, in the in-app browser. */
    @Test
    public void showInApp() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");
        content.findViewById(R.id.shareJournalButton).performClick();

        content.findViewById(R.id.showInAppButton).performClick();
        WebView browser = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.showInAppWebview);
        String shown = shadowOf(browser).getLastLoadedUrl();
        // The kept page is named by UpdateUrlAsyncTask.SHA1 of its full URL, under an "http"
        // folder.
        assertTrue(shown.endsWith("/http/" + UpdateUrlAsyncTask.SHA1(CONTENT + "12/3/a101?dispform=ios-device")));
        assertTrue(new String(Files.readAllBytes(new File(shown.substring("file://".length())).toPath()))
                .contains("Forty mice learned a maze"));
    }

    /** Job 19: find in page highlights the word, shows the count the page reports, steps on; an empty field clears it. */
    @Test
    public void findInPage() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");
        content.findViewById(R.id.searchInWebViewButton).performClick();
        EditText field = (EditText) content.findViewById(R.id.searchInWebView);
        assertTrue(field.isShown());

        field.setText("mice");
        // Each text change sends the page a JavaScript highlight call.
        assertEquals("javascript:jp_highlightAllOccurencesOfString('mice')", shadowOf(viewer()).getLastLoadedUrl());
        ((JavascriptInterface) shadowOf(viewer()).getJavascriptInterface("jdoe")).setSearchCount(2);
        // setSearchCount posts its update to the main thread, and idling applies it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 found", ((TextView) content.findViewById(R.id.searchCountText)).getText().toString());
        // performClick returns true only if a click listener is set.
        assertTrue(content.findViewById(R.id.seachInWebViewNext).performClick());
        field.setText("");
        assertEquals("javascript:jp_removeAllHighlights()", shadowOf(viewer()).getLastLoadedUrl());
        // Clearing the field removes the highlights and hides the next button.
        assertFalse(content.findViewById(R.id.seachInWebViewNext).isShown());
    }

    /** Tablet: the article opens in the content pane beside the ToC, in the same screen. */
    @Test
    @Config(qualifiers = "large-land")
    public void tabletShowsArticleBesideToc() throws Exception {
        openCurrentIssue("jnla");
        clickArticle("a102");

        // On a tablet no new activity starts; the page loads into the pane of the same screen.
        waitForPageAfter(null);
        assertEquals(CONTENT + "12/3/a102?dispform=ios-device", page().baseUrl);
        assertNull(shadowOf(issues).getNextStartedActivity());
        assertTrue(issues.findViewById(R.id.issues_list_fragment).isShown());
    }

    // ---- the rules these jobs rest on ----

    /** Without a login, the full-text button of a paywalled article shows the login button instead of the page. */
    @Test
    public void paywalledFullTextAsksForLogin() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");

        content.findViewById(R.id.fullTextButton).performClick();
        final View login = content.findViewById(R.id.validateLoginButton);
        waitFor("the login button", new Callable<Boolean>() {
            public Boolean call() {
                return login.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(CONTENT + "12/3/a101?dispform=ios-device", page().baseUrl);
        // The page is blanked with empty data while the abstract stays the base URL.
        assertEquals("", shadowOf(viewer()).getLastLoadData().data);
    }

    /**
     * The next/previous order: into a section's sub-sections past their headers, across sections, nothing before
     * the first article or after the last. (Asked of the ToC directly: on a phone each fling also counts towards
     * the swipe interstitial.)
     */
    @Test
    public void nextAndPreviousOrder() throws Exception {
        openCurrentIssue("jnla");
        IssuesListFragment toc = IssuesListFragment.issuesListFragment;
        clickArticle("a102");

        // Each call moves the contents' own position, so repeated calls step on: a102 → a103 →
        // a104, then back down to a101.
        assertEquals("a103", toc.getNextURL().getArticleId());
        assertEquals("a104", toc.getNextURL().getArticleId());
        assertEquals("a103", toc.getPreviousURL().getArticleId());
        assertEquals("a102", toc.getPreviousURL().getArticleId());
        assertEquals("a101", toc.getPreviousURL().getArticleId());
        // There is nothing before the first article, and a105 is the last, so there is nothing
        // after it.
        assertNull(toc.getPreviousURL());
        clickArticle("a105");
        assertNull(toc.getNextURL());
    }

    /** The favourite button toggles; after a fling it marks the article then shown, and shows that one's mark. */
    @Test
    public void favouriteButtonTogglesForTheArticleShown() throws Exception {
        ContentActivity content = readArticle("jnla", "a101");
        View favourite = content.findViewById(R.id.splitactionbarFavourite);
        FavouriteDAO favourites = new FavouriteDAO(content);
        favourites.open();

        favourite.performClick();
        assertTrue(favourites.isMarkedFavourite("a101"));
        favourite.performClick();
        assertFalse(favourites.isMarkedFavourite("a101"));
        // a101 is marked again before the fling, so the checks below show its mark survives.
        favourite.performClick();
        fling(300, 50);
        // a102 is not yet a favourite, so the button shows the add picture.
        assertEquals(R.drawable.favoritesaddtitle, shadowOf(favourite.getBackground()).getCreatedFromResId());
        favourite.performClick();
        assertTrue(favourites.isMarkedFavourite("a102"));
        assertTrue(favourites.isMarkedFavourite("a101"));
        assertEquals(R.drawable.favoritesremovetitle, shadowOf(favourite.getBackground()).getCreatedFromResId());
    }

    /** A figure emailed to oneself, with an own address set: to that address, with the figure, caption and article. */
    @Test
    public void figureEmailedToOwnAddress() throws Exception {
        // The own address is in the shared "tutlist_prefs", not in the journal's own prefs where
        // the login is.
        RuntimeEnvironment.getApplication().getSharedPreferences("tutlist_prefs", 0).edit()
                .putString("key_preferred_email", "me@example.org").commit();
        ContentActivity content = readArticleAsSubscriber("jnla", "a101");
        showFullText(content);
        content.findViewById(R.id.tablesandfiguresButton).performClick();
        Dialog figures = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) figures.findViewById(android.R.id.list)).getChildAt(0).performClick();

        figures.findViewById(R.id.emailSelfButton).performClick();
        Intent mail = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the figure's URL, followed by its caption and the article's link.
        assertTrue(text.startsWith(CONTENT + "12/3/a101.F1.large.jpg"));
        assertTrue(text.contains("Recall scores after sleep"));
        assertTrue(text.contains("read the article abstract at " + CONTENT + "12/3/a101"));
    }

    // ---- the user's way there: first run, the journal chosen, its issues screen, the current issue's ToC ----

    private static IssuesListActivity openCurrentIssue(String journal) throws Exception {
        // jnla is journal 0; any other journal opens journal 1.
        issues = openIssues(journal.equals("jnla") ? 0 : 1);
        issues.findViewById(R.id.currentIssuesImageView).performClick();
        return issues;
    }

    /** Scrolls the list to the article's row. */
    private static View scrollTo(String articleId) {
        ExpandableListView list = IssuesListFragment.issuesListFragment.expandableListView;
        for (int position = 0; position < list.getCount(); position++) {
            // The selected row exists only after the looper idles, and getChildAt counts from the
            // first visible row.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            // Section and sub-section header rows carry no ArticleDetails tag, so they are passed
            // over.
            if (row.getTag() instanceof ArticleDetails && ((ArticleDetails) row.getTag()).getArticleId().equals(articleId)) {
                return row;
            }
        }
        throw new AssertionError(articleId + " not listed");
    }

    private static void clickArticle(String articleId) {
        ExpandableListView toc = IssuesListFragment.issuesListFragment.expandableListView;
        View row = scrollTo(articleId);
        int position = toc.getPositionForView(row);
        // The position and id come from the list itself, so the click listener gets the values a
        // real tap would give.
        toc.performItemClick(row, position, toc.getItemIdAtPosition(position));
    }

    /** The view with this text on the screen. */
    private static View labelled(View view, String text) {
        // Depth-first: the first match in tree order wins, and null means no view has the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also stops at views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ContentActivity readArticle(String journal, String articleId) throws Exception {
        openCurrentIssue(journal);
        clickArticle(articleId);
        Intent show = nextStartedActivity(ContentActivity.class);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, show).setup().get();
        waitForPageAfter(null);
        return content;
    }

    /** With the subscriber's login as the settings screen saves it: the issues screen logs in with it. */
    private static ContentActivity readArticleAsSubscriber(String journal, String articleId) throws Exception {
        // The login prefs file is per journal: the journal's name + "_tutlist_prefs".
        RuntimeEnvironment.getApplication().getSharedPreferences(journal + "_tutlist_prefs", 0).edit()
                .putString("id_subscription_username", "alice").putString("id_subscription_password", "wonderland").commit();
        ContentActivity content = readArticle(journal, articleId);
        // The login runs after the screen opens; the wait ends once a cookie is stored.
        waitFor("the login", new Callable<Boolean>() {
            public Boolean call() { // one cookie store serves every journal
                BasicCookieStore cookies = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext("common")
                        .getAttribute(ClientContext.COOKIE_STORE);
                return !cookies.getCookies().isEmpty();
            }
        });
        return content;
    }

    private static void showFullText(ContentActivity content) throws Exception {
        click(content.findViewById(R.id.fullTextButton));
    }

    /** Clicks a button that loads a page, and waits for the page. */
    private static void click(View button) throws Exception {
        // The last load is kept to compare with later.
        final LoadDataWithBaseURL before = page();
        button.performClick();
        waitForPageAfter(before);
    }

    /** Waits for the next page the app gives the web view, which then finishes loading it. */
    private static void waitForPageAfter(final LoadDataWithBaseURL before) throws Exception {
        waitFor("the page", new Callable<Boolean>() {
            public Boolean call() {
                // Compared by identity, so a new load of the same URL still counts as the next
                // page.
                return page() != before;
            }
        });
        // Robolectric's web view never finishes loading, so onPageFinished is called by hand for
        // the app's after-load work to run.
        shadowOf(viewer()).getWebViewClient().onPageFinished(viewer(), page().baseUrl);
    }

    private static WebView viewer() {
        return ContentFragment.contentFragment.viewer;
    }

    private static LoadDataWithBaseURL page() {
        return shadowOf(viewer()).getLastLoadDataWithBaseURL();
    }

    private static MotionEvent touch(int action, float x, int afterMillis) {
        long down = SystemClock.uptimeMillis();
        // MotionEvent.obtain(downTime, eventTime, action, x, y = 100, metaState 0).
        return MotionEvent.obtain(down, down + afterMillis, action, x, 100, 0);
    }

    /** A quick horizontal swipe on the article, then the neighbour article loaded. */
    private static void fling(float fromX, float toX) throws Exception {
        final LoadDataWithBaseURL before = page();
        // Down, a move halfway at 10 ms, then up at 20 ms: 250 px in 20 ms, quick enough to count
        // as a fling.
        viewer().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 0));
        viewer().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10));
        viewer().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, 20));
        waitForPageAfter(before);
    }
}

/*
 * Turns horizontal flings on the article WebView into article navigation. A right-to-left fling
 * asks IssuesListFragment.issuesListFragment.getNextURL() for the next ArticleDetails, and a
 * left-to-right fling asks getPreviousURL() for the previous one. For a found article, onFling
 * resets the static views of ContentFragment.contentFragment, rebinds the favourite,
 * tables-and-figures, login, abstract and full-text buttons to that article, starts an
 * UpdateUrlAsyncTask to load it and rebuilds the row of section anchor buttons. After either
 * horizontal fling, whether an article was found or not, the swipe is counted in TimerSingleton,
 * and an ad may load once the count reaches the required number. All coordination runs through
 * static fields on ContentFragment, IssuesListFragment, SolrenexConstants and TimerSingleton, so
 * both fragment instances must exist before a fling arrives.
 */
package org.solrenex.fta.android.app.jdenew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.fulltext.AbstractButtonListener;
import org.solrenex.fta.android.app.fulltext.FavouriteButtonListener;
import org.solrenex.fta.android.app.fulltext.FullTextButtonListener;
import org.solrenex.fta.android.app.fulltext.TablesAndFiguresButtonListener;
import org.solrenex.fta.android.app.fulltext.ValidateLoginButtonListener;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.ArticleSectionDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class WebViewGestureListener handles the swipe of page and display
 *                the article based on the swipe direction
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

  /** Constant SWIPE_MIN_DISTANCE */
  private static final int SWIPE_MIN_DISTANCE = 70;

  /** Constant SWIPE_MAX_OFF_PATH */
  private static final int SWIPE_MAX_OFF_PATH = 150;

  /** Constant SWIPE_THRESHOLD_VELOCITY */
  private static final int SWIPE_THRESHOLD_VELOCITY = 50;

  /** Holds the variable of Webview */
  private WebView webView;

  /** Holds the variable of Context */
  Context context;

  /** Holds the variable of FavouriteDAO */
  FavouriteDAO favouriteDAO;

  /** Holds the variable of anchorAbstractList */
  private List<ArticleSectionDetails> anchorAbstractList;

  /** Holds the variable of fullTextURL */
  private String fullTextURL;

  /** Holds the variable of nextURL */
  String nextURL = "";

  /** Holds the variable of previousURL */
  String previousURL = "";

  /** Holds the variable of TAG */
  String TAG = "WebViewGestureListener";

  /** Holds the variable of favouriteMarked */
  boolean favouriteMarked;

  /**
   * Constructor for WebViewGestureListener
   *
   * @param webView - The webView which to be passed as a parameter
   * @param context - The context to be passed as a parameter
   */
  public WebViewGestureListener(WebView webView, Context context) {
    super();
    this.webView = webView;
    this.context = context;
    // One FavouriteDAO is created per listener and reused on every fling; each use opens it, runs
    // one query and closes it again.
    favouriteDAO = new FavouriteDAO(context);
  }

  /**
   * onFling checks the swipe direction and get the article URL based on the
   * swipe
   *
   * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android
   *      .view.MotionEvent, android.view.MotionEvent, float, float)
   * @param e1 - The e1 which to be passed as a parameter
   * @param e2 - The e2 which to be passed as a parameter
   * @param velocityX - The velocityX which to be passed as a parameter
   * @param velocityY - The velocityY which to be passed as a parameter
   * @return canDoOperation - It returns the boolean variable canDoOperation
   */
  @Override
  public boolean onFling(final MotionEvent e1, final MotionEvent e2,
      final float velocityX, final float velocityY) {
    // Cleared at the start of every fling, including flings rejected by the checks that follow.
    SolrenexConstants.pageLoadingFinished = false;
    // Stays true for every fling that is not rejected for vertical drift, including flings that
    // are too short or too slow to navigate.
    boolean canDoOperation = true;
    // A fling whose vertical travel exceeds 150 pixels counts as a scroll, not a page swipe.
    // Example: e1.y=200 and e2.y=380 give 180, so nothing is loaded and false is returned.
    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
      canDoOperation = false;
    } else if (((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
        && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        && IssuesListFragment.issuesListFragment.journalSections != null
        && IssuesListFragment.issuesListFragment.journalSections.size() > 0) {

      // Reached when the finger moved right to left by more than 70 pixels, the horizontal
      // velocity exceeds 50 pixels per second and the issue list holds at least one section.
      // Example: e1.x=400 to e2.x=300 gives 100, so this next-article branch runs. The login
      // button and anchor overlay are hidden before the lookup, so they are gone even when there
      // is no next article.
      ContentFragment.contentFragment.validateLoginButton.setVisibility(View.GONE);
      ContentFragment.contentFragment.anchorOverlayLinearLayout
          .setVisibility(View.GONE);

      JournalSectionsApplicationClass journalSectionsApplicationClass =
          (JournalSectionsApplicationClass) context.getApplicationContext();
      // getNextURL() yields null at the end of the list, and that null is what leads to the
      // last-page toast below.
      ArticleDetails articleDetails =
          IssuesListFragment.issuesListFragment.getNextURL();
      // The article URL gets the ?dispform=ios-device query suffix; with no article the field
      // becomes null instead, which steers the if that follows.
      nextURL = articleDetails == null ? null : (articleDetails.getUrl() + "?dispform=ios-device");
      if (nextURL != null) {
        Log.d(TAG, "Left Fling with URL: " + nextURL);

        // Publishes the section of the article being opened through a shared static before any
        // view or listener is rebuilt.
        SolrenexConstants.sectionName = articleDetails.getSectionName();
        // The loading panel is shown and the old page hidden while the new article is fetched; the
        // abstract icon is shown and the full-text icon hidden in the action bar.
        ContentFragment.contentFragment.webviewLoadingProgressBar
            .setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.webviewLoadingLinearLayout
            .setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.webviewLinearLayout
            .setVisibility(View.GONE);
        ContentFragment.contentFragment.actionBarAbstractImageView
            .setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.actionBarFullTextImageView
            .setVisibility(View.GONE);
        // The null check allows layouts without a split bar; when the split bar is showing, it and
        // the action bar are hidden together.
        if (ContentFragment.contentFragment.splitbarLinearLayout != null
            && ContentFragment.contentFragment.splitbarLinearLayout.getVisibility() == View.VISIBLE) {
          ContentFragment.contentFragment.splitbarLinearLayout
              .setVisibility(View.GONE);
          ContentFragment.contentFragment.actionbarLinearLayout
              .setVisibility(View.GONE);
        }
        // Search controls are hidden and the field emptied so a term from the previous article
        // does not carry over; clearing the compound drawables removes any icon set on the field.
        ContentFragment.contentFragment.tablesandfiguresButton
            .setVisibility(View.GONE);
        ContentFragment.contentFragment.searchInWebViewEditText.setVisibility(View.GONE);
        ContentFragment.contentFragment.searchInWebViewNext.setVisibility(View.GONE);
        ContentFragment.contentFragment.searchInWebViewPrev.setVisibility(View.GONE);
        ContentFragment.contentFragment.searchCountText.setVisibility(View.GONE);
        ContentFragment.contentFragment.searchInWebViewEditText.setText("");
        ContentFragment.contentFragment.searchInWebViewEditText.setCompoundDrawables(null,
            null, null, null);
        // The abstract and full-text containers and the search, share and favourite buttons are
        // shown again; whether the abstract and full-text buttons themselves appear is decided
        // later from the article data.
        ContentFragment.contentFragment.abstractLinearLayout
            .setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.fullTextLinearLayout
            .setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.searchInWebViewButton.setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.shareJournalButton.setVisibility(View.VISIBLE);
        ContentFragment.contentFragment.favouriteButton.setVisibility(View.VISIBLE);

        // The slide-left animation plays on the WebView while its old content is cleared, and the
        // new article is then attached as the view's tag.
        Animation slideLeftAnimation =
            AnimationUtils.loadAnimation(context, R.anim.slide_left);
        webView.startAnimation(slideLeftAnimation);
        webView.clearView();
        webView.setTag(articleDetails);

        // The timeout defaults to 30 seconds and is replaced by timeoutSeconds from AppMain.json;
        // a JSONException, such as a missing key, keeps the default and is only logged. The cast
        // requires the constructor's context to be an Activity.
        int timeOutInSeconds = 30;
        try {
          ConfigUtil configUtil = ConfigUtil.instance();
          JSONObject jObject = configUtil.getConfig("AppMain.json", (Activity)context);
          timeOutInSeconds = jObject.getInt("timeoutSeconds");
        } catch (JSONException je) {
          Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."
              + je.getMessage());
        }

        // showInAppUrl holds the suffixed URL of the article now being displayed.
        SolrenexConstants.showInAppUrl = nextURL;

        // The favourite state is read fresh for each article so the button matches it: a stored
        // favourite gets the remove icon, and anything else gets the add icon.
        favouriteDAO.open();
        favouriteMarked =
            favouriteDAO.isMarkedFavourite(articleDetails.getArticleId());
        favouriteDAO.close();
        if (favouriteMarked) {
          ContentFragment.contentFragment.favouriteButton
              .setBackgroundResource(R.drawable.favoritesremovetitle);
        } else if (!favouriteMarked) {
          ContentFragment.contentFragment.favouriteButton
              .setBackgroundResource(R.drawable.favoritesaddtitle);
        }

        // Each fling replaces the button listeners with new ones bound to this article, so taps
        // after the swipe act on the new article and not on the old one.
        ContentFragment.contentFragment.favouriteButton
            .setOnClickListener(new FavouriteButtonListener(
                ContentFragment.contentFragment.getActivity(),
                ContentFragment.contentFragment.favouriteButton,
                articleDetails));

        ContentFragment.contentFragment.tablesandfiguresButton
            .setOnClickListener(new TablesAndFiguresButtonListener(
                ContentFragment.contentFragment.getActivity(),
                articleDetails));

        // fullTextURL and anchorAbstractList are stored in fields and read by the listeners built
        // below and by the anchor loop further down.
        fullTextURL = articleDetails.getFullTextURL();
        anchorAbstractList = articleDetails.getAbstractSections();
        // The login listener receives the full-text URL without the query suffix, because the
        // suffix is appended only after all listeners are built.
        ContentFragment.contentFragment.validateLoginButton
            .setOnClickListener(new ValidateLoginButtonListener(
                ContentFragment.contentFragment.getActivity(), fullTextURL,
                ContentFragment.contentFragment.validateLoginButton,
                ContentFragment.contentFragment.favouriteButton,
                ContentFragment.contentFragment.anchorOverlayLinearLayout,
                ContentFragment.contentFragment.tablesandfiguresButton,
                ContentFragment.contentFragment.viewer,
                ContentFragment.contentFragment,
                ContentFragment.contentFragment.webviewLinearLayout,
                ContentFragment.contentFragment.webviewLoadingLinearLayout,
                ContentFragment.contentFragment.webviewLoadingTitle,
                ContentFragment.contentFragment.webviewLoadingProgressBar,
                articleDetails));
        // The abstract and full-text listeners share the same views, section list and progress
        // dialog; each is created before it can be linked to the other.
        AbstractButtonListener abstractButtonListener =
            new AbstractButtonListener(
                ContentFragment.contentFragment.getActivity(),
                ContentFragment.contentFragment.viewer,
                ContentFragment.contentFragment.validateLoginButton,
                ContentFragment.contentFragment.favouriteButton,
                ContentFragment.contentFragment.tablesandfiguresButton,
                ContentFragment.contentFragment.anchorOverlayLinearLayout,
                anchorAbstractList,
                ContentFragment.contentFragment.progressDialog,
                articleDetails.getUrl(), articleDetails,
                ContentFragment.contentFragment,
                ContentFragment.contentFragment.webviewLinearLayout,
                ContentFragment.contentFragment.webviewLoadingLinearLayout,
                ContentFragment.contentFragment.webviewLoadingTitle,
                ContentFragment.contentFragment.webviewLoadingProgressBar,
                ContentFragment.contentFragment.actionBarAbstractImageView,
                ContentFragment.contentFragment.actionBarFullTextImageView);
        ContentFragment.contentFragment.abstractbutton
            .setOnClickListener(abstractButtonListener);
        FullTextButtonListener fullTextButtonListener =
            new FullTextButtonListener(
                ContentFragment.contentFragment.getActivity(),
                ContentFragment.contentFragment.viewer,
                ContentFragment.contentFragment.validateLoginButton,
                ContentFragment.contentFragment.tablesandfiguresButton,
                ContentFragment.contentFragment.anchorOverlayLinearLayout,
                anchorAbstractList,
                ContentFragment.contentFragment.progressDialog,
                fullTextURL, ContentFragment.contentFragment,
                ContentFragment.contentFragment.webviewLinearLayout,
                ContentFragment.contentFragment.webviewLoadingLinearLayout,
                ContentFragment.contentFragment.webviewLoadingTitle,
                articleDetails,
                ContentFragment.contentFragment.webviewLoadingProgressBar,
                ContentFragment.contentFragment.actionBarAbstractImageView,
                ContentFragment.contentFragment.actionBarFullTextImageView);

        ContentFragment.contentFragment.fullTextButton
            .setOnClickListener(fullTextButtonListener);

        // The two listeners are cross-linked only after both exist, because neither constructor
        // can receive an object that has not been built yet.
        fullTextButtonListener
            .setAbstractButtonListener(abstractButtonListener);
        abstractButtonListener
            .setFullTextButtonListener(fullTextButtonListener);
        // Both toggle buttons show only when the full-text URL has more than one character; null
        // or a one-character value hides them. The next block can still hide them afterwards.
        if (fullTextURL != null && (fullTextURL.length() > 1)) {
          ContentFragment.contentFragment.abstractbutton.setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.fullTextButton.setVisibility(View.VISIBLE);
        } else {
          ContentFragment.contentFragment.abstractbutton.setVisibility(View.GONE);
          ContentFragment.contentFragment.fullTextButton.setVisibility(View.GONE);
        }

        // An extract article labels the button Extract, and one with abstract sections labels it
        // Abstract. An article with neither hides both buttons and sets isFullText, which is
        // passed to UpdateUrlAsyncTask. Example: a long full-text URL, not an extract and zero
        // sections hides both buttons even though the previous check showed them.
        boolean isFullText = false;
        if (articleDetails.isExtract()) {
          ContentFragment.contentFragment.abstractbutton
              .setText("Extract");
        } else if (articleDetails.getAbstractSections().size() > 0) {
          ContentFragment.contentFragment.abstractbutton
              .setText("Abstract");
        } else {
          ContentFragment.contentFragment.abstractbutton.setVisibility(View.GONE);
          ContentFragment.contentFragment.fullTextButton.setVisibility(View.GONE);
          isFullText = true;
        }

        // The task receives the WebView, the loading and overlay views, the article, isFullText, a
        // false flag and the timeout. It is created after the listeners so the abstract listener
        // can be given it before it runs.
        UpdateUrlAsyncTask updateUrlAsyncTask =
            new UpdateUrlAsyncTask(
                ContentFragment.contentFragment.getActivity(), webView,
                ContentFragment.contentFragment.validateLoginButton,
                ContentFragment.contentFragment.webviewLoadingLinearLayout,
                ContentFragment.contentFragment.anchorOverlayLinearLayout,
                articleDetails, isFullText, false,
                timeOutInSeconds,
                ContentFragment.contentFragment.tablesandfiguresButton);
        // Handing the task to the abstract listener before execution lets that listener reach the
        // task started by this fling.
        abstractButtonListener
            .setUpdateUrlAsyncTask(updateUrlAsyncTask);

        // executeOnExecutor exists only from API level 11, so older platforms use execute. Newer
        // ones name the thread-pool executor explicitly, because plain execute runs tasks one at a
        // time there.
        if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
          updateUrlAsyncTask.execute("");
        } else {
          updateUrlAsyncTask.executeOnExecutor(
              AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        // The suffix is appended after every listener has taken the unsuffixed value; the field
        // keeps the suffixed form until the next fling overwrites it.
        fullTextURL = fullTextURL + "?dispform=ios-device";

        // 20 dp is converted to pixels for square anchor buttons; at a display density of 2.0 this
        // gives 40 by 40 pixels.
        int pixel =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams webviewLinearLayoutParams =
            new LinearLayout.LayoutParams(pixel, pixel);
        // The same variable is reused for a 2 dp margin, which is 4 pixels at density 2.0. The
        // button size has already been copied into the layout params, so the reuse does not change
        // it.
        pixel =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        webviewLinearLayoutParams.setMargins(pixel, pixel, pixel, pixel);

        /********* Based on the number of section buttons provide in the article listed then create dynamic views with tag and action listener ****/
        final HashMap<String, String> anchorHashMap = new HashMap<String, String>();
        // Old anchor buttons are removed only when an earlier fling tagged the overlay Added; that
        // tag records that the overlay holds generated buttons.
        if (ContentFragment.contentFragment.anchorOverlayLinearLayout.getTag() != null
            && ContentFragment.contentFragment.anchorOverlayLinearLayout.getTag().toString().equals("Added")) {
          ContentFragment.contentFragment.anchorOverlayLinearLayout.removeAllViews();
        }
        // Builds one round button per abstract section. The map is keyed by section name, so two
        // sections with the same name leave only the later tag in the map, and both buttons jump
        // to that anchor.
        for (int i = 0; i < anchorAbstractList.size(); i++) {

          final Button button = new Button(context);
          button.setBackgroundResource(R.drawable.round_shape);
          anchorHashMap.put(anchorAbstractList.get(i).getSectionName(),
              anchorAbstractList.get(i).getTag());
          // The section name on the button is the key used to find its anchor tag when it is
          // tapped.
          button.setTag(anchorAbstractList.get(i).getSectionName());
          button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // A tap shows the section name as a toast, looks up its anchor tag and runs
              // getLocationHash with that tag through a javascript: URL; the page loaded in the
              // WebView must define that function.
              Toast.makeText(context, button.getTag() + "", Toast.LENGTH_SHORT)
                  .show();
              String anchorTag =
                  anchorHashMap.get(button.getTag().toString());
              webView.loadUrl("javascript:getLocationHash('"
                  + anchorTag + "')");

            }

          });

          // All buttons share one LayoutParams object holding the 20 dp size and the 2 dp margins.
          ContentFragment.contentFragment.anchorOverlayLinearLayout.addView(button,
              webviewLinearLayoutParams);
          ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("Added");

        }
        // After the loop the tag matches the content: Added when there is at least one button, an
        // empty string when there are none. With an empty string, the next fling skips
        // removeAllViews on an overlay that holds no buttons.
        if (anchorAbstractList.size() > 0) {
          ContentFragment.contentFragment.anchorOverlayLinearLayout
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("Added");
        } else {
          ContentFragment.contentFragment.anchorOverlayLinearLayout
              .setVisibility(View.GONE);
          ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("");
        }
        /******************* ANCHOR buttons end **************************/
      } else {
        // Reached when there is no next article: the toast tells the user this is the last page,
        // and the ad counting below still runs.
        if (nextURL == null) {
          Toast.makeText(context,
              "This is last page", Toast.LENGTH_SHORT)
              .show();
        }
      }


    //Ad Suppression Code start
    TimerSingleton.numberOfArticleSwipeCurrent = TimerSingleton.numberOfArticleSwipeCurrent + 1;
    journalSectionsApplicationClass.getCorpus();

    JournalDAO journalDAO = new JournalDAO(this.context);
    journalDAO.open();
    journalDAO.close();

    // The swipe counter was increased just above for this fling, whether or not an article was
    // found. Both suppression checks are evaluated before the threshold test.
    boolean isSupplementSuppressed = SolrenexConstants
        .supplementAdSuppressNeeded(context);

    boolean isArticleSuppressed = SolrenexConstants.aricleAdSuppressNeeded(context);



    // An ad slot opens only when a nonzero requirement is set and the counter equals it exactly.
    // Example: with numberOfArticleSwipeRequired at 3, swipes one and two do nothing, the third
    // enters this block, and the counter then returns to 0.
    if (TimerSingleton.numberOfArticleSwipeRequired != 0 && TimerSingleton.numberOfArticleSwipeCurrent
        == TimerSingleton.numberOfArticleSwipeRequired) {
      // The ad is skipped if article ads are suppressed, or if the supplement button was clicked
      // and supplement ads are suppressed. Example: article suppression false, supplement clicked
      // true and supplement suppression true give a skip.
      if(!(isArticleSuppressed || (SolrenexConstants.isSupplementButtonClicked && isSupplementSuppressed))){
		//Ad Loading during article swipe
        if (context.getResources().getBoolean(R.bool.large_screen)) {
          // Large screens load the ad against the issue list's activity. Other screens use the
          // content fragment's activity and hide the layout with id webviewAdmobLinearLayout.
          TimerSingleton.loadAd(IssuesListFragment.issuesListFragment.getActivity(), "articleSwipe");
        } else {
          TimerSingleton.loadAd(ContentFragment.contentFragment.getActivity(), "articleSwipe");
          RelativeLayout mWebviewAdmobLinearLayout =
              (RelativeLayout) (ContentFragment.contentFragment.getActivity())
              .findViewById(R.id.webviewAdmobLinearLayout);
          mWebviewAdmobLinearLayout.setVisibility(View.GONE);
        }

      }
      // Whether or not an ad loaded, any existing countdown timer is cancelled and started again,
      // the start flag is cleared and the counter is reset, so the next ad needs the full number
      // of swipes again.
      if(TimerSingleton.countDownTimer != null){
        TimerSingleton.countDownTimer.cancel();
        TimerSingleton.countDownTimer.start();
      }
      TimerSingleton.startAdFlag = false;
      TimerSingleton.numberOfArticleSwipeCurrent = 0;
    }
    //Ad Suppression code end

      } else if (((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE)
          && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
          && IssuesListFragment.issuesListFragment.journalSections != null
          && IssuesListFragment.issuesListFragment.journalSections.size() > 0) {
        // Handles a left-to-right fling in the same way as a right-to-left one. Example: e1.x=300
        // to e2.x=400 gives 100, beyond the 70-pixel minimum, so getPreviousURL() supplies the
        // article. The same velocity and non-empty section conditions apply.
        Log.d(TAG, "Right Fling");

        ContentFragment.contentFragment.validateLoginButton
            .setVisibility(View.GONE);
        ContentFragment.contentFragment.anchorOverlayLinearLayout
            .setVisibility(View.GONE);
        ArticleDetails articleDetails =
            IssuesListFragment.issuesListFragment.getPreviousURL();
        // previousURL becomes null at the start of the list, which leads to the first-page toast.
        previousURL = articleDetails == null ? null : (articleDetails.getUrl() + "?dispform=ios-device");
        if (previousURL != null) {

          SolrenexConstants.sectionName = articleDetails.getSectionName();
          ContentFragment.contentFragment.webviewLoadingProgressBar
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.webviewLoadingLinearLayout
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.actionBarAbstractImageView
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.actionBarFullTextImageView
              .setVisibility(View.GONE);
          ContentFragment.contentFragment.webviewLinearLayout
              .setVisibility(View.GONE);
          if (ContentFragment.contentFragment.splitbarLinearLayout != null
              && ContentFragment.contentFragment.splitbarLinearLayout
              .getVisibility() == View.VISIBLE) {
            ContentFragment.contentFragment.splitbarLinearLayout
                .setVisibility(View.GONE);
            ContentFragment.contentFragment.actionbarLinearLayout
                .setVisibility(View.GONE);
          }
          
          ContentFragment.contentFragment.tablesandfiguresButton
              .setVisibility(View.GONE);
          ContentFragment.contentFragment.searchInWebViewEditText.setVisibility(View.GONE);
          ContentFragment.contentFragment.searchInWebViewNext.setVisibility(View.GONE);
          ContentFragment.contentFragment.searchInWebViewPrev.setVisibility(View.GONE);
          ContentFragment.contentFragment.searchCountText.setVisibility(View.GONE);
          ContentFragment.contentFragment.searchInWebViewEditText.setText("");
          ContentFragment.contentFragment.searchInWebViewEditText.setCompoundDrawables(null,
              null, null, null);
          ContentFragment.contentFragment.abstractLinearLayout
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.fullTextLinearLayout
              .setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.searchInWebViewButton.setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.shareJournalButton.setVisibility(View.VISIBLE);
          ContentFragment.contentFragment.favouriteButton.setVisibility(View.VISIBLE);
          // Uses the slide-right animation, the opposite of the next-article swipe; the view reset
          // before it matches the other branch.
          Animation slideRightAnimation =
              AnimationUtils.loadAnimation(context, R.anim.slide_right);
          webView.startAnimation(slideRightAnimation);
          webView.clearView();
          webView.setTag(articleDetails);

          SolrenexConstants.showInAppUrl = previousURL;

          // The favourite icon is refreshed for the previous article by the same open, query and
          // close sequence.
          favouriteDAO.open();
          favouriteMarked =
              favouriteDAO.isMarkedFavourite(articleDetails.getArticleId());
          favouriteDAO.close();
          if (favouriteMarked) {
            ContentFragment.contentFragment.favouriteButton
                .setBackgroundResource(R.drawable.favoritesremovetitle);
          } else if (!favouriteMarked) {
            ContentFragment.contentFragment.favouriteButton
                .setBackgroundResource(R.drawable.favoritesaddtitle);
          }

          ContentFragment.contentFragment.favouriteButton
              .setOnClickListener(new FavouriteButtonListener(
                  ContentFragment.contentFragment.getActivity(),
                  ContentFragment.contentFragment.favouriteButton,
                  articleDetails));

          ContentFragment.contentFragment.tablesandfiguresButton
              .setOnClickListener(new TablesAndFiguresButtonListener(
                  ContentFragment.contentFragment.getActivity(),
                  articleDetails));

          // The same 30-second fallback applies when timeoutSeconds cannot be read from
          // AppMain.json.
          int timeOutInSeconds = 30;
          try {
            ConfigUtil configUtil = ConfigUtil.instance();
            JSONObject jObject = configUtil.getConfig("AppMain.json", (Activity)context);
            timeOutInSeconds = jObject.getInt("timeoutSeconds");
          } catch (JSONException je) {
            Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."
                + je.getMessage());
          }

          if (SolrenexConstants.isFiltered) {
            fullTextURL = articleDetails.getFullTextURL();
            anchorAbstractList = articleDetails.getAbstractSections();
          } else {
            fullTextURL = articleDetails.getFullTextURL();
            anchorAbstractList = articleDetails.getAbstractSections();
          }
          ContentFragment.contentFragment.validateLoginButton
              .setOnClickListener(new ValidateLoginButtonListener(
                  ContentFragment.contentFragment.getActivity(), fullTextURL,
                  ContentFragment.contentFragment.validateLoginButton,
                  ContentFragment.contentFragment.favouriteButton,
                  ContentFragment.contentFragment.anchorOverlayLinearLayout,
                  ContentFragment.contentFragment.tablesandfiguresButton,
                  ContentFragment.contentFragment.viewer,
                  ContentFragment.contentFragment,
                  ContentFragment.contentFragment.webviewLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingTitle,
                  ContentFragment.contentFragment.webviewLoadingProgressBar,
                  articleDetails));
          AbstractButtonListener abstractButtonListener =
              new AbstractButtonListener(
                  ContentFragment.contentFragment.getActivity(),
                  ContentFragment.contentFragment.viewer,
                  ContentFragment.contentFragment.validateLoginButton,
                  ContentFragment.contentFragment.favouriteButton,
                  ContentFragment.contentFragment.tablesandfiguresButton,
                  ContentFragment.contentFragment.anchorOverlayLinearLayout,
                  anchorAbstractList,
                  ContentFragment.contentFragment.progressDialog,
                  articleDetails.getUrl(), articleDetails,
                  ContentFragment.contentFragment,
                  ContentFragment.contentFragment.webviewLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingTitle,
                  ContentFragment.contentFragment.webviewLoadingProgressBar,
                  ContentFragment.contentFragment.actionBarAbstractImageView,
                  ContentFragment.contentFragment.actionBarFullTextImageView);
          ContentFragment.contentFragment.abstractbutton
              .setOnClickListener(abstractButtonListener);
          FullTextButtonListener fullTextButtonListener =
              new FullTextButtonListener(
                  ContentFragment.contentFragment.getActivity(),
                  ContentFragment.contentFragment.viewer,
                  ContentFragment.contentFragment.validateLoginButton,
                  ContentFragment.contentFragment.tablesandfiguresButton,
                  ContentFragment.contentFragment.anchorOverlayLinearLayout,
                  anchorAbstractList,
                  ContentFragment.contentFragment.progressDialog,
                  fullTextURL, ContentFragment.contentFragment,
                  ContentFragment.contentFragment.webviewLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingLinearLayout,
                  ContentFragment.contentFragment.webviewLoadingTitle,
                  articleDetails,
                  ContentFragment.contentFragment.webviewLoadingProgressBar,
                  ContentFragment.contentFragment.actionBarAbstractImageView,
                  ContentFragment.contentFragment.actionBarFullTextImageView);

          ContentFragment.contentFragment.fullTextButton
              .setOnClickListener(fullTextButtonListener);

          fullTextButtonListener
              .setAbstractButtonListener(abstractButtonListener);
          abstractButtonListener
              .setFullTextButtonListener(fullTextButtonListener);
          // Visibility again depends on the full-text URL having more than one character, before
          // the label rule below can hide both buttons.
          if (fullTextURL != null && (fullTextURL.length() > 1)) {
            ContentFragment.contentFragment.abstractbutton
                .setVisibility(View.VISIBLE);
            ContentFragment.contentFragment.fullTextButton
                .setVisibility(View.VISIBLE);
          } else {
            ContentFragment.contentFragment.abstractbutton
                .setVisibility(View.GONE);
            ContentFragment.contentFragment.fullTextButton
                .setVisibility(View.GONE);
          }
          // The label rule matches the next-article path. For example, an extract article labels
          // the first button Extract and leaves both buttons visible, provided the full-text URL
          // passed the length check.
          boolean isFullText = false;
          if (articleDetails.isExtract()) {
            ContentFragment.contentFragment.abstractbutton
                .setText("Extract");
          } else if (articleDetails.getAbstractSections().size() > 0) {
            ContentFragment.contentFragment.abstractbutton
                .setText("Abstract");
          } else {
            ContentFragment.contentFragment.abstractbutton.setVisibility(View.GONE);
            ContentFragment.contentFragment.fullTextButton.setVisibility(View.GONE);
            isFullText = true;
          }
          // The task is built after the listeners and given to the abstract listener before it
          // runs, in the same order as the other branch.
          UpdateUrlAsyncTask updateUrlAsyncTask =
              new UpdateUrlAsyncTask(
                  ContentFragment.contentFragment.getActivity(), webView,
                  ContentFragment.contentFragment.validateLoginButton,
                  ContentFragment.contentFragment.webviewLoadingLinearLayout,
                  ContentFragment.contentFragment.anchorOverlayLinearLayout,
                  articleDetails, isFullText, false,
                  timeOutInSeconds,
                  ContentFragment.contentFragment.tablesandfiguresButton);
          abstractButtonListener
              .setUpdateUrlAsyncTask(updateUrlAsyncTask);

          if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
            updateUrlAsyncTask.execute("");
          } else {
            updateUrlAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
          }
          // As in the other branch, the suffix is added only after the listeners have taken the
          // raw URL.
          fullTextURL = fullTextURL + "?dispform=ios-device";

          // Separate variables hold the 20 dp size and the 2 dp margin here, giving the same
          // button layout as the next-article path.
          final int pixel =
              (int) TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  20,
                  context.getResources()
                  .getDisplayMetrics());
          LinearLayout.LayoutParams webviewLinearLayoutParams =
              new LinearLayout.LayoutParams(pixel, pixel);
          int newPixel =
              (int) TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  2,
                  context.getResources().getDisplayMetrics());
          webviewLinearLayoutParams.setMargins(newPixel, newPixel,
              newPixel, newPixel);

          /********* Based on the number of section buttons provide in the article listed then create dynamic views with tag and action listener ****/
          final HashMap<String, String> anchorHashMap = new HashMap<String, String>();
          // Buttons from an earlier fling are removed only when the overlay carries the Added tag.
          if (ContentFragment.contentFragment.anchorOverlayLinearLayout.getTag() != null
              && ContentFragment.contentFragment.anchorOverlayLinearLayout.getTag().toString().equals("Added")) {
            ContentFragment.contentFragment.anchorOverlayLinearLayout.removeAllViews();
          }
          for (int i = 0; i < anchorAbstractList.size(); i++) {

            final Button button = new Button(context);
            button.setBackgroundResource(R.drawable.round_shape);
            anchorHashMap.put(anchorAbstractList.get(i).getSectionName(),
                anchorAbstractList.get(i).getTag());
            button.setTag(anchorAbstractList.get(i).getSectionName());
            button.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // Each click reads the map captured for this fling, so buttons from the previous
                // article cannot point at the new article's anchors.
                Toast.makeText(context,button.getTag()+"",Toast.LENGTH_SHORT).show();
                String anchorTag =
                    anchorHashMap.get(button.getTag().toString());
                webView.loadUrl("javascript:getLocationHash('"
                    + anchorTag + "')");

              }

            });

            ContentFragment.contentFragment.anchorOverlayLinearLayout.addView(button,
                webviewLinearLayoutParams);
            ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("Added");

          }
          if (anchorAbstractList.size() > 0) {
            ContentFragment.contentFragment.anchorOverlayLinearLayout
                .setVisibility(View.VISIBLE);
            ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("Added");
          } else {
            ContentFragment.contentFragment.anchorOverlayLinearLayout
                .setVisibility(View.GONE);
            ContentFragment.contentFragment.anchorOverlayLinearLayout.setTag("");
          }
          /***********  ANCHOR view section with tags ENDS ****************/
        } else {
          // Reached at the start of the list: previousURL is null, the first-page toast shows, and
          // the swipe still counts toward an ad below.
          if (previousURL == null) {
            Toast.makeText(context,
                "This is first page", Toast.LENGTH_SHORT)
                .show();
          }
        }

      //Ad Suppression code start
      TimerSingleton.numberOfArticleSwipeCurrent = TimerSingleton.numberOfArticleSwipeCurrent + 1;
      // The counting block repeats the right-to-left logic with its own local names. The cast
      // requires the application object to be a JournalSectionsApplicationClass.
      JournalSectionsApplicationClass journalSectionsApplicationClassPrevious =
          (JournalSectionsApplicationClass)this.context.getApplicationContext();
      journalSectionsApplicationClassPrevious.getCorpus();

      JournalDAO journalDAOPrevious = new JournalDAO(this.context);
      journalDAOPrevious.open();
      journalDAOPrevious.close();
      boolean isSupplementSuppressedPrevious = SolrenexConstants
          .supplementAdSuppressNeeded(context);

      boolean isArticleSuppressedPrevious = SolrenexConstants.aricleAdSuppressNeeded(context);
      // Both directions add to the same shared counter and use the same exact-match threshold.
      // Example: two right-to-left flings and one left-to-right fling reach a requirement of 3.
      if (TimerSingleton.numberOfArticleSwipeRequired != 0 &&
          TimerSingleton.numberOfArticleSwipeCurrent
          == TimerSingleton.numberOfArticleSwipeRequired) {
        // The same suppression rule applies: article suppression alone, or a clicked supplement
        // button with supplement suppression, skips the ad.
        if(!(isArticleSuppressedPrevious || ((SolrenexConstants.isSupplementButtonClicked) && (isSupplementSuppressedPrevious)))){
                  // Ad Loading during article swipe
                  if (context.getResources().getBoolean(R.bool.large_screen)) {
                      TimerSingleton.loadAd(IssuesListFragment.issuesListFragment.getActivity(), "articleSwipe");
                  } else {
                      TimerSingleton.loadAd(ContentFragment.contentFragment.getActivity(), "articleSwipe");
                      RelativeLayout mWebviewAdmobLinearLayout =
                              (RelativeLayout) (ContentFragment.contentFragment.getActivity())
                                      .findViewById(R.id.webviewAdmobLinearLayout);
                      mWebviewAdmobLinearLayout.setVisibility(View.GONE);
                  }

          }
        // The countdown timer is restarted if one exists, whether or not an ad loaded.
        if(TimerSingleton.countDownTimer != null){
          TimerSingleton.countDownTimer.cancel();
          TimerSingleton.countDownTimer.start();
        }
        TimerSingleton.startAdFlag = false;
        // Resetting to 0 starts the count over for both swipe directions.
        TimerSingleton.numberOfArticleSwipeCurrent = 0;
      }
      //Ad Suppression code END
      }
    // The result is true for any fling without excessive vertical drift, even one that was too
    // short, too slow or found no article; it is false only when the vertical drift exceeds 150
    // pixels.
    return canDoOperation;

  }

}

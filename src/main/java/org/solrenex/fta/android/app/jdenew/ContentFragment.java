/*
 * Shows one journal article, or plays one podcast, in an embedded WebView, and wires the
 * surrounding action bar, split bar, search, share, favourite, login and PDF controls to it.
 * onCreate builds and configures the WebView. onActivityCreated then uses the large_screen
 * resource to pick a tablet or phone setup, looks up the views and attaches the listener objects.
 * On phones it also starts the first load through showArticleContent, while on tablets
 * setWebViewUI rebinds the same controls to each chosen article and starts an UpdateUrlAsyncTask.
 * A static reference to the latest instance lets the static Handlers and the listener objects
 * reach its views. Banner ads come from bundled assets or from two network sources tried in turn,
 * and their outcome moves the split bar through adjustForAdSuccess or adjustForAdFailure.
 */
package org.solrenex.fta.android.app.jdenew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.articles.PodcastBroadcastReceiver;
import org.solrenex.fta.android.app.articles.PodcastServiceConnection;
import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.fulltext.AbstractButtonListener;
import org.solrenex.fta.android.app.fulltext.EmailButtonListener;
import org.solrenex.fta.android.app.fulltext.FavouriteButtonListener;
import org.solrenex.fta.android.app.fulltext.FullTextButtonListener;
import org.solrenex.fta.android.app.fulltext.ShareJournalButtonListener;
import org.solrenex.fta.android.app.fulltext.ShowInAppButtonListener;
import org.solrenex.fta.android.app.fulltext.TablesAndFiguresButtonListener;
import org.solrenex.fta.android.app.fulltext.ValidateLoginButtonListener;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.ArticleSectionDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.PodcastPlayService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class; calls that need API 16, such as setFindListener
 * and findAllAsync, sit behind run-time SDK_INT checks further down.
 */
@SuppressLint("NewApi")
public class ContentFragment extends FTABaseFragment {
	/**
	 * Built in onCreate, not inflated, and attached to webviewLinearLayout in onActivityCreated;
	 * the listener objects receive it in their constructors and drive it from there.
	 */
	public WebView viewer = null;

	private String articleId;
	private String abstractURL;
	/**
	 * Read from FavouriteDAO for the current article; true selects the remove-favourite
	 * background, false the add-favourite one.
	 */
	private boolean favouriteMarked;
	private int searchCount;
	/**
	 * Set only on the phone path from the article details; setWebViewUI works with a local
	 * variable of the same name instead of this field.
	 */
	String fullTextURL;

	public CountDownTimer countDownTimer;
	/**
	 * Becomes true once a bundled banner image or a network ad is shown, and false after a network
	 * ad fails; the long-press handler reveals the ad container only while it is true.
	 */
	public boolean adLoaded;
	Drawable x;

	/* Buttons */
	public Button fullTextButton;
	public Button abstractbutton;
	Button showInAppButton;
	Button cancelShareJournal;
	Button emailSelfButton;
	Button emailFriendButton;
	public Button shareJournalButton;
	public Button favouriteButton;
	public Button tablesandfiguresButton;

	ImageView actionBarAbstractImageView;
	ImageView actionBarFullTextImageView;

	/* Podcast UI Components */
	RelativeLayout postcastRelativeLayout;

	/**
	 * Holds the instance that most recently ran onCreate; the static Handlers below and several
	 * listener objects act on whatever fragment this points to at the time they run.
	 */
	public static ContentFragment contentFragment;

	Button validateLoginButton;
	private Button orientationButton;

	Button closeDownloadPdfButton;
	public EditText searchInWebViewEditText;

	LinearLayout webviewLoadingLinearLayout;
	public LinearLayout fullTextLinearLayout;
	public LinearLayout abstractLinearLayout;
	TextView webviewLoadingTitle;
	ProgressBar webviewLoadingProgressBar;
	LinearLayout shareJournalLinearLayout;
	public Button searchInWebViewButton;
	public ImageButton searchInWebViewPrev;
	public ImageButton searchInWebViewNext;
	public RelativeLayout actionbarLinearLayout;
	LinearLayout splitbarLinearLayout;
	LinearLayout anchorOverlayLinearLayout;
	LinearLayout downloadpdfLinearLayout;
	LinearLayout webviewLinearLayout;
	Dialog downloadpdfDialog;
	ProgressDialog progressDialog;
	List<ArticleSectionDetails> anchorAbstractList;

	private String DEBUG_TAG = "ContentFragment";

	/**
	 * Shows the match count; on API 16 and above the FindListener writes it, and below that
	 * filterWebViewText writes the count returned by findAll.
	 */
	public TextView searchCountText;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// These fields are only set by playPodcast, so for an article view this teardown is
		// skipped. Nulling each field after release means the same registration is never released
		// twice.
		if (podcastBroadcastReceiver != null) {
			getActivity().unregisterReceiver(podcastBroadcastReceiver);
			podcastBroadcastReceiver = null;
		}
		if (podcastServiceConnection != null) {
			getActivity().unbindService(podcastServiceConnection);
			podcastServiceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// The static reference is published first, so the handlers and listeners created later in
		// this method and in onActivityCreated resolve to this instance.
		contentFragment = this;
		// The WebView is created in code so its settings, JavaScript bridge and listeners are
		// ready before any layout exists; onActivityCreated later adds it to the container with
		// MATCH_PARENT parameters.
		viewer = new SolrenexContentWebview(getActivity());
		WebSettings settings = viewer.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		// Page scripts can call the JavascriptInterface object under the name jdoe; this only
		// works because JavaScript was enabled on the line before.
		viewer.addJavascriptInterface(
				new JavascriptInterface(getActivity()), "jdoe");
		
		// A long press toggles the action and split bars together. It closes the share panel
		// first. When it shows or hides the bars, the ad container is made visible and, on phones,
		// the WebView is re-anchored, but only if an ad has loaded and neither suppression rule
		// applies.
		viewer.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v)
			{
				final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
						.getApplicationContext();
				String corpus = journalSectionsApplicationClass.getCorpus();

				// Opens the database just for this single query, which asks whether the issue
				// picked through the static selectedIssueNumber and selectedVolumeNumber is a
				// supplement, and closes it right after.
				JournalDAO journalDAO = new JournalDAO(getActivity());
				journalDAO.open();
				boolean isSelectedArticleSupplement = journalDAO
						.isSelectedArticleSupplement(corpus,
								SolrenexConstants.selectedIssueNumber,
								SolrenexConstants.selectedVolumeNumber);
				journalDAO.close();

				boolean supplementSuppressNeeded = SolrenexConstants
						.supplementAdSuppressNeeded(getActivity());

				boolean suppressNeeded = SolrenexConstants
						.aricleAdSuppressNeeded(getActivity());
				
				RelativeLayout webviewAdmobLinearLayout = (RelativeLayout)getActivity().findViewById(R.id.webviewAdmobLinearLayout);

				
				// If the share panel is open it is hidden first, so the visibility test on the
				// next condition always passes and the toggle below runs whenever a split bar
				// exists.
				if(shareJournalLinearLayout.getVisibility()==View.VISIBLE){
					
					shareJournalLinearLayout.setVisibility(View.GONE);
				}
					// splitbarLinearLayout is only assigned on the phone path and in playPodcast,
					// so on a tablet a long press does nothing beyond closing the share panel.
					if (splitbarLinearLayout != null && shareJournalLinearLayout.getVisibility()!=View.VISIBLE) {
						if (splitbarLinearLayout.getVisibility() != View.VISIBLE) {
							
							splitbarLinearLayout.setVisibility(View.VISIBLE);
							actionbarLinearLayout.setVisibility(View.VISIBLE);
							// An ad shows only if it loaded, article ads are not suppressed, and
							// either the issue is not a supplement or supplement ads are not
							// suppressed. Example: a supplement issue with supplement suppression
							// on gives (!true || !true), which is false, so the ad area stays as
							// it was.
							if (adLoaded && !suppressNeeded&&(!isSelectedArticleSupplement || !supplementSuppressNeeded)) {
								
								webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
								
								
								// On phones the WebView is re-laid out to sit above the now
								// visible split bar, so the bar sits below the page instead of
								// over its lower part.
								if(!getResources().getBoolean(R.bool.large_screen)){
									
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
									lp.addRule(RelativeLayout.ABOVE, R.id.splitbarLinearLayout);
									webviewLinearLayout.setLayoutParams(lp);
								}
							}
							
							Log.d(DEBUG_TAG, "Inside splitbarLinearLayout Visible");
						} else if (splitbarLinearLayout != null &&splitbarLinearLayout.getVisibility() == View.VISIBLE) {
							
							
							// Hiding the bars: on phones the WebView is instead anchored directly
							// above the ad container, so the page extends down to the ad.
							Log.d(DEBUG_TAG, "Inside splitbarLinearLayout Gone");
							splitbarLinearLayout.setVisibility(View.GONE);
							actionbarLinearLayout.setVisibility(View.GONE);
							if (adLoaded && !suppressNeeded&&(!isSelectedArticleSupplement || !supplementSuppressNeeded)) {
								
								webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
								
								
								if(!getResources().getBoolean(R.bool.large_screen)){
									
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
									lp.addRule(RelativeLayout.ABOVE, R.id.webviewAdmobLinearLayout);
									webviewLinearLayout.setLayoutParams(lp);
								}
								
							}
							
						}
						
					}
					// Returning true consumes the long press, so the WebView's own long-click
					// handling does not start after the bars are toggled.
					return true;
				}


		});
		// High render priority and DOM storage are set on the shared settings object after the
		// listener, so they apply before any page is loaded.
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDomStorageEnabled(true);

		// Page console output is forwarded to logcat under the MyApplication tag, with the source
		// line and file of each message.
		viewer.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.d("MyApplication", message + " -- From line " + lineNumber
						+ " of " + sourceID);
			}
		});

		final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
				.getApplicationContext();
		journalSectionsApplicationClass.getCorpus();

		// One ProgressDialog is created for the fragment's lifetime and handed to the listeners;
		// showProgress and hideProgress only show and dismiss this same dialog.
		progressDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.webview_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Ad loading starts before any view below is looked up; its callbacks run later and may
		// touch the split bar, which the phone branch assigns further down.
		loadBannerAd(getActivity());

		// Every lookup goes through the activity's findViewById, which searches the whole window,
		// including this fragment's inflated webview_layout.
		webviewLoadingLinearLayout = (LinearLayout) getActivity()
				.findViewById(R.id.webviewLoadingLinearLayout);

		webviewLoadingTitle = (TextView) getActivity().findViewById(
				R.id.webviewLoadingTitle);

		webviewLoadingProgressBar = (ProgressBar) getActivity().findViewById(
				R.id.webviewLoadingProgressBar);
		webviewLoadingProgressBar.setVisibility(View.VISIBLE);

		searchInWebViewNext = (ImageButton) getActivity().findViewById(
				R.id.seachInWebViewNext);

		searchInWebViewPrev = (ImageButton) getActivity().findViewById(
				R.id.seachInWebViewPrev);
		searchCountText = (TextView) getActivity().findViewById(
				R.id.searchCountText);

		// Only forward navigation is wired: the previous-match button is hidden, and
		// findNext(true) moves to the next match of the most recent find.
		searchInWebViewPrev.setVisibility(View.GONE);

		searchInWebViewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewer.findNext(true);

			}
		});

		int API = Build.VERSION.SDK_INT;
		// setFindListener exists from API 16. There the match count arrives asynchronously from
		// findAllAsync and is written here; older levels get the count directly from findAll in
		// filterWebViewText.
		if (API > 15) {
			viewer.setFindListener(new WebView.FindListener() {

				@Override
				public void onFindResultReceived(int activeMatchOrdinal,
						int numberOfMatches, boolean isDoneCounting) {
					searchCountText.setText("" + numberOfMatches);

				}
			});
		}

		ArticleDetails articleDetails = null;
		// Tablet setup. The WebView stays empty and a large corpus logo is shown until
		// setWebViewUI is called with an article.
		if (getResources().getBoolean(R.bool.large_screen)) {
			final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
					.getApplicationContext();
			// The flag is set true right before it is tested below, so on tablets the configured
			// branch always runs.
			journalSectionsApplicationClass.setJournalSectionsValueSet(true);

			ImageView startingLogo = (ImageView) getActivity().findViewById(
					R.id.webviewStartingLogo);
			startingLogo.setVisibility(View.VISIBLE);
			try {
				// The logo asset is img/<corpus>-logo-large.png; for corpus abc that is
				// img/abc-logo-large.png. If the asset is missing, the IOException is only printed
				// and the logo view stays visible without a background.
				startingLogo
						.setBackgroundDrawable(Drawable.createFromStream(
								getActivity()
										.getAssets()
										.open("img/"
												+ journalSectionsApplicationClass
														.getCorpus()
												+ "-logo-large.png"), null));
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			if (journalSectionsApplicationClass.isJournalSectionsValueSet) {
				journalSectionsApplicationClass.getJournalSections();

				// The tablet WebView client gets the mode string Tablet, and the phone branch
				// passes Mobile; both also get the activity twice, once as context and once as
				// activity.
				viewer.setWebViewClient(new SolrenexWebviewClient("Tablet",
						getActivity(), getActivity()));

				// The PDF download dialog is built once, untitled, with a fixed 600 by 600 pixel
				// window pinned to the bottom. showTabletDownloadPdf and hideTabletDownloadPdf
				// only show and dismiss this instance.
				downloadpdfDialog = new Dialog(getActivity(),
						R.anim.downloadpdfdialog_slide_in);
				downloadpdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				downloadpdfDialog.setContentView(R.layout.downloadpdf);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// Copying the window's current attributes first keeps every attribute except the
				// size and gravity overridden next.
				lp.copyFrom(downloadpdfDialog.getWindow().getAttributes());
				lp.width = 600;
				lp.height = 600;
				lp.gravity = Gravity.BOTTOM;

				downloadpdfDialog.getWindow().setAttributes(lp);

				closeDownloadPdfButton = (Button) downloadpdfDialog
						.findViewById(R.id.closeDownloadPdfButton);

				actionbarLinearLayout = (RelativeLayout) getActivity()
						.findViewById(R.id.contentactionbarLinearLayout);
				abstractbutton = (Button) getActivity().findViewById(
						R.id.actionBarAbstractButton);
				fullTextButton = (Button) getActivity().findViewById(
						R.id.actionBarFullTextButton);
				// null is passed for the split bar because this tablet branch never looks one up;
				// setUIColors skips the split bar colouring on null.
				setUIColors(actionbarLinearLayout, null);
				searchInWebViewEditText = (EditText) getActivity()
						.findViewById(R.id.searchInWebView);
				// value is always empty here, so both calls leave the right-hand clear icon off;
				// it only appears once filterWebViewText sees text in the field.
				String value = "";
				x = getResources().getDrawable(R.drawable.content_remove_light);
				x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
				searchInWebViewEditText.setCompoundDrawables(null, null,
						value.equals("") ? null : x, null);
				searchInWebViewEditText.setCompoundDrawables(null, null,
						value.equals("") ? null : x, null);

				// Enter is only logged; returning false lets the EditText handle every key, Enter
				// included, as usual.
				searchInWebViewEditText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							Log.i("event", "captured");
						}
						return false;
					}
				});

				// Turns the right compound drawable into a clear button. When the drawable is
				// present and a touch lifts within the drawable's width from the right padding
				// edge, the text is emptied and the icon removed. Example: width 400, right
				// padding 10 and a 40-wide icon clear on any x above 350. Returning false keeps
				// normal touch handling.
				searchInWebViewEditText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (searchInWebViewEditText.getCompoundDrawables()[2] == null) {
							return false;
						}
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}
						if (event.getX() > searchInWebViewEditText.getWidth()
								- searchInWebViewEditText.getPaddingRight()
								- x.getIntrinsicWidth()) {

							searchInWebViewEditText.setText("");
							searchInWebViewEditText.setCompoundDrawables(null,
									null, null, null);
						}
						return false;
					}
				});

				abstractLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.abstractLinearLayout);
				fullTextLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.fullTextLinearLayout);
				shareJournalButton = (Button) getActivity().findViewById(
						R.id.shareJournalButton);
				favouriteButton = (Button) getActivity().findViewById(
						R.id.splitactionbarFavourite);
				searchInWebViewButton = (Button) getActivity().findViewById(
						R.id.searchInWebViewButton);
				// If the field is showing, a tap hides it. Otherwise the field opens with focus
				// and the soft keyboard, and the search button, the abstract and full-text areas,
				// and the share and favourite buttons are hidden to make room; setWebViewUI brings
				// them back.
				searchInWebViewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (searchInWebViewEditText.getVisibility() == View.VISIBLE) {
							searchInWebViewEditText.setVisibility(View.GONE);
						} else {
							searchInWebViewEditText.setVisibility(View.VISIBLE);
							searchInWebViewEditText.requestFocus();
							((Button) view).setVisibility(View.GONE);
							InputMethodManager imgr = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.showSoftInput(searchInWebViewEditText,
									InputMethodManager.SHOW_IMPLICIT);
							abstractLinearLayout.setVisibility(View.GONE);
							fullTextLinearLayout.setVisibility(View.GONE);
							shareJournalButton.setVisibility(View.GONE);
							favouriteButton.setVisibility(View.GONE);
						}
					}

				});
				// The same watcher instance serves both layouts; it highlights matches in the page
				// and drives the match count as the user types.
				searchInWebViewEditText.addTextChangedListener(filterWebViewText);
				tablesandfiguresButton = (Button) getActivity().findViewById(
						R.id.tablesandfiguresButton);

				/**
				 * Adding WebView to the LinearLayout
				 */

				LinearLayout.LayoutParams webviewLinearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				// The WebView made in onCreate is added here to fill the container; a view can
				// have only one parent, so this attach must happen once per WebView.
				webviewLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.webviewLinearLayout);
				webviewLinearLayout.addView(viewer,
						webviewLinearLayoutParams);

				anchorOverlayLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.anchorOverlayLinearLayout);

				// The close button posts a message to the static handler instead of dismissing
				// directly; the handler dismisses the dialog of whichever instance contentFragment
				// points to.
				closeDownloadPdfButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								hideTabletDownloadPdf.sendEmptyMessage(1);
							}
						});

				shareJournalLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.shareJournalLinearLayout);
				emailSelfButton = (Button) getActivity().findViewById(
						R.id.emailSelfButton);
				emailFriendButton = (Button) getActivity().findViewById(
						R.id.emailFriendButton);
				showInAppButton = (Button) getActivity().findViewById(
						R.id.showInAppButton);

				shareJournalButton
						.setOnClickListener(new ShareJournalButtonListener(
								shareJournalLinearLayout));

				
				((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				
				

				orientationButton = (Button) getActivity().findViewById(
						R.id.orientationButton);
				// The orientation button counts as a user action for the timed interstitial. If
				// the timer has already set startAdFlag, an ad is requested unless suppressed.
				// Otherwise the countdown restarts from full and the flag is cleared. The button
				// then toggles the issues list panel.
				orientationButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (TimerSingleton.startAdFlag) {
							
							JournalSectionsApplicationClass journalSectionsApplicationClass =(JournalSectionsApplicationClass)getActivity().getApplicationContext();
							journalSectionsApplicationClass.getCorpus();
							JournalDAO journalDAO = new JournalDAO(getActivity());
							journalDAO.open();
							journalDAO.close();

							
							boolean supplementSuppressNeeded = SolrenexConstants
									.supplementAdSuppressNeeded(getActivity());

							boolean suppressNeeded = SolrenexConstants
									.aricleAdSuppressNeeded(getActivity());
							// The supplement half of this rule uses the isSupplementButtonClicked
							// flag instead of the database supplement check used in the long-press
							// handler and in setWebViewUI.
							if (!suppressNeeded&&(!SolrenexConstants.isSupplementButtonClicked || !supplementSuppressNeeded)) {
							TimerSingleton.loadAd(contentFragment.getActivity(),
									"timeTigger");
							}
						} else {
							if (TimerSingleton.countDownTimer != null) {
								TimerSingleton.countDownTimer.cancel();
								TimerSingleton.countDownTimer.start();
							}
							TimerSingleton.startAdFlag = false;
						}
						
						// Hides the issues list when it is visible; otherwise lays it out full
						// size, aligned to the parent top, and shows it.
						if (IssuesListFragment.issuesListFragment.getView()
								.getVisibility() == View.VISIBLE) {
							IssuesListFragment.issuesListFragment.getView()
									.setVisibility(View.GONE);

						} else {
							int widthInDP = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 358,
									getResources().getDisplayMetrics());
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);

							params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
									RelativeLayout.TRUE);
							IssuesListFragment.issuesListFragment.getView()
									.setLayoutParams(params);

							IssuesListFragment.issuesListFragment.getView()
									.setVisibility(View.VISIBLE);

						}
					}
				});
				
				
				// In portrait the issues list is placed below the launch ad area and shown, and
				// the orientation button is hidden; in landscape both keep the state the layout
				// gives them.
				Configuration config = getResources().getConfiguration();

				
				
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);

					params.addRule(RelativeLayout.BELOW, R.id.appLaunchAdLinearLayout);
					IssuesListFragment.issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.setLayoutParams(params);
					IssuesListFragment.issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.setVisibility(View.VISIBLE);
					orientationButton.setVisibility(View.GONE);

				}
				int rotation=((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				
				
				
			}
		} else {
			// Phone setup: configure the controls for the article the application object holds,
			// then load it through showArticleContent.
			final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
					.getApplicationContext();
			// These stay null and isFullText stays false when the sections flag is unset, yet
			// showArticleContent is still called with them; it null-checks the abstract listener
			// for that reason.
			AbstractButtonListener abstractButtonListener = null;
			FullTextButtonListener fullTextButtonListener = null;
			boolean isFullText = false;
			if (journalSectionsApplicationClass.isJournalSectionsValueSet) {
				journalSectionsApplicationClass.getJournalSections();

				actionBarAbstractImageView = (ImageView) getActivity()
						.findViewById(R.id.actionBarAbstractImageView);
				actionBarFullTextImageView = (ImageView) getActivity()
						.findViewById(R.id.actionBarFullTextImageView);

				// Initial indicator state: the abstract indicator is shown and the full-text
				// indicator hidden.
				actionBarAbstractImageView.setVisibility(View.VISIBLE);
				actionBarFullTextImageView.setVisibility(View.GONE);

				// The loading panel is shown and the WebView container hidden, so the user sees
				// progress until content is placed in the WebView.
				webviewLoadingLinearLayout.setVisibility(View.VISIBLE);

				/**
				 * Adding WebView to the LinearLayout
				 */

				LinearLayout.LayoutParams webviewLinearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				webviewLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.webviewLinearLayout);
				webviewLinearLayout.addView(viewer,
						webviewLinearLayoutParams);

				webviewLinearLayout.setVisibility(View.GONE);

				articleDetails = journalSectionsApplicationClass
						.getArticleDetailsForContentFragment();
				String fullTextURL = articleDetails.getFullTextURL();

				// The article's full-text URL is copied into the field; the local variable of the
				// same name is what the listeners below receive.
				this.fullTextURL = fullTextURL;

				closeDownloadPdfButton = (Button) getActivity().findViewById(
						R.id.closeDownloadPdfButton);

				viewer.setWebViewClient(new SolrenexWebviewClient("Mobile",
						getActivity(), getActivity()));

				downloadpdfLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.downloadpdfLinearLayout);
				splitbarLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.splitbarLinearLayout);

				actionbarLinearLayout = (RelativeLayout) getActivity()
						.findViewById(R.id.contentactionbarLinearLayout);
				abstractbutton = (Button) getActivity().findViewById(
						R.id.abstractButton);
				fullTextButton = (Button) getActivity().findViewById(
						R.id.fullTextButton);
				searchInWebViewEditText = (EditText) getActivity()
						.findViewById(R.id.searchInWebView);

				String value = "";
				x = getResources().getDrawable(R.drawable.content_remove_light);
				x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

				searchInWebViewEditText.setCompoundDrawables(null, null,
						value.equals("") ? null : x, null);

				searchInWebViewEditText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							Log.i("event", "captured");
						}
						return false;
					}
				});

				searchInWebViewEditText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if (searchInWebViewEditText.getCompoundDrawables()[2] == null) {
							return false;
						}
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}
						if (event.getX() > searchInWebViewEditText.getWidth()
								- searchInWebViewEditText.getPaddingRight()
								- x.getIntrinsicWidth()) {

							searchInWebViewEditText.setText("");
							searchInWebViewEditText.setCompoundDrawables(null,
									null, null, null);
						}
						return false;
					}
				});

				abstractLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.abstractLinearLayout);
				fullTextLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.fullTextLinearLayout);
				searchInWebViewButton = (Button) getActivity().findViewById(
						R.id.searchInWebViewButton);
				searchInWebViewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (searchInWebViewEditText.getVisibility() == View.VISIBLE) {
							searchInWebViewEditText.setVisibility(View.GONE);
						} else {
							searchInWebViewEditText.setVisibility(View.VISIBLE);
							
							searchInWebViewEditText.requestFocus();
							((Button) view).setVisibility(View.GONE);
							InputMethodManager imgr = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.showSoftInput(searchInWebViewEditText,
									InputMethodManager.SHOW_IMPLICIT);
							abstractLinearLayout.setVisibility(View.GONE);
							fullTextLinearLayout.setVisibility(View.GONE);
						}
					}

				});

				setUIColors(actionbarLinearLayout, splitbarLinearLayout);
				searchInWebViewEditText
						.addTextChangedListener(filterWebViewText);

				closeDownloadPdfButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								hideMobileDownloadPdf.sendEmptyMessage(1);
							}
						});
				// Both toggle buttons need a full-text URL longer than one character; a null,
				// empty or one-character URL such as a lone slash hides them.
				if (fullTextURL != null && fullTextURL.length() > 1) {
					abstractbutton.setVisibility(View.VISIBLE);
					fullTextButton.setVisibility(View.VISIBLE);
				} else {
					abstractbutton.setVisibility(View.GONE);
					fullTextButton.setVisibility(View.GONE);
				}
				// Label choice: an extract wins, then a non-empty abstract section list. With
				// neither, both buttons are hidden and isFullText becomes true, and that value is
				// passed on to the loading task.
				if (articleDetails.isExtract()) {
					abstractbutton.setText("Extract");
				} else if (articleDetails.getAbstractSections().size() > 0) {
					abstractbutton.setText("Abstract");
				} else {
					abstractbutton.setVisibility(View.GONE);
					fullTextButton.setVisibility(View.GONE);
					isFullText = true;
				}

				shareJournalButton = (Button) getActivity().findViewById(
						R.id.shareJournalButton);
				shareJournalLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.shareJournalLinearLayout);
				emailSelfButton = (Button) getActivity().findViewById(
						R.id.emailSelfButton);
				emailFriendButton = (Button) getActivity().findViewById(
						R.id.emailFriendButton);
				showInAppButton = (Button) getActivity().findViewById(
						R.id.showInAppButton);
				tablesandfiguresButton = (Button) getActivity().findViewById(
						R.id.tablesandfiguresButton);

				shareJournalButton
						.setOnClickListener(new ShareJournalButtonListener(
								shareJournalLinearLayout));

				// The self-email listener receives the split bar and the friend listener the share
				// panel; setWebViewUI later gives both the share panel.
				emailSelfButton.setOnClickListener(new EmailButtonListener(
						getActivity(), "articles", "self",
						splitbarLinearLayout, articleDetails));
				emailFriendButton.setOnClickListener(new EmailButtonListener(
						getActivity(), "articles", "friend",
						shareJournalLinearLayout, articleDetails));

				cancelShareJournal = (Button) getActivity().findViewById(
						R.id.cancelShareJournal);
				cancelShareJournal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareJournalLinearLayout.setVisibility(View.GONE);
					}
				});

				// The database is opened only for the favourite lookup by article id and closed
				// straight after.
				FavouriteDAO favouriteDAO = new FavouriteDAO(getActivity());
				favouriteDAO.open();
				favouriteMarked = favouriteDAO.isMarkedFavourite(articleDetails.getArticleId());
				favouriteDAO.close();
				favouriteButton = (Button) getActivity().findViewById(
						R.id.splitactionbarFavourite);

				// The two branches cover every value, so the button always gets one of the two
				// favourite backgrounds.
				if (favouriteMarked) {
					favouriteButton
							.setBackgroundResource(R.drawable.favoritesremovetitle);
				} else if (!favouriteMarked) {
					favouriteButton
							.setBackgroundResource(R.drawable.favoritesaddtitle);
				}

				favouriteButton
						.setOnClickListener(new FavouriteButtonListener(
								getActivity(), favouriteButton, articleDetails));
				validateLoginButton = (Button) getActivity().findViewById(
						R.id.validateLoginButton);

				anchorOverlayLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.anchorOverlayLinearLayout);

				// The login listener gets the full-text URL, the WebView, the loading views and
				// this fragment, so it can reload content after a login.
				validateLoginButton
						.setOnClickListener(new ValidateLoginButtonListener(
								getActivity(), fullTextURL,
								validateLoginButton, favouriteButton,
								anchorOverlayLinearLayout, tablesandfiguresButton,
								viewer, contentFragment, webviewLinearLayout,
								webviewLoadingLinearLayout, webviewLoadingTitle,
								webviewLoadingProgressBar,articleDetails));

				fullTextButtonListener = new FullTextButtonListener(
						getActivity(), viewer, validateLoginButton,
						tablesandfiguresButton, anchorOverlayLinearLayout,
						anchorAbstractList, progressDialog, fullTextURL,
						contentFragment, webviewLinearLayout,
						webviewLoadingLinearLayout, webviewLoadingTitle,
						articleDetails, webviewLoadingProgressBar,actionBarAbstractImageView,actionBarFullTextImageView);

				fullTextButton.setOnClickListener(fullTextButtonListener);

				abstractButtonListener = new AbstractButtonListener(
						getActivity(), viewer, validateLoginButton,
						favouriteButton, tablesandfiguresButton,
						anchorOverlayLinearLayout, anchorAbstractList,
						progressDialog, abstractURL, articleDetails, this,
						webviewLinearLayout, webviewLoadingLinearLayout,
						webviewLoadingTitle, webviewLoadingProgressBar,actionBarAbstractImageView,actionBarFullTextImageView);
				abstractbutton.setOnClickListener(abstractButtonListener);

				// The two listeners hold references to each other, so both must be built before
				// either link is set.
				fullTextButtonListener
						.setAbstractButtonListener(abstractButtonListener);
				abstractButtonListener
						.setFullTextButtonListener(fullTextButtonListener);

				Log.d(DEBUG_TAG, "Before ShowArticle");
				
				Log.d(DEBUG_TAG, "After ShowArticle");

			}
			// Runs on every phone start, even when the sections flag is unset, and chooses between
			// article and podcast from the intent's type extra.
			showArticleContent(abstractButtonListener, isFullText,
					fullTextButtonListener);

		}
		// These buttons are assigned in only some branches above, hence the null checks. On
		// tablets articleDetails is still null here, so the tables listener gets null until
		// setWebViewUI replaces it with one for the chosen article.
		if (showInAppButton != null) {
			showInAppButton.setOnClickListener(new ShowInAppButtonListener(
					getActivity(), shareJournalLinearLayout));
		}

		if (tablesandfiguresButton != null) {
			tablesandfiguresButton.setOnClickListener( new TablesAndFiguresButtonListener(
					getActivity(), articleDetails));
		}

		Log.d(DEBUG_TAG, "End of onActivity Created");
	}

	/**
	 * Applies the saved font size, then branches on the intent's type extra. list loads the
	 * application's current article through UpdateUrlAsyncTask and hides the podcast panel,
	 * podcast hands the podcast extras to playPodcast, and any other value does nothing. The
	 * intent must carry extras with a non-null type.
	 */
	protected void showArticleContent(AbstractButtonListener abstractButtonListener, boolean isFullText,FullTextButtonListener fullTextButtonListener) {
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
				.getApplicationContext();

		// The font size is stored under listPref in FONT_PREFERENCE and defaults to Medium; a
		// stored value other than Large, Medium or Small leaves the WebView's current text size.
		SharedPreferences myPreference = getActivity()
				.getSharedPreferences("FONT_PREFERENCE", 0);

		// Saved preference value
		String myListPreference = myPreference.getString("listPref", "Medium");

		WebSettings settings = viewer.getSettings();

		if (myListPreference.equals("Large")) {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		} else if (myListPreference.equals("Medium")) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (myListPreference.equals("Small")) {
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		}

		Bundle podcastBundle = getActivity().getIntent().getExtras();
		String type = podcastBundle.getString("type");

		if (type.equals("list")) {

			ArticleDetails articleDetails = journalSectionsApplicationClass
					.getArticleDetailsForContentFragment();
			// Tagging the WebView with the article lets code holding only the WebView find the
			// article it shows.
			viewer.setTag(articleDetails);

			// The timeout starts at 30 seconds and takes timeoutSeconds from AppMain.json when
			// present. A missing or non-integer key throws JSONException, which is only logged, so
			// 30 stays.
			int timeOutInSeconds = 30;
			try {
				JSONObject jsonObject = ConfigUtil.instance().getConfig(
						"AppMain.json", getActivity());
				timeOutInSeconds = jsonObject.getInt("timeoutSeconds");
			} catch (JSONException je) {
				Log.d(LoginUtil.class.getName(),
						"Exception in reading http connection timeout period."
								+ je.getMessage());
			}

			UpdateUrlAsyncTask updateUrlAsyncTask = new UpdateUrlAsyncTask(
					getActivity(), viewer, validateLoginButton,
					webviewLoadingLinearLayout, anchorOverlayLinearLayout,
					articleDetails, isFullText, false, timeOutInSeconds,
					tablesandfiguresButton);
			// The abstract listener is only non-null when the sections flag was set; when it is,
			// it receives the task that is about to run.
			if (abstractButtonListener != null) {
				abstractButtonListener.setUpdateUrlAsyncTask(updateUrlAsyncTask);
			}
			// Below API 11 plain execute is used. Newer levels run the task on the thread pool, so
			// this load is not queued behind other AsyncTasks, which run serially by default
			// there.
			if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
				updateUrlAsyncTask.execute(new String[] { "" });
			} else {
				updateUrlAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
			}

			RelativeLayout postcastRelativeLayout = (RelativeLayout) getActivity()
					.findViewById(R.id.postcastRelativeLayout);
			postcastRelativeLayout.setVisibility(View.GONE);

		} else if (type.equals("podcast")) {
			String podcastTitle = podcastBundle.getString("podcastTitle");
			String podcastDescription = podcastBundle
					.getString("podcastDescription");
			String podcastLink = podcastBundle.getString("podcastLink");
			String podcastDevice = podcastBundle.getString("podcastDevice");

			playPodcast(podcastTitle, podcastDescription, podcastLink,
					podcastDevice);
		}
	}

	/**
	 * Rebinds the content UI and its listeners to the given article and
	 * starts loading it.
	 * 
	 * @param articleDetails
	 */
	public void setWebViewUI(ArticleDetails articleDetails) {
		// Marks the shared view state as content before the controls are rebound.
		FTAUtil.view = "content";
		// Fresh email listeners are made each time because each one holds the article it will
		// share.
		emailSelfButton.setOnClickListener(new EmailButtonListener(
				getActivity(), "articles", "self", shareJournalLinearLayout,
				articleDetails));
		emailFriendButton.setOnClickListener(new EmailButtonListener(
				getActivity(), "articles", "friend", shareJournalLinearLayout,
				articleDetails));

		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
				.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();
		JournalDAO journalDAO = new JournalDAO(getActivity());
		journalDAO.open();
		boolean isSelectedArticleSupplement = journalDAO
				.isSelectedArticleSupplement(corpus,
						SolrenexConstants.selectedIssueNumber,
						SolrenexConstants.selectedVolumeNumber);
		journalDAO.close();

		
		boolean supplementSuppressNeeded = SolrenexConstants
				.supplementAdSuppressNeeded(getActivity());

		boolean suppressNeeded = SolrenexConstants
				.aricleAdSuppressNeeded(getActivity());
		
		// Swipe-count interstitial. When a required count is set (non-zero) and the current count
		// equals it exactly, an ad is requested unless suppressed, the countdown restarts, the ad
		// flag clears and the count resets. Example: with 5 required, a current count of 5
		// triggers and resets to 0; 4 or 6 does nothing here.
		if (TimerSingleton.numberOfArticleSwipeRequired != 0) {
			if (TimerSingleton.numberOfArticleSwipeCurrent == TimerSingleton.numberOfArticleSwipeRequired) {

				if (!suppressNeeded&&(!isSelectedArticleSupplement || !supplementSuppressNeeded)) {
				TimerSingleton.loadAd(getActivity(), "articleSwipe");
				}
				if (TimerSingleton.countDownTimer != null) {
					TimerSingleton.countDownTimer.cancel();
					TimerSingleton.countDownTimer.start();
				}
				TimerSingleton.startAdFlag = false;
				TimerSingleton.numberOfArticleSwipeCurrent = 0;
			}
		}
		SharedPreferences myPreference = getActivity()
				.getSharedPreferences("FONT_PREFERENCE", 0);

		// Saved preference value
		String myListPreference = myPreference.getString("listPref", "Medium");

		WebSettings settings = viewer.getSettings();
		if (myListPreference.equals("Large")) {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		} else if (myListPreference.equals("Medium")) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (myListPreference.equals("Small")) {
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		}
		// Portrait test by comparing width with height. On a 800 by 1280 display the issues list
		// is hidden to give the article the full width, and the orientation button is shown so the
		// list can be reopened.
		Display display = ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display.getWidth()<display.getHeight())
		{
			IssuesListFragment.issuesListFragment.getView()
			.setVisibility(View.GONE);
			orientationButton.setVisibility(View.VISIBLE);
		}
		anchorOverlayLinearLayout.setVisibility(View.GONE);

		// Everything below needs the sections flag; without it only the ad, font, orientation and
		// overlay steps above take effect.
		if (journalSectionsApplicationClass.isJournalSectionsValueSet) {

			viewer.setTag(articleDetails);

			// The tablet setup never looked this button up, so it is fetched here before it is
			// hidden and given its listener.
			validateLoginButton = (Button) getActivity().findViewById(
					R.id.validateLoginButton);

			// Resets to a loading state: WebView container hidden, loading panel shown, login and
			// tables buttons hidden, and the abstract indicator on.
			viewer.setVisibility(View.VISIBLE);
			validateLoginButton.setVisibility(View.GONE);
			tablesandfiguresButton.setVisibility(View.GONE);

			webviewLinearLayout.setVisibility(View.GONE);
			webviewLoadingLinearLayout.setVisibility(View.VISIBLE);

			actionBarAbstractImageView = (ImageView) getActivity()
					.findViewById(R.id.actionBarAbstractImageView);
			actionBarFullTextImageView = (ImageView) getActivity()
					.findViewById(R.id.actionBarFullTextImageView);

			actionBarAbstractImageView.setVisibility(View.VISIBLE);
			actionBarFullTextImageView.setVisibility(View.GONE);

			String fullTextURL = articleDetails.getFullTextURL();
			String articleId = articleDetails.getArticleId();
			abstractURL = articleDetails.getUrl();

			// The same rule as the phone path: both toggle buttons need a full-text URL longer
			// than one character.
			if (fullTextURL != null && fullTextURL.length() > 1) {
				abstractbutton.setVisibility(View.VISIBLE);
				fullTextButton.setVisibility(View.VISIBLE);
			} else {
				abstractbutton.setVisibility(View.GONE);
				fullTextButton.setVisibility(View.GONE);
			}

			FavouriteDAO favouriteDAO = new FavouriteDAO(getActivity());
			favouriteDAO.open();
			favouriteMarked = favouriteDAO.isMarkedFavourite(articleId);
			favouriteDAO.close();

			// Restores the controls the search button hid and closes the search field, so every
			// article starts with search closed.
			favouriteButton.setVisibility(View.VISIBLE);
			shareJournalButton.setVisibility(View.VISIBLE);
			searchInWebViewEditText.setVisibility(View.GONE);
			abstractLinearLayout.setVisibility(View.VISIBLE);
			fullTextLinearLayout.setVisibility(View.VISIBLE);

			searchInWebViewButton.setVisibility(View.VISIBLE);
			shareJournalButton.setVisibility(View.VISIBLE);
			favouriteButton.setVisibility(View.VISIBLE);

			// Clears highlights left from the previous article. The setText("") below also fires
			// filterWebViewText; with empty text that runs the same removal script again and hides
			// the count and next button.
			viewer.loadUrl("javascript:jp_removeAllHighlights()");
			
			searchInWebViewNext.setVisibility(View.GONE);
			searchCountText.setVisibility(View.GONE);
			searchInWebViewEditText.setText("");
			searchInWebViewEditText
					.setCompoundDrawables(null, null, null, null);

			if (favouriteMarked) {
				favouriteButton
						.setBackgroundResource(R.drawable.favoritesremovetitle);
			} else if (!favouriteMarked) {
				favouriteButton
						.setBackgroundResource(R.drawable.favoritesaddtitle);
			}

			// Every listener is rebuilt because each captures this article's details and URLs;
			// reusing the old ones would act on the previous article.
			tablesandfiguresButton
					.setOnClickListener(new TablesAndFiguresButtonListener(
							getActivity(), articleDetails));

			favouriteButton
					.setOnClickListener(new FavouriteButtonListener(
							getActivity(), favouriteButton, articleDetails));

			validateLoginButton
					.setOnClickListener(new ValidateLoginButtonListener(
							getActivity(), fullTextURL, validateLoginButton,
							favouriteButton, anchorOverlayLinearLayout,
							tablesandfiguresButton, viewer, contentFragment,
							webviewLinearLayout, webviewLoadingLinearLayout,
							webviewLoadingTitle, webviewLoadingProgressBar ,articleDetails));

			// The full-text and abstract listeners are linked both ways after both exist, matching
			// the order used on the phone path.
			FullTextButtonListener fullTextButtonListener = new FullTextButtonListener(
					getActivity(), viewer, validateLoginButton,
					tablesandfiguresButton, anchorOverlayLinearLayout,
					anchorAbstractList, progressDialog, fullTextURL,
					contentFragment, webviewLinearLayout,
					webviewLoadingLinearLayout, webviewLoadingTitle,
					articleDetails, webviewLoadingProgressBar,actionBarAbstractImageView,actionBarFullTextImageView);

			fullTextButton.setOnClickListener(fullTextButtonListener);

			AbstractButtonListener abstractButtonListener = new AbstractButtonListener(
					getActivity(), viewer, validateLoginButton, favouriteButton,
					tablesandfiguresButton, anchorOverlayLinearLayout,
					anchorAbstractList, progressDialog, abstractURL,
					articleDetails, this, webviewLinearLayout,
					webviewLoadingLinearLayout, webviewLoadingTitle,
					webviewLoadingProgressBar,actionBarAbstractImageView,actionBarFullTextImageView);
			abstractbutton.setOnClickListener(abstractButtonListener);

			fullTextButtonListener
					.setAbstractButtonListener(abstractButtonListener);
			abstractButtonListener
					.setFullTextButtonListener(fullTextButtonListener);
			// Same label choice as the phone path; with neither an extract nor abstract sections,
			// the load is flagged as full text.
			boolean isFullText = false;
			if (articleDetails.isExtract()) {
				abstractbutton.setText("Extract");
			} else if (articleDetails.getAbstractSections().size() > 0) {
				abstractbutton.setText("Abstract");
			} else {
				abstractbutton.setVisibility(View.GONE);
				fullTextButton.setVisibility(View.GONE);
				isFullText = true;
			}

			// The starting logo is hidden for good once an article has been chosen.
			ImageView startingLogo = (ImageView) getActivity().findViewById(
					R.id.webviewStartingLogo);
			startingLogo.setVisibility(View.GONE);

			// Same timeout rule as in showArticleContent: 30 seconds unless AppMain.json gives
			// timeoutSeconds.
			int timeOutInSeconds = 30;
			try {
				JSONObject jsonObject = ConfigUtil.instance().getConfig(
						"AppMain.json", getActivity());
				timeOutInSeconds = jsonObject.getInt("timeoutSeconds");
			} catch (JSONException je) {

				Log.d(LoginUtil.class.getName(),
						"Exception in reading http connection timeout period."
								+ je.getMessage());
			}
			
			UpdateUrlAsyncTask updateUrlAsyncTask = new UpdateUrlAsyncTask(
					getActivity(), viewer, validateLoginButton,
					webviewLoadingLinearLayout, anchorOverlayLinearLayout,
					articleDetails, isFullText, false, timeOutInSeconds,
					tablesandfiguresButton);
			// Here the abstract listener always exists, so the task is handed over without a null
			// check.
			abstractButtonListener.setUpdateUrlAsyncTask(updateUrlAsyncTask);
			if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
				updateUrlAsyncTask.execute(new String[] { "" });
			} else {
				updateUrlAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
			}

		}

	}

	/**
	 * Renders article HTML into the WebView, hides the podcast panel and logs an analytics event
	 * with the URL and the volume and issue parsed from it. The article URL must contain
	 * content/<volume>/<issue>/, or the parsing helpers throw.
	 */
	public void updateUrl(String content, ArticleDetails articleDetails,
			boolean isFullText, boolean isPAP) {
		postcastRelativeLayout = (RelativeLayout) getActivity().findViewById(
				R.id.postcastRelativeLayout);
		postcastRelativeLayout.setVisibility(View.GONE);

		String volumeFromURL = getVolumeFromURL(articleDetails.getUrl());
		String issueNumber = getIssueNumberFromURL(articleDetails.getUrl(),
				volumeFromURL);
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("URL", articleDetails.getUrl());
		eventParams.put("Volume", volumeFromURL);
		eventParams.put("IssueNumber", issueNumber);
		FlurryAgent.logEvent("Article was read", eventParams);

		// URLEncoder turns spaces into plus signs, so these are turned back into spaces for
		// loadData, while other characters stay percent-encoded. Example: a b&c becomes a+b%26c
		// and then a b%26c. A literal plus in the content was already encoded as %2B, so it
		// survives.
		viewer.loadData(URLEncoder.encode(content).replaceAll("\\+", " "),
				"text/html;charset=utf-8", "utf-8");
		// The article URL is kept in a shared static for other screens.
		SolrenexConstants.showInAppUrl = articleDetails.getUrl();

		Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd,MMM,yyyy");

		String formattedTime = timeFormatter.format(currentDate.getTime());
		String formattedDate = dateFormatter.format(currentDate.getTime());
	}

	public static String getDownloadedContentURL(String newUrl, String baseURL,
			String volume, String issueNumber, Activity activity) {
		// Extracting out the new download url.
		String domainLessURL = newUrl.substring(baseURL.length());

		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();

		// The .html cut comes first, so anything after it is dropped before the query cut runs.
		if (domainLessURL.indexOf(".html") >= 0) {
			domainLessURL = domainLessURL.substring(0,
					domainLessURL.indexOf(".html"));
		}

		domainLessURL = domainLessURL.indexOf('?') >= 0 ? domainLessURL
				.substring(0, domainLessURL.indexOf("?")) : domainLessURL;
		
		String fidURL = "file://"
				+ activity.getExternalFilesDir(null).getAbsolutePath() + "/FID/"
				+ journalSectionsApplicationClass.getCorpus() + "/" + volume
				+ "_" + issueNumber + "/" + domainLessURL;
		return fidURL;
	}

	/**
	 * Builds the same local path without the file: prefix and, by default, without any trimming. A
	 * non-empty contentExtension drops everything from its first occurrence, so a/b.pdf with .pdf
	 * gives .../a/b; that extension must occur in the path, since an index of -1 makes substring
	 * throw.
	 */
	public static String getDownloadedContentFileName(String newUrl,
			String baseURL, String volume, String issueNumber,
			Activity activity, String contentExtension) {
		// Extracting out the new download url.
		String domainLessURL = newUrl.substring(baseURL.length());

		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();

		String fidURL = activity.getExternalFilesDir(null).getAbsolutePath()
				+ "/FID/" + journalSectionsApplicationClass.getCorpus() + "/"
				+ volume + "_" + issueNumber + "/" + domainLessURL;
		if (contentExtension.length() > 0) {
			fidURL = activity.getExternalFilesDir(null).getAbsolutePath()
					+ "/FID/"
					+ journalSectionsApplicationClass.getCorpus() + "/"
					+ volume + "_" + issueNumber + "/"
					+ domainLessURL.substring(0,
							domainLessURL.indexOf(contentExtension));
		}
		return fidURL;
	}

	/**
	 * Returns the segment after the last content/ up to the next slash; for x/content/12/3/45 that
	 * is 12. Without content/, lastIndexOf gives -1, so begin becomes 7 and reading starts at
	 * index 7.
	 */
	public static String getVolumeFromURL(String URL) {
		int begin = URL.lastIndexOf("content/") + "content/".length();
		Log.d("begin", begin + "");
		Log.d("begin 2", URL.substring(begin, URL.indexOf('/', begin)) + "");
		return URL.substring(begin, URL.indexOf('/', begin));
	}

	/**
	 * Skips content/<volume> and one more character, the slash, then returns up to the next slash;
	 * x/content/12/3/45 with volume 12 gives 3. A URL with no slash after the issue throws from
	 * substring.
	 */
	public static String getIssueNumberFromURL(String URL, String volumeNumber) {
		String uptoVolume = "content/" + volumeNumber;

		int begin = URL.lastIndexOf(uptoVolume) + uptoVolume.length() + 1;
		return URL.substring(begin, URL.indexOf('/', begin));
	}

	/**
	 * These static handlers bind to the looper of the thread that initialises the class and act on
	 * contentFragment, so they always affect the latest instance.
	 */
	static Handler showMobileDownloadPdf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Phone: plays the enter animation on the WebView container and swaps in the PDF panel
			// only when the animation ends, so the content stays visible while it animates.
			Animation anim = AnimationUtils.loadAnimation(contentFragment
					.getActivity(), R.anim.downloadpdfenteranimation);

			contentFragment.webviewLinearLayout.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentFragment.webviewLinearLayout
							.setVisibility(View.GONE);
					contentFragment.downloadpdfLinearLayout
							.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	static Handler hideMobileDownloadPdf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hiding works in reverse order: the panel is swapped out at once and the WebView
			// container then animates in with the exit animation.
			Animation anim = AnimationUtils.loadAnimation(contentFragment
					.getActivity(), R.anim.downloadpdfexitanimation);
			contentFragment.downloadpdfLinearLayout.setVisibility(View.GONE);
			contentFragment.webviewLinearLayout.setVisibility(View.VISIBLE);
			contentFragment.webviewLinearLayout.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	};

	/**
	 * On tablets the PDF panel is the dialog built in onActivityCreated, so showing and hiding it
	 * needs no animation.
	 */
	static Handler showTabletDownloadPdf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			contentFragment.downloadpdfDialog.show();
		}
	};

	static Handler hideTabletDownloadPdf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			contentFragment.downloadpdfDialog.dismiss();
		}
	};

	/*
	 * Start Podcast Methods
	 */

	PodcastServiceConnection podcastServiceConnection;

	/**
	 * Both the service connection and this receiver are created by playPodcast and released in
	 * onDestroy.
	 */
	PodcastBroadcastReceiver podcastBroadcastReceiver;

	public Button podcastPlayButton;

	public SeekBar podcastSeekBar;

	public TextView podcastCurrentDuration;

	public TextView podcastTotalDuration;

	/**
	 * Kept in fields so the play button can restart the service with the same extras after
	 * playback has completed.
	 */
	String podcastTitle;
	String podcastDescription;
	String podcastLink;
	String podcastDevice;

	/**
	 * Switches the fragment into podcast mode: hides the article bars and overlay, fills in the
	 * title and description, and connects the player views to PodcastPlayService. If no service is
	 * running, one is started and bound. If the same title is already playing, the views are
	 * synced and the service only bound. If another title is playing, that service is stopped and
	 * a new one started. Each case registers a PodcastBroadcast receiver.
	 */
	public void playPodcast(String podcastTitle, String podcastDescription,
			String podcastLink, String podcastDevice) {

		LinearLayout anchorOverlayLinearLayout = (LinearLayout) getActivity()
				.findViewById(R.id.anchorOverlayLinearLayout);
		anchorOverlayLinearLayout.setVisibility(View.GONE);

		actionbarLinearLayout = (RelativeLayout) getActivity().findViewById(
				R.id.contentactionbarLinearLayout);
		splitbarLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.splitbarLinearLayout);
		shareJournalLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.shareJournalLinearLayout);
		actionbarLinearLayout.setVisibility(View.GONE);
		splitbarLinearLayout.setVisibility(View.GONE);
		shareJournalLinearLayout.setVisibility(View.GONE);

		this.podcastTitle = podcastTitle;
		this.podcastDescription = podcastDescription;
		this.podcastLink = podcastLink;
		this.podcastDevice = podcastDevice;
		postcastRelativeLayout = (RelativeLayout) getActivity().findViewById(
				R.id.postcastRelativeLayout);
		postcastRelativeLayout.setVisibility(View.VISIBLE);
		podcastSeekBar = (SeekBar) getActivity().findViewById(
				R.id.podcastSeekbar);
		podcastSeekBar.setOnSeekBarChangeListener(podcastSeekBarListener);

		podcastCurrentDuration = (TextView) getActivity().findViewById(
				R.id.podcastCurrentDuration);
		podcastTotalDuration = (TextView) getActivity().findViewById(
				R.id.podcastTotalDuration);

		TextView podcastTitleTextView = (TextView) getActivity().findViewById(
				R.id.podcastTitleTextview);
		TextView podcastDescriptionTextView = (TextView) getActivity()
				.findViewById(R.id.podcastDescriptionTextView);
		podcastPlayButton = (Button) getActivity().findViewById(
				R.id.podcastPlayButton);
		Log.d(DEBUG_TAG, "podcastTitle - " + podcastTitle);
		podcastTitleTextView.setText(podcastTitle);
		podcastDescriptionTextView.setText(podcastDescription);

		RelativeLayout podcastLoadingLinearLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.podcastLoadingLinearLayout);
		LinearLayout podcastDescriptionLinearLayout = (LinearLayout) getActivity()
				.findViewById(R.id.podcastDescriptionLinearLayout);
		LinearLayout podcastPlayButtonLinearLayout = (LinearLayout) getActivity()
				.findViewById(R.id.podcastPlayButtonLinearLayout);

		// The error dialog is built up front and handed to the service connection; its OK button
		// finishes the whole activity.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.setTitle("Error Playing Podcast");
		alertDialog
				.setMessage("There is an error retrieving content, please try later.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});

		if (PodcastPlayService.podcastPlayerService == null) {

			podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar, podcastTotalDuration,
					podcastCurrentDuration, podcastPlayButton,
					podcastLoadingLinearLayout, podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout, alertDialog);

			// Only the loading panel shows while a new service starts.
			podcastDescriptionLinearLayout.setVisibility(View.GONE);
			podcastPlayButtonLinearLayout.setVisibility(View.GONE);
			podcastLoadingLinearLayout.setVisibility(View.VISIBLE);

			Intent startIntent = new Intent(getActivity(),
					PodcastPlayService.class);
			startIntent.putExtra("podcastLink", podcastLink);
			startIntent.putExtra("podcastTitle", podcastTitle);
			startIntent.putExtra("podcastDevice", podcastDevice);
			// The service is started as well as bound, so it keeps running after onDestroy unbinds
			// it.
			getActivity().startService(startIntent);

			getActivity().bindService(startIntent, podcastServiceConnection,
					Context.BIND_AUTO_CREATE);

			podcastBroadcastReceiver = new PodcastBroadcastReceiver(
					podcastCurrentDuration, podcastSeekBar);
			getActivity().registerReceiver(podcastBroadcastReceiver,
					new IntentFilter("PodcastBroadcast"));
		} else {

			// A title match means the running player already holds this podcast, so duration and
			// position are read straight from its MediaPlayer and the button shows pause or play
			// to match.
			if (SolrenexConstants.podCastTitleInPlay.equals(podcastTitle)) {

				podcastDescriptionLinearLayout.setVisibility(View.VISIBLE);
				podcastPlayButtonLinearLayout.setVisibility(View.VISIBLE);
				podcastLoadingLinearLayout.setVisibility(View.GONE);

				// The seek bar and both labels use MediaPlayer milliseconds; a 90000 ms track sets
				// the seek bar maximum to 90000 and passes the same value to stringForTime.
				podcastTotalDuration
						.setText(FTAUtil
								.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer
										.getDuration()));

				podcastSeekBar
						.setMax(PodcastPlayService.podcastPlayerService.mMediaPlayer
								.getDuration());
				podcastSeekBar
						.setProgress(PodcastPlayService.podcastPlayerService.mMediaPlayer
								.getCurrentPosition());

				podcastCurrentDuration
						.setText(FTAUtil
								.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer
										.getCurrentPosition()));

				if (PodcastPlayService.podcastPlayerService.mMediaPlayer
						.isPlaying()) {
					podcastPlayButton.setBackgroundResource(R.drawable.pause);
				} else {
					podcastPlayButton.setBackgroundResource(R.drawable.play);
				}

				podcastServiceConnection = new PodcastServiceConnection(
						podcastSeekBar, podcastTotalDuration,
						podcastCurrentDuration, podcastPlayButton,
						podcastLoadingLinearLayout,
						podcastDescriptionLinearLayout,
						podcastPlayButtonLinearLayout, alertDialog);

				Intent startIntent = new Intent(getActivity(),
						PodcastPlayService.class);
				startIntent.putExtra("podcastLink", podcastLink);
				startIntent.putExtra("podcastTitle", podcastTitle);
				startIntent.putExtra("podcastDevice", podcastDevice);

				// The service is already running, so it is only bound here, not started again.
				getActivity().bindService(startIntent, podcastServiceConnection,
						Context.BIND_AUTO_CREATE);

				podcastBroadcastReceiver = new PodcastBroadcastReceiver(
						podcastCurrentDuration, podcastSeekBar);
				getActivity().registerReceiver(podcastBroadcastReceiver,
						new IntentFilter("PodcastBroadcast"));
			} else {

				podcastDescriptionLinearLayout.setVisibility(View.GONE);
				podcastPlayButtonLinearLayout.setVisibility(View.GONE);
				podcastLoadingLinearLayout.setVisibility(View.VISIBLE);

				// The old service is stopped before a new one is started for the new title; both
				// use the same intent extras as the no-service case.
				PodcastPlayService.podcastPlayerService.stopSelf();

				podcastServiceConnection = new PodcastServiceConnection(
						podcastSeekBar, podcastTotalDuration,
						podcastCurrentDuration, podcastPlayButton,
						podcastLoadingLinearLayout,
						podcastDescriptionLinearLayout,
						podcastPlayButtonLinearLayout, alertDialog);

				Intent startIntent = new Intent(getActivity(),
						PodcastPlayService.class);
				startIntent.putExtra("podcastLink", podcastLink);
				startIntent.putExtra("podcastTitle", podcastTitle);
				startIntent.putExtra("podcastDevice", podcastDevice);
				getActivity().startService(startIntent);

				getActivity().bindService(startIntent, podcastServiceConnection,
						Context.BIND_AUTO_CREATE);

				podcastBroadcastReceiver = new PodcastBroadcastReceiver(
						podcastCurrentDuration, podcastSeekBar);
				getActivity().registerReceiver(podcastBroadcastReceiver,
						new IntentFilter("PodcastBroadcast"));
			}
		}

		// Once playback has completed, a tap starts the service again with the stored extras.
		// Otherwise it toggles pause and play on the running player and swaps the icon. With
		// neither a completed flag nor a running service, a tap does nothing.
		podcastPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SolrenexConstants.isPodcastCompleted) {
					Intent startIntent = new Intent(getActivity(),
							PodcastPlayService.class);
					startIntent.putExtra("podcastLink", podcastLink);
					startIntent.putExtra("podcastTitle", podcastTitle);
					startIntent.putExtra("podcastDevice", podcastDevice);
					getActivity().startService(startIntent);
				} else if (PodcastPlayService.podcastPlayerService != null) {
					if (PodcastPlayService.podcastPlayerService.mMediaPlayer
							.isPlaying()) {
						PodcastPlayService.podcastPlayerService.mMediaPlayer
								.pause();
						podcastPlayButton.setBackgroundResource(R.drawable.play);
					} else {
						PodcastPlayService.podcastPlayerService.mMediaPlayer
								.start();
						podcastPlayButton
								.setBackgroundResource(R.drawable.pause);
					}
				}
			}
		});

	}

	/**
	 * Only user drags seek the player; setProgress calls from the sync code and the receiver
	 * arrive with fromuser false and so never start a seek.
	 */
	private SeekBar.OnSeekBarChangeListener podcastSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser) {
				PodcastPlayService.podcastPlayerService.playerSeekTo(progress);
				podcastCurrentDuration.setText(FTAUtil.stringForTime(progress));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {

		}

	};

	/**
	 * Bound to the looper of the thread that constructs the fragment, so code on other threads can
	 * post show and hide requests to it.
	 */
	public Handler showProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.show();
			progressDialog.setMessage("Loading page, please wait");
		}
	};

	public Handler hideProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only if the dialog is showing. It then re-runs the current search on the new
			// page and tries to call a public setFindIsUp(boolean) on WebView through reflection;
			// any error from that call is ignored.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (searchInWebViewEditText != null) {
					viewer.findAll(searchInWebViewEditText.getText().toString());
				}
				try {
					Method m = WebView.class.getMethod("setFindIsUp",
							Boolean.TYPE);
					m.invoke(viewer, true);
				} catch (Throwable e) {
				}
			}
		}
	};

	private TextWatcher filterWebViewText = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon is shown exactly when the field holds text.
			searchInWebViewEditText
					.setCompoundDrawables(
							null,
							null,
							(searchInWebViewEditText.getText().toString()
									.equals("") ? null : x), null);
			// The count view is looked up again on each change before it is written.
			searchCountText = (TextView) getActivity().findViewById(
					R.id.searchCountText);

			// findAll is deprecated from API level 16, the async variant is used there
			if (Build.VERSION.SDK_INT < 16) {
				// Below API 16 findAll returns the count at once; from API 16 findAllAsync reports
				// it through the FindListener set in onActivityCreated.
				int searchCount = viewer.findAll(searchInWebViewEditText
						.getText().toString());
				searchCountText.setText("" + searchCount);
			} else {
				viewer.findAllAsync(searchInWebViewEditText.getText()
						.toString());

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Each change re-runs the page highlight script with the whole current text.
			// Backslashes are doubled before quotes are escaped, so a'b becomes a\'b and a\b
			// becomes a\\b; escaping quotes first would double the added backslash and leave the
			// quote open.
			if (s.length() > 0) {
				// Escape the search text so it stays a single JavaScript string literal
				viewer.loadUrl("javascript:jp_highlightAllOccurencesOfString('"
						+ s.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
				searchInWebViewNext.setVisibility(View.VISIBLE);
				searchCountText.setVisibility(View.VISIBLE);
			} else {
				viewer.loadUrl("javascript:jp_removeAllHighlights()");
				searchInWebViewNext.setVisibility(View.GONE);
				searchCountText.setVisibility(View.GONE);
			}

		}

	};

	/**
	 * Colours the action bar, its underline, the abstract and full-text buttons, the orientation
	 * button and, when given, the split bar from the config named by the saved standard preference
	 * plus .json. A missing key is caught as a JSONException and ends the colouring at that step;
	 * the colours already set remain.
	 */
	private void setUIColors(RelativeLayout actionbarLinearLayout,
			LinearLayout splitbarLinearLayout) {
		final String PREFS_NAME = "CONFIG_PREFERENCES";
		SharedPreferences mySharedPreferences = getActivity()
				.getSharedPreferences(PREFS_NAME, 0);
		String standard = mySharedPreferences.getString("standard", "");
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(
				standard + ".json", getActivity());

		// The orientation button is searched only inside the action bar, so it may be null, which
		// the check further down handles.
		orientationButton = (Button) actionbarLinearLayout
				.findViewById(R.id.orientationButton);
		
		try {
			String android_navigationColorDetail = mainConfigJSONObject
					.getString("navigationColorDetail");

			String android_navigationUnderLineColor = mainConfigJSONObject
					.getString("navigationUnderlineColor");

			actionbarLinearLayout.setBackgroundColor(Color
					.parseColor(android_navigationColorDetail));
			actionbarLinearLayout.findViewById(R.id.contentUnderLine)
					.setBackgroundColor(
							Color.parseColor(android_navigationUnderLineColor));
			abstractbutton.setBackgroundColor(Color
					.parseColor(android_navigationColorDetail));
			fullTextButton.setBackgroundColor(Color
					.parseColor(android_navigationColorDetail));
			
			String title = mainConfigJSONObject.getString("masterTitle");
			
			if(orientationButton!=null){
				orientationButton
				.setBackgroundColor(Color
						.parseColor(android_navigationColorDetail));
				// A masterTitle of the literal string null keeps the button's existing text; any
				// other value replaces it.
				if(!title.equals("null")){
				orientationButton.setText(title);
				}
			}
			
			if (splitbarLinearLayout != null) {
				splitbarLinearLayout.setBackgroundColor(Color
						.parseColor(android_navigationColorDetail));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads articleBannerAdFlag from the journal's own config; only the exact string true enables
	 * a banner. articleBannerAdsServeAssetLocally then picks a bundled image or a network ad.
	 * Missing keys and unreadable assets are printed and leave no banner.
	 */
	private void loadBannerAd(final Activity activity) {
		try {
			final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
					.getApplicationContext();
			String journalName = LoginUtil.getJournalNameForConfigJSON(
					activity, journalSectionsApplicationClass.getCorpus());
			final JSONObject multiJournalConfigJSONObject = ConfigUtil
					.instance().getConfig(journalName + ".json", activity);
			String articleBannerAdFlag = multiJournalConfigJSONObject
					.getString("articleBannerAdFlag");

			if (articleBannerAdFlag.equals("true")) {
				String articleBannerAdsServeAssetLocally = multiJournalConfigJSONObject
						.getString("articleBannerAdsServeAssetLocally");
				if (articleBannerAdsServeAssetLocally.equals("true")) {
					loadLocalBannerAd(activity);
				} else {
					loadBannerAdFromServer(activity);

				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the image asset by screen class and density: large screens at exactly 320 dpi use
	 * the High keys and all others the Low keys, each split into portrait or landscape by
	 * comparing width with height; small screens always use the low portrait key. Example: a large
	 * 240 dpi screen at 1280 by 800 reads articleBannerAdImageTabLowLand.
	 */
	private void loadLocalBannerAd(final Activity activity)
			throws JSONException, IOException {

		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				journalSectionsApplicationClass.getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);

		int density = activity.getResources().getDisplayMetrics().densityDpi;
		String bannerAdImage;

		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (activity.getResources().getBoolean(R.bool.large_screen)) {
			if (density == 320) {

				if(display.getWidth()<display.getHeight()){
					
					bannerAdImage = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabHighPort");
				}
				else{
					
					bannerAdImage = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabHighLand");
				}
			} else {
				
				if(display.getWidth()<display.getHeight()){
					
					bannerAdImage = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabLowPort");
				}
				else{
					
					bannerAdImage = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabLowLand");
				}
			}
		} else {
			bannerAdImage = multiJournalConfigJSONObject
					.getString("articleBannerAdImageTabLowPort");
		}

		ImageView appLoadingAdImageView = (ImageView) activity
				.findViewById(R.id.appLaunchAdImageView);
		final ImageView articleBannerAdImageView = (ImageView) activity
				.findViewById(R.id.articleBannerAdImageView);
		articleBannerAdImageView.setVisibility(View.VISIBLE);
		articleBannerAdImageView.setImageBitmap(BitmapFactory
				.decodeStream(activity.getAssets().open(bannerAdImage)));
		// Setting adLoaded lets the long-press toggle show the ad area; an impression with
		// location static is logged.
		adLoaded = true;

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("location", "static");
		eventParams.put("journalName", journalName);
		FlurryAgent.logEvent("Ad impression was gained", eventParams);

		// Tapping the banner logs a tap and opens a full-screen, untitled dialog with its own
		// WebView pointed at articleBannerAdURL.
		articleBannerAdImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow()
						.setLayout(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);

				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("location", "static");
				eventParams.put("journalName", journalName);
				try {
					eventParams.put("URL",
							multiJournalConfigJSONObject
									.getString("articleBannerAdURL"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
				// Back dismisses the dialog; returning false still lets the dialog's own key
				// handling run.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});

				ImageView removeAdDialogImageView = (ImageView) dialog
						.findViewById(R.id.removeAdDialogImageView);
				removeAdDialogImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
						.findViewById(R.id.internalWebviewLoadingLinearLayout);
				final WebView internalWebView = (WebView) dialog
						.findViewById(R.id.internalWebView);
				// The dialog's WebView fits wide pages to the screen through the wide viewport and
				// overview mode, with zoom controls and JavaScript on.
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);
				final Button backButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_forward_button);

				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				Button in_app_web_view_refresh_button = (Button) dialog
						.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								internalWebView.reload();
							}
						});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout
								.setVisibility(View.VISIBLE);
					}

					// mailto links open an email compose intent built from the parsed address,
					// subject, body and CC; any other link loads in the same WebView. Returning
					// true stops the system from handling the URL itself.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (url.contains("mailto:")) {
							MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity,
									mt.getTo(), mt.getSubject(), mt.getBody(),
									mt.getCc());
						} else {
							view.loadUrl(url);
						}

						return true;
					}

					// After each page the back and forward buttons are enabled to match the
					// history, and the loading panel is hidden.
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						if (view.canGoBack()) {
							backButton.setEnabled(true);
						} else {
							backButton.setEnabled(false);
						}

						if (view.canGoForward()) {
							forwardButton.setEnabled(true);
						} else {
							forwardButton.setEnabled(false);
						}

						internalWebviewLoadingLinearLayout
								.setVisibility(View.GONE);
					}
				});
				// If articleBannerAdURL is missing, the exception is printed and the dialog is
				// never shown.
				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject
							.getString("articleBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Network banner using publisherID from AppMain.json, sized by screen: 7-inch large screens
	 * get FULL_BANNER, other large screens LEADERBOARD, and small screens SMART_BANNER. A load
	 * failure, or a missing publisherID, falls back to loadBannerAdFromDFPServer.
	 */
	private void loadBannerAdFromServer(final Activity activity) {
		JSONObject journalConfigJSON = ConfigUtil.instance().getConfig("AppMain.json",activity);
		try {
				String appLoadingUnitID = journalConfigJSON.getString("publisherID");

				AdView adView; 

		        if(getResources().getBoolean(R.bool.large_screen)){
		        	if(getResources().getBoolean(R.bool.seveninch_screen)){
		        		
		        	
		                 adView = new AdView(activity);
		                 adView.setAdSize(AdSize.FULL_BANNER);
		                 adView.setAdUnitId(appLoadingUnitID);
		        	}else{
		                 adView = new AdView(activity);
		                 adView.setAdSize(AdSize.LEADERBOARD);
		                 adView.setAdUnitId(appLoadingUnitID);
		                 
		        	}
		        }
		        else{
		        	
		                 adView = new AdView(activity);
		                 adView.setAdSize(AdSize.SMART_BANNER);
		                 adView.setAdUnitId(appLoadingUnitID);
		        }

				RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(adViewRelativeLayoutParams);

				final RelativeLayout layout = (RelativeLayout) activity
						.findViewById(R.id.webviewAdmobLinearLayout);
				layout.setVisibility(View.VISIBLE);
				layout.removeView(adView);
				layout.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());

				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						try {
							adLoaded = true;
							
							if(!TimerSingleton.journalSectionsApplicationClass.isAdStarted()){
								if(!getActivity().getResources().getBoolean(R.bool.large_screen)){
									layout.setVisibility(View.VISIBLE);
									adjustForAdSuccess();
								}
							}
							
							JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
									.getApplicationContext();
							String journalName = LoginUtil
									.getJournalNameForConfigJSON(
											getActivity(),
											journalSectionsApplicationClass
													.getCorpus());

							Map<String, String> eventParams = new HashMap<String, String>();
							eventParams.put("location", "dynamic");
							eventParams.put("journalName", journalName);
							FlurryAgent.logEvent("Ad impression was gained",
									eventParams);
						} catch (Exception e) {
						}
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						try {
							JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
									.getApplicationContext();
							String corpus = journalSectionsApplicationClass
									.getCorpus();
							String journalName = LoginUtil
									.getJournalNameForConfigJSON(
											getActivity(), corpus);

							Map<String, String> eventParams = new HashMap<String, String>();
							eventParams.put("location", "dynamic");
							eventParams.put("journalName", journalName);
							FlurryAgent.logEvent("Ad banner was tapped-on",
									eventParams);

						} catch (Exception e) {
						}
					}

					// Failure hides the ad container and clears adLoaded before the second source
					// is tried; on phones the split bar goes back to the bottom.
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						layout.setVisibility(View.GONE);

						adLoaded = false;
						loadBannerAdFromDFPServer(activity);
						if(!TimerSingleton.journalSectionsApplicationClass.isAdStarted()){
							if(!getActivity().getResources().getBoolean(R.bool.large_screen)){
								adjustForAdFailure();
							}
						}
					}
				});

			
		} catch (JSONException e) {
			loadBannerAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	/**
	 * Second network source. The ad unit ID is read from the same articleBannerAdImage keys that
	 * loadLocalBannerAd uses for asset names, chosen by the same density and orientation rules.
	 * The size is LEADERBOARD on large screens except in 7-inch portrait below or above 320 dpi,
	 * which gets BANNER, and small screens get BANNER. A failure here only hides the container; no
	 * further source is tried.
	 */
	private void loadBannerAdFromDFPServer(final Activity activity) {

		final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				journalSectionsApplicationClass.getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);

		try {
			int density = activity.getResources().getDisplayMetrics().densityDpi;
			String appLoadingUnitID;
			

			Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// PublisherAdView takes an array of accepted sizes; exactly one size is offered per
			// screen case.
			AdSize[] adSizes= new AdSize[1];
			if (activity.getResources().getBoolean(R.bool.large_screen)) {
				if (density == 320) {

					if(display.getWidth()<display.getHeight()){
						
						appLoadingUnitID = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabHighPort");
						adSizes[0] = AdSize.LEADERBOARD;
					}
					else{
						
						appLoadingUnitID = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabHighLand");
						adSizes[0] = AdSize.LEADERBOARD;
					}
				
				} else {
					
					
					if(display.getWidth()<display.getHeight()){
						
						appLoadingUnitID = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabLowPort");
	                    if(!getResources().getBoolean(R.bool.seveninch_screen)){

							adSizes[0] = AdSize.LEADERBOARD;

	                    }
	                    else{
	        				adSizes[0] = AdSize.BANNER;
	                    }
					}
					else{
						
						appLoadingUnitID = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabLowLand");
                        if(!getResources().getBoolean(R.bool.seveninch_screen)){

    						adSizes[0] = AdSize.LEADERBOARD;
                        }
                        else{
    						adSizes[0] = AdSize.LEADERBOARD;
                        }

					}
				}
			} else {
				appLoadingUnitID = multiJournalConfigJSONObject
						.getString("articleBannerAdImageTabLowPort");
				adSizes[0] = AdSize.BANNER;
			}

			
			 PublisherAdView adView = new PublisherAdView(activity);
			 adView.setAdSizes(adSizes);
			 adView.setAdUnitId(appLoadingUnitID);
			

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.webviewAdmobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.addView(adView);
			
			adView.loadAd(new PublisherAdRequest.Builder().build());

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						
						if(!TimerSingleton.journalSectionsApplicationClass.isAdStarted()){
							if(!getActivity().getResources().getBoolean(R.bool.large_screen)){
								layout.setVisibility(View.VISIBLE);
								adjustForAdSuccess();
							}
						}
						
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										getActivity(),
										((JournalSectionsApplicationClass) getActivity()
												.getApplicationContext())
												.getCorpus());

						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained",
								eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getActivity()
								.getApplicationContext();
						String corpus = journalSectionsApplicationClass
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								eventParams);
					} catch (Exception e) {
					}
				}

				// Same handling as the first source's failure, but with no further fallback.
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
					adLoaded = false;
					
					if(!TimerSingleton.journalSectionsApplicationClass.isAdStarted()){
						if(!getActivity().getResources().getBoolean(R.bool.large_screen)){
							adjustForAdFailure();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back steps one page back in the dialog's history, and only when such a page exists.
	 */
	private void setActionForBackButton(Button backButton,
			final WebView webView) {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	/**
	 * goBackOrForward(1) moves one step forward, guarded by canGoForward.
	 */
	private void setActionForForwardButton(Button forwardButton,
			final WebView webView) {
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goBackOrForward(1);
				}
			}
		});
	}
	
	/**
	 * Once the page has finished loading, pins the split bar directly above the ad container;
	 * before that the layout is left alone. Its callers only run it on phones, the only setup that
	 * assigns splitbarLinearLayout.
	 */
	private void adjustForAdSuccess() {

		if(SolrenexConstants.pageLoadingFinished){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, R.id.webviewAdmobLinearLayout);
		splitbarLinearLayout.setLayoutParams(params);
		}
	}

	/**
	 * With no ad, the split bar returns to the bottom edge of its parent, again only after the
	 * page has finished loading.
	 */
	private void adjustForAdFailure() {
		if(SolrenexConstants.pageLoadingFinished){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		splitbarLinearLayout.setLayoutParams(params);
		}
	}
}

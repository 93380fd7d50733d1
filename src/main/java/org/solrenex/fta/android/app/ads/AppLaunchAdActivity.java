/*
 * Shows a launch interstitial ad and then routes into the journal app. onCreate reads AppMain.json
 * and takes one of two paths. loadLocalInterstitalAd shows a bundled asset image with a countdown;
 * loadFromServer requests a network interstitial and falls back to loadFromDFPServer when no
 * publisherID is configured. The timer ending, the user closing the ad, the ad failing to load and
 * a missing config key all lead to startNextActivity. That method starts background journal and
 * cover-image downloads when online and opens the multi-journal or single-journal screen. The
 * application object's adStarted and adDisplayed flags are shared across these steps, so the timer
 * starts only when no ad is under way and its expiry does not navigate while a tapped ad is open.
 */
package org.solrenex.fta.android.app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.CoverImageDetails;
import org.solrenex.fta.android.data.DownloadCoverImages;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.solrenex.fta.android.service.DownloadJournalDataAsync;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchAdActivity extends Activity implements OnClickListener {

	private InterstitialAd interstitialAd;
	/**
	 * Used only on the local-ad path. Its onFinish checks the shared flags rather than being
	 * cancelled when the user moves on.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Private preferences (mode 0) named by PREFS_NAME. The single editor is shared by
	 * startNextActivity and setArticleColor, and each commit writes whatever puts are pending on
	 * it.
	 */
	private SharedPreferences settings;
	private Editor editor;
	/**
	 * Application object holding the adStarted and adDisplayed flags and the corpus. It outlives
	 * this activity, so the flags persist across recreations.
	 */
	private JournalSectionsApplicationClass journalSectionsApplicationClass;
	private String PREFS_NAME = "CONFIG_PREFERENCES";
	/**
	 * Static field, set to Single only on the issues-list route of startNextActivity, where it is
	 * mirrored into SolrenexConstants.Journal_Type.
	 */
	public static String Journal_Type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applaunchad_view);

		settings = this.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
		journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();

//		Phones are locked to portrait; large screens keep any orientation
		if (!getResources().getBoolean(R.bool.large_screen)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Only the exact strings true and false are acted on. Any other value shows no ad and
		// starts no navigation, while a missing key goes straight to the next screen.
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this);

		try {
			String appLoadingInterstitialServeAssetLocallyStr = multiJournalConfigJSONObject.getString("appLoadingInterstitialServeAssetLocally");
			if(appLoadingInterstitialServeAssetLocallyStr.equals("true")){
				loadLocalInterstitalAd();
			} else if(appLoadingInterstitialServeAssetLocallyStr.equals("false")){
				// A network ad already under way (adStarted true) is not requested a second time.
				// The local path checks adStarted only inside loadLocalInterstitalAd, and only for
				// its timer.
				if(!journalSectionsApplicationClass.isAdStarted())
					loadFromServer();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			// start the next activity
			startNextActivity();
		}

	}

	/**
	 * Shows a bundled image ad chosen for the device and logs an impression. A tap opens the ad
	 * URL in a full-screen WebView dialog, and if no ad run is already under way, a timer moves on
	 * when the configured duration ends. A missing config key or unreadable asset skips the ad and
	 * calls startNextActivity.
	 */
	private void loadLocalInterstitalAd() {
		String appLoadingInterstitialAdImage = null;

		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this);
		String appLoadingInterstitialAdImageTabAdDuration = null;
		try {
			// Read first as text, then parsed to whole seconds after the views are set up.
			appLoadingInterstitialAdImageTabAdDuration = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdDuration");

			final ImageView appLaunchAdImageView = (ImageView) findViewById(R.id.appLaunchAdImageView);
			appLaunchAdImageView.setVisibility(View.VISIBLE);

			final ImageView removeAdImageView = (ImageView) findViewById(R.id.removeAdImageView);
			removeAdImageView.setVisibility(View.VISIBLE);

			// The close button skips the rest of the ad at once.
			removeAdImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startNextActivity();
				}
			});

			int appLaunchAdDensity = getResources().getDisplayMetrics().densityDpi;
			WindowManager appLaunchAdWm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
			Display appLaunchAdDisplay = appLaunchAdWm.getDefaultDisplay();

			// Pick the ad image by screen size, density and orientation
			if(getResources().getBoolean(R.bool.large_screen)) {
				if(appLaunchAdDensity == DisplayMetrics.DENSITY_XHIGH) {
					if(appLaunchAdDisplay.getWidth() < appLaunchAdDisplay.getHeight()) {
						appLoadingInterstitialAdImage = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabHighPort");
					} else {
						appLoadingInterstitialAdImage = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabHighLand");
					}
				} else {
					if(appLaunchAdDisplay.getWidth() < appLaunchAdDisplay.getHeight()) {
						appLoadingInterstitialAdImage = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowPort");
					} else {
						appLoadingInterstitialAdImage = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowLand");
					}
				}
			} else {
				appLoadingInterstitialAdImage = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowPort");
			}

			AssetManager assetManager = getAssets();
			// The config value is a path inside the APK assets. A missing file throws IOException,
			// which moves on to the next screen.
			InputStream appLaunchAdDabaseInputStream = assetManager.open(appLoadingInterstitialAdImage);
			Bitmap appLaunchAdBitmap = BitmapFactory.decodeStream(appLaunchAdDabaseInputStream);
			appLaunchAdImageView.setImageBitmap(appLaunchAdBitmap);
			
			String appname = getResources().getString(R.string.app_name);
			Map<String, String> articlePageParams = new HashMap<String, String>();
			articlePageParams.put("location","static");
			articlePageParams.put("app_name", appname);
			// location static marks the bundled ad, against dynamic in the network ad listeners.
			FlurryAgent.logEvent("Ad impression was gained", articlePageParams);

			appLaunchAdImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// The URL is read at tap time from the config object captured when the ad
						// was set up.
						final String appLoadingInterstitialAdURL = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdURL");

						appLaunchAdImageView.setVisibility(View.GONE);
						// Setting adDisplayed here stops the countdown's onFinish from navigating
						// while the user is viewing the ad page.
						journalSectionsApplicationClass.setAdDisplayed(true);

						final Dialog dialog = new Dialog(AppLaunchAdActivity.this);
						dialog.setContentView(R.layout.localad_webview);
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						dialog.show();
						
						removeAdImageView.setVisibility(View.GONE);

						ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
						// Leaving through the dialog's close button or the back key goes to the
						// next screen, and startNextActivity clears both ad flags.
						removeAdDialogImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startNextActivity();
							}
						});	

						dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

							@Override
							public boolean onKey(DialogInterface dialogInterface, int keyCode,
									KeyEvent event) {
								if (keyCode==KeyEvent.KEYCODE_BACK) { 
									dialog.dismiss();
									startNextActivity();
								}
								// Returning false leaves the key event unconsumed, so default
								// handling still runs.
								return false;
							}
						});

						final LinearLayout _internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);
						WebView popupAdWebView = (WebView) dialog.findViewById(R.id.internalWebView);
						popupAdWebView.getSettings().setJavaScriptEnabled(true);
						popupAdWebView.getSettings().setBuiltInZoomControls(true);
						// The loading overlay is shown at each page start and hidden when that
						// page finishes.
						popupAdWebView.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
								_internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Links followed inside the ad page load in the same WebView
								// rather than leaving the app.
								view.loadUrl(url);
								return super.shouldOverrideUrlLoading(view, url);
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								_internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
								super.onPageFinished(view, url);
							}


						});
						popupAdWebView.loadUrl(appLoadingInterstitialAdURL);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// For example, a duration of 5 gives a 5000 ms timer ticking each second. The ticks do
			// nothing; only onFinish matters.
			int appLoadingInterstitialAdDuration = Integer.parseInt(appLoadingInterstitialAdImageTabAdDuration);

			// Only the first run sets adStarted and starts the timer. When onConfigurationChanged
			// calls this method again, the image is re-chosen for the new orientation but the
			// running timer is kept.
			if(!journalSectionsApplicationClass.isAdStarted()) {
				journalSectionsApplicationClass.setAdStarted(true);
				countDownTimer = new CountDownTimer(appLoadingInterstitialAdDuration*1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {}
					@Override
					public void onFinish() {
						// Moves on only if the user has not opened the ad and startNextActivity
						// has not already run, since that method clears adStarted.
						if(!journalSectionsApplicationClass.isAdDisplayed() && (journalSectionsApplicationClass.isAdStarted()))
							startNextActivity();
					}
				}.start();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// start the next activity
			startNextActivity();

		} catch (JSONException e) {
			e.printStackTrace();
			// start the next activity
			startNextActivity();
		}
	}

	/**
	 * Requests a network interstitial for the configured publisherID. The listener shows it as
	 * soon as it loads and moves on when it is closed or fails to load. adStarted is set before
	 * the request so onCreate and onConfigurationChanged do not issue another one. Without a
	 * publisherID key, the ad unit is chosen by loadFromDFPServer instead.
	 */
	private void loadFromServer() {

		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this);
		journalSectionsApplicationClass.setAdStarted(true);

		//Load interstitial Ad
		try {
				String publishedID = multiJournalConfigJSONObject.getString("publisherID");
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(publishedID);
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Analytics errors, including a failed journal-name lookup, are swallowed
						// so they never prevent show() below.
						try{
							String app_name = LoginUtil.getJournalNameForConfigJSON(AppLaunchAdActivity.this,
									((JournalSectionsApplicationClass) getApplicationContext()).getCorpus());
							Map<String, String> articlePageParams = new HashMap<String, String>();
							articlePageParams.put("location","dynamic");
							articlePageParams.put("journalName", app_name);
							FlurryAgent.logEvent("Ad impression was gained", articlePageParams);
						} catch (Exception e) {}
						// The ad is shown as soon as it arrives, so there is no separate display
						// delay.
						interstitialAd.show();
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();

						try{
							String corpus = ((JournalSectionsApplicationClass) getApplicationContext()).getCorpus();
							String app_name = LoginUtil.getJournalNameForConfigJSON(AppLaunchAdActivity.this, corpus);

							Map<String, String> articlePageParams = new HashMap<String, String>();
							articlePageParams.put("location","dynamic");
							articlePageParams.put("journalName", app_name);
							// Opening the interstitial is logged as a tap event, not as a second
							// impression.
							FlurryAgent.logEvent("Ad banner was tapped-on", articlePageParams);
						} catch (Exception e) {}

					};

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// start the next activity
						startNextActivity();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// start the next activity
						startNextActivity();
					}
				}); 
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);

		} catch (JSONException e) {
			loadFromDFPServer();
			e.printStackTrace();
		}
	}

	/**
	 * Same listener flow as loadFromServer, but the ad unit id comes from the four size, density
	 * and orientation keys that loadLocalInterstitalAd uses for image paths, chosen by the same
	 * rules. If one of those keys is missing too, the ad is skipped and the next screen starts.
	 */
	private void loadFromDFPServer() {
		String appLoadingUnitID = null;
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this);

		int appLaunchAdDensity = getResources().getDisplayMetrics().densityDpi;
		WindowManager appLaunchAdWm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		Display appLaunchAdDisplay = appLaunchAdWm.getDefaultDisplay();

		try {
			if(getResources().getBoolean(R.bool.large_screen)) {
				if(appLaunchAdDensity == DisplayMetrics.DENSITY_XHIGH) {
					if(appLaunchAdDisplay.getWidth() < appLaunchAdDisplay.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabHighPort");
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabHighLand");
					}
				} else {
					if(appLaunchAdDisplay.getWidth() < appLaunchAdDisplay.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowPort");
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowLand");
					}
				}
			} else {
				appLoadingUnitID = multiJournalConfigJSONObject.getString("appLoadingInterstitialAdImageTabLowPort");
			}

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(appLoadingUnitID);
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try{
						String app_name = LoginUtil.getJournalNameForConfigJSON(AppLaunchAdActivity.this,
								((JournalSectionsApplicationClass) getApplicationContext()).getCorpus());
						Map<String, String> articlePageParams = new HashMap<String, String>();
						articlePageParams.put("location","dynamic");
						articlePageParams.put("journalName", app_name);
						FlurryAgent.logEvent("Ad impression was gained", articlePageParams);
					} catch (Exception e) {}
					interstitialAd.show();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					
					try{
						String corpus = ((JournalSectionsApplicationClass) getApplicationContext()).getCorpus();
						String app_name = LoginUtil.getJournalNameForConfigJSON(AppLaunchAdActivity.this, corpus);
						
						Map<String, String> articlePageParams = new HashMap<String, String>();
						articlePageParams.put("location","dynamic");
						articlePageParams.put("journalName", app_name);
						FlurryAgent.logEvent("Ad banner was tapped-on", articlePageParams);
					} catch (Exception e) {}

				};

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// start the next activity
					startNextActivity();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// start the next activity
					startNextActivity();
				}
			}); 
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (JSONException e) {
			e.printStackTrace();
			// start the next activity
			startNextActivity();
		}	
	}

	/**
	 * Leaves the ad screen, first starting the background data downloads if the device is online.
	 * It then opens the multi-journal screen, or for a single journal clears and refetches its PAP
	 * articles, saves its settings and opens either the options or the issues screen. A missing
	 * config key ends the method after printing the stack trace, so no next screen is started from
	 * here.
	 */
	protected void startNextActivity() {
		//Disable ad started and ad displayed values
		journalSectionsApplicationClass.setAdStarted(false);
		// Clearing both flags first means a still-running countdown's onFinish sees adStarted
		// false and does not call this method again. It also lets the next launch start a fresh
		// ad.
		journalSectionsApplicationClass.setAdDisplayed(false);

		try {
			String sDigitalAssetsServiceURL = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this).getString("issueServiceEndpoint");
			String sMetaDataServiceURL = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this).getString("metadataServiceEndpoint");
			String sAppMainFileName = "AppMain.json";
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(sAppMainFileName, this);
			// The same timeout, in seconds, is passed to both the journal data downloader and the
			// PAP downloader.
			int iTimeOutInSeconds = mainConfigJSONObject.getInt("timeoutSeconds");

			String TAG_MULTIJOURNAL_FLAG = "multiJournalFlag";
			String TAG_SINGLEJOURNAL_NAME = "singleJournalName";
			String TAG_JOURNALID = "JournalID";
			String TAG_SETTINGS = "settings";
			String TAG_HOME = "home";

			JournalDAO oJournalDAO = new JournalDAO(this);
			// These three DAOs are opened here and handed to DownloadJournalDataAsync. The article
			// and history DAOs are also used directly below on the single-journal path.
			oJournalDAO.open();

			//Article DAO
			ArticleDAO oArticleDAO = new ArticleDAO(this);
			oArticleDAO.open();

			//Download History DAO
			DownloadHistoryDAO oDownloadHistoryDAO= new DownloadHistoryDAO(this);
			oDownloadHistoryDAO.open();

			// Trim the enclosing characters and quotes from the configured id list before splitting
			String sJournalIds = mainConfigJSONObject.getString("journalIDs");
			// For example, a stored value of X12,34YZ becomes 12,34YZ, then 12,34, and splits into
			// 12 and 34. The value needs at least three characters for the second substring.
			sJournalIds = sJournalIds.substring(1);
			sJournalIds  = sJournalIds.substring(0, sJournalIds.length()-2);
			sJournalIds = sJournalIds.replaceAll("\"", "");
			String delims = "[ .,?!]+";
			// Runs of spaces, periods, commas, question marks or exclamation marks each count as
			// one separator.
			String[] journalIds = sJournalIds.split(delims);
			// This local shadows the field of the same name; both refer to the application object.
			JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass)this.getApplicationContext();
			if(FTAUtil.isOnline(AppLaunchAdActivity.this)){
				// On older API levels execute() is used. Otherwise the task goes on the thread
				// pool executor so it can run in parallel with the other downloads started here.
				if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
					new DownloadJournalDataAsync(iTimeOutInSeconds, 
							sDigitalAssetsServiceURL,
							sMetaDataServiceURL,
							oJournalDAO,
							oArticleDAO,
							oDownloadHistoryDAO,
							false).execute(journalIds);
				}  else {
					new DownloadJournalDataAsync(iTimeOutInSeconds, 
							sDigitalAssetsServiceURL,
							sMetaDataServiceURL,
							oJournalDAO,
							oArticleDAO,
							oDownloadHistoryDAO,
							false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, journalIds);
				}

				// A fresh DAO is opened for the cover query because the first one was handed to
				// the running download task.
				oJournalDAO = new JournalDAO(this);
				oJournalDAO.open();

				// Get the cover image URLS
				List<CoverImageDetails> coverImageDetailsList = oJournalDAO.getAllCoverImageURLs();
				oJournalDAO.close();

				CoverImageDetails[] coverImageDetailsArray = new CoverImageDetails[coverImageDetailsList.size()];
				coverImageDetailsList.toArray(coverImageDetailsArray);
				boolean downloadCoverImageFlag = false;
				// Defaults are no cover download and a 30 second timeout. A missing
				// downloadCoverImage key keeps both, while a present one is followed by replacing
				// the timeout with timeoutSeconds.
				int iCoverImageTimeOout = 30;
				try {
					String downloadCoverImageFlagStr = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this).getString("downloadCoverImage");
					// Boolean.parseBoolean treats anything other than true, ignoring case, as
					// false.
					downloadCoverImageFlag = Boolean.parseBoolean(downloadCoverImageFlagStr);
					iCoverImageTimeOout = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this).getInt("timeoutSeconds");
				} catch (JSONException e1) {
				}

				// Download Cover Images
				if(downloadCoverImageFlag){
					if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
						DownloadCoverImages coverImages = new DownloadCoverImages(this, iCoverImageTimeOout);
						coverImages.execute(coverImageDetailsArray);
					} else {
						DownloadCoverImages coverImages = new DownloadCoverImages(this, iCoverImageTimeOout);
						coverImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coverImageDetailsArray);
					}
				}
			}
			//Check for multi-journal or single-journal
			String multiJournalFlag = mainConfigJSONObject.getString(TAG_MULTIJOURNAL_FLAG);
			// Only the exact string true selects the multi-journal screen; any other value takes
			// the single-journal path.
			if(multiJournalFlag.equals("true")){

				//Multi journal
				Intent i = new Intent(this, MultiJournal.class);
				String multiJournalName = mainConfigJSONObject.getString("multiJournalName");
				i.putExtra("multiJournalName", multiJournalName);
				startActivity(i);
				finish();

			} else {

				//Single journal
				String singleJournalConfigFileName = mainConfigJSONObject.getString(TAG_SINGLEJOURNAL_NAME);
				// For example, a singleJournalName of abc loads abc.json, whose JournalID becomes
				// the application's corpus, later read by the ad listeners' analytics.
				singleJournalConfigFileName = singleJournalConfigFileName + ".json";
				mainConfigJSONObject = ConfigUtil.instance().getConfig(singleJournalConfigFileName, this);
				String JournalID = mainConfigJSONObject.getString(TAG_JOURNALID);

				((JournalSectionsApplicationClass) getApplicationContext()).setCorpus(JournalID);
				
				//clear the old PAP articles
				oArticleDAO.deleteAllPAPArticlesForJournalId(JournalID);
				// The PAP download flag is removed along with the articles, so the PAP downloader
				// started just below fetches them again. When offline, nothing here refetches
				// them.
				oDownloadHistoryDAO.removeDownloadFlag(JournalID, DownloadHistoryDAO.PAPARTICLES);

				if(FTAUtil.isOnline(AppLaunchAdActivity.this)){
					PAPDownloaderAsyn papDownloaderAsyn = new PAPDownloaderAsyn(JournalID, this, iTimeOutInSeconds);

					if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
						// PAPDownloaderAsyn is given three null params; its inputs come from its
						// constructor.
						papDownloaderAsyn.execute(null, null, null);
					}  else {
						papDownloaderAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
					}
				}

				//save to shared preference
				String settings_name = mainConfigJSONObject.getString(TAG_SETTINGS);
				// settings is written here and again by setArticleColor. Each commit writes the
				// editor's pending values synchronously.
				editor.putString(TAG_SETTINGS, settings_name);
				String standard = mainConfigJSONObject.getString("standard");
				editor.putString("standard", standard);
				editor.commit();
				//Set sub section color and select article color based on settings
				setArticleColor(mainConfigJSONObject, settings_name);
				//Login Details
				LoginUtil.loginCredentials(this);
				String interfaceType = mainConfigJSONObject.getString("interfaceType");
				Intent i=null;
				// InterfaceTypeHome stores home in preferences before opening
				// JournalOptionsActivity. Any other interfaceType opens the issues list and marks
				// the journal type Single.
				if(interfaceType.equals("InterfaceTypeHome")){
					String home = mainConfigJSONObject.getString(TAG_HOME);
					editor.putString(TAG_HOME, home);
					editor.commit();
					i = new Intent(this, JournalOptionsActivity.class);
					startActivity(i);
					finish();
				} else {
					i = new Intent(this, IssuesListActivity.class);
					i.putExtra("type", "Issues");
					// Chained assignment: the same value goes to SolrenexConstants.Journal_Type
					// and to this class's static field.
					SolrenexConstants.Journal_Type = Journal_Type = "Single";
					startActivity(i);
					finish();

				}


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies articleSelectionColor and subSectionColor from the journal config into preferences,
	 * along with settings_name. If either color key is missing, the stack trace is printed and
	 * nothing is committed here.
	 */
	private void setArticleColor(JSONObject mainConfigJSONObject, String settings_name) {

		String TAG_ArticleSelectionColor = "articleSelectionColor";
		String TAG_SubSectionColor = "subSectionColor";

		try {
			String articleNoSelectionColor = mainConfigJSONObject.getString(TAG_ArticleSelectionColor);
			editor.putString(TAG_ArticleSelectionColor, articleNoSelectionColor);
			String subsectionColor = mainConfigJSONObject.getString(TAG_SubSectionColor);
			editor.putString(TAG_SubSectionColor, subsectionColor);
			editor.putString("settings", settings_name);

			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs when the activity handles a configuration change itself instead of being recreated.
	 * While the user has not opened the ad, it reapplies the portrait lock on phones and re-runs
	 * the same ad choice as onCreate. As a result the local image is re-picked for the new
	 * orientation, and a network ad already under way is not requested again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
		if(!journalSectionsApplicationClass.isAdDisplayed()) {
			if(!getResources().getBoolean(R.bool.large_screen)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", AppLaunchAdActivity.this);
			try {
				String appLoadingInterstitialServeAssetLocallyStr = multiJournalConfigJSONObject.getString("appLoadingInterstitialServeAssetLocally");
				if(appLoadingInterstitialServeAssetLocallyStr.equals("true")){
					loadLocalInterstitalAd();
				} else if(appLoadingInterstitialServeAssetLocallyStr.equals("false")){
					if(!journalSectionsApplicationClass.isAdStarted())
						loadFromServer();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// start the next activity
				startNextActivity();
			}
		}
	}


}

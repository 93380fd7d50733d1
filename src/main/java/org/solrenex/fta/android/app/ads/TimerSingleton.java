/*
 * Shows a journal's interstitial ads in one of two ways: a locally bundled image with its own
 * countdown, or a Google Mobile Ads interstitial fetched over the network. loadAd reads the
 * journal's config JSON and picks keys by the type string ("timeTigger" or "articleSwipe"). It
 * then hands off to loadLocalInterstitalAd, or to loadFromServer, which falls back to
 * loadFromDFPServer when AppMain.json has no publisherID. All state is static: countDownTimer sets
 * startAdFlag when it expires, and the started and displayed flags on
 * journalSectionsApplicationClass stop a second ad from starting. Every path that closes an ad
 * clears those flags, empties adType and restarts countDownTimer, so initOutSideTimer must run
 * before any ad can be dismissed.
 */
package org.solrenex.fta.android.app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.MailTo;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through its static members; the instance exists so the instance method loadFromServer
 * can be called, and its own onClick does nothing.
 */
public class TimerSingleton implements OnClickListener {

	
	/** Advertisment fields **/
	public static long duration = 0;
	public static AdView adView;
	/**
	 * Length of the outside timer in seconds; initOutSideTimer multiplies it by 1000, so 300 gives
	 * a 300000 ms countdown.
	 */
	public static long millisInFuture = 0;	

	/** Time trigger fields **/
	public static CountDownTimer insideCountDownTimer;
	
	public static int numberOfArticleSwipeRequired = 0;
	public static int numberOfArticleSwipeCurrent = 0;
	
	/**
	 * Set true when the outside timer finishes; the orientation button handler reads it to decide
	 * whether to show a time-triggered ad or restart the timer.
	 */
	public static boolean startAdFlag = false;

	// InterstitialAd is a class in GoogleMobileAds SDK.
	private static InterstitialAd interstitialAd;
	
	/**
	 * Set by loadAd and read by the local path's Flurry event, so it holds the journal of the most
	 * recent loadAd call.
	 */
	private static String journalNameGlobal;
	/**
	 * Type of the ad now in progress; every close or timeout path resets it to the empty string.
	 */
	public static String adType = "";

	/**
	 * Holds the ad started and displayed flags; it is an instance built here, separate from the
	 * object returned by getApplicationContext, so those flags must always be read and written
	 * through this field.
	 */
	public static final JournalSectionsApplicationClass journalSectionsApplicationClass = new JournalSectionsApplicationClass();

	// Defining Timer
	public static CountDownTimer countDownTimer = null;
	
	/**
	 * Builds the timer but does not start it; callers start it, and every ad close path restarts
	 * it. Ticks come once a second and do nothing; only completion matters.
	 */
	public static void initOutSideTimer() {
		
		countDownTimer = new CountDownTimer(millisInFuture * 1000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

				// Only records that the interval has passed; the ad itself is shown later, when
				// the orientation button is pressed.
				TimerSingleton.startAdFlag = true;

				Log.d("millisUntilFinished", "Over");

			}
		};
	
		
	}
	
	/**
	 * Entry point for showing an ad of the given type. The config value "true" selects the bundled
	 * image and "false" selects a network interstitial; any other value, or a missing key, shows
	 * nothing.
	 */
	public static void loadAd(final Activity activity,String type) {
		
		// Wrapped in a try because the issues list fragment or its activity may not exist yet; a
		// failure here must not block the ad.
		try{
			IssuesListFragment.issuesListFragment.getActivity().findViewById(R.id.dividerImageView).setVisibility(View.GONE);
		}catch(Exception e){}
		
		TimerSingleton.adType=type;
		JournalSectionsApplicationClass applicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity, applicationClass.getCorpus());
		journalNameGlobal = journalName;
		
		// Loading Config json
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json",activity);

		try {		
			String interstitialServeAssetLocallyKey = null;
			
			// The type string decides which config key is read, e.g. "articleSwipe" reads
			// "articleInterstitialServeAssetLocally".
			if(type.equals("timeTigger")){
				
				interstitialServeAssetLocallyKey = "timeTriggeredInterstitialServeAssetLocally";
			}else if(type.equals("articleSwipe")){
				
				interstitialServeAssetLocallyKey = "articleInterstitialServeAssetLocally";
			}
			
			String interstitialServeAssetLocally = multiJournalConfigJSONObject.getString(interstitialServeAssetLocallyKey);

				if(interstitialServeAssetLocally.equals("true")){

					loadLocalInterstitalAd(activity,type);
				

				}else if(interstitialServeAssetLocally.equals("false")){

															
							// Skips the network request while an ad is already marked as started,
							// so only one interstitial is requested at a time.
							if(!journalSectionsApplicationClass.isAdStarted()){
							
								TimerSingleton timerSingleton = new TimerSingleton();
									
								timerSingleton.loadFromServer(activity,type);
							
							}
															
					


			}

		} catch (JSONException e) {
		}
	    

	}
	
/**
 * Shows the bundled ad image full screen and starts insideCountDownTimer for the configured number
 * of seconds. If the image is tapped first, the ad URL opens in a full-screen dialog and the
 * dialog's close paths take over the reset; otherwise the timer's onFinish removes the ad and
 * restores the layout.
 */
private static void loadLocalInterstitalAd(final Activity activity,final String type){
	
	try{
		
		
		JournalSectionsApplicationClass applicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity, applicationClass.getCorpus());
		
		// Loading Config json
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json",activity);
		
		// On phone layouts the action bar and split bar are hidden so the ad image can use the
		// freed height; the try absorbs layouts without these views.
		if (!activity.getResources().getBoolean(R.bool.large_screen)) {

			try {
				// Increasing height

				RelativeLayout contentactionbarLinearLayout = (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);   			
				
				contentactionbarLinearLayout.setVisibility(View.GONE);

				LinearLayout splitbarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);   

				splitbarLinearLayout.setVisibility(View.GONE);

			} catch (Exception e) {
			}

		}



		
		// The banner container is hidden for the whole time the interstitial is shown, and
		// restored only when the content fragment reports a loaded banner.
		RelativeLayout webviewAdmobLinearLayout = (RelativeLayout)activity.findViewById(R.id.webviewAdmobLinearLayout);
		if (webviewAdmobLinearLayout != null) {
			webviewAdmobLinearLayout.setVisibility(View.GONE);
		}

		String interstitialType = null;
		String interstitialAdImageKey = null;
		
		// Prefix for the image config key, e.g. "timeTriggered" plus
		// "InterstitialAdImageTabHighPort".
		if(type.equals("timeTigger")){
			
			interstitialType = "timeTriggered";
			
		}else if(type.equals("articleSwipe")){
			
			interstitialType = "article";
		}

		final ImageView removeAdImageView = (ImageView)activity.findViewById(R.id.removeAdImageView);
		removeAdImageView.setVisibility(View.VISIBLE);





		final ImageView multiJournalAdImageView = (ImageView)activity.findViewById(R.id.appLaunchAdImageView);
		multiJournalAdImageView.setVisibility(View.VISIBLE);

		// Flurry Tracking

		Map<String, String> flurryParam = new HashMap<String, String>();				

		flurryParam.put("location", "static");
		
		// Uses the name stored by loadAd rather than the local journalName, although both come
		// from the same lookup.
		flurryParam.put("journalName", journalNameGlobal);

		FlurryAgent.logEvent("Ad impression was gained", flurryParam);

		multiJournalAdImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View viewAd) {

				final RelativeLayout admobLinearLayout = (RelativeLayout)activity.findViewById(R.id.webviewAdmobLinearLayout);

				// The banner is restored on tap only if the content fragment exists and has
				// already loaded its banner.
				if(admobLinearLayout!=null && ContentFragment.contentFragment!=null
						&& ContentFragment.contentFragment.adLoaded){

					admobLinearLayout.setVisibility(View.VISIBLE);

				}


				try {
					String interstitialAdURLKey = null;
					
					if(type.equals("timeTigger")){
						interstitialAdURLKey = "timeTriggeredInterstitialAdURL";
					}else if (type.equals("articleSwipe")){
						interstitialAdURLKey = "articleInterstitialAdURL";
					}

					String interstitialAdURL = multiJournalConfigJSONObject.getString(interstitialAdURLKey);

					// Marking the ad as displayed makes insideCountDownTimer's onFinish skip its
					// teardown, leaving the reset to the dialog's back key and close image.
					TimerSingleton.journalSectionsApplicationClass.setAdDisplayed(true);

					viewAd.setVisibility(View.GONE);

					final Dialog dialog = new Dialog(activity);

					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialog.setContentView(R.layout.localad_webview);

					// Setting Dialog width as entire display width
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					// Display dialog
					dialog.show();

					// The back key undoes the phone layout changes, clears both ad flags and
					// restarts the outside timer from its full length.
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
						@Override 
						public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event){ 

							if (keyCode == KeyEvent.KEYCODE_BACK) 
							{ 
								if (!activity.getResources().getBoolean(R.bool.large_screen)) {
									try {
										LinearLayout splitbarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);
										RelativeLayout webviewAdmobLinearLayout = (RelativeLayout)ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
										webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
										RelativeLayout contentactionbarLinearLayout = (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);   			
										splitbarLinearLayout.setVisibility(View.VISIBLE);											
										contentactionbarLinearLayout.setVisibility(View.VISIBLE);
										// The -1 arguments are MATCH_PARENT; the rules place the
										// web view between the action bar and the split bar again,
										// now that both are visible.
										LinearLayout webviewLinearLayout = (LinearLayout) activity.findViewById(R.id.webviewLinearLayout);											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
										lp.addRule(RelativeLayout.BELOW, R.id.contentactionbarLinearLayout);
										lp.addRule(RelativeLayout.ABOVE, R.id.splitbarLinearLayout);
										webviewLinearLayout.setLayoutParams(lp);																								
									} catch (Exception e) {
									}
								}

								journalSectionsApplicationClass.setAdDisplayed(false);
								journalSectionsApplicationClass.setAdStarted(false);
								countDownTimer.cancel();
								startAdFlag = false;
								countDownTimer.start();
								adType = "";
							} 
							// Returning false leaves the key event unconsumed, so the dialog's
							// normal back handling still runs after this reset.
							return false; 
						} 
					});

					ImageView removeAdDialogImageView = (ImageView)dialog.findViewById(R.id.removeAdDialogImageView);

					removeAdDialogImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// On large screens handleOrientation is called again to rebind the
							// orientation button and lay the issue list out for the current
							// orientation.
							if (activity.getResources().getBoolean(R.bool.large_screen)) {
								handleOrientation(activity);
							}

							dialog.dismiss();

							if (!activity.getResources().getBoolean(R.bool.large_screen)) {
								try {
									LinearLayout splitbarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);
									RelativeLayout webviewAdmobLinearLayout = (RelativeLayout)ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
									webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
									RelativeLayout contentactionbarLinearLayout = (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);   			
									splitbarLinearLayout.setVisibility(View.VISIBLE);											
									contentactionbarLinearLayout.setVisibility(View.VISIBLE);
									LinearLayout webviewLinearLayout = (LinearLayout) activity.findViewById(R.id.webviewLinearLayout);											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
									lp.addRule(RelativeLayout.BELOW, R.id.contentactionbarLinearLayout);
									lp.addRule(RelativeLayout.ABOVE, R.id.splitbarLinearLayout);
									webviewLinearLayout.setLayoutParams(lp);																								
								} catch (Exception e) {
								}
							}

							journalSectionsApplicationClass.setAdDisplayed(false);
							journalSectionsApplicationClass.setAdStarted(false);
							// Cancel followed by start restarts the outside countdown from its
							// full length rather than resuming it.
							countDownTimer.cancel();
							startAdFlag = false;
							countDownTimer.start();
							adType = "";

						}
					});

					final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout)dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);
					// Getting reference to the WebView of the dialog
					final WebView internalWebView = (WebView)dialog.findViewById(R.id.internalWebView);
					// JavaScript and wide-viewport overview mode let the ad page render at its own
					// layout width inside the dialog.
					internalWebView.getSettings().setJavaScriptEnabled(true);
					internalWebView.getSettings().setBuiltInZoomControls(true);
					internalWebView.getSettings().setUseWideViewPort(true);
					internalWebView.getSettings().setLoadWithOverviewMode(true);	            

					final Button backButton = (Button)dialog.findViewById(R.id.in_app_web_view_back_button);			
					final Button forwardButton = (Button)dialog.findViewById(R.id.in_app_web_view_forward_button);

					// registering handler which will handle moving to previous page on 'Back' button press i.e. action of the back button
					setActionForBackButton(backButton,internalWebView);

					// registering handler which will handle moving to next page on 'Forward' button press i.e. action of forward button
					setActionForForwardButton(forwardButton,internalWebView);

					// Getting reference to the refresh button of the dialog
					Button in_app_web_view_refresh_button = (Button)dialog.findViewById(R.id.in_app_web_view_refresh_button);

					// registering handler which will handle refresh current page action of the refresh button
					in_app_web_view_refresh_button.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							internalWebView.reload();

						}
					});


					// Shows the loading overlay while a page loads and keeps navigation inside
					// this web view.
					internalWebView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);

							internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);							

						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {

							// mailto links open an email intent built from the parsed address,
							// subject, body and cc; all other links load in the same web view, and
							// returning true marks the URL as handled.
							if(url.contains("mailto:")){

								MailTo mt = MailTo.parse(url);

								SolrenexConstants.newEmailIntent(activity, mt.getTo(),mt.getSubject(), mt.getBody(), mt.getCc());

							}else{

								view.loadUrl(url);
							}

							return true;


						}


						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);

							// Back and forward buttons are enabled to match the web view's history
							// after each page finishes.
							if(view.canGoBack()){
								backButton.setEnabled(true);

							}else{

								backButton.setEnabled(false);
							}

							if(view.canGoForward()){

								forwardButton.setEnabled(true);

							}else{

								forwardButton.setEnabled(false);
							}

							internalWebviewLoadingLinearLayout.setVisibility(View.GONE);						

						}					           
					});

					// Tell the WebView to load the page
					internalWebView.loadUrl(interstitialAdURL);



				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

		// A densityDpi of exactly 320 selects the "High" image keys on large screens; every other
		// density uses "Low".
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Setting images
		String multiJournalAdImage;
		
		if (activity.getResources().getBoolean(R.bool.large_screen)) {
			
			
			
			if (density == 320) {
				

				// Width smaller than height counts as portrait and selects the "Port" key;
				// otherwise the "Land" key is used.
				if (display.getWidth() < display.getHeight()) {
					
					interstitialAdImageKey = interstitialType + "InterstitialAdImageTabHighPort";
					multiJournalAdImage = multiJournalConfigJSONObject.getString(interstitialAdImageKey);
					
				} else {
					
					interstitialAdImageKey = interstitialType + "InterstitialAdImageTabHighLand";
					multiJournalAdImage = multiJournalConfigJSONObject.getString(interstitialAdImageKey);

				}

			} else {

				// InterstitialAdImageTabLowPort or InterstitialAdImageTabLowLand

				if (display.getWidth() < display.getHeight()) {

					interstitialAdImageKey = interstitialType + "InterstitialAdImageTabLowPort";
					multiJournalAdImage = multiJournalConfigJSONObject.getString(interstitialAdImageKey);

				} else {
					
					interstitialAdImageKey = interstitialType + "InterstitialAdImageTabLowLand";
					multiJournalAdImage = multiJournalConfigJSONObject.getString(interstitialAdImageKey);

				}

			}

		} else {
			
			// Non-large screens always use the low-density portrait image, whatever the density or
			// orientation.
			interstitialAdImageKey = interstitialType + "InterstitialAdImageTabLowPort";
			multiJournalAdImage = multiJournalConfigJSONObject.getString(interstitialAdImageKey);
		}

		// The config value is a file name inside the app's assets; if the file is missing, open
		// throws IOException, which skips the timer setup below.
		multiJournalAdImageView.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets().open(multiJournalAdImage)));

		// Setting Ad duration

		String interstitialAdDurationKey = null;
		
		if(type.equals("timeTigger")){
			interstitialAdDurationKey = "timeTriggeredInterstitialAdDuration";
			
		}else if(type.equals("articleSwipe")){
			interstitialAdDurationKey = "articleInterstitialAdDuration";
			
		}
		
		       
		
		
	    // Duration in whole seconds as a string, e.g. "10" runs insideCountDownTimer for 10000 ms.
	    String duration = multiJournalConfigJSONObject.getString(interstitialAdDurationKey);

		// Only the first call while no ad is started creates a timer; the flag is set at once so a
		// repeat call cannot start a second one.
		if(!journalSectionsApplicationClass.isAdStarted()){
			
			journalSectionsApplicationClass.setAdStarted(true);

			insideCountDownTimer = new CountDownTimer(Integer.parseInt(duration)*1000, 1000) {

				public void onTick(long millisUntilFinished) {							

				}

				public void onFinish() {
					
					// Teardown runs only if the image was never tapped and the ad is still marked
					// started; a tap or a close path has already done the reset otherwise.
					if(!TimerSingleton.journalSectionsApplicationClass.isAdDisplayed() && TimerSingleton.journalSectionsApplicationClass.isAdStarted()){
					
					multiJournalAdImageView.setVisibility(View.GONE);
					removeAdImageView.setVisibility(View.GONE);						

					final RelativeLayout admobLinearLayout = (RelativeLayout)activity.findViewById(R.id.webviewAdmobLinearLayout);
					
					//Handling Orientation
					if(activity.getResources().getBoolean(R.bool.large_screen)) {
						handleOrientation(activity);
					}

					if(admobLinearLayout!=null && ContentFragment.contentFragment!=null
							&& ContentFragment.contentFragment.adLoaded){

						admobLinearLayout.setVisibility(View.VISIBLE);

					}

					// Phone layout restoration also requires a live content fragment and activity,
					// mirroring the back key handler.
					if(ContentFragment.contentFragment!=null && ContentFragment.contentFragment.getActivity()!=null && !activity.getResources().getBoolean(R.bool.large_screen)){

						try{
							RelativeLayout contentactionbarLinearLayout = (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);  
							LinearLayout splitbarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);   

							splitbarLinearLayout.setVisibility(View.VISIBLE);											
							contentactionbarLinearLayout.setVisibility(View.VISIBLE);
							LinearLayout webviewLinearLayout = (LinearLayout) activity.findViewById(R.id.webviewLinearLayout);											
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
							lp.addRule(RelativeLayout.BELOW, R.id.contentactionbarLinearLayout);
							lp.addRule(RelativeLayout.ABOVE, R.id.splitbarLinearLayout);
							webviewLinearLayout.setLayoutParams(lp);

						}catch(Exception e){}
					}

					startAdFlag = false;
					TimerSingleton.journalSectionsApplicationClass.setAdDisplayed(false);
					TimerSingleton.journalSectionsApplicationClass.setAdStarted(false);
					adType="";														

					// Restarting the outside timer starts the wait for the next time-triggered ad.
					if (countDownTimer != null) {

						countDownTimer.start();
					}

					}

					// The divider hidden by loadAd is shown again whether or not the teardown
					// above ran.
					try{
						IssuesListFragment.issuesListFragment.getActivity().findViewById(R.id.dividerImageView).setVisibility(View.VISIBLE);
					}catch(Exception e){}

				}

			}.start();
		
		}

	} catch (IOException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}

	
}
	
	//Server Call Interstitial
	private void loadFromServer(final Activity activity, final String type) {
		
		// The publisherID value from AppMain.json is used as the ad unit ID; if the key is
		// missing, the JSONException sends the request to loadFromDFPServer instead.
		JSONObject appMainJson =  ConfigUtil.instance().getConfig("AppMain.json", activity);
		
		try {
			
			String publisherID = appMainJson.getString("publisherID");

			interstitialAd = new InterstitialAd(activity);

			interstitialAd.setAdUnitId(publisherID);

			
			// The interstitial is shown as soon as it loads, and Flurry logs an impression on load
			// and a tap on open. Closing it clears the ad state and restarts the outside timer,
			// matching the local path.
			interstitialAd.setAdListener(new AdListener() {

				public void onAdLoaded() {

					super.onAdLoaded();
					try{
					interstitialAd.show();

					JournalSectionsApplicationClass  journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
					String journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalSectionsApplicationClass.getCorpus());



					// Flurry Tracking

					Map<String, String> flurryParam = new HashMap<String, String>();				

					flurryParam.put("location", "dynamic");

					flurryParam.put("journalName", journalName);

					FlurryAgent.logEvent("Ad impression was gained", flurryParam);

					}catch(Exception e){}
				}

				public void onAdOpened() {

					super.onAdOpened();
					
					try{
					JournalSectionsApplicationClass  journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
					String journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalSectionsApplicationClass.getCorpus());


					// Flurry Tracking

					Map<String, String> flurryParam = new HashMap<String, String>();				

					flurryParam.put("location", "dynamic");

					flurryParam.put("journalName", journalName);

					FlurryAgent.logEvent("Ad banner was tapped-on", flurryParam);

					}catch(Exception e){}

				}

				public void onAdClosed() {
					
					// Restart the outside timer once the ad is closed
					super.onAdClosed();					
					TimerSingleton.startAdFlag = false;

					// The null check covers the case where initOutSideTimer has not yet been
					// called.
					if (countDownTimer != null) {

						countDownTimer.start();
					}

					TimerSingleton.journalSectionsApplicationClass.setAdStarted(false);
					TimerSingleton.adType="";
							

				}
			});

			
			// Requesting the ad is asynchronous; the listener above handles showing it.
			interstitialAd.loadAd(new AdRequest.Builder().build());

		} catch (JSONException e) {

			// A fresh instance is built for the call, because loadFromDFPServer is an instance
			// method.
			TimerSingleton timerSingleton = new TimerSingleton();

			timerSingleton.loadFromDFPServer(activity,type);



			e.printStackTrace();

		}	    

		

	}

	/**
	 * Same network interstitial flow as loadFromServer, but the ad unit ID comes from the journal
	 * config. It is chosen by screen size, density and orientation, e.g. "articleInterstitial"
	 * plus "AdImageTabLowLand".
	 */
	private void loadFromDFPServer(final Activity activity,String type) {
	
		JournalSectionsApplicationClass  journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalSectionsApplicationClass.getCorpus());
		
		// Loading Config json
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json",activity);

		try {					
					
					
						
						String interstitialKey = null;

						if(type.equals("timeTigger")){

							interstitialKey = "timeTriggeredInterstitial";

						}else if(type.equals("articleSwipe")){

							interstitialKey = "articleInterstitial";
						}

						
						int density = activity.getResources().getDisplayMetrics().densityDpi;
						
						Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						
						// Resolving the ad unit ID
						String appLoadingUnitID;
						
						// Same selection rules as the local image: large screens split on 320 dpi
						// and orientation, and every other screen uses the low-density portrait
						// key.
						if (activity.getResources().getBoolean(R.bool.large_screen)) {
							
							if (density == 320) {
								

								if (display.getWidth() < display.getHeight()) {
									
									String	appLoadingImageKey = interstitialKey + "AdImageTabHighPort";
									appLoadingUnitID = multiJournalConfigJSONObject.getString(appLoadingImageKey);
									
								} else {
									
									String	appLoadingImageKey = interstitialKey + "AdImageTabHighLand";
									appLoadingUnitID = multiJournalConfigJSONObject.getString(appLoadingImageKey);

								}

							} else {

								if (display.getWidth() < display.getHeight()) {

									String	appLoadingImageKey = interstitialKey + "AdImageTabLowPort";
									appLoadingUnitID = multiJournalConfigJSONObject.getString(appLoadingImageKey);

								} else {
									
									String	appLoadingImageKey = interstitialKey + "AdImageTabLowLand";
									appLoadingUnitID = multiJournalConfigJSONObject.getString(appLoadingImageKey);

								}

							}

						} else {
							
							String	appLoadingImageKey = interstitialKey + "AdImageTabLowPort";
							appLoadingUnitID = multiJournalConfigJSONObject.getString(appLoadingImageKey);
						}



						

						interstitialAd = new InterstitialAd(activity);

						interstitialAd.setAdUnitId(appLoadingUnitID);

						// Listener behaviour is the same as in loadFromServer: show on load, log
						// to Flurry, and on close reset the flags and restart the outside timer.
						interstitialAd.setAdListener(new AdListener() {

							public void onAdLoaded() {

								super.onAdLoaded();
								try{
								interstitialAd.show();

								JournalSectionsApplicationClass  journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
								String journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalSectionsApplicationClass.getCorpus());



								// Flurry Tracking

								Map<String, String> flurryParam = new HashMap<String, String>();				

								flurryParam.put("location", "dynamic");

								flurryParam.put("journalName", journalName);

								FlurryAgent.logEvent("Ad impression was gained", flurryParam);

								}catch(Exception e){}
							}

							public void onAdOpened() {

								super.onAdOpened();
								
								try{
								JournalSectionsApplicationClass  journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
								String journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalSectionsApplicationClass.getCorpus());


								// Flurry Tracking

								Map<String, String> flurryParam = new HashMap<String, String>();				

								flurryParam.put("location", "dynamic");

								flurryParam.put("journalName", journalName);

								FlurryAgent.logEvent("Ad banner was tapped-on", flurryParam);

								}catch(Exception e){}

							}

							public void onAdClosed() {
								// Restart the outside timer once the ad is closed
								super.onAdClosed();					
								TimerSingleton.startAdFlag = false;

								if (countDownTimer != null) {

									countDownTimer.start();
								}

								TimerSingleton.journalSectionsApplicationClass.setAdStarted(false);
								TimerSingleton.adType="";
										

							}
						});

						
						interstitialAd.loadAd(new AdRequest.Builder().build());
						
						
				
				
		} catch (JSONException e) {
			e.printStackTrace();
		}


		
	

	}

	@Override
	public void onClick(View view) {
	
	}
	
	/**
	 * Binds the orientation button and lays out the issue list for the current orientation. In
	 * portrait, the list is hidden behind the button while content is shown and otherwise fills
	 * the screen below the launch ad. In landscape, it becomes a fixed-width left pane.
	 */
	public static void handleOrientation(final Activity activity){
		
		
		
		Button orientationButton = (Button)activity.findViewById(R.id.orientationButton);
		
		if(orientationButton!=null){
		
			orientationButton.setOnClickListener(new OnClickListener() {				
			
				@Override
				public void onClick(View v) {
					
					// Clears the view marker before deciding, so the next layout pass treats the
					// screen as not showing content.
					FTAUtil.view = "";
					// If the outside timer has finished, pressing the button shows a
					// time-triggered ad; otherwise the timer is restarted and the press does
					// nothing more.
					if(TimerSingleton.startAdFlag){
						
						loadAd(IssuesListActivity.issueListFragment.getActivity(),"timeTigger");
					}else{

						if (countDownTimer != null) {

							countDownTimer.cancel();
							countDownTimer.start();
						}

						TimerSingleton.startAdFlag = false;
					}
					
				}
				
			});
		}
		
		
		
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display.getWidth() < display.getHeight()) {
			
			// Portrait Mode
			
			if(FTAUtil.view.equals("content")){
				
				IssuesListActivity.issueListFragment.getView().setVisibility(View.GONE);
				
				orientationButton.setVisibility(View.VISIBLE);
				
			}else{
				
				RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				linearLayoutParams.addRule(RelativeLayout.BELOW, R.id.appLaunchAdLinearLayout);
				IssuesListActivity.issueListFragment.getView().setLayoutParams(linearLayoutParams);
				IssuesListActivity.issueListFragment.getView().setVisibility(View.VISIBLE);
				
				orientationButton.setVisibility(View.GONE);
				
			}
			
			
			
			
		}else{
			
			// Landscape mode
			
			IssuesListActivity.issueListFragment.getView().setVisibility(View.VISIBLE);
			
			int leftPaneWidth = 0;
			
			// Left Pane width
			if(activity.getResources().getBoolean(R.bool.seveninch_screen)){
				
				// The dip width is converted to pixels with the screen's density, e.g. 325 dp at a
				// density of 2.0 gives 650 px; other tablets use 400 dp.
				leftPaneWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,325,activity.getResources().getDisplayMetrics());
				
			}else{
				
				leftPaneWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,400,activity.getResources().getDisplayMetrics());
				
			}
			
			RelativeLayout.LayoutParams linearLayoutParams = 
					new RelativeLayout.LayoutParams(leftPaneWidth,LayoutParams.MATCH_PARENT);
			linearLayoutParams.addRule(RelativeLayout.BELOW, R.id.appLaunchAdLinearLayout);
			IssuesListActivity.issueListFragment.getView().setLayoutParams(linearLayoutParams);
			IssuesListActivity.issueListFragment.getView().setVisibility(View.VISIBLE);
			
			orientationButton.setVisibility(View.GONE);
		}


	}
	
	/**
	 * The back button steps back only when the web view has history; onPageFinished keeps its
	 * enabled state in step.
	 */
	private static void setActionForBackButton(Button backButton, final WebView webView){
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(webView.canGoBack()){
					
					webView.goBack();
				}
				
			}
		});
	}
	
	private static void setActionForForwardButton(Button forwardButton, final WebView webView){
		
		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(webView.canGoForward()){
					
					// A step of 1 moves one page forward in the history.
					webView.goBackOrForward(1);
				}
				
			}
		});
	}

}

/*
 * Shows an interstitial ad before moving on to either the journal options screen or the issues
 * list. The per-journal config decides the mode. In local mode a bundled image is picked by screen
 * size, density and orientation, and a countdown timer moves on automatically. In server mode a
 * Google Mobile Ads interstitial is requested, and its listener moves on when the ad is closed or
 * fails to load. Two flags on the application object, adStarted and adDisplayed, outlive this
 * activity and coordinate the timer, the listeners and the rerun in onConfigurationChanged.
 * startNextActivity is the single exit, and it clears both flags.
 */
package org.solrenex.fta.android.app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.journaloptions.JournalOptionsActivity;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements OnClickListener, but the ad views get their own anonymous listeners, so
 * every real click handling happens inside loadLocalInterstitalAd.
 */
public class MultiJournalAdActivity extends Activity implements OnClickListener{
    /**
     * Created only on the local path, and only when no ad was already started; it is not cancelled
     * anywhere, so onFinish relies on the flags to decide whether to act.
     */
    private CountDownTimer countDownTimer;
    /**
     * Application-wide object holding the corpus and the adStarted/adDisplayed flags;
     * startNextActivity and the timer read the flags through this field, so it must be set before
     * any loader runs.
     */
    private JournalSectionsApplicationClass journalSectionsApplicationClass;
    /**
     * Kept in a field so each listener's onAdLoaded calls show on the same instance that was
     * loaded.
     */
    private InterstitialAd interstitialAd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.multijournalad_view);
        
        journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
    
        // Only small screens are locked to portrait; large screens keep rotating, which is why the
        // local path chooses between portrait and landscape images.
        if(!getResources().getBoolean(R.bool.large_screen)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        //get the config json
        String corpus = ((JournalSectionsApplicationClass) this.getApplicationContext()).getCorpus();
        String journalName = LoginUtil.getJournalNameForConfigJSON(this,corpus);
        // The per-journal config file is named after the journal, so a journal name of "abc" reads
        // "abc.json".
        final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json", this);
        // Both values come from the launching intent's extras, so the caller must always supply
        // extras.
        final String interfaceType = getIntent().getExtras().getString("interfaceType");
        final String home = getIntent().getExtras().getString("home");

        try {
            JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) this.getApplicationContext();
            // The flag is a string compared exactly; a value other than "true" or "false" matches
            // neither branch, so no ad, no timer and no exit is set up.
            String interstitialServeAssetLocally = multiJournalConfigJSONObject.getString("journalInterstitialAdServeAssetLocally");
            if(interstitialServeAssetLocally.equals("true")){
                //now set the ad image
                loadLocalInterstitalAd(interfaceType, home);
            }else if(interstitialServeAssetLocally.equals("false")){
                //im only going to load the ad from the server
                if(journalSectionsApplicationClass.isAdStarted() == false){
                    // The guard stops a second server request when onCreate runs again while an
                    // earlier request is still pending.
                    loadFromServer(interfaceType, home, journalName);    
                }
                
            }
        } catch (JSONException e) {
            // A missing config key skips the ad entirely rather than leaving the user on an empty
            // screen.
            startNextActivity(interfaceType,home);
            e.printStackTrace();
        }
    }
    
    /**
     * Clears both flags so the next ad activity starts fresh and any timer still pending ignores
     * its finish. "InterfaceTypeHome" saves home to preferences and opens JournalOptionsActivity;
     * any other value opens IssuesListActivity with type "Issues". finish removes this screen, so
     * Back never returns to the ad.
     */
    protected void startNextActivity(String interfaceType,String home) {
        journalSectionsApplicationClass.setAdStarted(false);
        journalSectionsApplicationClass.setAdDisplayed(false);
        if(interfaceType.equals("InterfaceTypeHome")){
            String PREFS_NAME = "CONFIG_PREFERENCES"; // Constant for preferences
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);

            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("home", home);
            // commit writes synchronously, so the stored home value is in place before the next
            // activity starts.
            editor.commit();
            Intent intent = new Intent(this, JournalOptionsActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this, IssuesListActivity.class); 
            intent.putExtra("type","Issues");        
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * Shows a bundled image chosen from config, logs an impression, and starts a timer that moves
     * on unless the user taps into the ad. A tap opens the ad URL in a full-screen WebView dialog.
     * Any missing key or asset sends the user straight to the next screen.
     */
    private void loadLocalInterstitalAd(final String interfaceType, final String home){
        try {
            String corpus = ((JournalSectionsApplicationClass) this.getApplicationContext()).getCorpus();
            String journalName = LoginUtil.getJournalNameForConfigJSON(this,corpus);
            final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json", this);
            // The duration is read first so that a missing key fails before anything is shown; it
            // is parsed only after the image is set.
            String interstitialAdDuration = multiJournalConfigJSONObject.getString("journalInterstitialAdDuration");
            
            final ImageView multiJournalAdImageView = (ImageView) findViewById(R.id.appLaunchAdImageView);
            multiJournalAdImageView.setVisibility(View.VISIBLE);

            // Close button that lets the user leave the ad before the timer ends.
            ImageView removeAdImageView = (ImageView) findViewById(R.id.removeAdImageView);
            removeAdImageView.setVisibility(View.VISIBLE);
            removeAdImageView.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    startNextActivity(interfaceType, home);
                }
            });
                
            //get the screen resolution and set the ad image accordingly
            int density = getResources().getDisplayMetrics().densityDpi;
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            String interstitialAdImage = "";
            if(getResources().getBoolean(R.bool.large_screen)){
                // Large screens at DENSITY_XHIGH get the High images and any other density gets
                // Low. Width below height means portrait. For example, 1600x2560 at xhigh gives
                // HighPort, and 1280x800 at another density gives LowLand. Small screens always
                // use LowPort, matching their portrait lock.
                switch(density)
                {
                    case DisplayMetrics.DENSITY_XHIGH:
                        if(display.getWidth()<display.getHeight()){
                            interstitialAdImage = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabHighPort");
                            
                        }else{
                            interstitialAdImage = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabHighLand");
                            
                        }
                        break;
                    default:
                        if(display.getWidth()<display.getHeight()){
                            interstitialAdImage = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowPort");
                        }else{
                            interstitialAdImage = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowLand");
                        }
                }
            }else{
                interstitialAdImage = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowPort");
            }
            //now set the image
            multiJournalAdImageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(interstitialAdImage)));
            Map<String, String> eventDataMap = new HashMap<String, String>();
            eventDataMap.put("location","static");
            eventDataMap.put("journalName",journalName);
            // The "static" location distinguishes bundled-image impressions from server ads, which
            // log "dynamic".
            FlurryAgent.logEvent("Ad impression was gained",eventDataMap);
            multiJournalAdImageView.setOnClickListener(new OnClickListener(){

                public void onClick(View view) {
                    try {
                        // getString runs before anything changes, so a missing URL leaves the
                        // image visible and the flags untouched, and the timer still moves on.
                        String interstitialUrl = multiJournalConfigJSONObject.getString("journalInterstitialAdURL");
                        view.setVisibility(View.GONE);
                        // Setting adDisplayed makes the running timer's onFinish do nothing; from
                        // here the user leaves through the dialog's close button or the Back key.
                        journalSectionsApplicationClass.setAdDisplayed(true);
                        final Dialog dialog = new Dialog(MultiJournalAdActivity.this);
                        dialog.setContentView(R.layout.localad_webview);
                        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);

                        dialog.show();
                        dialog.setOnKeyListener(new OnKeyListener()
                        {
                         @Override
                         public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                             if (keyCode == KeyEvent.KEYCODE_BACK) {
                                 dialog.dismiss();
                                 startNextActivity(interfaceType,home);
                             }
                             // Returning false leaves the key event unconsumed.
                             return false;
                         }
                        });

                        final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);
                        ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
                        removeAdDialogImageView.setOnClickListener(new OnClickListener(){
                            public void onClick(View v) {
                                startNextActivity(interfaceType, home);
                            }
                        });
                        WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);
                        internalWebView.setVisibility(View.VISIBLE);
                        // JavaScript and zoom are enabled for the ad's landing page.
                        internalWebView.getSettings().setJavaScriptEnabled(true);
                        internalWebView.getSettings().setBuiltInZoomControls(true);
                        internalWebView.setWebViewClient(new WebViewClient()
                        {
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                // Shows the loading layout while a page loads; onPageFinished
                                // hides it again.
                                internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
                            }
                            
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Each followed link loads in this same WebView instead of leaving
                                // the dialog.
                                view.loadUrl(url);
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            public void onPageFinished(WebView view, String url) {
                                internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
                                super.onPageFinished(view, url);
                            }
                        });
                        internalWebView.loadUrl(interstitialUrl);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The duration is in seconds, so "5" becomes 5000 ms with 1000 ms ticks, which are
            // ignored.
            int interstitialAdDurationInSeconds = Integer.parseInt(interstitialAdDuration);
            // When an ad already started, for example on a rerun from onConfigurationChanged, no
            // second timer is made; the first keeps counting.
            if(journalSectionsApplicationClass.isAdStarted() == false){
                journalSectionsApplicationClass.setAdStarted(true);
                countDownTimer = new CountDownTimer(interstitialAdDurationInSeconds*1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
        
                    public void onFinish() {
                        // Moves on only when the user never tapped into the ad and the flags were
                        // not already cleared. A close-button tap runs startNextActivity, which
                        // resets adStarted to false, so a timer that outlives that tap does
                        // nothing.
                        if(journalSectionsApplicationClass.isAdDisplayed() == false){
                            if(journalSectionsApplicationClass.isAdStarted() == true){
                                startNextActivity(interfaceType, home);
                            }
                        }
                    }
                }.start();
            }
            
        } catch (IOException e) {
            // Reached when the image asset can't be opened.
            e.printStackTrace();
            startNextActivity(interfaceType,home);
        }catch (JSONException e) {
            // Reached when an image key or the duration key is missing from the journal config.
            e.printStackTrace();
            startNextActivity(interfaceType,home);
        }
        
    }
    
    /**
     * Sets adStarted at once so reruns of the loading logic skip a second request. The ad unit
     * comes from publisherID in AppMain.json. The result arrives through the listener: loaded ads
     * are shown, and closing or failing moves on.
     */
    private void loadFromServer(final String interfaceType, final String home,final String journalName){
        journalSectionsApplicationClass.setAdStarted(true);
        JSONObject config_appMain = ConfigUtil.instance().getConfig("AppMain.json", this);
        try {
            
            String publisherID = config_appMain.getString("publisherID");
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(publisherID);
            interstitialAd.setAdListener(new AdListener() {
                 @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try{
                        // show is called only after the load callback, because an interstitial
                        // can't be shown before it has loaded.
                        interstitialAd.show();
                        String corpus                           =
                        ((JournalSectionsApplicationClass) MultiJournalAdActivity.this.getApplicationContext()).getCorpus();
                        String journalNameForConfigJSON = LoginUtil.getJournalNameForConfigJSON(MultiJournalAdActivity.this,corpus);
                        
                        Map<String, String> eventDataMap = new HashMap<String, String>();
                        eventDataMap.put("location","dynamic");
                        eventDataMap.put("journalName",journalNameForConfigJSON);
                        // Same event name as the local path, tagged "dynamic" with the journal
                        // name.
                        FlurryAgent.logEvent("Ad impression was gained",eventDataMap);
                    }catch(Exception e){
                        //ignore
                    }
                    
                }
                 @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try{
                        String corpus = ((JournalSectionsApplicationClass) MultiJournalAdActivity.this.getApplicationContext()).getCorpus();
                        String journalNameForConfigJSON = LoginUtil.getJournalNameForConfigJSON(MultiJournalAdActivity.this,corpus);
                        
                        Map<String, String> eventDataMap = new HashMap<String, String>();
                        eventDataMap.put("location","dynamic");
                        eventDataMap.put("journalName",journalNameForConfigJSON);
                        // onAdOpened is logged as a tap on the server ad.
                        FlurryAgent.logEvent("Ad banner was tapped-on",eventDataMap);
                    }catch(Exception e){
                        //ignore
                    }
                }
                 @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the shown ad is the normal exit from server mode.
                    startNextActivity(interfaceType,home);
                }
                 @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load moves on so the user isn't left on a blank ad screen.
                    startNextActivity(interfaceType,home);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            // The request is asynchronous; nothing here waits for it.
            interstitialAd.loadAd(adRequest);
        } catch (JSONException e) {
            //no publisher ID in AppMain.json, fall back to the journal's own ad unit IDs
            loadFromDFPServer(interfaceType, home,journalName);
            e.printStackTrace();
        }
    }
    
    /**
     * Same load-and-show flow as loadFromServer, but the ad unit ID comes from the journal config.
     * It uses the same size- and orientation-keyed entries that the local path reads as image
     * asset names.
     */
    private void loadFromDFPServer(final String interfaceType, final String home,final String journalName){
        JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json", this);
        try{
            String appLoadingUnitID = null;
            int density = getResources().getDisplayMetrics().densityDpi;
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if(getResources().getBoolean(R.bool.large_screen)){
                switch(density)
                {
                    case DisplayMetrics.DENSITY_XHIGH:
                        if(display.getWidth()<display.getHeight()){
                            // Width below height means portrait; only large screens at
                            // DENSITY_XHIGH use the High keys.
                            appLoadingUnitID = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabHighPort");
                            
                        }else{
                            appLoadingUnitID = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabHighLand");
                            
                        }
                        break;
                    default:
                        if(display.getWidth()<display.getHeight()){
                            appLoadingUnitID = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowPort");
                        }else{
                            appLoadingUnitID = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowLand");
                        }
                }
            }else{
                // Small screens always read the LowPort key.
                appLoadingUnitID = multiJournalConfigJSONObject.getString("journalInterstitialAdImageTabLowPort");
            }
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(appLoadingUnitID);
            interstitialAd.setAdListener(new AdListener() {
                 @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try{
                        interstitialAd.show();
                        String corpus                           = ((JournalSectionsApplicationClass) MultiJournalAdActivity.this.getApplicationContext()).getCorpus();
                        String journalNameForConfigJSON = LoginUtil.getJournalNameForConfigJSON(MultiJournalAdActivity.this,corpus);
                        
                        Map<String, String> eventDataMap = new HashMap<String, String>();
                        eventDataMap.put("location","dynamic");
                        eventDataMap.put("journalName",journalNameForConfigJSON);
                        FlurryAgent.logEvent("Ad impression was gained", eventDataMap);
                    }catch(Exception e){
                        //ignore
                    }
                }
                 @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try{
                        String corpus = ((JournalSectionsApplicationClass) MultiJournalAdActivity.this.getApplicationContext()).getCorpus();
                        String journalNameForConfigJSON = LoginUtil.getJournalNameForConfigJSON(MultiJournalAdActivity.this,corpus);
                        
                        Map<String, String> eventDataMap = new HashMap<String, String>();
                        eventDataMap .put("location","dynamic");
                        eventDataMap.put("journalName",journalNameForConfigJSON);
                        FlurryAgent.logEvent("Ad banner was tapped-on", eventDataMap);
                    }catch(Exception e){
                        //ignore
                    }
                }
                 @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // As in loadFromServer, closing or failing is the only way on from this ad.
                    startNextActivity(interfaceType,home);
                }
                 @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    startNextActivity(interfaceType,home);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }catch(JSONException e){
            e.printStackTrace();
            // Missing keys in the journal config skip straight to the next screen.
            startNextActivity(interfaceType,home);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View view) {
        
    }
    
    /**
     * After a configuration change, the ad is shown again from scratch unless the user has already
     * tapped into it. In local mode the image is picked again for the new orientation, while the
     * adStarted guard keeps the existing timer. In server mode the guard keeps a pending request
     * from being repeated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        journalSectionsApplicationClass = (JournalSectionsApplicationClass) this.getApplicationContext();
        // Once adDisplayed is true, the WebView dialog is left as it is.
        if(journalSectionsApplicationClass.isAdDisplayed() == false){
            //reload the whole ad
            if(!getResources().getBoolean(R.bool.large_screen)){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //get the config json
            String corpus = ((JournalSectionsApplicationClass) this.getApplicationContext()).getCorpus();
            String journalName = LoginUtil.getJournalNameForConfigJSON(this,corpus);
            final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json", this);
            // Read again from the same launching intent, so the values match what onCreate used.
            final String interfaceType = getIntent().getExtras().getString("interfaceType");
            final String home = getIntent().getExtras().getString("home");
    
            try {
                JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) this.getApplicationContext();
                String interstitialServeAssetLocally = multiJournalConfigJSONObject.getString("journalInterstitialAdServeAssetLocally");
                if(interstitialServeAssetLocally.equals("true")){
                    //now set the ad image
                    loadLocalInterstitalAd(interfaceType, home);
                }else if(interstitialServeAssetLocally.equals("false")){
                    //im only going to load the ad from the server
                    if(journalSectionsApplicationClass.isAdStarted() == false){
                        loadFromServer(interfaceType, home, journalName);    
                    }
                    
                }
            } catch (JSONException e) {
                // As in onCreate, missing config keys skip the ad.
                startNextActivity(interfaceType,home);
                e.printStackTrace();
            }
        }
    }
}

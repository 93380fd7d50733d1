/*
 * Builds a journal's home screen from JSON config files. onCreate looks up config base names
 * stored in CONFIG_PREFERENCES and uses the "home" config to style the title bar. It fills an HTML
 * branding template with transition names and banner image tags, loads it into a
 * JavaScript-enabled WebView, and may show a banner ad chosen by the journal's own config.
 * setUIButtons adds one square button for each featureButtons entry whose action matches a
 * tabBarButtons id in the standard config, and setButtonListener wires its click handler. onCreate
 * then starts a background login, and analytics sessions and ad events are logged around the
 * lifecycle.
 */
package org.solrenex.fta.android.app.journaloptions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.jdenew.FTABaseFragmentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JavaScriptInterface;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen activity; the `settings` field must be assigned before setUIButtons runs, which
 * onCreate does by setting it before the call.
 */
public class JournalOptionsActivity extends FTABaseFragmentActivity {

private static String DEBUG_TAG = JournalOptionsActivity.class.getName();
/**
 * Preferences holding config file base names under the keys "home", "standard" and "settings";
 * each name gets ".json" appended before ConfigUtil loads it.
 */
SharedPreferences settings;
/**
 * Opened with mode 0, which is Context.MODE_PRIVATE.
 */
String PREFS_NAME = "CONFIG_PREFERENCES";

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Window features must be requested before setContentView, otherwise the framework throws an
	// AndroidRuntimeException.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.journal_options);

	JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
	journalSectionsApplicationClass.setAlreadyStarted(false);
	// Must happen before setUIButtons below, which reads the home and standard names from this
	// field.
	settings = getSharedPreferences(PREFS_NAME, 0);

	WebView journalAdWebView = (WebView) findViewById(R.id.journalAdWebView);
	journalAdWebView.getSettings().setJavaScriptEnabled(true);
	// Scripts in the branding page can reach the JavaScriptInterface object as the global
	// "Android".
	journalAdWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

	setUIButtons();

	String transition;
	try {
		// Get the journal configuration data which stored on directory
		String homeName = settings.getString("home", "") + ".json";
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(
				homeName, this);

		try {
			// getString returns the JSON array's text, and the brackets are stripped to leave a
			// bare comma-separated list, e.g. ["bars","zip"] becomes "bars","zip". A JSON null
			// (text "null") or a missing key falls back to the six default names, stripped the
			// same way.
			transition = mainConfigJSONObject.getString("transition");
			transition = transition.replace("[", "");
			transition = transition.replace("]", "");
			if(transition.equals("null")) {
				transition = "[\"bars\", \"blinds\", \"zip\", \"blocks\", \"blocks2\", \"concentric\"]";
			}
			transition = transition.replace("[", "");
			transition = transition.replace("]", "");
		} catch (Exception e) {
			transition = "[\"bars\", \"blinds\", \"zip\", \"blocks\", \"blocks2\", \"concentric\"]";
			transition = transition.replace("[", "");
			transition = transition.replace("]", "");
		}

		// Navigation title
		TextView customTitleTextView = ((TextView) findViewById(R.id.customTitleTextView));
        // A missing key here or below throws JSONException. The outer catch then skips the
        // remaining title, branding and ad setup, but the auto-login after it still runs.
        customTitleTextView.setText(mainConfigJSONObject.getString("navigationTitle"));
		// When present, the name gets a density suffix: "logo" becomes "logo_high.png" on xxhdpi
		// or xxxhdpi screens and "logo.png" on all others. The decoded image then replaces the
		// text title, which is hidden.
		String titleImage = mainConfigJSONObject.getString("titleImage");
		if (titleImage != null && !titleImage.equals("null")) {
			ImageView customTitleImageView = ((ImageView) findViewById(R.id.customTitleImageView));
			int density = getResources().getDisplayMetrics().densityDpi;

			if (titleImage != null && !titleImage.equals("null")) {

				if (density == DisplayMetrics.DENSITY_XXHIGH
						|| density == DisplayMetrics.DENSITY_XXXHIGH) {
					titleImage += "_high.png";
				} else {
					titleImage += ".png";
				}
			}
            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(
                    titleImage));
			customTitleImageView.setImageBitmap(bitmap);
			customTitleTextView.setVisibility(View.GONE);
		}

		// Navigation bar color
        RelativeLayout customTitleLinearLayout = ((RelativeLayout) findViewById(R.id.homeRelativeLayout));
        // The value must be a colour string that Color.parseColor accepts, such as "#003366";
        // parseColor throws an unchecked exception for anything else.
        customTitleLinearLayout.setBackgroundColor(Color.parseColor(mainConfigJSONObject.getString("navigationColor")));

		// Navigation under line color
		customTitleLinearLayout.findViewById(R.id.homeUnderLine)
				.setBackgroundColor(Color.parseColor(
						mainConfigJSONObject.getString("navigationUnderlineColor")));

		// Navigation title
		String title = mainConfigJSONObject.getString("title");
		setTitle(title);

		InputStream inputStream = null;
        // Picks the template by screen class: a large seven-inch screen gets
        // branding_phablet.html, any other large screen gets branding_tab.html, and all others get
        // branding_mob.html.
        boolean largeScreen = getResources().getBoolean(R.bool.large_screen);
        if (largeScreen) {
            boolean sevenInchScreen = getResources().getBoolean(R.bool.seveninch_screen);
            if (sevenInchScreen) {
                inputStream = getAssets().open("branding_phablet.html");
            } else {
                inputStream = getAssets().open("branding_tab.html");
            }
        } else {
            inputStream = getAssets().open("branding_mob.html");
        }

		// The template is read in a single call sized by available() and decoded with the platform
		// default charset.
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		inputStream.close();
		String html = new String(buffer).toString();
		mainConfigJSONObject.getString("title");
		// Each bannerImages entry becomes one <img> tag carrying its action as an attribute and
		// its caption as the title. The tags are concatenated and later replace the "%@"
		// placeholder.
		JSONArray bannerImagesJSONObject = mainConfigJSONObject.getJSONArray("bannerImages");
		StringBuffer imageUrlsBuffer = new StringBuffer();

		for (int i = 0; i < bannerImagesJSONObject.length(); i++) {
			JSONObject eachImageSet = (JSONObject) bannerImagesJSONObject.get(i);
			String imageUrl;
            // Large screens use "imageUrl" and other screens use "iPhoneImageUrl". A seven-inch
            // screen then overrides either choice with "phablet", so a phablet always needs that
            // key.
            if (getResources().getBoolean(R.bool.large_screen)) {
                imageUrl = eachImageSet.getString("imageUrl");
            }else{
                imageUrl = eachImageSet.getString("iPhoneImageUrl");
            }
            boolean sevenInchScreen = getResources().getBoolean(R.bool.seveninch_screen);
            if(sevenInchScreen){
                imageUrl = eachImageSet.getString("phablet");
            }

			String actionValue = eachImageSet.getString("action");
			String caption = eachImageSet.getString("caption");
			// A JSON null caption arrives as the text "null" and becomes an empty title attribute.
			if (caption.equals("null")) {
				caption = "";
			}
			String imageUrlLinks = "<img action=\"" + actionValue + "\" title=\"" + caption + "\" src=\"" + imageUrl + "\"/>";
			imageUrlsBuffer.append(imageUrlLinks);
		}

		// "%@@" has to be replaced before "%@". Otherwise "%@" would match the first two
		// characters of every "%@@" and leave a stray "@" after the image tags.
		String html1 = html.replace("%@@", transition);
		String html2 = html1.replace("%@", imageUrlsBuffer);

		// With the asset base URL, relative paths in the template resolve against the app's assets
		// folder.
		journalAdWebView.loadDataWithBaseURL("file:///android_asset/", html2, "text/html", "utf-8", "");

		//Check add should need to load
		String journalName = LoginUtil.getJournalNameForConfigJSON(
				JournalOptionsActivity.this,
				((JournalSectionsApplicationClass) getApplicationContext())
						.getCorpus());

		String multiJournalConfigJSONFileName = journalName + ".json";
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(multiJournalConfigJSONFileName,
						JournalOptionsActivity.this);

		String homeBannerAdFlag = multiJournalConfigJSONObject
				.getString("homeBannerAdFlag");

		// Both flags are compared with the exact text "true", so any other value means no ad or a
		// network ad. A locally served ad is an image asset, and a non-local ad comes from the ad
		// network.
		if (homeBannerAdFlag.equals("true")) {
			String homeBannerAdsServeAssetLocally = multiJournalConfigJSONObject
					.getString("homeBannerAdsServeAssetLocally");
			if (homeBannerAdsServeAssetLocally.equals("true")) {
				loadLocalBannerAd();
			} else {
				loadBannerAdFromServer();
			}

		}

	} catch (IOException e) {
		// An IO or JSON failure anywhere above stops the config-driven setup at that step; views
		// already configured keep their state.
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}

	// Auto authentication
	JournalSectionsApplicationClass application = (JournalSectionsApplicationClass) getApplicationContext();
	String corpus = application.getCorpus();

	// Credentials are first read per corpus, e.g. corpus "abc" uses the preferences file
	// "abc_tutlist_prefs".
	SharedPreferences preferences = getSharedPreferences(corpus
			+ "_tutlist_prefs", 0);

	String username = preferences.getString("id_subscription_username", "");
	String password = preferences.getString("id_subscription_password", "");

	// If credentials found are not enough to authenticate, then pick up from the settings config
	if (username.length() < 1 || password.length() < 1) {
        String setting = settings.getString("settings", "");
		String fetchSettings = setting + ".json";
		JSONObject settingJSON = ConfigUtil.instance().getConfig(fetchSettings, this);
		try {
			username = settingJSON.getString("userName");
			password = settingJSON.getString("password");

			if ("null".equals(username)) {
				username = "";
			}
			if ("null".equals(password)) {
				password = "";
			} 
		} catch (JSONException e) {

		}
	}

	// A login starts when at least one of the two values is non-empty, so a username without a
	// password still triggers an attempt.
	if (username.length() >= 1 || password.length() >= 1) {

		corpus = ((JournalSectionsApplicationClass) getApplicationContext()).getCorpus();

		int timeoutInSeconds=0;

		try {
			JSONObject appMainConfig= ConfigUtil.instance().getConfig("AppMain.json", this);
			timeoutInSeconds=appMainConfig.getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(this.getClass().getName(),"Exception in reading http connection timeout period."+je.getMessage());
		}

		// When this flag is set, plain execute() is used. Otherwise executeOnExecutor with
		// THREAD_POOL_EXECUTOR runs the login concurrently instead of in AsyncTask's default
		// serial queue.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			LoginWithCredentials credentials = (LoginWithCredentials) new LoginWithCredentials(this,username, password).execute();
		} else {
			LoginWithCredentials credentials = (LoginWithCredentials) new LoginWithCredentials(this,username, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}

private void commonPostActivityCreate() {
}

/**
 * Loads the home config's featureButtons and the standard config's tabBarButtons. For each feature
 * button it compares the action prefix with every standard entry, and each match of type "feature"
 * or "featureList" adds the button and assigns its listener. Buttons with no match are created but
 * never added.
 */
protected void setUIButtons() {

	String homeName;
	JSONObject mainConfigJSONObject;
	JSONArray tabJSONArray;
	// standard.json
	String standard;
	JSONObject standardConfigJSONObject;
	JSONArray standardJSONArray;
	// match ids
	Map<String, String> idConfigs = new HashMap<String, String>();
    // Sizes are 128dp on phones and seven-inch screens and 256dp on other large screens.
    // applyDimension converts dp to pixels, e.g. 128dp at a density factor of 2.0 gives 256 px,
    // and the cast truncates any fraction.
    int pixelsForButton = 0;
	try {
		
		// Get the journal configuration data which stored on directory
		 homeName = settings.getString("home", "") + ".json";
		mainConfigJSONObject = ConfigUtil.instance().getConfig(homeName, this);	
		tabJSONArray = mainConfigJSONObject.getJSONArray("featureButtons");

		// Get the standard configuration data which stored on directory
		 standard = settings.getString("standard", "") + ".json";
		standardConfigJSONObject = ConfigUtil.instance().getConfig(standard, this);
		standardJSONArray = standardConfigJSONObject.getJSONArray("tabBarButtons");



        Resources r = getResources();
        if(getResources().getBoolean(R.bool.large_screen)) {
            if(getResources().getBoolean(R.bool.seveninch_screen))
                pixelsForButton= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, r.getDisplayMetrics());
            else
                pixelsForButton= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, r.getDisplayMetrics());
        } else {
            pixelsForButton= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, r.getDisplayMetrics());
        }

        LinearLayout journalOptionsActionBarLinearLayout = (LinearLayout) this.findViewById(R.id.journalOptionsActionBarLinearLayout);
        // One square LayoutParams instance is shared by every button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelsForButton,pixelsForButton);

		for (int i = 0; i < tabJSONArray.length(); i++) {

            final Button button = new Button(this);
            button.setLayoutParams(layoutParams);
			JSONObject eachJson = (JSONObject) tabJSONArray.get(i);

			// Button action
            final String referenceString = eachJson.getString("action");

			String action = referenceString;
            String backgroundImage = eachJson.getString("backgroundImage");

            // Background asset names get a nine-patch suffix by screen class, e.g. "issues"
            // becomes "img/issues_high.9.png" on large screens and "img/issues_med.9.png"
            // otherwise.
            if(getResources().getBoolean(R.bool.large_screen)){
                backgroundImage += "_high.9.png";
            } else {
                backgroundImage += "_med.9.png";
            }


            // Only the part before the first colon is matched against standard ids, e.g.
            // "links:extra" matches id "links". The full string is kept as referenceString for
            // featureList buttons.
            if (referenceString.contains(":")) {
				String[] split = referenceString.split(":");
				action = split[0];
			}

			// search the match ids
			for (int j = 0; j < standardJSONArray.length(); j++) {
				JSONObject eachStandard = (JSONObject) standardJSONArray.get(j);
				String id = eachStandard.getString("id");
				String type = eachStandard.getString("type");

				if (id.equals(action) && type.equals("feature")) {
                    journalOptionsActionBarLinearLayout.addView(button);
					// The per-id map supplies the "subtype" and "format" values that choose the
					// listener.
					idConfigs = ConfigUtil.instance().getIdConfigs(id, this);
                    button.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("img/" + backgroundImage), null));
					setButtonListener(button, type, idConfigs.get("subtype"),idConfigs.get("format"), referenceString, action);

				} else if (id.equals(action) && type.equals("featureList")) {
                    journalOptionsActionBarLinearLayout.addView(button);
                    button.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("img/" + backgroundImage), null));
					// featureList buttons pass whatever idConfigs holds from an earlier feature
					// match, or an empty map. setButtonListener does not read those values for
					// this type.
					setButtonListener(button, type,idConfigs.get("subtype"), idConfigs.get("format"), referenceString, action);
				}

			}


		}

	} catch (JSONException e) {
		// A failure stops the loop early; buttons added before it remain in the bar.
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

/**
 * Chooses a click listener by type and subtype. "RSS" gets a listener only when the format is
 * "audio", and the format is compared only in that case. Unlisted subtypes and other types leave
 * the button without a click action.
 */
private void setButtonListener(Button button, String type, String subype,
							   String format, String referenceString, String action) {
	if (type.equals("feature")) {
		if (subype.equals("Issues")) {
			button.setOnClickListener(new IssuesOnclickListener(this, action));
		} else if (subype.equals("AheadOfPrint")) {
			button.setOnClickListener(new OnlineFirstButtonOnClickListener(
					this, action));
		} else if (subype.equals("RSS") && format.equals("audio")) {
			button.setOnClickListener(new PodCastButtonOnclickListener(this, action));
		} else if (subype.equals("History")) {
			button.setOnClickListener(new HistoryButtonOnClickListener(this, action));
		} else if (subype.equals("Favorites")) {
			button.setOnClickListener(new FavoritesButtonOnClickListener( this, action));
		} else if (subype.equals("Links")) {
			button.setOnClickListener(new LinksButtonOnClickListener(this, action));
		}
	} else if (type.equals("featureList")) {
		button.setOnClickListener(new ReferenceOnclickListener(this,referenceString, action));
	}
}

@Override
protected void onResume() {
	super.onResume();
}

@Override
protected void onStart() {
	super.onStart();
	// Flurry starts.
	String FLURRY_KEY = null;
	try {
		JSONObject appMainConfigJSONObject = ConfigUtil.instance()
				.getConfig("AppMain.json", this);
		FLURRY_KEY = appMainConfigJSONObject.getString("flurryAppKeyiPhone");
	} catch (JSONException e1) {
	}
	FlurryAgent.onStartSession(this, FLURRY_KEY);
}

@Override
protected void onStop() {
	// Ends the analytics session begun in onStart, so each visible period is one session.
	super.onStop();

	// Flurry stops.
	FlurryAgent.onEndSession(this);
}

@Override
protected void onPause() {
	super.onPause();
	Log.d(DEBUG_TAG, "-----------------On Pause Called-----------------");
}

@Override
protected void onDestroy() {
	super.onDestroy();
	Log.d(DEBUG_TAG, "-----------------On Destroy Called-----------------");
}

/**
 * Shows a banner image asset chosen by screen class, density and orientation, where width below
 * height counts as portrait. For example, a large xhdpi tablet at 800×1280 uses
 * "homeBannerAdImageTabHighPort". Tapping the banner opens a full-screen dialog whose WebView
 * loads "homeBannerAdURL".
 */
private void loadLocalBannerAd() throws JSONException, IOException {

	final String journalName = LoginUtil
			.getJournalNameForConfigJSON(
					JournalOptionsActivity.this,
					((JournalSectionsApplicationClass) getApplicationContext())
							.getCorpus());

	String multiJournalConfigJSONFileName = journalName + ".json";
	final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(
			multiJournalConfigJSONFileName, JournalOptionsActivity.this);
	String bannerAdImage = "";

	// Get the density from the phone
	// DENSITY_HIGH = 240
	// DENSITY_MEDIUM = 160
	// DENSITY_LOW = 120
	// 800×1280 ===> 320

	int density = getResources().getDisplayMetrics().densityDpi;

	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();

	if ( getResources().getBoolean(R.bool.large_screen)) {

		// Tablet
		if (density == DisplayMetrics.DENSITY_XHIGH) {

			if (display.getWidth() < display.getHeight()) {

				bannerAdImage = multiJournalConfigJSONObject
						.getString("homeBannerAdImageTabHighPort");
			} else {
				bannerAdImage = multiJournalConfigJSONObject
						.getString("homeBannerAdImageTabHighLand");
			}

		} else {

			if (display.getWidth() < display.getHeight()) {
				bannerAdImage = multiJournalConfigJSONObject
						.getString("homeBannerAdImageTabLowPort");
			} else {
				bannerAdImage = multiJournalConfigJSONObject
						.getString("homeBannerAdImageTabLowLand");
			}
		}

	} else {

		// Mobile
		if (display.getWidth() < display.getHeight()) {
			bannerAdImage = multiJournalConfigJSONObject
					.getString("homeBannerAdImageTabLowPort");
		} else {
			bannerAdImage = multiJournalConfigJSONObject
					.getString("homeBannerAdImageTabLowPort");
		}

	}

	ImageView homeBannerAdImageView = (ImageView) findViewById(R.id.homeBannerAdImageView);
	homeBannerAdImageView.setVisibility(View.VISIBLE);

	Bitmap bitmap;

	bitmap = BitmapFactory
			.decodeStream(getAssets().open(bannerAdImage));

	homeBannerAdImageView.setImageBitmap(bitmap);

	Map<String, String> articleParams = new HashMap<String, String>();
	articleParams.put("location", "static");
	articleParams.put("journalName", journalName);
	// A locally served ad is logged with location "static"; network ads use "dynamic".
	FlurryAgent.logEvent("Ad impression was gained", articleParams);

	homeBannerAdImageView.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {

			final Dialog dialog = new Dialog(JournalOptionsActivity.this);
			dialog.setContentView(R.layout.localad_webview);
			dialog.getWindow()
					.setLayout(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

			Map<String, String> articleParams1 = new HashMap<String, String>();
			articleParams1.put("location", "static");
			articleParams1.put("journalName", journalName);
			try {
				articleParams1.put("URL",
						multiJournalConfigJSONObject
								.getString("homeBannerAdURL"));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			FlurryAgent.logEvent("Ad banner was tapped-on", articleParams1);

			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keycode,
									 KeyEvent arg2) {

					// Back dismisses the dialog. Returning false leaves the key event unconsumed,
					// so default dialog handling still runs.
					if (keycode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});

			ImageView removeAdDialogImageView = (ImageView) dialog
					.findViewById(R.id.removeAdDialogImageView);

			// Remove the dialog box
			removeAdDialogImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			// Initialize webview and its elements

			final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
					.findViewById(R.id.internalWebviewLoadingLinearLayout);
			final WebView internalWebView = (WebView) dialog
					.findViewById(R.id.internalWebView);

			// Enable javascript
			internalWebView.getSettings().setJavaScriptEnabled(true);
			internalWebView.getSettings().setBuiltInZoomControls(true);

			final Button backButton = (Button) dialog
					.findViewById(R.id.in_app_web_view_back_button);
			final Button forwardButton = (Button) dialog
					.findViewById(R.id.in_app_web_view_forward_button);

			setActionForBackButton(backButton, internalWebView);
			setActionForForwardButton(forwardButton, internalWebView);
			Button in_app_web_view_refresh_button = (Button) dialog
					.findViewById(R.id.in_app_web_view_refresh_button);

			in_app_web_view_refresh_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					internalWebView.reload();
				}
			});

			// The loading overlay shows when a page starts and hides when it finishes. At finish,
			// the back and forward buttons are enabled only when the WebView history allows that
			// step.
			internalWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
				}
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Any URL containing "mailto:" is parsed and handed to the email intent
					// helper. Every other URL loads in this same WebView, and returning true marks
					// the navigation as handled here.
					if (url.contains("mailto:")) {
						MailTo mt = MailTo.parse(url);
						SolrenexConstants.newEmailIntent(JournalOptionsActivity.this,
								mt.getTo(), mt.getSubject(), mt.getBody(),
								mt.getCc());
						} else {
						view.loadUrl(url);
					}
					return true;
				}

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
					internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
				}
			});

			// The dialog is shown only after the URL is read. If "homeBannerAdURL" is missing, the
			// error is logged and nothing appears.
			try {
				internalWebView.loadUrl(multiJournalConfigJSONObject
						.getString("homeBannerAdURL"));

				dialog.show();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	});
}

/**
 * Loads a SMART_BANNER network ad whose unit id is "publisherID" from AppMain.json. If that key is
 * missing, the exception is thrown before any view is added, and control falls to
 * loadBannerAdFromDFPServer.
 */
private void loadBannerAdFromServer() {

	// Read publisherID from AppMain.json
	JSONObject appMainConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", this);
	try {
		String publisherID = appMainConfigJSONObject.getString("publisherID");

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER); //Different sizes: SMART_BANNER, LARGE_BANNER, FULL_BANNER, LEADERBOARD.
		adView.setAdUnitId(publisherID);
		RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Set the layout parameters on the AdView instance:
		adView.setLayoutParams(adViewRelativeLayoutParams);

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.admobLinearLayout);
		layout.setVisibility(View.VISIBLE);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				try {

					String journalName = LoginUtil
							.getJournalNameForConfigJSON(
									JournalOptionsActivity.this,
									((JournalSectionsApplicationClass) getApplicationContext())
											.getCorpus());

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("location", "dynamic");
					articleParams.put("journalName", journalName);
					FlurryAgent.logEvent("Ad impression was gained",
							articleParams);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAdOpened() {

				super.onAdOpened();
				try {
					JournalSectionsApplicationClass application = (JournalSectionsApplicationClass) getApplicationContext();
					String corpus = application.getCorpus();
					String journalName = LoginUtil
							.getJournalNameForConfigJSON(
									JournalOptionsActivity.this, corpus);

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("location", "dynamic");
					articleParams.put("journalName", journalName);
					FlurryAgent.logEvent("Ad banner was tapped-on",	articleParams);
				} catch (Exception e) {
				}
			}

			// Hiding the container on failure leaves no empty ad space on the screen.
			@Override
			public void onAdFailedToLoad(int errorCode) {

				super.onAdFailedToLoad(errorCode);
				layout.setVisibility(View.GONE);
			}
		});

	} catch (JSONException e) {
		loadBannerAdFromDFPServer();
		e.printStackTrace();
	}
}

/**
 * Builds a publisher ad whose unit id comes from the journal config, using the same keys the local
 * ad uses for image names. Large xhdpi screens use LEADERBOARD. Other large screens use
 * LEADERBOARD, except seven-inch screens in portrait, which use BANNER. Phones use BANNER with the
 * TabLowPort key.
 */
private void loadBannerAdFromDFPServer() {

	// Read the ad unit id from the journal config
	String journalName = LoginUtil
			.getJournalNameForConfigJSON(
					JournalOptionsActivity.this,
					((JournalSectionsApplicationClass) getApplicationContext())
							.getCorpus());
	String multiJournalConfigJSONFileName = journalName + ".json";
	JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
			.getConfig(multiJournalConfigJSONFileName,
					JournalOptionsActivity.this);

	try {

		// Get the density from the phone
		// DENSITY_HIGH = 240
		// DENSITY_MEDIUM = 160
		// DENSITY_LOW = 120

		int density = getResources().getDisplayMetrics().densityDpi;

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		String appLoadingUnitID = "";

		// Holds exactly one size, which every branch below fills before setAdSizes reads it.
		AdSize[] adSizes = new AdSize[1];  //Different sizes: SMART_BANNER, LARGE_BANNER, FULL_BANNER, LEADERBOARD.


        if ( getResources().getBoolean(R.bool.large_screen)) {

			// Tablet
			if (density == DisplayMetrics.DENSITY_XHIGH) {

				if (display.getWidth() < display.getHeight()) {

					appLoadingUnitID = multiJournalConfigJSONObject.getString("homeBannerAdImageTabHighPort");
					adSizes[0] = AdSize.LEADERBOARD;
				} else {
					appLoadingUnitID = multiJournalConfigJSONObject.getString("homeBannerAdImageTabHighLand");
					adSizes[0] = AdSize.LEADERBOARD;
				}

			} else {

				if (display.getWidth() < display.getHeight()) {
					appLoadingUnitID = multiJournalConfigJSONObject.getString("homeBannerAdImageTabLowPort");
					if(!getResources().getBoolean(R.bool.seveninch_screen))
						adSizes[0] = AdSize.LEADERBOARD;
					else
						adSizes[0] = AdSize.BANNER;
				} else {
					appLoadingUnitID = multiJournalConfigJSONObject.getString("homeBannerAdImageTabLowLand");
					adSizes[0] = AdSize.LEADERBOARD;
				}
			}

		} else {
			// Mobile
			appLoadingUnitID = multiJournalConfigJSONObject.getString("homeBannerAdImageTabLowPort");
			adSizes[0] = AdSize.BANNER;
		}

		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdSizes(adSizes);
		adView.setAdUnitId(appLoadingUnitID);
		RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		adView.setLayoutParams(adViewRelativeLayoutParams);
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.admobLinearLayout);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				try {
					String journalName = LoginUtil.getJournalNameForConfigJSON(
							JournalOptionsActivity.this, ((JournalSectionsApplicationClass) getApplicationContext())
							.getCorpus());

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("location", "dynamic");
					articleParams.put("journalName", journalName);
					FlurryAgent.logEvent("Ad impression was gained", articleParams);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				try {
					JournalSectionsApplicationClass application = (JournalSectionsApplicationClass) getApplicationContext();
					String corpus = application.getCorpus();
					String journalName = LoginUtil.getJournalNameForConfigJSON(JournalOptionsActivity.this, corpus);

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("location", "dynamic");
					articleParams.put("journalName", journalName);
					FlurryAgent.logEvent("Ad banner was tapped-on",	articleParams);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// As with the network banner, a failed load hides the container.
				layout.setVisibility(View.GONE);
			}
		});

	} catch (JSONException e) {
		e.printStackTrace();
	}
}

/**
 * Steps back only when the history allows it, so tapping at the start of history does nothing.
 */
private void setActionForBackButton(Button backButton,
									final WebView webView) {

	backButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (webView.canGoBack()) {
				webView.goBack();
			}

		}
	});
}

private void setActionForForwardButton(Button forwardButton,
									   final WebView webView) {

	forwardButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (webView.canGoForward()) {
				// An offset of 1 moves one page forward; the canGoForward guard makes a tap at the
				// end of history do nothing.
				webView.goBackOrForward(1);
			}
		}
	});
}
}

package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public boolean adLoaded;
	public AdView adView;

	private void loadLocalBannerAd(final Activity activity) throws JSONException, IOException {


		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);


		String bannerAdImage;
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (activity.getResources().getBoolean(R.bool.large_screen)) {

			if (density == 320) {
				if (display.getWidth() < display.getHeight()) {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighPort");
				} else {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighLand");
				}
			} else {
				if (display.getWidth() < display.getHeight()) {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
				} else {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowLand");
				}
			}
		} else {
			bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
		}
		ImageView masterBannerAdImageView = (ImageView) activity.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);

		adLoaded = true;
		masterBannerAdImageView.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets()
				.open(bannerAdImage)));
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("location", "static");
		eventParams.put("journalName", journalName);
		FlurryAgent.logEvent("Ad impression was gained", eventParams);
		masterBannerAdImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
				final String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("location", "static");
				eventParams.put("journalName", journalName);
				try {
					eventParams.put("URL", multiJournalConfigJSONObject.getString("masterBannerAdURL"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
				ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
				removeAdDialogImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				final Button backButton = (Button) dialog.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button) dialog.findViewById(R.id.in_app_web_view_forward_button);

				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				Button in_app_web_view_refresh_button = (Button) dialog.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						internalWebView.reload();

					}
				});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// mail links open the mail composer instead of loading in the web view
						if(url.contains("mailto:")) 
						{
							final MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						}
						else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (view.canGoBack()){
							backButton.setEnabled(true);
						}
						else {
							backButton.setEnabled(false);
						}
						if (view.canGoForward()){
							forwardButton.setEnabled(true);
						}
						else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
					}
				});

				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject.getString("masterBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	private void loadBannerAdFromServer(Activity activity) {
		JSONObject configJSONObject = ConfigUtil.instance().getConfig("AppMain.json", activity);
		try {
			String publisherID = configJSONObject.getString("publisherID");
			if (getResources().getBoolean(R.bool.large_screen)) {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(publisherID);
			} else {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(publisherID);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(adView);
			adView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					try {
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adLoaded = true;
					layout.setVisibility(View.GONE);
					// fall back to the DFP ad
					loadBannerAdFromDFPServer(activity);
				}
			});
		} catch (JSONException e) {
			loadBannerAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	public PublisherAdView publisherAdView;

	private void loadBannerAdFromDFPServer(Activity activity) {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);
		AdSize adSizes[] = new AdSize[1];
		try {
			String appLoadingUnitID;
			int density = activity.getResources().getDisplayMetrics().densityDpi;
			WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (activity.getResources().getBoolean(R.bool.large_screen)) {			
				if (density == 320) {
					if (display.getWidth() < display.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighPort");
						adSizes[0] = AdSize.LEADERBOARD;
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighLand");
						adSizes[0] = AdSize.BANNER;
					}
				} else {
					if (display.getWidth() < display.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
						if (!getResources().getBoolean(R.bool.seveninch_screen)) {
							adSizes[0] = AdSize.LEADERBOARD;
						} else {
							adSizes[0] = AdSize.BANNER;
						}
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowLand");
						adSizes[0] = AdSize.BANNER;
					}
				}

			} else {
				appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
				adSizes[0] = AdSize.BANNER;
			}

			publisherAdView = new PublisherAdView(activity);
			publisherAdView.setAdSizes(adSizes);
			publisherAdView.setAdUnitId(appLoadingUnitID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			publisherAdView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(publisherAdView);
			publisherAdView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(publisherAdView);

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			publisherAdView.loadAd(adRequest);

			publisherAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						adLoaded = false;
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadLocalSquareAd(final Activity activity) throws JSONException, IOException {


		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);


		String bannerAdImage = multiJournalConfigJSONObject.getString("squareBannerAdImage");
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		ImageView masterBannerAdImageView = (ImageView) activity.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);
		masterBannerAdImageView.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets()
				.open(bannerAdImage)));
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("location", "static");
		eventParams.put("journalName", journalName);
		FlurryAgent.logEvent("Ad impression was gained", eventParams);
		masterBannerAdImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("location", "static");
				eventParams.put("journalName", journalName);

				try {
					eventParams.put("URL", multiJournalConfigJSONObject.getString("squareBannerAdURL"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
				ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
				removeAdDialogImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				final Button backButton = (Button) dialog.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button) dialog.findViewById(R.id.in_app_web_view_forward_button);

				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				Button in_app_web_view_refresh_button = (Button) dialog.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						internalWebView.reload();

					}
				});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// mail links open the mail composer instead of loading in the web view
						if(url.contains("mailto:")) 
						{
							final MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						}
						else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (view.canGoBack()){
							backButton.setEnabled(true);
						}
						else {
							backButton.setEnabled(false);
						}
						if (view.canGoForward()){
							forwardButton.setEnabled(true);
						}
						else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
					}
				});

				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject.getString("squareBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadSquareAdFromServer(Activity activity) {
		JSONObject configJSONObject = ConfigUtil.instance().getConfig("AppMain.json", activity);
		try {
			String publisherID = configJSONObject.getString("publisherID");
			adView = new AdView(activity);
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adView.setAdUnitId(publisherID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(adView);
			adView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					try {
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
					adLoaded = false;
					// fall back to the DFP ad
					loadSquareAdFromDFPServer(activity);

				}
			});
		} catch (JSONException e) {
			loadSquareAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}
}

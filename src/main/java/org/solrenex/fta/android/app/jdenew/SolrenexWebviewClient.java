/*
 * WebViewClient for the article view. After each page load it injects the search.js asset,
 * switches from the loading layout to the content layout, and shows or hides the ad banner
 * depending on the ad suppression settings and on whether the selected issue is a supplement. Link
 * clicks are routed by URL content: mail links open a composer, PDFs open from downloaded issue
 * storage or are fetched with DownloadFile, image and expansion links open the tables-and-figures
 * view, and other links open in an in-app browser dialog that has its own nested client. The
 * page-load code reads the static ContentFragment.contentFragment, and on large screens also
 * IssuesListFragment.issuesListFragment.
 */
package org.solrenex.fta.android.app.jdenew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.fulltext.TablesAndFiguresButtonListener;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.DownloadFile;
import org.json.JSONException;

public class SolrenexWebviewClient extends WebViewClient {

	/**
	 * Shared by all instances and filled by whichever constructor runs first. Once it is non-null,
	 * even with the empty result of a failed read, the asset is not read again.
	 */
	static String jscontent;
	String DEBUG_TAG = SolrenexWebviewClient.class.getName();
	Context context;
	Activity activity;
	String clientType;



	public SolrenexWebviewClient() {
		if(jscontent==null){
			Log.d(DEBUG_TAG,"started reading js file");
			jscontent = readJavascriptAsset();
			Log.d(DEBUG_TAG,"stoped reading js file");
		}

	}

	public SolrenexWebviewClient(Context context) {
		this.context = context;
		if(jscontent==null){
			Log.d(DEBUG_TAG,"started reading js file");
			jscontent = readJavascriptAsset();
			Log.d(DEBUG_TAG,"stoped reading js file");
		}

	}

	/**
	 * This is the only constructor that sets activity, which the ad layout code and link handling
	 * dereference.
	 */
	public SolrenexWebviewClient(String clientType, Context context,Activity activity) {
		this.clientType = clientType;
		this.context = context;
		this.activity = activity;
		if(jscontent==null){
			Log.d(DEBUG_TAG,"started reading js file");
			jscontent = readJavascriptAsset();
			Log.d(DEBUG_TAG,"stoped reading js file");

		}
	}

	/**
	 * Reads assets/search.js line by line and joins the lines with no separator, so the script
	 * must still be valid with its line breaks removed. For example, a // comment would swallow
	 * all the code that follows it. Any exception ends the read and returns whatever text was
	 * built so far. The asset is opened through context.
	 */
	public String readJavascriptAsset(){
		String javascriptString = "";
		try {

			InputStream is = context.getAssets().open("search.js");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while (( line = br.readLine()) != null ) {

				javascriptString+=line;
			}
			is.close();
		} catch (Exception e) {
		}
		return javascriptString;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.d(DEBUG_TAG,"Page Loading Finished");
		// The anchor value is cleared on every finished load, so it applies to one load only.
		FTAUtil.anchorValue = "";
		ContentFragment.contentFragment.webviewLoadingLinearLayout.setVisibility(View.GONE);
		if(ContentFragment.contentFragment.webviewLinearLayout!=null)
			ContentFragment.contentFragment.webviewLinearLayout.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		// The script is run through a javascript: URL only after the page has finished, so it
		// works on the loaded document.
		view.loadUrl("javascript:"+jscontent);
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) context.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();

		JournalDAO journalDAO = new JournalDAO(context);

		journalDAO.open();
		// The supplement check uses the globally selected volume and issue in SolrenexConstants,
		// not the URL that just loaded.
		boolean isSelectedArticleSupplement = journalDAO.isSelectedArticleSupplement(corpus,SolrenexConstants.selectedIssueNumber, SolrenexConstants.selectedVolumeNumber);
		journalDAO.close();

		boolean supplementSuppressNeeded = SolrenexConstants.supplementAdSuppressNeeded(context);
		boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(context);
		// Banner and bar layout changes are made only while the content fragment is attached to an
		// activity.
		if(ContentFragment.contentFragment.getActivity()!=null){
			LinearLayout splitbarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);
			RelativeLayout admobLinearLayout = (RelativeLayout)ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
			if(ContentFragment.contentFragment.adLoaded){
				// The banner is hidden when article ads are suppressed, or when the issue is a
				// supplement and supplement ads are suppressed. For example, suppressNeeded false,
				// supplement true and supplement suppression true give a hidden banner.
				if(suppressNeeded || (isSelectedArticleSupplement && supplementSuppressNeeded)){
					admobLinearLayout.setVisibility(View.GONE);
					if(activity.getResources().getBoolean(R.bool.large_screen))
						IssuesListFragment.issuesListFragment.suppressTocBanner();
				}else{
					admobLinearLayout.setVisibility(View.VISIBLE);
					if(activity.getResources().getBoolean(R.bool.large_screen))
						IssuesListFragment.issuesListFragment.setAd();

				}
				// On small screens the split bar is pinned to the bottom when the banner is
				// hidden, and otherwise placed directly above the ad container.
				if(!activity.getResources().getBoolean(R.bool.large_screen)){
					RelativeLayout contentactionbarLinearLayout =  (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);
					splitbarLinearLayout.setVisibility(View.VISIBLE);
					contentactionbarLinearLayout.setVisibility(View.VISIBLE);
					if(suppressNeeded || (isSelectedArticleSupplement && supplementSuppressNeeded)){
						RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) splitbarLinearLayout.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						splitbarLinearLayout.setLayoutParams(params);
					}else{
						RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) splitbarLinearLayout.getLayoutParams();
						params.addRule(RelativeLayout.ABOVE,R.id.webviewAdmobLinearLayout);
						splitbarLinearLayout.setLayoutParams(params);
					}
				}
			}else{
				// When no ad has loaded, the banner is hidden whatever the suppression settings
				// are.
				admobLinearLayout.setVisibility(View.GONE);
				if(!activity.getResources().getBoolean(R.bool.large_screen) ){
					RelativeLayout contentactionbarLinearLayout =  (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);
					splitbarLinearLayout.setVisibility(View.VISIBLE);
					contentactionbarLinearLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) splitbarLinearLayout.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					splitbarLinearLayout.setLayoutParams(params);
				}
			}

		}

		// The finished flag is set last, after every view change above.
		SolrenexConstants.pageLoadingFinished=true;

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

	}

	/**
	 * Replaces the failed page with the configured failure message. On non-large screens three
	 * line breaks are put in front of it.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

		super.onReceivedError(view, errorCode, description, failingUrl);
		FTAUtil.anchorValue = "";
		Log.d("Got following error on webview loading",
				"Got following error on webview loading: " + description);
		String lineBreak = "";
		if(!context.getResources().getBoolean(R.bool.large_screen)){
			lineBreak = "<br><br><br>";
		}
		view.loadData(lineBreak+FrameworkMessages.articleLoadingFail,"text/html;charset=utf-8","utf-8");
	}

	/**
	 * Returns true in every case, so the WebView never loads a clicked URL itself. The branches
	 * test substrings in order and the first match wins, so a URL that contains both "mailto:" and
	 * ".pdf" is treated as mail. The view's tag must hold the ArticleDetails of the shown article.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(DEBUG_TAG,"Clicked URL in webview"+url);
		final ArticleDetails articleDetails = (ArticleDetails)view.getTag();
		final String pdfURL = articleDetails.getPdfURL();
		String volume = ContentFragment.getVolumeFromURL(articleDetails.getUrl());
		// Volume and issue are parsed from the article URL. Underscores in the issue number are
		// turned into spaces for the downloaded-issue lookup and the local file name.
		String issueNumber = ContentFragment.getIssueNumberFromURL(articleDetails.getUrl(),volume);
		JournalDAO journalDAO= new JournalDAO(activity);
		journalDAO.open();
		// fidAvailable is true when this issue has been stored on the device. It decides between
		// local files and network URLs below.
		boolean fidAvailable = journalDAO.getDownloadeIssueFlag(volume,issueNumber.replace('_', ' '),articleDetails.getJournalId());
		journalDAO.close();
		if(url.contains("mailto:")){
			MailTo mt = MailTo.parse(url);
			SolrenexConstants.newEmailIntent(activity,mt.getTo(),mt.getSubject(),mt.getBody(),mt.getCc());
		}else if(url.contains(".pdf")){
			Log.d(DEBUG_TAG, "Inside equals with pdf url - " + url);
			// Removes "+html" from the URL before it is used for the file name or the download.
			if(url.contains("+html"))
				url = url.replace("+html", "");	
			// 30 seconds is kept when AppMain.json has no readable timeoutSeconds.
			int timeOutInSeconds = 30;
			try {
				timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
			} catch (JSONException je) {
				Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."+je.getMessage());
			}
			if (fidAvailable)
			{
				String PATH = ContentFragment.getDownloadedContentFileName(url, url.substring(0, url.indexOf('/',(url.indexOf("//") + 2))+1), volume,issueNumber.replace('_', ' '),activity,"");
			
			// Even for a downloaded issue, the PDF is fetched again when the expected local file
			// is missing.
			if(new File(PATH).exists()){
			    FTAUtil.showDownloadedPdf(activity, PATH);
			}else
				downloadPDF(view.getContext(), timeOutInSeconds, url);
			}else
			downloadPDF(view.getContext(), timeOutInSeconds, url);
		}else if(url.contains("jpg") || url.contains(".jpeg")|| url.contains("expansion.html") || url.contains("png") || url.contains("gif")){

			// The index passed in comes from isURLFortableOrFigure and is -1 when no table or
			// figure entry matches.
			new TablesAndFiguresButtonListener(activity,isURLFortableOrFigure(articleDetails,url,fidAvailable,volume,issueNumber),articleDetails,url,true).onClick(null);
		}else{ 	
			// URLs that FTAUtil.isAnEmail accepts are shared as text through a chooser, with the
			// page title as the subject and a fixed footer added.
			if(FTAUtil.isAnEmail(url)){
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String	subject = view.getTitle();
				String textBody = url;
				textBody = textBody+"\n\nThis article was emailed from the Quillmark Publishing Journal android App for Sample Quarterly\n\n**Disclaimer**\n"+
						"Quillmark Publishing and the Society of Example Sciences (publisher of SampleQuarterly) are not responsible for the content of this e-mail. Please note that neither the e-mail address nor name of the sender have been verified\n\n Sent from my Android";

				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, textBody);
				try { 
					context.startActivity(Intent.createChooser(emailIntent, "Send mail...")); 
				}catch (android.content.ActivityNotFoundException ex) { 
					// Shown when no installed app can handle the send intent.
					Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show(); 

				}

			}else if(!url.contains("advert_all.html")){
				// Any other URL that does not contain "advert_all.html" opens in a full-screen
				// dialog with its own WebView and navigation buttons. Advert URLs do nothing.
				final Dialog showInAppDialog = new Dialog(view.getContext());
				showInAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				showInAppDialog.setContentView(R.layout.in_app_web_view);
				showInAppDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				final WebView showInAppWebview = (WebView)showInAppDialog.findViewById(R.id.showInAppWebview);
				final Button backButton = (Button)showInAppDialog.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button)showInAppDialog.findViewById(R.id.in_app_web_view_forward_button);
				LinearLayout layout = (LinearLayout)showInAppDialog.findViewById(R.id.in_app_web_view_share);
				setActionForBackButton(backButton, showInAppWebview);
				setActionForForwardButton(forwardButton,showInAppWebview);
				Button in_app_web_view_refresh_button = (Button)showInAppDialog.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						showInAppWebview.reload();
					}});

				showInAppWebview.setInitialScale(0);
				showInAppWebview.getSettings().setJavaScriptEnabled(true);
				showInAppWebview.getSettings().setLoadWithOverviewMode(true);
				showInAppWebview.getSettings().setUseWideViewPort(false);
				showInAppWebview.getSettings().setSupportMultipleWindows(true);
				showInAppWebview.getSettings().setBuiltInZoomControls(true);
				showInAppWebview.getSettings().setSupportZoom(true);

				if(fidAvailable){
					showInAppWebview.loadUrl(url);
				}
				else if(url.contains("file://")){
					String absoluteUrl = url.replace("file://","");

					try {
						URL supplURL = new URL(articleDetails.getArticleURL());
						absoluteUrl = supplURL.getProtocol() + "://"+supplURL.getHost()+absoluteUrl;
						showInAppWebview.loadUrl(absoluteUrl);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}


				}else
					showInAppWebview.loadUrl(url);
				// Handles links clicked inside the dialog. Mail links and PDFs follow the same
				// routes as the outer handler, video links are played in a generated video tag,
				// and every other link loads in the dialog's WebView. It always returns true.
				WebViewClient client = new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						if(url.contains("mailto:")){
							MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity,mt.getTo(),mt.getSubject(),mt.getBody(),mt.getCc());
						}else if(url.contains(".mp4")||url.contains(".mov")){
							 InputStream inputStream ;
							try {
								inputStream = activity.getAssets().open("abc.html");
								byte[] buffer = new byte[inputStream.available()];
								inputStream.read(buffer);
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							/**** Create a Video tag with the Video URL to be Played ***/
							int width = showInAppWebview.getWidth();
							int height = showInAppWebview.getHeight();
							String loadData = "<video id=\"video\" autobuffer height=\""+
									height+"\" width=\""+
									width+"\" controls><source src=\"@\"></video>";
							// The URL is HTML-escaped before it replaces the "@" placeholder, so
							// quotes in it cannot end the src attribute.
							loadData = loadData.replace("@", TextUtils.htmlEncode(url));
							view.loadDataWithBaseURL("",loadData,"text/html","utf-8","");
						}else if(url.contains(".pdf")){
							
							// Volume, issue and download state are worked out again from the outer
							// article's URL, and then the same local-file-or-download choice is
							// made as in the outer PDF branch.
							String volume = ContentFragment.getVolumeFromURL(articleDetails.getUrl());
							String issueNumber = ContentFragment.getIssueNumberFromURL(articleDetails.getUrl(),volume);
							JournalDAO journalDAO= new JournalDAO(activity);
							journalDAO.open();
							boolean fidAvailable = journalDAO.getDownloadeIssueFlag(volume,issueNumber,articleDetails.getJournalId());
							journalDAO.close();
							
							if(url.contains("+html"))
								url = url.replace("+html", "");	
							
							int timeOutInSeconds = 30;
							try {
								timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
							} catch (JSONException je) {
								Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."+je.getMessage());
							}
							if (fidAvailable)
							{
								String PATH = ContentFragment.getDownloadedContentFileName(url, url.substring(0, url.indexOf('/',(url.indexOf("//") + 2))+1), volume,issueNumber,activity,"");
							
								if(new File(PATH).exists()){
								FTAUtil.showDownloadedPdf(activity, PATH);
							}else
								downloadPDF(view.getContext(), timeOutInSeconds, url);
								
							}else
							downloadPDF(view.getContext(), timeOutInSeconds, url);
							
						}else{
							view.loadUrl(url);
						}
						return true;
					}


					// A progress bar is shown while a dialog page loads and hidden when it
					// finishes. Each finished load then re-enables or disables back and forward
					// from the WebView history.
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						ProgressBar progress = (ProgressBar)showInAppDialog.findViewById(R.id.progressBar1);
						progress.setVisibility(View.VISIBLE);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						ProgressBar progress = (ProgressBar)showInAppDialog.findViewById(R.id.progressBar1);
						progress.setVisibility(View.GONE);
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
					}

				};
				showInAppWebview.setWebViewClient(client);
				// When the page goes full screen with a FrameLayout whose focused child is a
				// VideoView, the video is moved out of that frame, made the dialog's content and
				// started.
				WebChromeClient clientChrome = new WebChromeClient(){

					@Override
					public void onShowCustomView(View view, CustomViewCallback callback) {
						super.onShowCustomView(view, callback);
						if (view instanceof FrameLayout){
							FrameLayout frame = (FrameLayout) view;
							if (frame.getFocusedChild() instanceof VideoView){
								VideoView video = (VideoView)frame.getFocusedChild();
								frame.removeView(video);
								showInAppDialog.setContentView(video);
								video.start();
							}
						}
					}
				};
				showInAppWebview.setWebChromeClient(clientChrome);
				/***** Push Live Log *****/
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("URL",url);
				FlurryAgent.logEvent("Inapp browser was opened",eventParams);
				showInAppDialog.show();


			}
		}
		Log.d(DEBUG_TAG,"PDF URL in webview"+pdfURL);
		// Returns true for every branch, including the advert URLs that are ignored.
		return true;
	}

	/**
	 * Moves one step back only when there is history to go back to.
	 */
	private void setActionForBackButton(Button backButton,final WebView webView){
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if((webView).canGoBack())
					(webView).goBack();
			}

		});
	}

	/**
	 * goBackOrForward(1) moves one step forward, and only when forward history exists.
	 */
	private void setActionForForwardButton(Button forwardButton,final WebView webView){
		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if((webView).canGoForward())
					(webView).goBackOrForward(1);
			}

		});
	}

	// Method to download the PDF
	private void downloadPDF(Context con,final int timeOutInSeconds,final String downloadPDFUrl) {
		// Passes the progress dialog, activity and timeout to DownloadFile, along with a map of
		// the download type, the current corpus as journalId, and the URL. Above API level 11 the
		// task runs on the thread pool executor so it does not wait behind other AsyncTasks.
		final Dialog downloadDialog = new Dialog(con);
		DownloadFile downloadFile = new DownloadFile(downloadDialog,activity,timeOutInSeconds);
		HashMap<String,String> downloadHashMap = new HashMap<String,String>();
		downloadHashMap.put("downloadType","pdf");
		downloadHashMap.put("journalId",((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus());
		downloadHashMap.put("url",downloadPDFUrl);
		if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
			downloadFile.execute(downloadHashMap);
		}else{
			downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloadHashMap);
		}
	}

	public int isURLFortableOrFigure(ArticleDetails articleDetails,String URL,boolean fidAvailable,String volume,String issueNumber){

		String s = URL.replace("%20", " ");
		int returnval = -1;
		if(issueNumber.indexOf('_')!=-1)
			issueNumber=issueNumber.replace('_', ' ');
		int i=0;
		
		for(Map<String, String> map : articleDetails.getTablesAndFigures()){
			String url  = map.get("url");
			if(fidAvailable){
				url = "file://" + ContentFragment.getDownloadedContentFileName(url,url.substring(0, url.indexOf('/',(s.indexOf("//") + 2))+1), volume,issueNumber,activity,"");
			}
			if(s.startsWith(url)){
				returnval=i;
			}
			i++;
		}
	
		return returnval;
	}

}

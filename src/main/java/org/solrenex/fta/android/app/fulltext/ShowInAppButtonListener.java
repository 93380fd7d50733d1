/*
 * Opens a full-window dialog with a WebView for the show-in-app URL. The page comes from a local
 * cached copy when SolrenexConstants.isFidAvailable is false, and from the network otherwise. The
 * dialog's back, forward and refresh buttons drive the WebView history, and a WebViewClient keeps
 * the progress bar and button states in step with page loads. Link taps are routed by URL text:
 * video links become an inline HTML5 player, PDF links open a downloaded file or start a
 * DownloadFile task, and anything else loads in place. An analytics event records the URL each
 * time the dialog opens.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.DownloadFile;
import org.json.JSONException;

/*
 * If 'Show in App' button exists then on button click show this new dialog box
 * which will have a web view to render show-in-app URL
 */

public class ShowInAppButtonListener   implements View.OnClickListener {
	/**
	 * Host activity that supplies the dialog context, assets, storage paths, the database helper
	 * and the config.
	 */
	private Activity activity;
	/**
	 * Sharing panel that is hidden as soon as the show-in-app dialog opens.
	 */
	private LinearLayout shareJournalLinearLayout;
	public ShowInAppButtonListener(Activity activity, LinearLayout shareJournalLinearLayout) {
		this.activity = activity;
		this.shareJournalLinearLayout = shareJournalLinearLayout;
	}


	/**
	 * Builds the whole dialog on every click, so each press gets a fresh WebView that starts with
	 * empty history.
	 */
	public void  onClick(View v){
		LinearLayout share_Journal_LinearLayout = shareJournalLinearLayout;
		final Dialog show_in_app_Dialog;
		show_in_app_Dialog = new Dialog(activity);
		
		share_Journal_LinearLayout.setVisibility(View.GONE);
		show_in_app_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		show_in_app_Dialog.setContentView(R.layout.in_app_web_view);
		// Dialog windows wrap their content by default, so forcing MATCH_PARENT after
		// setContentView makes the web view fill the screen.
		show_in_app_Dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		show_in_app_Dialog.show();
		final ProgressBar progressBar = (ProgressBar)  show_in_app_Dialog.findViewById(R.id.progressBar1);
		final WebView showInAppWebview = (WebView)show_in_app_Dialog.findViewById(R.id.showInAppWebview);
		final Button backButton  =  (Button)   show_in_app_Dialog.findViewById(R.id.in_app_web_view_back_button);
		final Button forwardButton = (Button)   show_in_app_Dialog.findViewById(R.id.in_app_web_view_forward_button);		
		if(!SolrenexConstants.isFidAvailable){
			try {
				// The cached copy lives under the app's external files directory in an http folder
				// and is named by the SolrenexConstants.SHA1 digest of the URL, so the same URL
				// always maps to the same file.
				String urlSha1 = SolrenexConstants.SHA1(SolrenexConstants.showInAppUrl);
				String cachedFileURL = "file://"+activity
						.getExternalFilesDir(null).getAbsolutePath()+"/http/"+urlSha1;
				showInAppWebview.loadUrl(cachedFileURL);
			} catch (Exception e) {
				e.printStackTrace();
				showInAppWebview.loadData(FrameworkMessages.articleLoadingFail, "text/html;charset=utf-8", "utf-8");	
			}
		}else{
			showInAppWebview.loadUrl(SolrenexConstants.showInAppUrl); 
		}
		
		showInAppWebview.getSettings().setJavaScriptEnabled(true);
		
		// A wide viewport together with overview mode starts pages zoomed out to fit the screen
		// width.
		showInAppWebview.getSettings().setUseWideViewPort(true);
		showInAppWebview.getSettings().setLoadWithOverviewMode(true);
		
		final Button in_app_web_view_refresh_button = (Button) show_in_app_Dialog.findViewById(R.id.in_app_web_view_refresh_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard makes a press with no history do nothing, rather than leave the page.
				if(showInAppWebview.canGoBack()){
					showInAppWebview.goBack();
				}
			}
		});		
		forwardButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(showInAppWebview.canGoForward()){
					showInAppWebview.goForward();
				}										
			}
		});		
		in_app_web_view_refresh_button.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				showInAppWebview.reload();									
			}
		});			
		
		showInAppWebview.getSettings().setBuiltInZoomControls(true);
		
		showInAppWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Detection is by substring anywhere in the URL, so a query string that contains
				// .mp4 or .mov is also treated as a video.
				if(url.contains(".mp4") || url.contains(".mov")){
					try {
						InputStream fis = activity.getAssets().open("abc.html"); 
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						fis.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					// Play the video in an inline HTML5 player
					String data = "<video id=\"video\" autobuffer height=\"240\" width=\"360\" controls><source src=\"@\"></video>";
	                
					// The URL is HTML-encoded before it goes into the src attribute, so quotes or
					// ampersands in it cannot break the markup.
					data = data.replace("@", TextUtils.htmlEncode(url));
	                
					view.loadDataWithBaseURL("", data, "text/html", "utf-8","");
				//Locating the appropriate PDF	
				}else if (url.contains(".pdf") ) { 
					// Volume and issue number are parsed from the PDF URL by ContentFragment and,
					// together with the corpus id, identify the issue in the local database.
					String volume = ContentFragment.getVolumeFromURL(url);
					String issueNumber = ContentFragment.getIssueNumberFromURL(url, volume);
					
					//Checking if the issue is available in the database
					JournalDAO journalDAO = new JournalDAO(activity);
					// The DAO is opened only for the single flag lookup and is closed straight
					// after it.
					journalDAO.open();
					String journalId = ((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus();
					boolean fidAvailable = journalDAO.getDownloadeIssueFlag(volume, issueNumber, journalId);
					journalDAO.close();
					
					//Getting connection time out from param file
					int timeOutInSeconds = 30;
					try {
						timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
					} catch (JSONException je) {
						Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."
								+ je.getMessage());
					}
					if (fidAvailable) {
						String URL = url;
						String baseURL = URL.substring(0, URL.indexOf('/', URL.indexOf("//")+2) + 1);
						String PATH = ContentFragment.getDownloadedContentFileName(url, baseURL,volume, issueNumber, activity, "");
						//Opening PDF as it is already downloaded on device
						FTAUtil.showDownloadedPdf(activity, PATH);
					}
					else {
						// For an issue not yet downloaded, a DownloadFile task fetches the PDF. It
						// takes the type, corpus id and URL through the map and uses its own
						// dialog.
						Dialog downloadDialog = new Dialog(view.getContext());
				    	DownloadFile downloadFile = new DownloadFile(downloadDialog, activity,timeOutInSeconds);
						 
						HashMap<String,String> downloadHashMap = new HashMap<String,String>();
						downloadHashMap.put("downloadType", "pdf");
						downloadHashMap.put("journalId", journalId);
						downloadHashMap.put("url", url);
									
						// On newer platforms a plain execute runs AsyncTasks one at a time, so the
						// thread-pool executor lets this download run alongside other tasks.
						if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
					    	downloadFile.execute(downloadHashMap);
					    else
					    	downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadHashMap);

					}
				}else { 
					
					view.loadUrl(url);
				}  
				// Returning true for every URL tells the WebView that this code has handled the
				// navigation itself, including in the plain loadUrl branch.
				return true;
			}
			
			public void onPageStarted(final WebView view,final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
   				// Shown at each page start and hidden again in onPageFinished, so redirects and
   				// reloads also show progress.
   				progressBar.setVisibility(View.VISIBLE);
	 		}

		    public void onPageFinished(WebView view, String url) {				  
		    	super.onPageFinished(view, url);
		    	progressBar.setVisibility(View.GONE);
		    	
		    	//Setting back, forward buttons enable and disable. If the backward or forward history is not there
		    	//then those buttons will disable otherwise enable
		    	if(view.canGoBack()){
					backButton.setEnabled(true);
				} else {
					backButton.setEnabled(false);
				}
				if(view.canGoForward()){
					forwardButton.setEnabled(true);
				} else { 
					forwardButton.setEnabled(false);
				}
		    }
		});
		
		/* Required by video */  
		showInAppWebview.setWebChromeClient(new WebChromeClient() { 
			
	        // When a page enters full-screen video, the WebView hands over a custom view. If that
	        // view is a FrameLayout whose focused child is a VideoView, the video becomes the
	        // dialog's content and starts playing.
	        public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
	        	if (view instanceof FrameLayout) {
	        		FrameLayout frame = (FrameLayout) view;
	                if (frame.getFocusedChild() instanceof VideoView) {
	                	VideoView video = (VideoView) frame.getFocusedChild(); 
	                    // A view can have only one parent, so the video must leave the frame
	                    // before setContentView can attach it to the dialog.
	                    frame.removeView(video);
	                    // This replaces the dialog's layout, so the web view and its buttons are
	                    // no longer shown in this dialog.
	                    show_in_app_Dialog.setContentView(video);
	                    video.start();
	                }
	            }
		        
	        }
	   	});

		Map <String, String>eventParams = new HashMap<String, String>();
		eventParams.put("URL", SolrenexConstants.showInAppUrl);
		// Logged once per click with the configured URL, not with pages visited later inside the
		// dialog.
		FlurryAgent.logEvent("Article was read", eventParams);
		
		show_in_app_Dialog.show();
				
	}

}

package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.fulltext.EmailButtonListener;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalDAO;

public class TablesAndFiguresListClickListener implements View.OnClickListener
{
	private Activity activity;
	private ListView tablesandfiguresListView = null;
	private WebView tablesandfiguresWebView = null;
	private Button tablesandfiguresBackButton = null;
	private TextView tablesandfiguresCaptionTextView = null;
	private Button tablesandfiguresShareButton;
	private Button emailSelf; 
	private	Button emailFriend; 
	private LinearLayout sharetablesandfiguresLinearLayout;
	private ScrollView tablesandfiguresScrollView;
	private Button tablesandfiguresFullScreenButton;
	private ProgressBar progressBar;
	/**
	 * Index into tablesAndFiguresMap. The value -1 skips the caption lookup in onClick.
	 */
	private int position;
	private List<Map<String, String>> tablesAndFiguresMap;
	private ArticleDetails articleDetails;
	/**
	 * Null when the first constructor is used. When set, it replaces the entry's "url" as the page
	 * to show.
	 */
	private String articleUrl;
	/**
	 * The address handed to the email buttons. It stays "" in the downloaded article-URL branch if
	 * no table or figure URL is a prefix of the page.
	 */
	private String emailUrl="";
	public TablesAndFiguresListClickListener(Activity activity, ListView tablesandfiguresListView, WebView tablesandfiguresWebView, Button tablesandfiguresBackButton, 
			TextView tablesandfiguresCaptionTextView, Button tablesandfiguresShareButton, Button emailSelf,	Button emailFriend, LinearLayout sharetablesandfiguresLinearLayout, ScrollView tablesandfiguresScrollView,
			Button tablesandfiguresFullScreenButton, ProgressBar progressBar, int position, List<Map<String, String>> tablesAndFiguresMap, 
			ArticleDetails articleDetails) 
	{
		this.activity = activity;
		this.tablesandfiguresListView = tablesandfiguresListView;
		this.tablesandfiguresWebView = tablesandfiguresWebView;
		this.tablesandfiguresBackButton = tablesandfiguresBackButton;
		this.tablesandfiguresCaptionTextView = tablesandfiguresCaptionTextView;
		this.tablesandfiguresShareButton = tablesandfiguresShareButton;
		this.emailSelf = emailSelf;
		this.emailFriend = emailFriend;
		this.sharetablesandfiguresLinearLayout = sharetablesandfiguresLinearLayout;
		this.tablesandfiguresScrollView = tablesandfiguresScrollView;
		this.tablesandfiguresFullScreenButton = tablesandfiguresFullScreenButton;
		this.progressBar = progressBar;
		this.position = position;
		this.tablesAndFiguresMap = tablesAndFiguresMap;
		this.articleDetails = articleDetails;
	}
	
	/**
	 * Same as the first constructor, plus an article URL that takes priority over the entry's own
	 * URL in onClick.
	 */
	public TablesAndFiguresListClickListener(Activity activity, ListView tablesandfiguresListView, WebView tablesandfiguresWebView, Button tablesandfiguresBackButton, 
			TextView tablesandfiguresCaptionTextView, Button tablesandfiguresShareButton, Button emailSelf,	Button emailFriend, LinearLayout sharetablesandfiguresLinearLayout, ScrollView tablesandfiguresScrollView,
			Button tablesandfiguresFullScreenButton, ProgressBar progressBar, int position, List<Map<String, String>> tablesAndFiguresMap, 
			ArticleDetails articleDetails, String articleUrl) 
	{
		this.activity = activity;
		this.tablesandfiguresListView = tablesandfiguresListView;
		this.tablesandfiguresWebView = tablesandfiguresWebView;
		this.tablesandfiguresBackButton = tablesandfiguresBackButton;
		this.tablesandfiguresCaptionTextView = tablesandfiguresCaptionTextView;
		this.tablesandfiguresShareButton = tablesandfiguresShareButton;
		this.emailSelf = emailSelf;
		this.emailFriend = emailFriend;
		this.sharetablesandfiguresLinearLayout = sharetablesandfiguresLinearLayout;
		this.tablesandfiguresScrollView = tablesandfiguresScrollView;
		this.tablesandfiguresFullScreenButton = tablesandfiguresFullScreenButton;
		this.progressBar = progressBar;
		this.position = position;
		this.tablesAndFiguresMap = tablesAndFiguresMap;
		this.articleDetails = articleDetails;
		this.articleUrl = articleUrl;
	}
	
	private String DEBUG_TAG = TablesAndFiguresListClickListener.class.getName();
	public void onClick(View view) {
		// Clears the previous entry's page so it does not stay visible behind the progress bar
		// while the new page loads.
		tablesandfiguresWebView.clearView();
		progressBar.setVisibility(View.VISIBLE);
		tablesandfiguresShareButton.setVisibility(View.VISIBLE);
		tablesandfiguresListView.setVisibility(View.GONE);
		tablesandfiguresWebView.setVisibility(View.VISIBLE);
		tablesandfiguresBackButton.setVisibility(View.VISIBLE);
		// The full-screen button is optional and is shown only when one was supplied.
		if(tablesandfiguresFullScreenButton!=null)
		{
			tablesandfiguresFullScreenButton.setVisibility(View.VISIBLE);
		}
		String url = null;
				String volume = "";
				String issueNum = "";
				if(articleUrl == null){
					url = (String)tablesAndFiguresMap.get(position).get("url");
				}else{
					url = articleUrl;
				}
				// Volume and issue are parsed only from a non-empty URL; otherwise both stay "".
				if(url != null && !url.equals("")){
					volume = ContentFragment.getVolumeFromURL(url);
					issueNum = ContentFragment.getIssueNumberFromURL(url, volume);
				}
				// Underscores in the issue become spaces before the lookup, so an issue "3_4" is
				// queried as "3 4".
				if(issueNum.indexOf('_') != -1){
					issueNum = issueNum.replace('_', ' ');
				}
				JournalDAO journalDAO = new JournalDAO(activity);
				// The DAO is opened only for the downloaded-issue query and is closed straight
				// after it.
				journalDAO.open();
				//check for store availability
				String corpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
				boolean isStoreAvailable = journalDAO.getDownloadeIssueFlag(volume, issueNum, corpus);
				 journalDAO.close();
				String localUrl ="";
				if(isStoreAvailable){
					 if(articleUrl == null){
						 this.emailUrl = url;
						int slashindex = url.indexOf('/', url.indexOf("//") + 2);
				    	String urlprefix =  url.substring(0, slashindex + 1);
						localUrl = ContentFragment.getDownloadedContentFileName(url, urlprefix, volume, issueNum, activity, "");
						localUrl = "file://"+localUrl;
					 }else{
						 // Strips the device query parameters added for remote loads, so the local
						 // URL can be prefix-matched against the stored table and figure URLs.
						 localUrl = url.replace("?dispform=ios-device", "");
						 localUrl = localUrl.replace("&x-solrenex-devicetype=standard", "");
						 // Sets emailUrl to the table or figure URL that this page URL starts
						 // with.
						 this.isURLFortableOrFigure(localUrl, volume, issueNum);
					}
				tablesandfiguresWebView.loadUrl(localUrl);	

				
				}else{
				// The corpus's cookie store is read from its HttpContext attribute
				// "http.cookie-store", and the cast requires that store to be a BasicCookieStore.
				BasicCookieStore cs = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(corpus)
						.getAttribute("http.cookie-store");
				// This Create Sync Manager is required. If not called then Cookie Manager instance is not created
				CookieSyncManager.createInstance(activity);
				CookieManager cookieManager = CookieManager.getInstance();

				// This below for loop seems to add the cookie to the cookie store. 
				for (Cookie ck : cs.getCookies()) {
					String cookieObject = null;
					// Only name, value and domain are copied, as "name=value; domain=d" keyed by
					// the cookie's domain; path, expiry and the secure flag are not carried over.
					cookieObject = ck.getName() + "=" + ck.getValue()+"; domain=" + ck.getDomain();
					cookieManager.setCookie(ck.getDomain(), cookieObject);
					CookieSyncManager.getInstance().sync();
				}
				// emailUrl records the URL before the device parameters are appended, so the email
				// carries the plain address.
				this.emailUrl = url;
				if(url.contains("dispform=ios-device")){
					url = url+"&x-solrenex-devicetype=standard";
				}else{
					url = url+"?dispform=ios-device&x-solrenex-devicetype=standard";
				}
				tablesandfiguresWebView.loadUrl(url);;
				}
				// In the downloaded branch this logs the remote url, not the localUrl that was
				// actually loaded.
				Log.d(DEBUG_TAG, "TablesandFigures URL "+url);
				// A 30% initial scale with overview mode and a wide viewport fits a wide table or
				// figure on screen; built-in zoom lets the user enlarge it.
				tablesandfiguresWebView.setInitialScale(30);				
				tablesandfiguresWebView.getSettings().setLoadWithOverviewMode(true);
				tablesandfiguresWebView.getSettings().setUseWideViewPort(true);
				tablesandfiguresWebView.getSettings().setJavaScriptEnabled(true);
				tablesandfiguresWebView.getSettings().setBuiltInZoomControls(true);
				tablesandfiguresListView.setFocusable(true);
				tablesandfiguresListView.setFocusableInTouchMode(true);
								
				WebChromeClient client = new WebChromeClient();
				tablesandfiguresWebView.setWebChromeClient(client);
				tablesandfiguresWebView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
				}
				
				// Returning true after loading the link in the same view keeps navigation inside
				// the viewer instead of handing it to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
				// Hides the progress bar that onClick showed at the start.
				public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		            progressBar.setVisibility(View.GONE);

		        }
				
				// On a load error the scale is raised to 120 so the replacement message,
				// FrameworkMessages.articleLoadingFail, stays readable in place of the failed
				// page.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					tablesandfiguresWebView.setInitialScale(120);	
					view.loadData("<br>"+FrameworkMessages.articleLoadingFail, "text/html;charset=utf-8", "utf-8");
				}
				});
				tablesandfiguresScrollView.setVisibility(View.VISIBLE);
				
				String captionString = "";
				// With position -1, or with an empty caption, the caption text view keeps whatever
				// text it already showed.
				if(position!=-1)
				{
					captionString = (String)tablesAndFiguresMap.get(position).get("caption");
					if(!captionString.equals("")) {
						tablesandfiguresCaptionTextView.setText(Html.fromHtml(captionString));
					}
				}
				
				
				
				//Handling the emailbuttons				
				String tablesandfiguresSubject = articleDetails.getShortTitle();
				
				// The two listeners differ only in "self" versus "friend". Each captures the
				// current emailUrl and caption value, so both must be final by this point.
				emailSelf.setOnClickListener(new EmailButtonListener(activity, "tablesandfigures", "self", tablesAndFiguresMap, position, sharetablesandfiguresLinearLayout, 
						tablesandfiguresSubject, this.emailUrl, captionString));
				emailFriend.setOnClickListener(new EmailButtonListener(activity, "tablesandfigures", "friend", tablesAndFiguresMap, position, sharetablesandfiguresLinearLayout, 
						tablesandfiguresSubject, this.emailUrl, captionString));
				
				//Flurry event for the figure viewer
				Map<String, String> figureMap = new HashMap<String, String>();
				// Logs url as it stands: the remote address with device parameters, or the
				// unmodified entry URL in the downloaded branch.
				figureMap.put("URL", url);
				figureMap.put("Caption", captionString);		
				FlurryAgent.logEvent("Figure viewer was opened", figureMap);
	}
	
	/**
	 * Decodes "%20" to spaces, then scans the article's tables and figures for a "url" that the
	 * page URL starts with. Because later matches overwrite emailUrl, the last matching entry
	 * wins.
	 */
	public void isURLFortableOrFigure(String URL, String volume, String issueNum){
		URL = URL.replace("%20", " ");
		 if(issueNum.indexOf('_') != -1){
				issueNum = issueNum.replace('_', ' ');
		  }
		Iterator<Map<String, String>> iterator = articleDetails.getTablesAndFigures().iterator();
		while(iterator.hasNext()){
			Map<String, String> tempHashMap = iterator.next();
			String tableOrFigureCompareUrl = tempHashMap.get("url");
			if(URL.startsWith(tableOrFigureCompareUrl)){
				this.emailUrl = tableOrFigureCompareUrl;
			}
		}
}
}

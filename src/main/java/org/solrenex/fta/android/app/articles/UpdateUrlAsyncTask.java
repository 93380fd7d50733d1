/*
 * Loads one article into a WebView on a background task and records the visit in history.
 * onPreExecute runs first on the UI thread: it hides the phone action bars, sets the loading title
 * from the journal's JSON config and may show an ad image from the app assets. doInBackground gets
 * the volume and issue from the article URL and publishes them, with a downloaded-issue flag, to
 * static fields in SolrenexConstants; it replaces today's history row, then either resolves a
 * local downloaded-content URL or fetches HTML into resp, using a SHA-1-named file cache.
 * onPostExecute reads fidAvailable, localContentURL, resp and urlStr, all set by doInBackground.
 * It then shows a local PDF, local HTML, a login prompt or a PDF download, or renders HTML with
 * anchor overlays.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.fulltext.CreateAnchorTagsView;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.HistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.DownloadFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class has to developed to override doInBackground and onPostExecute
 * methods.
 * 
 * 
 */

public class UpdateUrlAsyncTask extends AsyncTask<String, Void, Void> {
	private Activity activity;
	private WebView viewer;
	/**
	 * Result of doInBackground: fetched HTML, the NEEDS_LOGIN constant, or the articleLoadingFail
	 * message. It stays null on the offline path, where onPostExecute does not read it.
	 */
	private String resp;
	/**
	 * Volume and issue are set only when the article URL is non-empty; otherwise fidAvailable
	 * stays false and they are not used.
	 */
	private String volume;
	private String issueNumber;
	private LinearLayout webviewLoadingLinearLayout;
	private LinearLayout anchorOverlayLinearLayout;
	private Button validateLoginButton;
	private Button tablesandfiguresButton;
	private ArticleDetails articleDetails;
	private boolean isFullText;
	private boolean isPAP;
	/**
	 * True when the journal DAO reports the article's issue as downloaded; together with !isPAP it
	 * selects the offline path in both doInBackground and onPostExecute.
	 */
	private boolean fidAvailable;
	/**
	 * Remote URL with the rendering parameter; it also serves as base URL and history URL for
	 * loadDataWithBaseURL and as the URL in analytics events.
	 */
	private String urlStr;
	/**
	 * Given in seconds and multiplied by 1000 for read and socket timeouts; also passed unchanged
	 * to DownloadFile.
	 */
	private int timeoutInseconds;
	/**
	 * Set only on the offline path; its URI path points at downloaded content, and the PDF check
	 * adds a .full.pdf suffix to it.
	 */
	private String localContentURL;
	private static String DEBUG_TAG = UpdateUrlAsyncTask.class.getName();

	
	/**
	 * Only stores views and flags; no work starts until execute is called.
	 */
	public UpdateUrlAsyncTask(Activity activity, WebView viewer, Button validateLoginButton, LinearLayout webviewLoadingLinearLayout,
			LinearLayout anchorOverlayLinearLayout, ArticleDetails articleDetails, boolean isFullText, boolean isPAP, int timeoutInSeconds, 
			Button tablesandfiguresButton) {
		this.activity = activity;
		this.viewer = viewer;
		this.validateLoginButton = validateLoginButton;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.articleDetails = articleDetails;	
		this.isFullText = isFullText;
		this.isPAP = isPAP;
		this.timeoutInseconds = timeoutInSeconds;
		this.tablesandfiguresButton = tablesandfiguresButton;
	}
	
	/**
	 * Override onPreExecute method to get hide actionbar view
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		// On phone layouts only, hides the action bar and split bar; any failure, such as a
		// missing view, is swallowed so loading continues.
		if (!activity.getResources().getBoolean(R.bool.large_screen)) {
			try{
			RelativeLayout actionBarView = (RelativeLayout) activity.findViewById(R.id.contentactionbarLinearLayout);
			actionBarView.setVisibility(android.view.View.GONE);
			LinearLayout splitBarLinearLayout = (LinearLayout) activity.findViewById(R.id.splitbarLinearLayout);
			splitBarLinearLayout.setVisibility(View.GONE);
			}catch(Exception e){} 
		}
		/* Set text for webviewloading layout */		
		TextView titleTextView = (TextView) webviewLoadingLinearLayout.findViewById(R.id.webviewLoadingTitle);		
		String journalName = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
		JSONObject json = null;		
		String journalNameBasedJSONConfigFileName = LoginUtil.getJournalNameForConfigJSON(activity, journalName) + ".json";
		try {
			// If showPageLoadingMessage is the string "true" the generic loading message is shown,
			// otherwise the article short title; a missing key throws JSONException and falls back
			// to the title.
			json = ConfigUtil.instance().getConfig(journalNameBasedJSONConfigFileName, activity);
			String showPageLoadingMessage = json.getString("showPageLoadingMessage");
			if (showPageLoadingMessage.equals("true")) {				
				titleTextView.setText(Html.fromHtml(FrameworkMessages.pageLoadingMessage ));
			} else {
				titleTextView.setText(Html.fromHtml(articleDetails.getShortTitle()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			titleTextView.setText(Html.fromHtml(articleDetails.getShortTitle()));
		}	
		// Set the mobile ad image
		RelativeLayout relativeLayout = (RelativeLayout) activity
				.findViewById(R.id.webviewAdmobLinearLayout);
		// The same config file name is built again to read the ad settings.
		String jounalNameVal = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
		String jounalNameConfigVal = LoginUtil.getJournalNameForConfigJSON(activity, jounalNameVal);
		JSONObject mainConfigJsonObject = ConfigUtil.instance()
				.getConfig(jounalNameConfigVal + ".json", activity);
		boolean adMobFlag = false;
		try {
			if (mainConfigJsonObject.getString("articleLoadingAdFlag").equals(
					"true")) {
				adMobFlag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs only when articleLoadingAdFlag is "true": the asset path is chosen by screen size,
		// and the ad layout is swapped for the image view. A missing key or asset throws before
		// any visibility change, so the views stay as they were.
		if (adMobFlag) {
			try {
				String adImage="";
				if(activity.getResources().getBoolean(R.bool.large_screen)){
					adImage = mainConfigJsonObject.getString("articleLoadingAdImageTab");
				}else{
					adImage = mainConfigJsonObject.getString("articleLoadingAdImageMobile");				
				}
				ImageView imageview = (ImageView) activity
						.findViewById(R.id.webViewAdImageView);
				InputStream bitmap = activity.getAssets().open(adImage);
				Bitmap mBitmap = BitmapFactory.decodeStream(bitmap);
				imageview.setImageBitmap(mBitmap);
				relativeLayout.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Override doInBackground method to get html content
	 */
	@Override
	protected Void doInBackground(String... value) {
		//Get Article details from Journal table
		JournalDAO journalDAO = new JournalDAO(activity);
		journalDAO.open();	

		// For a non-empty article URL, volume and issue are parsed from it, and underscores in the
		// issue become spaces ("Suppl_1" gives "Suppl 1"). Both are published as the selected
		// values, a read event is logged and the downloaded-issue flag is looked up.
		if(articleDetails.getUrl()!=null && !articleDetails.getUrl().equals("")){
			volume = ContentFragment.getVolumeFromURL(articleDetails.getUrl());
			issueNumber = ContentFragment.getIssueNumberFromURL(articleDetails.getUrl(), volume);
			//Issue number validation
			if (issueNumber.indexOf('_') != -1) {
				issueNumber = issueNumber.replace('_', ' ');
			}
			SolrenexConstants.selectedIssueNumber=issueNumber;
			SolrenexConstants.selectedVolumeNumber=volume;

			// Log that the article was read
			Map<String, String> articleTraceParams = new HashMap<String, String>();
			articleTraceParams.put("URL", articleDetails.getUrl());
			articleTraceParams.put("Volume", volume);
			articleTraceParams.put("IssueNumber", issueNumber);
			FlurryAgent.logEvent("Article was read", articleTraceParams);

			// The flag is kept in the field for onPostExecute and copied into a static field
			// shared across the app.
			fidAvailable= journalDAO.getDownloadeIssueFlag(volume, issueNumber, articleDetails.getJournalId());
			SolrenexConstants.isFidAvailable = fidAvailable;
			journalDAO.close();
		}
		
		// History is keyed by article and day in dd,MMM,yyyy form, so deleting any row for the
		// same article today before adding keeps one row per article per day.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("h:mm a");
		SimpleDateFormat df1 = new SimpleDateFormat("dd,MMM,yyyy");
		String currentTime = df.format(cal.getTime());
		String currentDate = df1.format(cal.getTime());
				
		HistoryDAO historyDAO = new HistoryDAO(activity);
		historyDAO.open();
		
		if(historyDAO.isPresentinHistory(articleDetails.getArticleId(),currentDate)){
			historyDAO.deleteHistoryEntry(articleDetails.getArticleId(),currentDate);
		}
		
				
		JournalSectionsApplicationClass myApp = (JournalSectionsApplicationClass) activity.getApplicationContext();
		historyDAO.addHistoryEntry(myApp.getCorpus(), articleDetails.getArticleId(), articleDetails.getShortTitle(), articleDetails.getUrl(), currentDate);
		
		historyDAO.close();
				
		urlStr = "";	
		
		//Check article details and append the device rendering parameter
		if(isFullText && articleDetails.getFullTextURL()!=null && articleDetails.getFullTextURL().length()>1){
			urlStr = articleDetails.getFullTextURL() + "?dispform=ios-device";
		}else{
			urlStr = articleDetails.getUrl() + "?dispform=ios-device";			
		}
		
		if(fidAvailable && !isPAP){		
			localContentURL = ContentFragment.getDownloadedContentURL(urlStr, urlStr.substring(0, urlStr.indexOf('/', urlStr.indexOf("//") + 2) + 1 ), volume, issueNumber, activity);
			SolrenexConstants.showInAppUrl = localContentURL;
		}else{	
			SolrenexConstants.showInAppUrl = urlStr;
			// removeIPAuthentication comes from AppMain.json and defaults to "false" when the key
			// is absent.
			JSONObject mainConfigJsonObject = ConfigUtil.instance()
					.getConfig("AppMain.json", activity);
			try {

				String removeIPAuthentication = ""; 
				try{
					removeIPAuthentication = mainConfigJsonObject.getString("removeIPAuthentication");
				}catch(JSONException e){
					removeIPAuthentication = "false";
				}
				String strJournalID = ((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus();
				// The username comes from per-journal preferences named corpus + "_tutlist_prefs";
				// an empty value means no subscription login is stored.
				SharedPreferences preferences = activity.getSharedPreferences(
						strJournalID + "_tutlist_prefs", activity.MODE_PRIVATE);
				String username = preferences.getString("id_subscription_username", "");
				
				// The fetch is skipped with NEEDS_LOGIN only when no username is stored, IP
				// authentication is switched off in config, and full text was requested and
				// present.
				if(username.equals("") && removeIPAuthentication.equals("true") && isFullText && articleDetails.getFullTextURL()!=null && articleDetails.getFullTextURL().length()>1){
					resp = SolrenexConstants.NEEDS_LOGIN;	
				}else{
					resp = fetchWebContent(timeoutInseconds, urlStr, myApp.getCorpus());
				}
			} catch (Exception e) {
				System.out.println("in Exception == "+urlStr);				
				e.printStackTrace();
				resp = fetchWebContent(timeoutInseconds, urlStr, myApp.getCorpus());
			}
		}
		
		return null;

	}

	

	/**
	 * Override onPostExecute method to show the loaded content
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// On the offline path a local PDF takes precedence over local HTML. A placeholder message
		// goes into the WebView, and the file at the URI path plus .full.pdf is opened through
		// FTAUtil.
		if(fidAvailable && !isPAP){
			boolean isPdfFile = isLocalContentPDF(localContentURL);
			String content="";
			if(isPdfFile){
				try {
					content = "PDF content will be shown in Pdf reader";
					// URLEncoder turns spaces into '+'; putting the spaces back keeps the text
					// readable while other characters stay percent-encoded for loadData.
					content = URLEncoder.encode(content).replaceAll("\\+", " ");
					viewer.loadData(content, "text/html;charset=utf-8", "utf-8");
					webviewLoadingLinearLayout.setVisibility(View.GONE);
					viewer.setVisibility(android.view.View.VISIBLE);
					FTAUtil.showDownloadedPdf(activity, new URI(localContentURL.replace(" ", "%20")).getPath() + ".full.pdf");
					Map<String, String> pdfparams = new HashMap<String, String>();
					pdfparams.put("URL", urlStr);
					FlurryAgent.logEvent("PDF reader was opened", pdfparams);				
					
				} catch(URISyntaxException ex){
					ex.printStackTrace();
				}		
			} else{	
				// Local HTML is loaded only if a file exists at the URL's path, otherwise a
				// missing-file message is shown. For full text, anchors are built and the
				// tables-and-figures button appears when the article has any.
				boolean isFIDHtmlExists = checkFidHtmlExists(localContentURL);				
				if(isFIDHtmlExists){
					viewer.loadUrl(localContentURL);
					if(isFullText){	
						CreateAnchorTagsView cAnchor = new CreateAnchorTagsView(activity, articleDetails, anchorOverlayLinearLayout, viewer, "fulltext");
						cAnchor.createAnchorView();
						if(articleDetails.getTablesAndFigures()!=null && articleDetails.getTablesAndFigures().size()>0 ){
							tablesandfiguresButton.setVisibility(View.VISIBLE);
							
						}
					}else{
						// Reached when full text was not requested, so the inner isFullText check
						// is false and abstract anchors are built.
						viewer.loadUrl(localContentURL);
						if(isFullText){
						CreateAnchorTagsView cAnchor = new CreateAnchorTagsView(activity, articleDetails, anchorOverlayLinearLayout, viewer, "fulltext");
						cAnchor.createAnchorView();
						if(articleDetails.getTablesAndFigures()!=null && articleDetails.getTablesAndFigures().size()>0 ){
							tablesandfiguresButton.setVisibility(View.VISIBLE);
							
						}
						}else{
							CreateAnchorTagsView cAnchor = new CreateAnchorTagsView(activity, articleDetails, anchorOverlayLinearLayout, viewer, "abstract");
							cAnchor.createAnchorView();
						}
					}					
				}else{
					viewer.loadData("<HTML><body>File is missing in FID bundle</body></HTML>","text/html;charset=utf-8", "utf-8");
				}				
			}				
		} else if (resp == SolrenexConstants.NEEDS_LOGIN ) {
			validateLoginButton = (Button) activity.findViewById(R.id.validateLoginButton);		
			anchorOverlayLinearLayout = (LinearLayout) activity.findViewById(R.id.anchorOverlayLinearLayout);
			validateLoginButton.setVisibility(View.VISIBLE);
			anchorOverlayLinearLayout.setVisibility(View.GONE);
			ContentFragment.contentFragment.hideProgress.sendEmptyMessage(1);
			webviewLoadingLinearLayout.setVisibility(View.GONE);			
			viewer.loadData("", "text/html;charset=utf-8", "utf-8");					
		} else if (resp.startsWith("%PDF") ) {
			String content = "PDF content will be shown in Pdf reader";
			content = URLEncoder.encode(content).replaceAll("\\+", " ");
			viewer.loadData(content, "text/html;charset=utf-8", "utf-8");
			webviewLoadingLinearLayout.setVisibility(View.GONE);
			viewer.setVisibility(android.view.View.VISIBLE);
			
			Map<String, String> articleTraceParams = new HashMap<String, String>();
			articleTraceParams.put("URL", urlStr);
			FlurryAgent.logEvent("PDF reader was opened", articleTraceParams);
			
			Dialog dialog = new Dialog(activity);
			DownloadFile downTask = new DownloadFile(dialog, activity, timeoutInseconds);
			HashMap<String, String> requestHashMap = new HashMap<String, String>();
			requestHashMap.put("downloadType", "pdf");
			requestHashMap.put("journalId", ((JournalSectionsApplicationClass) activity
					.getApplicationContext()).getCorpus());	
			String output_file_name = articleDetails.getUrl() + "?dispform=ios-device";
			requestHashMap.put("url", output_file_name);
			// Otherwise the thread pool executor is used, so the download can run alongside other
			// AsyncTasks instead of on the serial default.
			if( SolrenexConstants.API_LEVEL_11_OR_BELOW){
				downTask.execute(requestHashMap);
			} else {
				downTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestHashMap );
			}
		} else {			
			//Add Web urls to  webview
			try{				
				// urlStr as base URL makes relative links and images resolve against the article
				// page.
				viewer.loadDataWithBaseURL(urlStr, resp, "text/html", "utf-8", urlStr);
			}catch (Exception ex){
				ex.printStackTrace();
				viewer.loadData(FrameworkMessages.articleLoadingFail, "text/html;charset=utf-8", "utf-8");
			}
			
			// Anchor overlays are built only when the body does not contain the failure message.
			if(!resp.contains(FrameworkMessages.articleLoadingFail)){
				if(isFullText){
					CreateAnchorTagsView cAnchor = new CreateAnchorTagsView(activity, articleDetails, anchorOverlayLinearLayout, viewer, "fulltext");
					cAnchor.createAnchorView();
					if(articleDetails.getTablesAndFigures()!=null && articleDetails.getTablesAndFigures().size()>0 ){
						tablesandfiguresButton.setVisibility(View.VISIBLE);
						
					}
				}else{
					CreateAnchorTagsView cAnchor = new CreateAnchorTagsView(activity, articleDetails, anchorOverlayLinearLayout, viewer, "abstract");
					cAnchor.createAnchorView();
				}
			}
		}
	}

	
	/**
	 * This method is used to get html content
	 */
	protected String fetchWebContent(int tServerTimeOutInSeconds, String weburl) {
		String responseText = "";
		try {
			// Declare httpParameters timeout settings in milliseconds
			int timeoutSocket = tServerTimeOutInSeconds * 1000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(weburl);
			// Execute HTTP Get Request
			JournalSectionsApplicationClass myApp = (JournalSectionsApplicationClass) activity
					.getApplicationContext();
			HttpResponse response = httpClient.execute(httpget, FTACookieStore.getInstance().getHttpContext(myApp.getCorpus()));

			
			if (response.getFirstHeader("X-Solrenex-Login") != null) {
				Log.d(DEBUG_TAG,"Content requires login cookie");
				responseText = SolrenexConstants.NEEDS_LOGIN;
				FTAUtil.loadFullText = false;				
			} else {
				HttpEntity enty = response.getEntity();
				responseText = EntityUtils.toString(enty);
			}
		} catch (IOException e) {
			Log.d(DEBUG_TAG,"Exception in dowloading markup context:" + e);
			responseText = FrameworkMessages.articleLoadingFail;
		}
		return responseText;
	}
	
	/**
	 * Overload called by doInBackground. It reads from a cache file named by the SHA-1 hex of the
	 * URL when that file exists; otherwise it fetches with HttpURLConnection and writes the body
	 * to that file. journalId selects the cookie store.
	 */
	protected String fetchWebContent(int tServerTimeOutInSeconds, String weburl, String journalId)
	{		
      
        String responseHTML="";
        HttpURLConnection urlConnect = null;

        Log.d(DEBUG_TAG,"webURL : "+weburl);
        // getExternalFilesDir can return null when external storage is unavailable; then no cache
        // is used and every call goes to the network.
        File dir = activity.getExternalFilesDir(null);
    	if(dir != null) {
    		String dirPath = dir.getAbsolutePath();
    		String CacheFolderPath = dirPath + "/http/";   		
    		if(! (new File(CacheFolderPath)).exists()) {
    			File CacheFolder = new File(CacheFolderPath);
    			CacheFolder.mkdir();
    		}
    	}

    	try 
    	{
    		//Check the cache
			String fileNameOfArticle = SHA1(weburl);
			// The cache has no expiry, so once a body is written, later calls for the same URL
			// return the stored text.
			File cachedFile = (dir == null) ? null : new File(
					dir.getAbsolutePath() + "/http/" + fileNameOfArticle);
			if (cachedFile != null && cachedFile.exists()) {
				responseHTML = readFileContents(cachedFile);
			} else {
				URL url = new URL(weburl);
				URLConnection urlc = url.openConnection();
				urlConnect = (HttpURLConnection) urlc;
				urlConnect.setReadTimeout(tServerTimeOutInSeconds * 1000);
				// Cookies from this journal's Apache cookie store are copied into Cookie headers.
				// The ext-sso-aap case appends to the current header value, so the result depends
				// on cookie order.
				BasicCookieStore cookieStore = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(journalId).getAttribute ("http.cookie-store");
				
				List<Cookie> cookies = cookieStore.getCookies();
				for (Cookie cookie : cookies) 
				{
					if (cookie.getName().equals("login")) {
						urlConnect.addRequestProperty("Cookie", "login=" + cookie.getValue() +  ";ext-sso-aap=YOUR_EXT_SSO_AAP_TOKEN");
					} else if (cookie.getName().equals("hw_uservoucher")) {
						urlConnect.addRequestProperty("Cookie", "hw_uservoucher=" + cookie.getValue() );
					} else if (cookie.getName().equals("ext-sso-aap")) {
						String val = urlConnect.getRequestProperty("Cookie");
						urlConnect.addRequestProperty("Cookie", val +  ";ext-sso-aap=" + cookie.getValue());
					} 
				} 
				urlConnect.setRequestProperty("User-Agent", "");
		       
				// getHeaderField connects and sends the request, so request properties must be set
				// before this line; the login header again maps to NEEDS_LOGIN.
				if (urlConnect.getHeaderField("X-Solrenex-Login") != null) {					
					Log.d(DEBUG_TAG,"Content requires login cookie");
					responseHTML = SolrenexConstants.NEEDS_LOGIN;
					FTAUtil.loadFullText = false;				
				} else {
					InputStream content = urlConnect.getInputStream();
					// Lines are read with the platform default charset and rejoined with '\n', so
					// each line, including the last, ends in '\n'.
					StringBuilder sb = new StringBuilder(600000);
					Log.d(DEBUG_TAG,"Size of stringbuilder:" + sb.length());
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append('\n');
					}
					responseHTML = sb.toString();
					//Write webcontext to file
					if (cachedFile != null) {
						writeContentToFile( cachedFile, responseHTML);
					}
					// loadFullText is set only when a full-text body came from the network; a
					// cache hit leaves it unchanged.
					if (isFullText && articleDetails.getFullTextURL()!=null && articleDetails.getFullTextURL().length()>1){
						FTAUtil.loadFullText = true;
					}
				}
			}

		} catch (IOException e) {
			Log.d(DEBUG_TAG,"Exception in dowloading markup context:" + e);
			responseHTML = FrameworkMessages.articleLoadingFail;
		} catch (NoSuchAlgorithmException e) {
			Log.d(DEBUG_TAG,"Erro in creating sha1 string for URL");

		} finally {
			if (urlConnect != null)
				urlConnect.disconnect();
		}

        return responseHTML;
	}
	
	/**
	 * Characters are encoded as ISO-8859-1, one byte each, so text.length() covers every byte. The
	 * 20-byte digest becomes 40 lowercase hex characters.
	 */
	public static String SHA1(String text)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * Each byte gives two hex digits, high nibble first, as the do-while runs twice per byte; >>>
	 * with & 0x0F drops sign extension. For byte 0xA5, the high nibble 10 gives 'a' and the low
	 * nibble 5 gives '5', so "a5".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	
	   /**
	    * Memory-maps the whole file read-only and decodes it with the default charset; the stream
	    * is closed even if mapping fails.
	    */
	   protected String readFileContents( File cacheFile ) throws IOException {
	        FileInputStream fis = new FileInputStream( cacheFile );
	        try {

	            FileChannel channel = fis.getChannel();
	            
	            MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY,0, channel.size());
	            return Charset.defaultCharset().decode( buf ).toString();

	        } finally {
	            fis.close();
	        }

	    }

	    /**
	     * Writes the contents of a string to the cache file specified.
	     * 
	     * @param cacheFile A File to be used as cache.
	     * @param content A String containing the contents of the file to be cached.
	     * @throws IOException 
	     */
	    protected void writeContentToFile ( File cacheFile, String content ) throws IOException {
	        // Overwrites any existing file using the default charset, the same one
	        // readFileContents decodes with.
	        FileOutputStream fos = new FileOutputStream(cacheFile);
	        fos.write(content.getBytes());
	        fos.close();
	    }
	    
	    protected boolean isLocalContentPDF(String localURL) {

			boolean returnFlag = false;
		
			try {
				//If filename contains blank(space) then replace with %20
				String filePath = localURL.replace(" ", "%20");

				File localFile = new File(new URI(filePath).getPath() + ".full.pdf");				
				returnFlag = localFile.exists();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} 

			return returnFlag;
		}
	    
	    /**
	     * Same conversion without the suffix; returns true only when a file exists at the decoded
	     * path.
	     */
	    protected boolean checkFidHtmlExists(String localURL) {

			boolean returnFlag = false;
		
			try {
				//If filename contains blank(space) then replace with %20
				String filePath = localURL.replace(" ", "%20");

				File localFile = new File(new URI(filePath).getPath());				
				returnFlag = localFile.exists();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} 

			return returnFlag;
		}
}

/*
 * Shows the launch splash screen and, on a background task, prepares the app before it can be
 * used. onCreate lays out the screen, starts ShowLoadingImage at once, stores logo sizes in
 * preferences and colours the loading text from AppMain.json. The task loads the user-facing
 * messages into static FrameworkMessages fields. Then, once per process, it reads the journal list
 * and opens the DAOs. On a first run with a network connection it wipes old external data and
 * starts BuildDataBaseAsync, and for single-journal apps also PAPDownloaderAsyn. On later runs it
 * opens AppLaunchAdActivity instead. The settings and editor fields are written from both the UI
 * thread and the task thread.
 */
package org.solrenex.fta.android.data;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;

import org.solrenex.fta.android.app.ads.AppLaunchAdActivity;
import org.solrenex.fta.android.app.jdenew.FTABaseFragmentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.service.ScheduledDownload;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class runs a thread to build database on SD card and build the journals
 * table. It displays the splash screen during that
 * time. The next controller runs after the thread is finished.
 */
@TargetApi(11)
public class BuildDataActivity extends FTABaseFragmentActivity {
	/**
	 * Static, so setDEBUG_TAG changes the tag used by the onDestroy and onSaveInstanceState log
	 * lines of every instance.
	 */
	public static String DEBUG_TAG = BuildDataActivity.class.getName();
	/**
	 * Filled by the background task from the "journalIDs" config value and passed as the parameter
	 * array to BuildDataBaseAsync; it stays null until that parsing runs.
	 */
	private String[] journalIds;
	/**
	 * Hidden in onCreate and shown from the task, through runOnUiThread, when a first-run build
	 * starts.
	 */
	private TextView loadingTextview;
	private ProgressBar progressBar1;
	private ShowLoadingImage showLoadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.build_activity_view);

		// The task is created and started before settings and editor are assigned below, so it
		// runs concurrently with the rest of onCreate; it fetches its own preferences handle
		// instead of relying on these fields.
		showLoadingImage = new ShowLoadingImage();
		loadingTextview = (TextView) findViewById(R.id.loadingTextview);
		loadingTextview.setVisibility(View.GONE);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);

		// Launch the Asynctask to show progress bar.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			showLoadingImage.execute();
		} else {
			// The thread pool lets this task run in parallel with other AsyncTasks instead of
			// queuing behind them on the default serial executor.
			showLoadingImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();
		
		// Logo size comes from screen pixels: tablets get a fifth of the width and an eleventh of
		// the height, phones get half and a quarter. Integer division truncates, so a 1080x1920
		// phone stores 540 and 480, and a 1600x2560 tablet stores 320 and 232.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);		
		
		if(isTablet)
		{
			editor.putInt("logoWidth", metrics.widthPixels/5);
			editor.putInt("logoHeight", metrics.heightPixels/11);
		}
		else
		{
			editor.putInt("logoWidth", metrics.widthPixels/2);
			editor.putInt("logoHeight", metrics.heightPixels/4);
		}		
		// commit stores both sizes synchronously before onCreate goes on.
		editor.commit();
		
		// Read into a field so it stays on the activity; here it supplies the loading-text colour.
		journalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json",getApplicationContext());

		try {
			// The value must be a colour string that Color.parseColor accepts, such as "#RRGGBB".
			// If the key is missing, getString throws JSONException, which is printed, and the
			// text keeps the colour from its layout.
			String launchScreen_DownloadingText_Color = journalConfigJSONObject.getString("launchScreen_DownloadingText_Color");
			loadingTextview.setTextColor(Color.parseColor(launchScreen_DownloadingText_Color));


		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public android.view.View onCreateView (View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent,name,context,attrs);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE);
		// The key stays null if AppMain.json lacks "flurryAppKeyiPhone", since the catch does
		// nothing; onStartSession is then called with null. The session opened here is ended in
		// onStop.
		String FLURRY_KEY = null;
		try {
			String appMain = "AppMain.json";
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(appMain, this);
			FLURRY_KEY	= mainConfigJSONObject.getString("flurryAppKeyiPhone");

		} catch (JSONException e) {

		}
		// Start Flurry session
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Stop the session when this Activity stop
		FlurryAgent.onEndSession(this);
	}


	public static String getDEBUG_TAG() {
		return DEBUG_TAG;
	}

	public static void setDEBUG_TAG(String dEBUG_TAG) {
		DEBUG_TAG = dEBUG_TAG;
	}

	public String[] getJournalIds() {
		return journalIds;
	}

	public void setJournalIds(String[] journalIds) {
		this.journalIds = journalIds;
	}

	/**
	 * Copies the article selection colour and the subsection colour from the given config object
	 * into preferences, along with the settings name, then commits. If the first key is missing,
	 * nothing is staged. If only the second is missing, the first colour stays staged in the
	 * shared editor and is written by whichever later commit uses that editor.
	 */
	private void setArticleColor(JSONObject mainConfigJSONObject, String settings_name) {
		String TAG_ArticleSelectionColor ="articleSelectionColor";
		String TAG_SubSectionColor		 ="subSectionColor";
		try {

			editor.putString(TAG_ArticleSelectionColor, mainConfigJSONObject.getString(TAG_ArticleSelectionColor));
			editor.putString(TAG_SubSectionColor, mainConfigJSONObject.getString(TAG_SubSectionColor));
			editor.putString("settings", settings_name);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(DEBUG_TAG, "************* Called onDestroy*************");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		Log.d(DEBUG_TAG, "************* Called onSaveInstanceState*************");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Copies every user-facing string from message.json into static FrameworkMessages fields, so
	 * later screens read them without parsing again. A missing key throws JSONException at that
	 * point, and the catch replaces the whole set with built-in English defaults, overwriting
	 * values already read. The default set also fills the browser, figure, openIn and
	 * onlineFirstLoading fields, which the JSON branch never assigns; after a successful read
	 * those keep their earlier values. It is called on the task thread before the alreadyStarted
	 * check.
	 */
	private void loadMessages() {
		
		    		
		try {
			
			String messageJSON = "message.json";
			JSONObject messageConfigJSONObject = ConfigUtil.instance().getConfig(messageJSON, this);
			FrameworkMessages.noInternetConnection = messageConfigJSONObject.getString("noInternetConnection");
			FrameworkMessages.TOCDownloading = messageConfigJSONObject.getString("TOCDownloading");
			FrameworkMessages.appLoading = messageConfigJSONObject.getString("appLoading");
			FrameworkMessages.noInternetTitle = messageConfigJSONObject.getString("noInternetTitle" );
			FrameworkMessages.noInternetMessage = messageConfigJSONObject.getString("noInternetMessage");
			FrameworkMessages.pageLoadingMessage = messageConfigJSONObject.getString("pageLoadingMessage");
			FrameworkMessages.articleAuthenticationMessage = messageConfigJSONObject.getString("articleAuthenticationMessage");
						
			FrameworkMessages.articleLoadingFailNoInternet = messageConfigJSONObject.getString("articleLoadingFailNoInternet");
			FrameworkMessages.articleLoadingFail = messageConfigJSONObject.getString("articleLoadingFail");
			FrameworkMessages.selfEmailNotConfiguredTitle = messageConfigJSONObject.getString("selfEmailNotConfiguredTitle");
			FrameworkMessages.selfEmailNotConfiguredMessage = messageConfigJSONObject.getString("selfEmailNotConfiguredMessage");
			FrameworkMessages.wrongEmailAddressTitle = messageConfigJSONObject.getString("wrongEmailAddressTitle");
			FrameworkMessages.wrongEmailAddressMessage = messageConfigJSONObject.getString("wrongEmailAddressMessage");
			FrameworkMessages.FIDAuthentication = messageConfigJSONObject.getString("FIDAuthentication");
			FrameworkMessages.deviceSpaceOver = messageConfigJSONObject.getString("deviceSpaceOver");
			FrameworkMessages.downloadLimitOver = messageConfigJSONObject.getString("downloadLimitOver");
			FrameworkMessages.startDownload = messageConfigJSONObject.getString("startDownload");
			FrameworkMessages.bundleNotAvailable = messageConfigJSONObject.getString("bundleNotAvailable");
			FrameworkMessages.downloadFail = messageConfigJSONObject.getString("downloadFail");
			FrameworkMessages.downloadStarting = messageConfigJSONObject.getString("downloadStarting");
			FrameworkMessages.downloadCompleted = messageConfigJSONObject.getString("downloadCompleted");
			FrameworkMessages.noDownloadIssue = messageConfigJSONObject.getString("noDownloadIssue");
			FrameworkMessages.deleteIssueTitle = messageConfigJSONObject.getString("deleteIssueTitle");
			FrameworkMessages.deleteIssueMessage = messageConfigJSONObject.getString("deleteIssueMessage");
			FrameworkMessages.clearCacheTitle = messageConfigJSONObject.getString("clearCacheTitle");
			FrameworkMessages.clearCacheMessage = messageConfigJSONObject.getString("clearCacheMessage");
			FrameworkMessages.downloadingProgress = messageConfigJSONObject.getString("downloadingProgress");
			FrameworkMessages.podcastLoading = messageConfigJSONObject.getString("podcastLoading");
			FrameworkMessages.onlineFirstFail = messageConfigJSONObject.getString("onlineFirstFail");
			FrameworkMessages.onlineFirstNoInternetMessage = messageConfigJSONObject.getString("onlineFirstNoInternetMessage");
			FrameworkMessages.podcastNoInternetTitle = messageConfigJSONObject.getString("podcastNoInternetTitle");
			FrameworkMessages.podcastNoInternetMessage = messageConfigJSONObject.getString("podcastNoInternetMessage");
			FrameworkMessages.settingLoginFailTitle = messageConfigJSONObject.getString("settingLoginFailTitle");
			FrameworkMessages.settingLoginFailMessage = messageConfigJSONObject.getString("settingLoginFailMessage");
			FrameworkMessages.settingNoInternetTitle = messageConfigJSONObject.getString("settingNoInternetTitle");
			FrameworkMessages.settingNoInternetMessage = messageConfigJSONObject.getString("settingNoInternetMessage");
			FrameworkMessages.usedTrialCredentialsTitle = messageConfigJSONObject.getString("usedTrialCredentialsTitle");
			FrameworkMessages.usedTrialCredentialsMessage = messageConfigJSONObject.getString("usedTrialCredentialsMessage");
			FrameworkMessages.settingLoginSuccessTitle = messageConfigJSONObject.getString("settingLoginSuccessTitle");
			FrameworkMessages.settingLoginSuccessMessage = messageConfigJSONObject.getString("settingLoginSuccessMessage");
			FrameworkMessages.settingWrongEmailTitle = messageConfigJSONObject.getString("settingWrongEmailTitle");
			FrameworkMessages.settingWrongEmailMessage = messageConfigJSONObject.getString("settingWrongEmailMessage");
			FrameworkMessages.getVoucherLoading = messageConfigJSONObject.getString("getVoucherLoading");
			FrameworkMessages.getVoucherFailTitle = messageConfigJSONObject.getString("getVoucherFailTitle");
			FrameworkMessages.getVoucherFailMessage = messageConfigJSONObject.getString("getVoucherFailMessage");
			FrameworkMessages.getVoucherSuccessTitle = messageConfigJSONObject.getString("getVoucherSuccessTitle");
			FrameworkMessages.getVoucherSuccessMessage = messageConfigJSONObject.getString("getVoucherSuccessMessage");
			FrameworkMessages.applyVoucherLoading = messageConfigJSONObject.getString("applyVoucherLoading");
			FrameworkMessages.applyVoucherFailTitle = messageConfigJSONObject.getString("applyVoucherFailTitle");
			FrameworkMessages.applyVoucherFailMessage = messageConfigJSONObject.getString("applyVoucherFailMessage");
			FrameworkMessages.applyVoucherSuccessTitle = messageConfigJSONObject.getString("applyVoucherSuccessTitle");
			FrameworkMessages.applyVoucherSuccessMessage = messageConfigJSONObject.getString("applyVoucherSuccessMessage");
			FrameworkMessages.applySocietyLoading = messageConfigJSONObject.getString("applySocietyLoading");
			FrameworkMessages.applySocietyFailTitle = messageConfigJSONObject.getString("applySocietyFailTitle");
			FrameworkMessages.applySocietyFailMessage = messageConfigJSONObject.getString("applySocietyFailMessage");
			FrameworkMessages.applySocietySuccessTitle = messageConfigJSONObject.getString("applySocietySuccessTitle");
			FrameworkMessages.applySocietySuccessMessage = messageConfigJSONObject.getString("applySocietySuccessMessage");
			FrameworkMessages.settingFidErrorTitle = messageConfigJSONObject.getString("settingFidErrorTitle");
			FrameworkMessages.settingFidErrorMessage = messageConfigJSONObject.getString("settingFidErrorMessage");
			

		} catch (JSONException e) {
			e.printStackTrace();
			FrameworkMessages.noInternetConnection = "An internet connection is required to view this screen.";

			FrameworkMessages.appLoading = "Loading...";
			FrameworkMessages.noInternetTitle = "No Internet Connection Available";
			FrameworkMessages.noInternetMessage = "This application requires an internet connection";
			FrameworkMessages.pageLoadingMessage = "Loading...";
			FrameworkMessages.articleAuthenticationMessage = "An active subscription or Institutional Proxy is required to access this content. Please tap the button below to authorize this device.";
			FrameworkMessages.articleLoadingFailNoInternet = "An internet connection is required to view this content.";
			FrameworkMessages.articleLoadingFail = "We were not able to retrieve this content, please try again.";
			FrameworkMessages.selfEmailNotConfiguredTitle = "Email to Myself";
			FrameworkMessages.selfEmailNotConfiguredMessage = "There is no default email address set. Would you like to set one now?";
			FrameworkMessages.wrongEmailAddressTitle = "Invalid Email Address";
			FrameworkMessages.wrongEmailAddressMessage = "This email account is not valid.";
			FrameworkMessages.FIDAuthentication = "Please authenticate to download this issue.";
			FrameworkMessages.deviceSpaceOver = "Not enough space is available on device.";
			FrameworkMessages.downloadLimitOver = "The application download limit has been reached. Please remove downloaded content or increase the download limit from the settings.";
			FrameworkMessages.startDownload = "Tap Download to begin";
			FrameworkMessages.bundleNotAvailable = "This Full Issue package is not available. Please try again later.";
			FrameworkMessages.downloadFail = "There was an error downloading the issue. Please try again later.";
			FrameworkMessages.downloadStarting = "Download Starting...";
			FrameworkMessages.downloadCompleted = "Download Completed";
			FrameworkMessages.noDownloadIssue = "No issues have been downloaded.";
			FrameworkMessages.deleteIssueTitle = "Delete Issue";
			FrameworkMessages.deleteIssueMessage = "Are you sure you want to delete this issue?";
			FrameworkMessages.clearCacheTitle = "Clear Cache";
			FrameworkMessages.clearCacheMessage = "Are you sure you want to clear cache?";
			FrameworkMessages.downloadingProgress = "x MB of y MB";
			FrameworkMessages.browserArticleLoading = "Loading...";
			FrameworkMessages.browserNoInternet = "An internet connection is required to view this page.";
			FrameworkMessages.figureFileNotFound = "The requested content is not available. Please try again later.";
			FrameworkMessages.figureLoading = "Loading...";
			FrameworkMessages.figureAuthentication = "Please authenticate to view this content.";
			FrameworkMessages.openInErrorTitle = "Warning";
			FrameworkMessages.openInErrorMessage = "No applications are avialable to open this document.";
			FrameworkMessages.onlineFirstLoading = "Loading...";
			FrameworkMessages.onlineFirstFail = "We were not able to retrieve this content, please try again.";
			FrameworkMessages.onlineFirstNoInternetMessage = "An internet connection is required to view this content.";
			FrameworkMessages.TOCDownloading = "The ToC is downloading. Please wait a few moments and try again.";
			FrameworkMessages.podcastLoading = "Loading...";
			FrameworkMessages.podcastNoInternetTitle = "No Internet Connection Available";
			FrameworkMessages.podcastNoInternetMessage = "An internet connection is required to view this content.";
			FrameworkMessages.settingLoginFailTitle = "Incorrect Credentials";
			FrameworkMessages.settingLoginFailMessage = "The credentials you have entered do not match any active subscription records. Please enter valid credentials or consult our login help for assistance.";
			FrameworkMessages.settingNoInternetTitle = "No Internet Connection Available";
			FrameworkMessages.settingNoInternetMessage = "This application requires an internet connection";
			FrameworkMessages.usedTrialCredentialsTitle = "Credentials Saved";
			FrameworkMessages.usedTrialCredentialsMessage = "Your subscription has expired, or you have entered an incorrect username and/or password. A trial login is being used for accessing full text content.";
			FrameworkMessages.settingLoginSuccessTitle = "Credentials Saved";
			FrameworkMessages.settingLoginSuccessMessage = "These credentials will be used when accessing full text content.";
			FrameworkMessages.settingWrongEmailTitle = "Error";
			FrameworkMessages.settingWrongEmailMessage = "Please enter a valid email address.";
			FrameworkMessages.getVoucherLoading = "Fetching institutional proxy...";
			FrameworkMessages.getVoucherFailTitle = "Error";
			FrameworkMessages.getVoucherFailMessage = "We were unable to successfully obtain a voucher at this time. Please try again at a later time.";
			FrameworkMessages.getVoucherSuccessTitle = "Congratulations";
			FrameworkMessages.getVoucherSuccessMessage = "An institutional proxy has been successfully applied to this device.";
			FrameworkMessages.applyVoucherLoading = "Please wait...";
			FrameworkMessages.applyVoucherFailTitle = "Error";
			FrameworkMessages.applyVoucherFailMessage = "We were unable to successfully apply your voucher at this time. It has either been applied to another device or the period to apply it has expired.  Please obtain a new voucher and reapply.";
			FrameworkMessages.applyVoucherSuccessTitle = "Congratulations";
			FrameworkMessages.applyVoucherSuccessMessage = "A voucher has been successfully applied to this device.";
			FrameworkMessages.applySocietyLoading = "Please wait...";
			FrameworkMessages.applySocietyFailTitle = "Error";
			FrameworkMessages.applySocietyFailMessage = "We were unable to successfully apply your voucher at this time. It has either been applied to another device or the period to apply it has expired.  Please obtain a new voucher and reapply.";
			FrameworkMessages.applySocietySuccessTitle = "Congratulations";
			FrameworkMessages.applySocietySuccessMessage = "A voucher has been successfully applied to this device.";
			FrameworkMessages.settingFidErrorTitle = "The application download limit has been reached";
			FrameworkMessages.settingFidErrorMessage = "Please remove downloaded content or increase the download limit from the settings.";
		}
	}
	// The Collecting data is done in Async task on the back ground and the
	// user will
	// be shown the Splash load screen While its doing act.
	private class ShowLoadingImage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on a worker thread, so every view change goes through runOnUiThread. There is no
		 * onPostExecute, so navigation to the next screen happens from inside this method, and it
		 * always returns null.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The one-second pause keeps the splash on screen before any work or navigation,
				// even when a returning user is sent straight to AppLaunchAdActivity.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Reassigns the shared settings and editor fields from this thread, while onCreate
			// assigns the same fields on the UI thread.
			settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			editor = settings.edit();			
					
			String TAG_MULTIJOURNAL_FLAG	 ="multiJournalFlag";
			String TAG_SINGLEJOURNAL_NAME	 ="singleJournalName";
			String TAG_JOURNALID			 ="JournalID";
			loadMessages();
			
			SharedPreferences prefs = getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE);
			// Defaults to true when the key has never been written, so a fresh install takes the
			// build path. It is set false only once a connection is confirmed, so an offline first
			// launch tries again on the next start.
			boolean firstRun = prefs.getBoolean("firstRun",true);
			JournalSectionsApplicationClass journalSectionsApplicationClass1 = (JournalSectionsApplicationClass) getApplicationContext();
			// The flag lives on the application object and so lasts as long as the process. It is
			// set before any work, so a second task in the same process skips everything, the
			// alarm included. The offline and returning-user branches clear it again; the
			// first-run build branch leaves it set.
			final boolean alreadyStarted = journalSectionsApplicationClass1.isAlreadyStarted();
			if (!alreadyStarted) {
				journalSectionsApplicationClass1.setAlreadyStarted(true);
				try {
					// read the AppMain.Json and get the list of journals for
					// Split to populate multiple journals.
					String appMain = "AppMain.json";
					JSONObject mainConfigJSONObject = ConfigUtil
							.instance().getConfig(appMain,
									BuildDataActivity.this);
					 // getInt throws if "timeoutSeconds" is missing or not numeric. That jumps to
					 // the JSONException catch and skips journal parsing and both downloads, but
					 // the alarm below is still set.
					 int	 timeOutInSeconds = mainConfigJSONObject.getInt("timeoutSeconds");	
					
					String journalNamesArray = mainConfigJSONObject
							.getString("journalIDs");
					// Strips brackets and quotes by position. For a value of ["x1","x2"],
					// substring(1) drops the "[", the next substring drops the last two
					// characters, the closing quote and "]", and replaceAll removes the remaining
					// quotes, giving x1,x2. The split then yields {"x1","x2"}. The delimiter class
					// also holds space, period, ? and !, so an id containing one of them is split
					// into several entries.
					journalNamesArray = journalNamesArray.substring(1);
					journalNamesArray = journalNamesArray.substring(0,
							journalNamesArray.length() - 2);
					journalNamesArray = journalNamesArray.replaceAll("\"", "");
					String delims = "[ .,?!]+";
					journalIds = journalNamesArray.split(delims);
					final JournalDAO journalDAO = new JournalDAO(
							BuildDataActivity.this);
					journalDAO.open();
					// Only the first parsed journal id is passed here.
					journalDAO.getAllJournals(journalIds[0]);

					// Each DAO is opened before it is handed to BuildDataBaseAsync, which receives
					// them already open.
					final ArticleDAO articleDAO = new ArticleDAO(
							BuildDataActivity.this);
					articleDAO.open();

					final DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(
							BuildDataActivity.this);
					downloadHistoryDAO.open();
					if (firstRun) {
						// clear old app data from external storage if it exists
					    try {
		                	// The parent of the external files directory is the app's whole
		                	// external directory, so everything under it is removed. Any exception
		                	// is swallowed, including the one raised when getExternalFilesDir
		                	// returns null because storage is unavailable, so the first run
		                	// continues.
		                	BuildDataActivity.deleteDirectory(new ContextWrapper(BuildDataActivity.this).getExternalFilesDir(null).getParentFile());
					    } catch (Exception e) {
					    	
					    }					
												
						if (FTAUtil.isOnline(BuildDataActivity.this)) {
						// Written before the build task starts, so the next launch takes the
						// returning-user path even if this build has not finished.
						prefs.edit().putBoolean("firstRun",false).commit();
						runOnUiThread(new Runnable() {
							public void run() {
								loadingTextview.setVisibility(View.VISIBLE);
								progressBar1.setVisibility(View.VISIBLE);
							}
						});
						// The executor choice matters most here. This code is still inside
						// ShowLoadingImage's doInBackground, so on the serial executor
						// BuildDataBaseAsync would not begin until this task returned. journalIds
						// is passed as the task's varargs parameters.
						if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
							new BuildDataBaseAsync(BuildDataActivity.this,timeOutInSeconds,
								journalDAO, articleDAO, downloadHistoryDAO)
								.execute(journalIds);
						} else {
							new BuildDataBaseAsync(BuildDataActivity.this,timeOutInSeconds,
								journalDAO, articleDAO,
								downloadHistoryDAO)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										journalIds);
						}
						// also run the PAP downloader to get the PAP
						// information stored.
						String multiJournalFlag = mainConfigJSONObject.getString(TAG_MULTIJOURNAL_FLAG);
							// Exact string comparison: only the lowercase text "true" selects the
							// multi-journal branch, and any other text runs the single-journal
							// branch.
							if (multiJournalFlag.equals("true")) {
							// multi-journal apps skip the PAP download.
							} else {
							// The single-journal name names a second config file; a name "abc"
							// loads abc.json, whose "JournalID" becomes the corpus.
							// mainConfigJSONObject is reused for that file, so AppMain.json values
							// are no longer reachable through it afterwards.
							String singleJournalName = mainConfigJSONObject.getString(TAG_SINGLEJOURNAL_NAME);
							singleJournalName = singleJournalName+ ".json";
							mainConfigJSONObject = ConfigUtil.instance().getConfig(singleJournalName,BuildDataActivity.this);
								String corpus = mainConfigJSONObject.getString(TAG_JOURNALID);
								((JournalSectionsApplicationClass) getApplicationContext()).setCorpus(corpus);
								// The corpus is stored on the application object before the PAP
								// download starts, so both use the same value.
								PAPDownloaderAsyn papDownloaderAsyn = new PAPDownloaderAsyn(corpus,BuildDataActivity.this,timeOutInSeconds);
								if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
									papDownloaderAsyn.execute(null, null, null);
								} else {
									papDownloaderAsyn.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										null, null, null);
								}
							}
						} else {
							// show an alert and finish the application from
							// here.
							journalSectionsApplicationClass1.setAlreadyStarted(false);
							// The dialog must be built on the UI thread, and its OK button
							// finishes the activity. firstRun is still true and alreadyStarted has
							// been cleared, so the next start tries the first-run path again.
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog alertDialog = new AlertDialog.Builder(
											BuildDataActivity.this)
											.create();
									alertDialog
											.setTitle(FrameworkMessages.noInternetTitle);
									alertDialog
											.setMessage(FrameworkMessages.noInternetMessage);
									alertDialog.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													BuildDataActivity.this
															.finish();
												}
											});
									alertDialog.show();
								}
							});
						}

					} else {
						// Returning-user path: the flag is cleared, AppLaunchAdActivity starts,
						// and this splash finishes so Back does not return to it.
						journalSectionsApplicationClass1.setAlreadyStarted(false);
						Intent intent = new Intent(BuildDataActivity.this, AppLaunchAdActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					// Any missing config key lands here after printing. Steps already done, such
					// as opened DAOs or started tasks, are not undone.
					e.printStackTrace();

				}

				// Reached whenever this task did the once-per-process setup, whichever branch ran
				// and even after a JSON failure, so the scheduled download alarm is registered on
				// each such launch.
				ScheduledDownload s2d = new ScheduledDownload();
				s2d.SetAlarm(BuildDataActivity.this);

			}
			return null;

		}
	}
	
	/**
	 * Deletes recursively: each child directory is emptied by a recursive call and each file is
	 * deleted, then the path itself, because a directory must be empty to be removed. Only the
	 * result of that last delete is returned, and failures on children are ignored. A path that
	 * does not exist skips the loop and returns false from delete.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
		     File[] files = path.listFiles();
		     for (int i=0; i<files.length; i++) {
		        if (files[i].isDirectory()) {
		           deleteDirectory(files[i]);
		        }
		        else {
		           files[i].delete();
		        }
		     }
		 }
		 return(path.delete());
	}	
	
	/**
	 * Name of the preference file used by onCreate and the task for the logo sizes and the article
	 * colour values.
	 */
	String PREFS_NAME = "CONFIG_PREFERENCES";
	/**
	 * Package-private and assigned from both the UI thread and the task thread. Each assignment to
	 * editor creates a fresh editor, so staged values belong to whichever editor was current when
	 * put was called.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	JSONObject journalConfigJSONObject;


}

/*
 * Handles a click on a full-issue download control. It reads the issue's details from the clicked
 * view's tag and collects the login and voucher cookie values for the current corpus. It then
 * builds a progress dialog that shows the cover image. A DownloadFullIssueAsync task is created
 * first and tied to the dialog's cancel button. With no stored login details a credentials popup
 * is shown instead; when the download folder would pass the user's size limit a toast is shown;
 * otherwise the task starts with a URL carrying the credentials and the dialog appears.
 */
package org.solrenex.fta.android.app.fid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidCachePreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTASeekBarPreference;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginDetails;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener class, that listens to the FID button. Invokes an Async to retrieve the
 * datafor the FID.
 * 
 *
 */
public class DownloadFullIssueButtonOnClickListener implements View.OnClickListener {
	
	/**
	 * Log tag shared by every log call in this listener, including the credentials popup.
	 */
	public static final String DEBUG_TAG = DownloadFullIssueButtonOnClickListener.class.getName();
	/**
	 * Host activity; supplies resources, preferences, the external files directory and the
	 * application context that gives the corpus.
	 */
	private Activity activity;
	private boolean startDownload;
	
	public DownloadFullIssueButtonOnClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a HashMap holding IssueBundlePath, CoverImageSource,
		// Volume, Issue, publishDate and fidSize.
		HashMap<String, String> data = (HashMap<String, String>) v.getTag();
		final String fidUrl = data.get("IssueBundlePath");
		String imageURL = data.get("CoverImageSource");
		String volume = data.get("Volume");
		String issueNumber = data.get("Issue");
		String publishDate = data.get("publishDate");
		String corpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
		// fidSize must be a numeric string of bytes, or parseLong throws before any dialog is
		// built.
		Long fidSizeforThisIssue = Long.parseLong(data.get("fidSize"));
		
	    // The cookie store comes from the corpus-specific HTTP context, so cookies from another
	    // corpus are not used.
	    BasicCookieStore cs = (BasicCookieStore) FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
	    String loginCookie = null;
	    String voucherCookie = null;
	    // Either value stays null when its cookie is absent; if a name appears twice, the later
	    // cookie's value wins.
	    for (Cookie c : cs.getCookies()) {
	    	if (c.getName().equals("login")) {
	    		loginCookie = c.getValue();
	    	}
	    	if (c.getName().equals("hw_uservoucher")) {
	    		voucherCookie = c.getValue();
	    	}
	    }
		
		
		// Create and display the the full issue download dialog
		final Dialog fidDialog = new Dialog(activity);		
		fidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fidDialog.setContentView(R.layout.current_fid_download_dialog);
		
		// On large screens the dialog is a fixed 600dp square converted to pixels, for example
		// 1200x1200 px at density 2.0; other screens fill the window.
		if(activity.getResources().getBoolean(R.bool.large_screen)) {
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, activity.getResources().getDisplayMetrics());
			fidDialog.getWindow().setLayout(pixels, pixels);
		} else {
			fidDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
			
		
		// Back cannot close the dialog, so it is closed only through the cancel button, which also
		// cancels the download task.
		fidDialog.setCancelable(false);
		//get the progress bar reference
		ProgressBar fidProgressBar = (ProgressBar) fidDialog.findViewById(R.id.fid_download_popup_progressbar);
		Button cancelButton = (Button) fidDialog.findViewById(R.id.Button01);
		LinearLayout downloadFIDButton = (LinearLayout) fidDialog.findViewById(R.id.downloadFIDIssueLinearLayout);
		// The dialog's own download button is hidden and disabled; the download starts directly
		// from this click.
		downloadFIDButton.setVisibility(View.GONE);
		downloadFIDButton.setClickable(false);
		RelativeLayout linkToSettings = (RelativeLayout) fidDialog.findViewById(R.id.fid_link_to_fid_prefs);
		linkToSettings.setOnClickListener(
				new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent fidPrefIntent = new Intent();
						fidPrefIntent.setClass(activity, FTADroidCachePreferencesActivity.class);
						FlurryAgent.logEvent("Settings screen was opened");
						activity.startActivity(fidPrefIntent);
					}
				}
		);
		
		ImageView fidImage = (ImageView) fidDialog.findViewById(R.id.ImageView01);
		// The cover comes from coverImages/corpus/volume/issue/coverImage.gif under external
		// files, with spaces in the issue turned to underscores, so issue "3 Suppl" reads folder
		// "3_Suppl"; a missing file decodes to null and leaves the image empty.
		fidImage.setImageBitmap(BitmapFactory.decodeFile(activity.getExternalFilesDir(null).getAbsolutePath() + "/coverImages/" + corpus + "/" + volume + "/" + issueNumber.replace(' ', '_') + "/coverImage.gif"));
		
		Log.d(DEBUG_TAG,"Touched the FID button");
		Log.d(DEBUG_TAG,"Full Issue download URL:"+fidUrl);
		Log.d(DEBUG_TAG, "Image URL:"+imageURL);
		
		// Defaults to 30 seconds and keeps that value when AppMain.json has no readable
		// timeoutSeconds entry.
		int timeOutInSeconds = 30;
		try {
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json",activity);
			timeOutInSeconds = mainConfigJSONObject.getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period." + je.getMessage());
		}

		// The task is built before the branch below so that the cancel button can reference it,
		// even on paths where it is never executed.
		final DownloadFullIssueAsync downloandFullIssue = new DownloadFullIssueAsync(fidProgressBar, fidDialog, activity, loginCookie, voucherCookie, v, timeOutInSeconds, null, null, null, null);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// cancel(true) allows the running task to be interrupted before the dialog itself
		    	// is cancelled.
		    	downloandFullIssue.cancel(true);
		    	fidDialog.cancel();
		    }
		});
		
		LoginDetails ld = LoginUtil.getLoginDetails(corpus, activity);
		
		// Missing stored login details for this corpus send the user to the credentials popup
		// instead of the download.
		boolean showLoginPopUp = (ld == null);
		
		if(showLoginPopUp) {
			// Ask the user for credentials
			showLoginCredentialsPopup(fidDialog, fidProgressBar, activity, fidUrl, volume, issueNumber);
			ld = LoginUtil.getLoginDetails(corpus, activity);
		} else if(!spaceAvailableForFID(fidSizeforThisIssue, corpus)) {
			// The download dialog was never shown on this path, so dismissing it only discards it.
			showSpaceLimitErrr(fidDialog);
		} else {
			String[] userCode = SolrenexConstants.returnLoginRequestParamaters(activity);
			// Appends a sass_base_url parameter whose query uses the two request parameter names
			// returned for this activity, with the login id and the URL-encoded password.
			String authorizedURL = fidUrl + "&sass_base_url=http://sass.example?" + userCode[0] + "=" + URLEncoder.encode(ld.getLoginId()) + "&" + userCode[1] + "=" + URLEncoder.encode(ld.getPassword());
			// On newer platforms plain execute runs tasks one after another, so the thread pool
			// executor lets this download run beside other tasks; arguments are URL, corpus,
			// volume, issue.
			if ( SolrenexConstants.API_LEVEL_11_OR_BELOW )  {
				downloandFullIssue.execute(authorizedURL,corpus,volume,issueNumber);
			} else {
				downloandFullIssue.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authorizedURL, corpus, volume, issueNumber);
			}	
			fidDialog.show();
		}
		Log.d(DEBUG_TAG,"Touched the FID button");
		Log.d(DEBUG_TAG,"Full Issue download URL:"+fidUrl);
		Log.d(DEBUG_TAG, "Image URL:"+imageURL);
	}
	
	/**
	 * Checks whether the files already under external FID/ plus this issue's size fit within the
	 * limit chosen in FID_LIMIT_SETTINGS, which defaults to the 250MB label.
	 */
	protected boolean spaceAvailableForFID(Long currentIssueFIDSize, String corpus) {
		boolean available = false;
		String fidDir = activity.getExternalFilesDir(null).getAbsolutePath() + "/FID/";
				
		File dowloadDir = new File(fidDir);
		
		// With no FID directory yet, nothing is counted and the method reports space available.
		if(dowloadDir.exists()) {			
			Long currentFIDSpaceOccupied = FileUtils.sizeOfDirectory(new File(fidDir));
			// Fetch the current limit set by the user.
			SharedPreferences settings = activity.getSharedPreferences("FID_LIMIT_SETTINGS", 0);
			Long currentLimitSet = FTASeekBarPreference.labelToBytesMapping.get(settings.getString("fid_limit", "250MB"));
			// If adding current FID to space used does not cross the limit set, then we are good.
			if(currentFIDSpaceOccupied + currentIssueFIDSize > currentLimitSet) {
				return available;	
			}
		}
		
		available = true;
		return available;
	}
	
	private void showSpaceLimitErrr(Dialog fidDialog) {
		Toast.makeText(activity, "Full Issue Download space Limit Reached. Please allocate more space by changing the settings.", Toast.LENGTH_SHORT).show();
		fidDialog.dismiss();
	}

	/**
	 * Builds a non-cancelable credentials dialog and fills it from the loginSections entries of
	 * the configured settings JSON. Stored preference values are used first, with the JSON's
	 * userName and password as a fallback.
	 */
	private void showLoginCredentialsPopup(final Dialog fidDialog, final ProgressBar fidProgressBar, final Activity activity, final String fidURL, final String volume, final String issue) {
		final Dialog dialog = new Dialog(activity);
		FlurryAgent.logEvent("Login Popup was opened");
		dialog.setContentView(R.layout.logindailog);
		dialog.setTitle("Please provide Credentials");
		dialog.setCancelable(false);
		dialog.show();
		EditText editText1 = (EditText) dialog.findViewById(R.id.loginIdDialog);
		EditText editText2 = (EditText) dialog.findViewById(R.id.passwordDialog);

		Button submit = (Button) dialog.findViewById(R.id.submitDialog);
		// get the corpus name
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();
		// Per-corpus preferences hold the saved subscription username and password used to prefill
		// the fields.
		SharedPreferences readSharedPreferences = activity.getSharedPreferences(corpus + "_tutlist_prefs", 0);
		Log.d(DEBUG_TAG, "id_subscription_username: " + readSharedPreferences.getString("id_subscription_username", ""));
		
	    String PREFS_NAME="CONFIG_PREFERENCES";
	    String TAG_LOGIN_SECTIONS ="loginSections";
	    String TAG_ITEMS ="items";
	    String TAG_TITLE ="title";
	    String TAG_ACTION ="action";
	    	   
	    SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
	    // The config file name is the CONFIG_PREFERENCES "settings" value plus ".json".
	    String settingsFileName = settings.getString("settings", "")+".json";
	    //get json config file based on config name.
	    JSONObject mainConfigJSONObject =  ConfigUtil.instance().getConfig(settingsFileName, activity);
	    
	    JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings", "")+".json", activity);
	    
	    
	    try {
	    	   
	        // A missing loginSections key or a malformed item jumps to the catch block; fields set
	        // before that stay, and the buttons are still wired afterwards.
	        JSONArray mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_LOGIN_SECTIONS);

	        for(int i = 0; i < mainSectionArray.length(); i++){
	            JSONObject tabJSONObject = (JSONObject) mainSectionArray.get(i);
	            tabJSONObject.getString(TAG_TITLE);
	            JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);
	            for (int j=0; j < itemsArray.length();j++){
	            	JSONObject itemsJSONObject = (JSONObject) itemsArray.get(j);

	            	String title=itemsJSONObject.getString(TAG_TITLE);
	            	String action=itemsJSONObject.getString(TAG_ACTION);
	            	// An item matches on either its title or its action; when several items match,
	            	// later ones overwrite the label text and the submit tag.
	            	if (title.equals("Society ID") || action.equals("Society ID")){
	            		String userName = readSharedPreferences.getString("id_subscription_username", "");
	            		// Only an empty saved username falls back to the config JSON, where the
	            		// literal string "null" is treated as empty.
	            		if (userName.length() < 1){
	            			//Fetch the login details from config json
	            			userName = settingJSON.getString("userName");
	            			if(userName.equals("") || userName.equals("null")){
	            				userName = "";		            		
	            			}
	            		}		            	
	            		editText1.setText(userName);
	            		// Society ID mode uses a single field, so the password field and its label
	            		// are hidden and submit is tagged "society".
	            		editText2.setVisibility(View.GONE);
	    				submit.setTag("society");
	            		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
	            		textView1.setText(title);
	    				TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
	    				textView2.setVisibility(View.GONE);
	            	}else if (title.equals("Username") || action.equals("Username")){
	            		String userName = readSharedPreferences.getString("id_subscription_username", "");
	            		if (userName.length() < 1){
	            			//Fetch the login details from config json
	            			userName = settingJSON.getString("userName");
	            			if(userName.equals("") || userName.equals("null")){
	            				userName = "";		            		
	            			}
	            		}		            	
	            		editText1.setText(userName);
	            		
	            		submit.setTag("username");
	            		
	            		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
	            		textView1.setText(title);
	            			
	            	}else if (title.equals("Password") || action.equals("Password")){
	            		editText2.setInputType(129);
	            		
	            		String password = readSharedPreferences.getString("id_subscription_password", "");
	            		if (password.length() < 1){
	            			//Fetch the login details from config json
	            			password = settingJSON.getString("password");
	            			if(password.equals("") || password.equals("null")){
	            				password = "";		            		
	            			}
            			}		            	
	            		editText2.setText(password);
	            		
	    				TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
	    				textView2.setText(title);
	    				
	    					            		
	            	}
	            }
	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The submit listener gets both dialogs, the progress bar and the issue details to
		// continue the download after login.
		submit.setOnClickListener(new FIDCredentialsButtonOnClickListener(dialog, activity, fidDialog, fidProgressBar, fidURL, volume, issue));
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelDialog);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the credentials popup and discards the unshown download dialog, so
				// no download starts.
				dialog.dismiss();
				fidDialog.dismiss();
			}
		});
	}
}

package org.solrenex.fta.android.app.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.authentication.MobileVoucherGetCredentials;
import org.solrenex.fta.android.app.authentication.MobileVoucherUseCredentials;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields, so only one settings view is live at a time. Each view
 * method sets viewName before it builds anything that reads that field.
 */
public class FTADroidCommonPreferencesActivity extends PreferenceActivity
{
  private static String DEBUG_TAG = FTADroidCommonPreferencesActivity.class.getName();
  /**
   * Parses the publish dates of downloaded journals in getFIDListForListView. A date that does not
   * match this pattern throws ParseException, and that journal is left out of the issue list.
   */
  public static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
  /**
   * Turns a parsed publish date into the label shown in the downloaded-issue list: abbreviated
   * month, two-digit day and four-digit year.
   */
  public static final DateFormat formatter2 = new SimpleDateFormat("MMM dd, yyyy");
  /**
   * Formats issue sizes in megabytes with at most two decimals and no trailing zeros: 3.5 prints
   * as 3.5, 5.0 prints as 5, and 2.456 prints as 2.46.
   */
  public static final DecimalFormat df = new DecimalFormat("###.##");

  /**
   * Read by useSocietyVoucher. The submit handlers built in setFunctionalities declare their own
   * local editText1 and do not use this field.
   */
  private EditText editText1;
  /**
   * Created only when the credentials view is built. showProgressDialog and hideProgressDialog,
   * which use it, are called only from the subscribe submit handler.
   */
  private ProgressDialog progressDialog;
  
  /**
   * The CONFIG_PREFERENCES store opened in onCreate. setFunctionalities reads it again to rebuild
   * the settings file name when it looks up default usernames and passwords.
   */
  private SharedPreferences settings;
  
  /**
   * Name of the JSON settings file from which every view except the cache view reads its title and
   * section arrays. It is built once in onCreate.
   */
  private String settingsFileName;
  
  private String loginAction, faqAction;
  
  /**
   * Decide how loadLoginHelp and loadFAQ open their URL. internalLink starts the internal web view
   * activity, and any other value opens a full-screen dialog.
   */
  private String loginActionType, faqActionType;
  
  /**
   * Set to true when the email preference receives a badly formed address, and then onDestroy
   * blanks key_preferred_email in tutlist_prefs. A well-formed entry or a successful contact pick
   * sets it back to false.
   */
  private boolean cleanEmailPreference = false;
  
  /**
   * Set by the voucher get view from its config. It is passed to MobileVoucherGetCredentials when
   * that view's submit button is pressed.
   */
  private String voucherGetUrl = null;
  
  /**
   * Set by each voucher or society view and read by the submit handler that sends a proxy string
   * or member ID. If the current config lacks the key, it keeps its previous value, which starts
   * as null.
   */
  private String voucherUseUrl = null;
  
  /**
   * Name of the view currently shown. onKeyDown uses it for back navigation, onActivityResult
   * handles contact picks only under two of the names, and setFunctionalities uses it to tell the
   * two kinds of Email item apart.
   */
  private String viewName = "";
  
  /**
   * Shared preferences file whose settings key names the JSON settings file.
   */
  private String PREFS_NAME = "CONFIG_PREFERENCES";

  /**
   * Only the orientation lock and the settings file name are set up here; all content comes from
   * commonSettingsView. That call must come after settingsFileName is assigned, because
   * commonSettingsView loads that file.
   */
  @Override protected void onCreate(Bundle savedInstanceState)
  { 
    super.onCreate(savedInstanceState);
	// large_screen is a boolean resource, so devices whose resources mark them as large keep free
	// rotation.
	if(!getResources().getBoolean(R.bool.large_screen)){
      // Force portrait layout
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
    settings = getSharedPreferences(PREFS_NAME, 0);

    // For example, a stored settings value of main gives main.json. The name does not change for
    // the life of the activity.
    settingsFileName = settings.getString("settings", "") + ".json";
    
    commonSettingsView();
  }
  
  
  
  /**
   * Back moves up the in-activity view tree instead of leaving at once. The credentials, voucher
   * and society views return to the subscribe view, any other sub-view returns to the common view,
   * and only the common view finishes the activity. Returning true marks the key as consumed, so
   * the default back handling does not also run.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    boolean isKeyDowned = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) 
    {
    	if(viewName.equals("FTADroidCredentialsPreferencesActivity") || viewName.equals("FTADroidVoucherGetPreferencesActivity") || viewName.equals("FTADroidVoucherApplyPreferencesActivity") || viewName.equals("FTADroidSocietyApplyPreferencesActivity"))
        {
          FTADroidSubscribePreferencesActivity();
        }
        else if (!viewName.equals("commonSettingsView"))        
        {
          commonSettingsView();
        }
        else
        {
          finish();
        }
    	isKeyDowned = true;
    }
    else 
    {
      // All other keys keep the platform behaviour.
      isKeyDowned = super.onKeyDown(keyCode, event);
    }
    return isKeyDowned;
  }
  
  /**
   * Each of these small helpers only switches this activity's content to a sub-view; no new
   * activity is started. They exist so the anonymous click listeners in setFunctionalities have a
   * short method to call.
   */
  private void startConfigEmailActivity() 
  {
    FTADroidConfigEmailPreferencesActivity();
  }
  
  /**
   * Opens the subscription view from the authorizeDevice item.
   */
  private void startSubscribeActivity() 
  {
    FTADroidSubscribePreferencesActivity();
  }
  
  /**
   * Opens the data management view from the showDataManagement item.
   */
  private void startPrefsActivity() 
  {
    FTADroidCachePreferencesActivity();
  }
  
  private void loadUrl(String actionType, String url) {
		if (actionType.equals("internalLink")) {
			Intent intent;
			intent = new Intent(FTADroidCommonPreferencesActivity.this,
					FTADroidInternalWebviewActivity.class);
			if (!url.contains("android_asset"))
				url = url.replace("file://", "file:///android_asset/");
			intent.putExtra("url", url);
			startActivity(intent);
			// This analytics event is recorded only for internal links; the dialog path logs its
			// own event below.
			FlurryAgent.logEvent("information screen was opened", null);
		} else {
			final Dialog showInAppDialog = new Dialog(
					FTADroidCommonPreferencesActivity.this);
			// The no-title feature must be requested before setContentView, because the platform
			// rejects feature requests once content has been set.
			showInAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			showInAppDialog.setContentView(R.layout.in_app_web_view);

			// Dialog windows do not fill the screen by default; these parameters make the in-app
			// browser take the whole window.
			showInAppDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			showInAppDialog.show();
			FlurryAgent.logEvent("Open In-App browser", null);
			final WebView showInAppWebview = (WebView) showInAppDialog
					.findViewById(R.id.showInAppWebview);
			showInAppWebview.getSettings().setJavaScriptEnabled(true);
			showInAppWebview.getSettings().setBuiltInZoomControls(true);
			final Button backButton = (Button) showInAppDialog
					.findViewById(R.id.in_app_web_view_back_button);
			final Button forwardButton = (Button) showInAppDialog
					.findViewById(R.id.in_app_web_view_forward_button);
			LinearLayout in_app_web_view_share = (LinearLayout) showInAppDialog
					.findViewById(R.id.in_app_web_view_share);

			// The back and forward buttons act only when the history allows it. Their enabled
			// state is refreshed in onPageFinished below.
			setActionForBackButton(backButton, showInAppWebview);
			setActionForForwardButton(forwardButton, showInAppWebview);

			// Refresh button
			Button in_app_web_view_refresh_button = (Button) showInAppDialog
					.findViewById(R.id.in_app_web_view_refresh_button);
			in_app_web_view_refresh_button
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showInAppWebview.reload();
						}

					});

			showInAppWebview.setWebViewClient(new WebViewClient() {
				
				// mailto links are not pages the WebView can load, so they are parsed and passed
				// to SolrenexConstants.newEmailIntent with recipient, subject, body and cc. Every
				// other URL is loaded in the same WebView. Returning true tells the WebView the
				// URL was handled here.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.contains("mailto:")){
						MailTo mt = MailTo.parse(url);
						SolrenexConstants.newEmailIntent(FTADroidCommonPreferencesActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					}
					else
						view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Shows the spinner while a page loads. onPageFinished hides it, so the two
					// callbacks must stay paired.
					super.onPageStarted(view, url, favicon);
					ProgressBar progressBar = (ProgressBar) showInAppDialog
							.findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.VISIBLE);
					
					
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Each finished load re-reads the history, so the buttons match the current
					// position after links, redirects, back and forward.
					if (view.canGoBack()) {
						backButton.setEnabled(true);
					} else {
						backButton.setEnabled(false);
					}

					if (view.canGoForward()) {
						forwardButton.setEnabled(true);
					} else
						forwardButton.setEnabled(false);

					super.onPageFinished(view, url);

					ProgressBar progressBar = (ProgressBar) showInAppDialog
							.findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.GONE);
				}
			});
			
			// The client is installed before this first load, so even the first page shows the
			// spinner and updates the buttons.
			if (!url.contains("android_asset"))
				url = url.replace("file://", "file:///android_asset/");
			showInAppWebview.loadUrl(url);
		}
	}
  
  @Override
  protected void onResume() {
	  super.onResume();
	  // LoginUtil.loginCredentials runs every time the screen returns to the foreground, including
	  // after the contact picker or the internal web view activity closes.
	  LoginUtil.loginCredentials(FTADroidCommonPreferencesActivity.this);
  }
  
  @Override
  protected void onStart()
  {
    // Starts an analytics session that onEndSession in onStop closes. The key comes from
    // flurryAppKeyiPhone in AppMain.json; if that key is missing, the JSONException is ignored and
    // null is passed on.
    super.onStart();
    // Flurry API call
    String FLURRY_KEY = null;
    try {
      FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", this).getString("flurryAppKeyiPhone");
    } catch (JSONException e) 
    {
    } 
    FlurryAgent.onStartSession(this, FLURRY_KEY);
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Performs the cleanup deferred for an invalid email. The change listener returns true, so the
    // typed value was saved anyway and is blanked here when the activity ends.
    if (cleanEmailPreference)
    {
      getSharedPreferences("tutlist_prefs", 0).edit().putString("key_preferred_email", "").commit();
    }
  }
  
  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    // Only forwards to the superclass. The current view and the fields are left as they are.
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * Builds the top-level settings view: an optional header with the institution or user name,
   * followed by the items from the mainSections array. The screen is detached first so the old
   * hierarchy is not shown while the new root is built, and it is set again at the end once the
   * root is filled.
   */
  private void commonSettingsView()
  {
	  viewName = "commonSettingsView";
	  
	  setPreferenceScreen(null);
	  
    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
    String corpus = journalSectionsApplicationClass.getCorpus();
        
    // Preferences created from here on read and write the corpus-specific file; for example,
    // corpus abc uses abc_tutlist_prefs.
    getPreferenceManager().setSharedPreferencesName(corpus+"_"+"tutlist_prefs");
    
    // The dummy layout supplies the android.R.id.list ListView that the new root is bound to.
    setContentView(R.layout.dummy_preference_screen);
    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    
    ListView listView = (ListView) findViewById(android.R.id.list);
    root.bind(listView);
    
    SharedPreferences instDisplaySharedPreference = getSharedPreferences("tutlist_prefs", 0);
    // Institution or user name shown at the top of the settings screen
    JSONObject mainConfigJSONObject;
    // The header appears only when tutlist_prefs, not the corpus-specific file, holds a non-empty
    // inst_name.
    if(!instDisplaySharedPreference.getString("inst_name", "").equals(""))
    {
    	
		      PreferenceCategory instDisplayPreferenceCategpry = new PreferenceCategory(this);
		      instDisplayPreferenceCategpry.setKey("key_inst_display_category");
		      
		      Preference instDisplayPreference = new Preference(this);
		      instDisplayPreference.setKey("key_inst_display");
		      // inst_name is read as key=value with %20 standing for spaces, so
		      // name=City%20Library displays as City Library.
		      instDisplayPreference.setTitle(instDisplaySharedPreference.getString("inst_name", "").split("=")[1].replace("%20", " "));
		      
		      getSharedPreferences(PREFS_NAME, 0);
		      mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
		      
		      try {
				// An inst_type containing INST titles the header with institutionNameSectionTitle
				// from the settings file; the next branch uses usernameSectionTitle. A missing key
				// skips the header through the catch.
				if(instDisplaySharedPreference.getString("inst_type", "").contains("INST"))
				{
					instDisplayPreferenceCategpry.setTitle(mainConfigJSONObject.getString("institutionNameSectionTitle"));
					root.addPreference(instDisplayPreferenceCategpry);
					instDisplayPreferenceCategpry.addPreference(instDisplayPreference);
				}
				else if(instDisplaySharedPreference.getString("inst_type", "INDV").contains(""))
				{
					instDisplayPreferenceCategpry.setTitle(mainConfigJSONObject.getString("usernameSectionTitle"));
					root.addPreference(instDisplayPreferenceCategpry);
					instDisplayPreferenceCategpry.addPreference(instDisplayPreference);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

    }
    
	// The settings file is loaded here unconditionally, because the header block above loads it
	// only when inst_name is present.
	mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
	
	String title;
	String TAG_MAIN_SECTIONS;
	JSONArray mainSectionArray = null;
	try {
		TAG_MAIN_SECTIONS = "mainSections";
		title = mainConfigJSONObject.getString("title");
		setTitle(title);
		mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
		// If title or mainSections is missing, the catch is reached before setFunctionalities
		// runs, and the screen is shown without configured items.
		setFunctionalities(root, mainSectionArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}
 
    setPreferenceScreen(root);
  }   
  
  /**
   * Email configuration view, built from emailSections. Unlike the other views it points the
   * preference manager at the plain tutlist_prefs file. The key_preferred_email EditTextPreference
   * created for it is therefore stored in the same file that onDestroy clears and onActivityResult
   * writes.
   */
  private void FTADroidConfigEmailPreferencesActivity()
  {
	  viewName = "FTADroidConfigEmailPreferencesActivity";
	 
	  setPreferenceScreen(null);
	  
    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
    journalSectionsApplicationClass.getCorpus();
        
    getPreferenceManager().setSharedPreferencesName("tutlist_prefs");

    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

	JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
	
	String title;
	String TAG_MAIN_SECTIONS;
	JSONArray mainSectionArray = null;
	try {
		TAG_MAIN_SECTIONS = "emailSections";
		title = mainConfigJSONObject.getString("title");
		setTitle(title);
		mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
		setFunctionalities(root, mainSectionArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}
 
    setPreferenceScreen(root);
  }   
  
  /**
   * Handles the contact picker that the pickEmail item starts with request code 1. Only the
   * subscribe and email configuration views handle it, and both branches do the same thing. The
   * picked contact's id is the last path segment of the returned URI; it is used as CONTACT_ID to
   * query the email table, and the first email row is saved as key_preferred_email in
   * tutlist_prefs.
   */
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(viewName.equals("FTADroidSubscribePreferencesActivity"))
		{
		Cursor cursor = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String email = "";
				String name = "";
				try {
					// getData() method will have the Content Uri of the
					// selected contact
					Uri uri = data.getData();
					Log.v(DEBUG_TAG, "Got a contact result: " + uri.toString());

					String lastPathSegment = uri.getLastPathSegment();
					String displayName = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME;
					// The selection uses a ? placeholder, and the contact id goes in selectionArgs
					// instead of being joined into the query text.
					String selection = ContactsContract.Data.CONTACT_ID + "=?";
					String[] selectionArgs = { lastPathSegment };

					// cursor now contains a record for each of the contacts
					// email addresses
					cursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null, selection, selectionArgs, null);

					int nameId = cursor.getColumnIndex(displayName);
					int emailIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					// get the first one
					if (cursor.moveToFirst()) {
						email = cursor.getString(emailIdx);
						name = cursor.getString(nameId);

						Log.v(DEBUG_TAG, "Got email: " + email);

						JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) getApplicationContext());
						journalSectionsApplicationClass.getCorpus();
						SharedPreferences sharedPreferences = getSharedPreferences("tutlist_prefs",
								Context.MODE_PRIVATE);
						Editor sharedPreferencesEditor = sharedPreferences
								.edit();
						
						sharedPreferencesEditor.putString("key_preferred_email", email);
						
						sharedPreferencesEditor.commit();
						// Clearing the flag keeps onDestroy from erasing the address just chosen.
						cleanEmailPreference = false;
						Toast.makeText(this, "Email Id Selected",
								Toast.LENGTH_LONG).show();

					} else {
						Log.w(DEBUG_TAG, "No results");
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Failed to get email data", e);
				} finally {
					// The cursor is closed on every path, including exceptions. The no-email toast
					// also appears when the query failed, because email and name are still empty
					// then.
					if (cursor != null) {
						cursor.close();
					}

					if (email.length() == 0 && name.length() == 0) {
						Toast.makeText(this, "No Email Id for Selected Contact",
								Toast.LENGTH_LONG).show();
					}
				}

				break;
			}

		} else {
			// gracefully handle failure
			Log.w(DEBUG_TAG, "Warning: activity result not ok");
		}
		}
		else if(viewName.equals("FTADroidConfigEmailPreferencesActivity"))
		{
			// Same handling as the subscribe branch, for contacts picked while the email
			// configuration view is shown.
			Cursor cursor = null;
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					String email = "";
					String name = "";
					try {
						// getData() method will have the Content Uri of the
						// selected contact
						Uri uri = data.getData();
						Log.v(DEBUG_TAG, "Got a contact result: " + uri.toString());

						String lastPathSegment = uri.getLastPathSegment();
						String displayName = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME;
						String selection = ContactsContract.Data.CONTACT_ID + "=?";
						String[] selectionArgs = { lastPathSegment };

						// cursor now contains a record for each of the contacts
						// email addresses
						cursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null, selection, selectionArgs, null);

						int nameId = cursor.getColumnIndex(displayName);
						int emailIdx = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						// get the first one
						if (cursor.moveToFirst()) {
							email = cursor.getString(emailIdx);
							name = cursor.getString(nameId);

							Log.v(DEBUG_TAG, "Got email: " + email);

							JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) getApplicationContext());
							journalSectionsApplicationClass.getCorpus();
							SharedPreferences sharedPreferences = getSharedPreferences("tutlist_prefs",
									Context.MODE_PRIVATE);
							Editor sharedPreferencesEditor = sharedPreferences
									.edit();
							
							sharedPreferencesEditor.putString("key_preferred_email", email);
							
							sharedPreferencesEditor.commit();
							cleanEmailPreference = false;
							Toast.makeText(this, "Email Id Selected",
									Toast.LENGTH_LONG).show();

						} else {
							Log.w(DEBUG_TAG, "No results");
						}
					} catch (Exception e) {
						Log.e(DEBUG_TAG, "Failed to get email data", e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}

						if (email.length() == 0 && name.length() == 0) {
							Toast.makeText(this, "No Email Id for Selected Contact",
									Toast.LENGTH_LONG).show();
						}
					}

					break;
				}

			} else {
				// gracefully handle failure
				Log.w(DEBUG_TAG, "Warning: activity result not ok");
			}
		}

	}

  /**
   * Login view shown from a userInfo item. It switches to subscribe_view, whose rows
   * setFunctionalities adds from loginSections (Username and Password, or Society ID) and whose
   * submit button runs the login. The progress dialog used by that button is created here. The
   * root is shown only through bind on the list view.
   */
  private void FTADroidCredentialsPreferencesActivity()
  {
	  viewName = "FTADroidCredentialsPreferencesActivity";
	  
	  setPreferenceScreen(null);
	  setContentView(R.layout.subscribe_view);
	  progressDialog = new ProgressDialog(FTADroidCommonPreferencesActivity.this);
	  
    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
    String corpus = journalSectionsApplicationClass.getCorpus();
    
    // Stored subscription credentials are read from and written to this same corpus-specific file
    // by setFunctionalities.
    getPreferenceManager().setSharedPreferencesName(corpus+"_"+"tutlist_prefs");
    
    getSharedPreferences(corpus+"_"+"tutlist_prefs", MODE_PRIVATE);
    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    
    ListView listView = (ListView) findViewById(android.R.id.list);
    listView.setId(android.R.id.list);
    root.bind(listView);
    
	JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
	
	String title;
	String TAG_MAIN_SECTIONS;
	JSONArray mainSectionArray = null;
	try {
		TAG_MAIN_SECTIONS = "loginSections";
		title = mainConfigJSONObject.getString("title");
		setTitle(title);
		mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
		setFunctionalities(root, mainSectionArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  }   
  
	private void loadLoginHelp() {
		Intent intent = null;
		if (loginActionType.equals("internalLink")) {
			intent = new Intent(FTADroidCommonPreferencesActivity.this,
					FTADroidInternalWebviewActivity.class);
			if (!loginAction.contains("android_asset"))
				loginAction = loginAction.replace("file://",
						"file:///android_asset/");
			intent.putExtra("url", loginAction);
			startActivity(intent);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.internal_webview);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			dialog.show();
			final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
					.findViewById(R.id.internalWebviewLoadingLinearLayout);
			final WebView internalWebView = (WebView) dialog
					.findViewById(R.id.internalWebView);
			internalWebView.getSettings().setJavaScriptEnabled(true);
			internalWebView.getSettings().setBuiltInZoomControls(true);
			internalWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					internalWebviewLoadingLinearLayout
							.setVisibility(LinearLayout.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{

					// Loads the clicked URL in the same view and then returns the superclass
					// result.
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					internalWebviewLoadingLinearLayout
							.setVisibility(LinearLayout.GONE);

					super.onPageFinished(view, url);
				}

			});
			if (!loginAction.contains("android_asset"))
				loginAction = loginAction.replace("file://",
						"file:///android_asset/");
			internalWebView.loadUrl(loginAction);
		}
	}
	
	/**
	 * Shows the dialog with the fixed title Applying credentials. The credentials view must have
	 * created progressDialog first.
	 */
	private void showProgressDialog()
	{
		progressDialog.setTitle("Applying credentials");
		progressDialog.show();
	}
	
	/**
	 * Dismisses only if the dialog is showing, so a second call does nothing.
	 */
	private void hideProgressDialog()
	{
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Returns the activity itself. The login handler uses it to pass a Context to ConfigUtil.
	 */
	public FTADroidCommonPreferencesActivity getInstance()
	{
	  return this;
	}

	/**
	 * Subscription view, reached from the authorizeDevice item and returned to by back from the
	 * credentials, voucher and society views. It lists subscriptionSections from the settings file
	 * and, like the common view, rebuilds the root on the dummy layout and sets it as the screen.
	 */
	private void FTADroidSubscribePreferencesActivity()
	{
		viewName = "FTADroidSubscribePreferencesActivity";
		
		setPreferenceScreen(null);
		
		JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
		String corpus = journalSectionsApplicationClass.getCorpus();
		
		getPreferenceManager().setSharedPreferencesName(corpus+"_"+"tutlist_prefs");
		
		setContentView(R.layout.dummy_preference_screen);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		root.bind(listView);
		
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
		
		String title;
		String TAG_MAIN_SECTIONS;
		JSONArray mainSectionArray = null;
		try {
			TAG_MAIN_SECTIONS = "subscriptionSections";
			title = mainConfigJSONObject.getString("title");
			setTitle(title);
			mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
			setFunctionalities(root, mainSectionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		setPreferenceScreen(root);
	} 


  /**
   * Opens the login view from a userInfo item.
   */
  private void startCredentialsGetActivity() 
  {
    FTADroidCredentialsPreferencesActivity();
  }
  
  /**
   * Opens the voucher request form from a voucherGet item.
   */
  private void startVoucherGetActivity() 
  {
    FTADroidVoucherGetPreferencesActivity();
  }
  
  /**
   * Opens the proxy string form from a voucherApply item.
   */
  private void startVoucherApplyActivity() 
  {
    FTADroidVoucherApplyPreferencesActivity();
  }
  
  /**
   * Opens the member ID form from a societyApply item.
   */
  private void startSocietyApplyActivity() 
  {
    FTADroidSocietyApplyPreferencesActivity();
  }                 
	  
	/**
	 * Works like loadLoginHelp for faqAction, and also logs an analytics event when the dialog
	 * path is taken.
	 */
	private void loadFAQ() {
		Intent intent = null;
		if (faqActionType.equals("internalLink")) {
			intent = new Intent(FTADroidCommonPreferencesActivity.this,
					FTADroidInternalWebviewActivity.class);
			if (!faqAction.contains("android_asset"))
				faqAction = faqAction.replace("file://",
						"file:///android_asset/");
			intent.putExtra("url", faqAction);
			startActivity(intent);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.internal_webview);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			dialog.show();
			FlurryAgent.logEvent("Open In-App browser", null);
			final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
					.findViewById(R.id.internalWebviewLoadingLinearLayout);
			final WebView internalWebView = (WebView) dialog
					.findViewById(R.id.internalWebView);
			internalWebView.getSettings().setJavaScriptEnabled(true);
			internalWebView.getSettings().setBuiltInZoomControls(true);
			internalWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					internalWebviewLoadingLinearLayout
							.setVisibility(LinearLayout.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					internalWebviewLoadingLinearLayout
							.setVisibility(LinearLayout.GONE);

					super.onPageFinished(view, url);
				}

			});
			if (!faqAction.contains("android_asset"))
				faqAction = faqAction.replace("file://",
						"file:///android_asset/");
			internalWebView.loadUrl(faqAction);
		}
	}

  /**
   * Data management view, opened from the showDataManagement item. Its layout comes from the
   * prefs_cache XML and its title from settingNavigationTitle in FID.json. It wires four
   * behaviours: the HTTP cache size and clear action, the font size choice, the list of downloaded
   * issues that can be deleted, and the feature switch that hides issue-download settings.
   */
  private void FTADroidCachePreferencesActivity()
    {
    	viewName = "FTADroidCachePreferencesActivity";
    	setPreferenceScreen(null);
    	
		JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) getApplicationContext());
		final String corpus = journalSectionsApplicationClass.getCorpus();
		
		getPreferenceManager().setSharedPreferencesName(corpus+"_"+"tutlist_prefs");
    	
    	// The XML preferences are loaded after the preferences name is set, so their values are
    	// stored in the corpus-specific file.
    	addPreferencesFromResource(R.xml.prefs_cache);
    	
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig("FID.json", this);
		
    	try {
			String title = mainConfigJSONObject.getString("settingNavigationTitle");
			setTitle(title);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
		// getExternalFilesDir returns null when external storage is unavailable. cacheLocation
		// then stays empty, the File does not exist, and the size shows 0.0kb.
		File localStorageDir = getExternalFilesDir(null);
		
		String cacheLocation = "";
		if(localStorageDir!=null)
		{
			cacheLocation = localStorageDir.getAbsolutePath() + "/http/";
		}
		
		final File dir = new File(cacheLocation);
		
		Double occupiedSpace = 0.0;
		if(dir.exists())
		{
			
			// The integer division happens before the cast and truncates: 5000 bytes gives 5000 /
			// 1024 = 4, displayed as 4.0kb.
			occupiedSpace = (double) (FileUtils.sizeOfDirectory(dir) / 1024);
		}
		
		final Preference cacheSizePreference = findPreference("id_pref_cache_size_of_cache");
		
		SharedPreferences myPreference=
		          getSharedPreferences("FONT_PREFERENCE", MODE_PRIVATE);
		// Font size lives in its own FONT_PREFERENCE file under listPref and defaults to Medium.
		String savedFontSize = myPreference.getString("listPref", "Medium");

		final ListPreference fontSizePreference = (ListPreference) findPreference("listPref");
		fontSizePreference.setDefaultValue(savedFontSize);
		// Copies each new choice into FONT_PREFERENCE so readers of that file see it. Returning
		// true also lets the ListPreference store the value in the corpus file.
		fontSizePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				SharedPreferences myPreference=
				          getSharedPreferences("FONT_PREFERENCE", MODE_PRIVATE);
				Editor editor=myPreference.edit();
				editor.putString("listPref", (String)newValue);
				editor.commit();
				
				return true;
			}
	
		});
		
		// Appends the size to the summary from the XML. The refresh after clearing keeps
		// everything up to the first colon, so the label in the XML summary is what stays in front
		// of the number.
		cacheSizePreference.setSummary(cacheSizePreference.getSummary() + occupiedSpace.toString() + "kb");
		
		final Preference clearCache = (Preference) findPreference("id_pref_cache_clear_cache");
		clearCache.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
			    
				// Empties the cache but keeps the http folder itself, so dir.exists() stays true
				// and the size is recomputed below.
				clearCacheFolder(dir);
			    if(dir.exists())
			    {
			      Log.d(DEBUG_TAG, "Cache Directory Space before deletion:" + FileUtils.sizeOfDirectory(dir));
			      Double occupiedSpace = (double)(FileUtils.sizeOfDirectory(dir) / 1024);
			      
			      String summary = cacheSizePreference.getSummary().toString();
			    
			      // For Cache size:123.0kb this keeps Cache size: and appends the new size. If the
			      // summary has no colon, indexOf gives -1 and the prefix becomes empty.
			      summary = summary.substring(0, summary.indexOf(':') + 1);
				  
			      cacheSizePreference.setSummary(summary + occupiedSpace.toString() + "kb");
			    }
			    return true;
			  }
			});
		
		ListPreference fidListPreference = (ListPreference) findPreference("pref_cache_fid_list_key");
		// Choosing an issue from this list asks for confirmation before deleting it. The DAO check
		// runs first, so no dialog appears when the list holds only the placeholder. Returning
		// true lets the list store the chosen value whichever button is pressed.
		fidListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				JournalDAO journalDAO=new JournalDAO(FTADroidCommonPreferencesActivity.this);
				journalDAO.open();
				List<FTAJournal> downloadedJournalDetails = journalDAO.getAllDownloadedJournals(corpus);
				journalDAO.close();
				if(downloadedJournalDetails.size() >= 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this);
					builder.setMessage("Would you like to delete the downloaded issues " + newValue + "?")
						   .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           // The DAO lookup is repeated because the downloads may have changed
					           // while the dialog was open. The chosen value has the form
					           // volume_issue; for example, 12_3 gives volume 12 and issue 3, and
					           // the same string names the issue folder under FID/corpus.
					           public void onClick(DialogInterface dialog, int id) {
								JournalDAO journalDAO=new JournalDAO(FTADroidCommonPreferencesActivity.this);
								journalDAO.open();
								List<FTAJournal> downloadedJournalDetails = journalDAO.getAllDownloadedJournals(corpus);
								if(downloadedJournalDetails.size() >= 1)
								{
									Log.d(DEBUG_TAG, "FID to be deleted :" + newValue);
									String fidDirName = (String) newValue;
									String[] splitFIDDirName = fidDirName.split("_");
									
									String volume = splitFIDDirName[0];
									String issue = splitFIDDirName[1];
									JournalSectionsApplicationClass applicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
									String sdCardfidDirName = getExternalFilesDir(null).getAbsolutePath() + "/FID/" + applicationClass.getCorpus() + "/" + fidDirName;
									
									deleteDir(new File(sdCardfidDirName));
									// The download flag is cleared after the files are deleted, so
									// the DAO stops listing the issue. The list entries are then
									// rebuilt from the DAO and the folders on disk.
									journalDAO.updateJournalDownloadFlag(volume, issue, corpus, 0);
									journalDAO.close();										
									
									ListData forDeleteFIDListView = getFIDListForListView(corpus); 
									
									((ListPreference)preference).setEntries(forDeleteFIDListView.getFidListEntries());
									((ListPreference)preference).setEntryValues(forDeleteFIDListView.getFidListEntryValues());
								}
					           
						}
					           
						// Depth-first delete: subfolders are emptied first, then each entry is
						// deleted, and finally the folder itself, since File.delete removes only
						// empty directories.
						protected void deleteDir(File dirName)
						{
				    	  if(dirName != null && dirName.isDirectory())
				    	  {
				    	    for (File child : dirName.listFiles()) {
				    	      if(child.isDirectory())
				    	      {
				    	        deleteDir(child);
				    	      }
				    	      child.delete();
				    	    }
				    	  }
				    	  
				    	  dirName.delete();
						}
					           
					           
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
					           public void onClick(DialogInterface dialog, int which) {
					        	   // Cancel only closes the dialog. Nothing is deleted, although
					        	   // the list has still stored the chosen value.
					        	   dialog.dismiss();
							}
					       }).show();
			       }
				return true;
			}
			});
			
		// Initial entries for the list. The same helper refreshes them after a deletion.
		ListData forDeleteFIDListView = getFIDListForListView(corpus); 
    	    	
       fidListPreference.setEntries(forDeleteFIDListView.getFidListEntries());
       fidListPreference.setEntryValues(forDeleteFIDListView.getFidListEntryValues());
		      
       // Runs last because, when the feature is off, it removes categories whose preferences were
       // just set up above.
       changeVisibilityForFIDDownloadFeature();

    }
    

/**
 * Builds the delete list from two sources: journals that the DAO marks as downloaded for the
 * corpus, kept only if their folder FID/corpus/volume_issue exists under external storage. Each
 * entry is the formatted publish date and the folder size, and each value is volume_issue. When
 * the DAO returns nothing, a single placeholder with an empty value is used instead.
 */
private ListData getFIDListForListView(String corpus) {
	ListData returnVal = new ListData();
	CharSequence[] fidListEntries = null;
	CharSequence[] fidListEntryValues;
	JournalDAO journalDAO=new JournalDAO(this);
	journalDAO.open();
	List<FTAJournal> downloadedJournalDetails = journalDAO.getAllDownloadedJournals(corpus);
	if(downloadedJournalDetails.size() > 0)
	{
		fidListEntries = new CharSequence[downloadedJournalDetails.size()];
		fidListEntryValues = new CharSequence[downloadedJournalDetails.size()];
		int i = 0;
		for(FTAJournal ftaJournal : downloadedJournalDetails){
			try {
				// A date that fails to parse skips the journal entirely. i is not advanced, so the
				// next journal reuses that slot.
				Date date = formatter.parse(ftaJournal.getPublishDate());
				
			
				String volumeNum = ftaJournal.getVolume();
				String issueNumber = ftaJournal.getIssueNumber();
				
				JournalSectionsApplicationClass applicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
				String fidDir = getExternalFilesDir(null).getAbsolutePath() + "/FID/" + applicationClass.getCorpus() + "/" + volumeNum +"_"+issueNumber;
				File file=new File(fidDir);	
				String formattedPublishDate = formatter2.format(date).toString();	
				
				if(file.exists())
				{	
				    // Size in megabytes: 3670016 bytes / 1048576 = 3.5, giving an entry of the
				    // formatted date, two spaces and 3.5MB.
				    fidListEntries[i] = formattedPublishDate+"  "+df.format((double)FileUtils.sizeOfDirectory(file)/(1024*1024))+ "MB";
				    fidListEntryValues[i] = ftaJournal.getVolume()+"_"+ftaJournal.getIssueNumber();
				    i++;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Trims the unused slots. If every journal was skipped, the arrays end up empty rather
		// than holding the placeholder, because the placeholder is used only when the DAO list
		// itself is empty.
		fidListEntries = Arrays.copyOf(fidListEntries, i);
		fidListEntryValues = Arrays.copyOf(fidListEntryValues, i);
	}
	else
	{
		// Placeholder shown when nothing is downloaded. In that case the change listener's DAO
		// size check is false, so choosing it deletes nothing.
		fidListEntries = new CharSequence[1];
		fidListEntries[0] = "No Issues Downloaded";
		fidListEntryValues = new CharSequence[1];
		fidListEntryValues[0] = "";
	}
	returnVal.setFidListEntries(fidListEntries);
	returnVal.setFidListEntryValues(fidListEntryValues);
	return returnVal;
}
    /**
     * Recursively deletes everything inside dirName but keeps dirName itself; a null or
     * non-directory argument does nothing. Subfolders are emptied before their own delete, since
     * File.delete fails on non-empty directories.
     */
    void clearCacheFolder(File dirName)
    {
      if(dirName != null && dirName.isDirectory())
      {
        for (File child : dirName.listFiles()) {
          if(child.isDirectory())
          {
            clearCacheFolder(child);
            child.delete();
          }
          else
          {
        	  child.delete();
          } 
        }
      }      
    }
    
    
    /**
     * Reads isFIDFeatureAvailable from the journal config named by
     * LoginUtil.getJournalNameForConfigJSON. The default is false, so a missing key also hides the
     * auto-download, downloaded-issues and space categories. Only the exact string false hides
     * them; any other value keeps them.
     */
    protected void changeVisibilityForFIDDownloadFeature()
    {
      String isFIDFeatureAvailable = "false";
      try
      {
        JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
        String corpus = journalSectionsApplicationClass.getCorpus();
        String journalNameForConfigJSON = LoginUtil.getJournalNameForConfigJSON(this, corpus);

        JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(journalNameForConfigJSON+".json", this);
        isFIDFeatureAvailable = mainConfigJSONObject.getString("isFIDFeatureAvailable");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    	
	      PreferenceCategory autoDownloadPreferenceCategory = (PreferenceCategory) findPreference("pref_category_cache_auto_download_current_issue");
	      PreferenceCategory cacheListPreferenceCategory = (PreferenceCategory) findPreference("pref_category_cache_fid_list_key");
	      PreferenceCategory spacePreferenceCategory = (PreferenceCategory) findPreference("pref_category_space");

	      PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.key_cache_preferenceScreen));
	      
	      final Preference checkBoxPreference = (Preference) findPreference("pref_cache_auto_download_current_issue");
	      // The listener only logs an analytics event and returns true, so the checkbox value is
	      // still saved.
	      checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
	      {
	    	  @Override
	          public boolean onPreferenceChange(Preference preference, Object newValue)
	          {
	            FlurryAgent.logEvent("auto full issue download toggled", null);
	            return true;
	          }
	      });

	      
		if(isFIDFeatureAvailable.equals("false"))
		{
		      // Each category is emptied before it is removed from the screen.
		      autoDownloadPreferenceCategory.removeAll();
		      preferenceScreen.removePreference(autoDownloadPreferenceCategory);
		      cacheListPreferenceCategory.removeAll();
		      preferenceScreen.removePreference(cacheListPreferenceCategory);
		      spacePreferenceCategory.removeAll();
		      preferenceScreen.removePreference(spacePreferenceCategory);
		}

    }
	
    
	/**
	 * Pair of parallel arrays for a ListPreference. Entries are the labels shown and entry values
	 * are what gets stored; index k of one matches index k of the other. Both arrays are null
	 * until set.
	 */
	private class ListData
	{
	private CharSequence[] fidListEntries;
	public CharSequence[] getFidListEntries() {
		return fidListEntries;
	}
	public void setFidListEntries(CharSequence[] fidListEntries) {
		this.fidListEntries = fidListEntries;
	}
	public CharSequence[] getFidListEntryValues() {
		return fidListEntryValues;
	}
	public void setFidListEntryValues(CharSequence[] fidListEntryValues) {
		this.fidListEntryValues = fidListEntryValues;
	}
	private CharSequence[] fidListEntryValues;
	
	public ListData()
	{
		this.fidListEntries = null;
		this.fidListEntryValues = null;
	}
	}
	/**
	 * Form view for requesting a voucher, with first name, last name and email fields built from
	 * voucherGetSections. Both voucher URLs are read before the sections, so a missing URL key
	 * also skips the sections. The preferences name is not changed here, so it stays whatever the
	 * previous view set.
	 */
	private void FTADroidVoucherGetPreferencesActivity()
	{
	    viewName = "FTADroidVoucherGetPreferencesActivity";
	    setPreferenceScreen(null);
	    
	    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
	    journalSectionsApplicationClass.getCorpus();
	    
	    setContentView(R.layout.voucher_get_view);
	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    
	    ListView listView = (ListView) findViewById(android.R.id.list);
	    listView.setId(android.R.id.list);
	    root.bind(listView);
	    
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
		
		String title;
		String TAG_MAIN_SECTIONS;
		JSONArray mainSectionArray = null;
		try {
			voucherGetUrl = mainConfigJSONObject.getString("voucherGetUrl");
			voucherUseUrl = mainConfigJSONObject.getString("voucherUseUrl");
			
			TAG_MAIN_SECTIONS = "voucherGetSections";
			title = mainConfigJSONObject.getString("title");
			setTitle(title);
			mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
			setFunctionalities(root, mainSectionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }   
  
	/**
	 * Form view for entering a proxy string, built from voucherApplySections. Only voucherUseUrl
	 * is read, and the submit handler wired in setFunctionalities sends the entered text to that
	 * URL.
	 */
	private void FTADroidVoucherApplyPreferencesActivity()
	{
	    viewName = "FTADroidVoucherApplyPreferencesActivity";
	    setPreferenceScreen(null);
	    
	    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
	    journalSectionsApplicationClass.getCorpus();
	    
	    LinearLayout rootViewLinearLayout = new LinearLayout(this);
	    rootViewLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.MATCH_PARENT));
	    rootViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    setContentView(R.layout.voucher_apply_view);
	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    
	    ListView listView = (ListView) findViewById(android.R.id.list);
	    listView.setId(android.R.id.list);
	    root.bind(listView);
	    
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
		
		String title;
		String TAG_MAIN_SECTIONS;
		JSONArray mainSectionArray = null;
		try {
			voucherUseUrl = mainConfigJSONObject.getString("voucherUseUrl");
			
			TAG_MAIN_SECTIONS = "voucherApplySections";
			title = mainConfigJSONObject.getString("title");
			setTitle(title);
			mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
			setFunctionalities(root, mainSectionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }   
  
  
	/**
	 * Counterpart of the voucher apply view for society membership. societyApplySections supplies
	 * the Member ID field, and the society submit button sends it to voucherUseUrl.
	 */
	private void FTADroidSocietyApplyPreferencesActivity()
	{
	    viewName = "FTADroidSocietyApplyPreferencesActivity";
	    setPreferenceScreen(null);
	    
	    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
	    journalSectionsApplicationClass.getCorpus();
	    
	    LinearLayout rootViewLinearLayout = new LinearLayout(this);
	    rootViewLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.MATCH_PARENT));
	    rootViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    setContentView(R.layout.society_apply_view);
	    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    
	    ListView listView = (ListView) findViewById(android.R.id.list);
	    listView.setId(android.R.id.list);
	    root.bind(listView);
	    
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
		
		String title;
		String TAG_MAIN_SECTIONS;
		JSONArray mainSectionArray = null;
		try {
			voucherUseUrl = mainConfigJSONObject.getString("voucherUseUrl");
			
			TAG_MAIN_SECTIONS = "societyApplySections";
			title = mainConfigJSONObject.getString("title");
			setTitle(title);
			mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
			setFunctionalities(root, mainSectionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }   

  /**
   * Applies the key typed into editText1 as a society voucher. An empty key shows an error dialog.
   * Otherwise it runs MobileVoucherUseCredentials with the key and the corpus as journal id, waits
   * for the result and, on success, saves the hw_uservoucher cookie details with voucher_type
   * society before showing the outcome.
   */
  private void useSocietyVoucher() 
	{
	    if(editText1.getText().toString().equals(""))
	    {
	      AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
	      alertDialog.setTitle("Institutional proxy failure.");
	      alertDialog.setMessage("Error - Key field is empty");
	      alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) {
	          return;
	        } }); 
	      alertDialog.show();
	      return;
	    }
	    else
	    {
		    String journalId = ((JournalSectionsApplicationClass)FTADroidCommonPreferencesActivity.this.getApplicationContext()).getCorpus();

			// The timeout is 30 seconds unless AppMain.json provides timeoutSeconds.
			int timeOutInSeconds = 30;
			try {
				timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", this).getInt("timeoutSeconds");
			} catch (JSONException je) {
				Log.d(LoginUtil.class.getName(),"Exception in reading http connection timeout period." + je.getMessage());
			}
			
		    AsyncTask<String, Void, Boolean> mobileVoucherUse = null;
		    // When SolrenexConstants.API_LEVEL_11_OR_BELOW is true, plain execute is used.
		    // Otherwise executeOnExecutor with the thread pool lets the task run in parallel
		    // instead of queueing on the default serial executor.
		    if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
			{
		    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).execute(editText1.getText().toString(),journalId);
			}
		    else
		    {
		    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,editText1.getText().toString(),journalId);
		    }
		    Boolean mobileVoucherBoolean;
			try {
				// get() blocks the calling thread until the task finishes. An exception inside the
				// task surfaces as ExecutionException and is only printed, with no dialog shown.
				mobileVoucherBoolean = mobileVoucherUse.get();
				if(mobileVoucherBoolean)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					
					String voucherCookieStr = null;
					String voucherCookieDomain = null;
					long voucherCookieTimeInMillies = 0;
					
					BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(journalId).getAttribute(ClientContext.COOKIE_STORE);
			          
					// If several hw_uservoucher cookies exist, the last one wins. If there are
					// none, null values and 0 are stored.
					for(Cookie cookie : cs.getCookies())
					{
						if(cookie.getName().equals("hw_uservoucher"))
						{
					        voucherCookieStr = cookie.getValue();
					        voucherCookieDomain = cookie.getDomain();
					        voucherCookieTimeInMillies =  cookie.getExpiryDate().getTime();
						}
					}
					
				    SharedPreferences settings = getSharedPreferences("tutlist_prefs", 0);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putString("voucher_cookie", voucherCookieStr);
				    editor.putLong("voucher_exp_millseconds", voucherCookieTimeInMillies);
				    editor.putString("voucher_cookieDomain", voucherCookieDomain);
				    // voucher_type decides which category shows the expiry row the next time
				    // setFunctionalities builds a view.
				    editor.putString("voucher_type", "society");
				    editor.commit();
					
					alertDialog.setTitle(FrameworkMessages.applySocietySuccessTitle);
					alertDialog.setMessage(FrameworkMessages.applySocietySuccessMessage);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
				        public void onClick(DialogInterface dialog, int which) {
				          return;
				        } }); 
				      alertDialog.show();
				      FlurryAgent.logEvent("voucher successfully applied", null);
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					alertDialog.setTitle(FrameworkMessages.applySocietyFailTitle);
					alertDialog.setMessage(FrameworkMessages.applySocietyFailMessage);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
				        public void onClick(DialogInterface dialog, int which) {
				          return;
				        } }); 
				      alertDialog.show();
				}
				Log.d(FTADroidCommonPreferencesActivity.DEBUG_TAG,"-"+mobileVoucherBoolean);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} 
	    } 
	}
	
    /**
     * Turns one section array from the settings file into UI. Each section has a title and items,
     * and each item has a title, subtitle, action and actionType. function items are matched first
     * by action names that create navigation preferences, then by title or action names that add
     * labelled text fields to the current layout. internalLink and externalLink items become link
     * preferences, and other action types are skipped. After the last section, the submit buttons
     * found in the layout get their handlers.
     */
    private void setFunctionalities(PreferenceScreen root, JSONArray mainSectionArray)
    {
		String TAG_ITEMS; 
    	String TAG_TITLE;
    	String TAG_SUB_TITLE;
    	String TAG_ACTION;
    	String TAG_ACTION_TYPE;
    	try {
			TAG_ITEMS = "items"; 
			TAG_TITLE = "title";
			TAG_SUB_TITLE = "subtitle";
			TAG_ACTION = "action";
			TAG_ACTION_TYPE="actionType";
			String categoryTitle, title, subtitle, action, actionType;
			// Shared categories are created once per call and added to root only when their key is
			// not yet present, so several items can collect under one header. The voucher get and
			// voucher apply items share one category.
			PreferenceCategory voucherGetCategory = new PreferenceCategory(this);
			PreferenceCategory subscribeCategory = new PreferenceCategory(this);
			PreferenceCategory emailPreferenceCategpry = new PreferenceCategory(this);
			PreferenceCategory societyUseCategory = new PreferenceCategory(this);
			
			Boolean isSocietyInfoAdded = false;
			Boolean isVoucherInfoAdded = false;
			// Map fixed field names to the text fields created below so the submit handlers can
			// find them. A repeated name replaces the earlier field.
			final HashMap<String, EditText> editTextHashMap = new HashMap<String, EditText>();
			final HashMap<String, TextView> textHashMap = new HashMap<String, TextView>();
			
			// Only views whose layout contains these ids get non-null references. The null checks
			// further down leave the other buttons unwired.
			final Button subscribeSubmitButton = (Button) findViewById(R.id.subscribeSubmitButton);
			final TextView subscribeTextView = (TextView) findViewById(R.id.subscribeTextView);
			final TextView voucherGetHeaderTextView = (TextView) findViewById(R.id.voucherGetHeaderTextView);
			final TextView voucherApplyHeaderTextView = (TextView) findViewById(R.id.voucherApplyHeaderTextView);
			final TextView societyApplyHeaderTextView = (TextView) findViewById(R.id.societyApplyHeaderTextView);
			Button voucherGetSubmitButton = (Button) findViewById(R.id.voucherGetSubmitButton);
			Button voucherApplySubmitButton = (Button) findViewById(R.id.voucherApplySubmitButton);
			Button societyApplySubmitButton = (Button) findViewById(R.id.societyApplySubmitButton);
			
			JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
			final String corpus = journalSectionsApplicationClass.getCorpus();
			BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
	          
			String voucherCookieExpirationDate = null;
			Date voucherExpDate = null;
			// Keeps the expiry of the last hw_uservoucher cookie in the corpus cookie store,
			// formatted with a 12-hour time, for the expiry row added after the last section.
			for(Cookie cookie : cs.getCookies())
			{
				if(cookie.getName().equals("hw_uservoucher"))
				{
                    voucherExpDate = cookie.getExpiryDate();
			        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy'-'hh:mm:ss");
					voucherCookieExpirationDate = sdf.format(voucherExpDate);
				}
			}
			
			// Feedback listener shared by every sendFeedback item. It reads feedbackEmail directly
			// from assets conf/AppMain.json, the journal title from the journal config and version
			// from AppMain.json through ConfigUtil, and then offers an email chooser. A missing
			// key leaves that part empty.
			final OnPreferenceClickListener sendFeedbackPreferenceOnClickListener = new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					FTADroidCommonPreferencesActivity.this.getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
					
					String feedbackEmail = "";
					
					try {
						InputStream inputStream = getAssets().open("conf/AppMain.json");
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader br = new BufferedReader(inputStreamReader);
						String line;
						String mainConfigJSON = "";
						while((line = br.readLine())!=null)
					    {
					      mainConfigJSON += line;
					    }
						inputStream.close();
						JSONObject mainConfigJSONObject;
						mainConfigJSONObject = new JSONObject(mainConfigJSON);
						feedbackEmail = mainConfigJSONObject.getString("feedbackEmail");
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String journalName = LoginUtil.getJournalNameForConfigJSON(FTADroidCommonPreferencesActivity.this, ((JournalSectionsApplicationClass)FTADroidCommonPreferencesActivity.this.getApplicationContext()).getCorpus());
					JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName+".json", FTADroidCommonPreferencesActivity.this);
					String JournalTitle = "";
					try {
						JournalTitle = multiJournalConfigJSONObject.getString("JournalTitle");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					multiJournalConfigJSONObject = ConfigUtil.instance().getConfig("AppMain.json", FTADroidCommonPreferencesActivity.this);
					String version = "";
					try {
						version = multiJournalConfigJSONObject.getString("version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { feedbackEmail });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for Examplesoft " + JournalTitle + " version " + version + " running on Android");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sent from my Android");
					try {
						// The chooser lets the user pick the mail app. If no app can handle the
						// intent, a toast says so.
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getBaseContext(), "There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
					
					return true;
				}
			};
			
			
			// Sections are processed in array order, so their categories appear on screen in that
			// order.
			for (int i = 0; i < mainSectionArray.length(); i++) {
				JSONObject tabJSONObject = (JSONObject) mainSectionArray.get(i);
				categoryTitle = tabJSONObject.getString(TAG_TITLE);
				JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);
				// One category per section for link items, keyed by section index so that all
				// links of the same section share it.
				PreferenceCategory otherPreferenceCategpry = new PreferenceCategory(FTADroidCommonPreferencesActivity.this);
				otherPreferenceCategpry.setKey("key_other_category " +i);
				emailPreferenceCategpry.setKey("key_preferred_email_category");
				subscribeCategory.setKey("key_subscribe_category");
				voucherGetCategory.setKey("key_voucher_category");
				societyUseCategory.setKey("key_society_category");
				for (int j = 0; j < itemsArray.length(); j++) {
					JSONObject itemsJSONObject = (JSONObject) itemsArray.get(j);
					title = itemsJSONObject.getString(TAG_TITLE);
					subtitle = itemsJSONObject.getString(TAG_SUB_TITLE);
					action = itemsJSONObject.getString(TAG_ACTION);
					actionType = itemsJSONObject.getString(TAG_ACTION_TYPE);
					if (actionType.equals("function")) {
						// Navigation actions such as this one get their own category per item,
						// titled with the section title.
						if(action.equals("configEmail"))
						{
							PreferenceCategory sharingPreferenceCategpry = new PreferenceCategory(FTADroidCommonPreferencesActivity.this);
							sharingPreferenceCategpry.setKey("key_self_email_category");
							Preference emailPreference = new Preference(FTADroidCommonPreferencesActivity.this);
							emailPreference.setKey("key_self_email");
							root.addPreference(sharingPreferenceCategpry);
							sharingPreferenceCategpry.addPreference(emailPreference);
							sharingPreferenceCategpry.setTitle(categoryTitle);
							emailPreference.setTitle(title);
							// A subtitle of the literal string null means no summary.
							if (subtitle.equals("null"))
								emailPreference.setSummary("");
							else
								emailPreference.setSummary(subtitle);
							emailPreference
									.setOnPreferenceClickListener(new OnPreferenceClickListener() {
										@Override
										public boolean onPreferenceClick(
												Preference preference) {
											startConfigEmailActivity();
											return true;
										}
									});
						}
						else if (action.equals("authorizeDevice")) 
						{
							PreferenceCategory fullTextPreferenceCategpry = new PreferenceCategory(FTADroidCommonPreferencesActivity.this);
							fullTextPreferenceCategpry.setKey("key_authorize_device_category");
							Preference authorizePreference = new Preference(FTADroidCommonPreferencesActivity.this);
							authorizePreference.setKey("key_authorize_device");
							root.addPreference(fullTextPreferenceCategpry);
							fullTextPreferenceCategpry.addPreference(authorizePreference);
							fullTextPreferenceCategpry.setTitle(categoryTitle);
							authorizePreference.setTitle(title);
							if (subtitle.equals("null"))
								authorizePreference.setSummary("");
		
							else
								authorizePreference.setSummary(subtitle);
		
							authorizePreference
									.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		
										@Override
										public boolean onPreferenceClick(
												Preference preference) {
											startSubscribeActivity();
											return true;
										}
									});
						}
						else if (action.equals("showDataManagement")) {
							PreferenceCategory dataSettingsPreferenceCategpry = new PreferenceCategory(FTADroidCommonPreferencesActivity.this);
							dataSettingsPreferenceCategpry.setKey("key_data_management_category");
							Preference dataManagementPreference = new Preference(FTADroidCommonPreferencesActivity.this);
							dataManagementPreference.setKey("key_data_management");
							root.addPreference(dataSettingsPreferenceCategpry);
							dataSettingsPreferenceCategpry.addPreference(dataManagementPreference);
							dataSettingsPreferenceCategpry.setTitle(categoryTitle);
							dataManagementPreference.setTitle(title);
							if (subtitle.equals("null"))
								dataManagementPreference.setSummary("");
							else
								dataManagementPreference.setSummary(subtitle);
							dataManagementPreference
									.setOnPreferenceClickListener(new OnPreferenceClickListener() {
										@Override
										public boolean onPreferenceClick(
												Preference preference) {
											startPrefsActivity();
											return true;
										}
									});
						}
		
						else if (action.equals("sendFeedback")) {
							//setting category for feed back
							PreferenceCategory feedbackPreferenceCategpry = new PreferenceCategory(FTADroidCommonPreferencesActivity.this);
							feedbackPreferenceCategpry.setKey("key_send_feedback_category");
		
							Preference sendFeedbackPreference = new Preference(
									FTADroidCommonPreferencesActivity.this);
							sendFeedbackPreference.setKey("key_send_feedback");
							root.addPreference(feedbackPreferenceCategpry);
							feedbackPreferenceCategpry.addPreference(sendFeedbackPreference);
							feedbackPreferenceCategpry.setTitle(categoryTitle);
							sendFeedbackPreference.setTitle(title);
							if (subtitle.equals("null"))
								sendFeedbackPreference.setSummary("");
							else
								sendFeedbackPreference.setSummary(subtitle);
							sendFeedbackPreference.setOnPreferenceClickListener(sendFeedbackPreferenceOnClickListener);
						}
						else if (action.equals("pickEmail")) {
							
							// The first pickEmail or Email item adds the shared email category and
							// gives it its section title; later items only add to it.
							if(root.findPreference("key_preferred_email_category")== null)
							{
								root.addPreference(emailPreferenceCategpry);
								emailPreferenceCategpry.setTitle(categoryTitle);
							}
							
							Preference selectEmailPreference = new Preference(FTADroidCommonPreferencesActivity.this);
							selectEmailPreference.setKey("id_pref_select_email");
							emailPreferenceCategpry.addPreference(selectEmailPreference);
							
							if (!title.equals("null"))
								selectEmailPreference.setTitle(title);
							if (subtitle.equals("null"))
								selectEmailPreference.setSummary("");
							else
								selectEmailPreference.setSummary(subtitle);
							selectEmailPreference.setKey("id_pref_select_email");
							selectEmailPreference.setOnPreferenceClickListener(new OnPreferenceClickListener(){

								@Override
								public boolean onPreferenceClick(Preference preference) {
								
									try {
										Intent intent = new Intent(Intent.ACTION_PICK,
												ContactsContract.Contacts.CONTENT_URI);
										// Request code 1 is the value onActivityResult checks. The
										// result is used only while viewName is the subscribe or
										// email configuration view.
										startActivityForResult(intent, 1);
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("Error in intent : ", e.toString());
									}
			      
									return true;
								}
								
							});
						}
						else if (action.equals("Email") || (title.equals("Email") && viewName.equals("FTADroidConfigEmailPreferencesActivity")) ) {
							
							if(root.findPreference("key_preferred_email_category")== null)
							{
								root.addPreference(emailPreferenceCategpry);
								emailPreferenceCategpry.setTitle(categoryTitle);
							}
							
							// The key is key_preferred_email, so the value is saved in the file
							// the current view selected, which is tutlist_prefs in the email
							// configuration view.
							final EditTextPreference emailPreference = new EditTextPreference(FTADroidCommonPreferencesActivity.this);
							emailPreference.setKey("key_preferred_email");
							emailPreferenceCategpry.addPreference(emailPreference);
							
							if (!title.equals("null"))
								emailPreference.setTitle(title);
							if (subtitle.equals("null"))
								emailPreference.setSummary("");
							else
								emailPreference.setSummary(subtitle);
							emailPreference
							.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
								@Override
								public boolean onPreferenceClick(Preference preference) {
									Log.d("", "");
			      
									return true;
								}
							});
							emailPreference
							.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
								@Override
								public boolean onPreferenceChange(
										Preference preference, Object newValue) {
									// Checks the edit text contents. An empty value is accepted,
									// while a non-empty value that FTAUtil.isAnEmail rejects shows
									// a toast and marks the preference for clearing in onDestroy.
									// Returning true keeps the new value either way.
									if (!emailPreference.getEditText().getText()
											.toString().equals("")
											&& !FTAUtil
											.isAnEmail(emailPreference
													.getEditText().getText()
													.toString())) 
									{
										Toast.makeText(getApplicationContext(),
												"Email Format is incorrect",
												Toast.LENGTH_SHORT).show();
										cleanEmailPreference = true;
									} 
									else 
									{
										cleanEmailPreference = false;
									}
									return true;
								}
							});
						}
						else if (action.equals("userInfo")) {
							// userInfo opens the credentials view. Its category is shared by all
							// such items.
							if(root.findPreference("key_subscribe_category")== null)
							{
								root.addPreference(subscribeCategory);
								subscribeCategory.setTitle(categoryTitle);
							}
							Preference subscribePref = new Preference(FTADroidCommonPreferencesActivity.this);
							subscribePref.setKey("id_pref_subscribe");
							subscribeCategory.addPreference(subscribePref);
							subscribePref.setTitle(title);
							if (subtitle.equals("null"))
								subscribePref.setSummary("");
							else
								subscribePref.setSummary(subtitle);
							subscribePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									startCredentialsGetActivity();
									return true;
								}
							});
						}
						else if (action.equals("voucherGet")) {
							// voucherGet and voucherApply set isVoucherInfoAdded, which later
							// allows the voucher expiry row to go into this category.
							if(root.findPreference("key_voucher_category")== null)
							{
								root.addPreference(voucherGetCategory);
								voucherGetCategory.setTitle(categoryTitle);
							}
							Preference voucherGetPref = new Preference(FTADroidCommonPreferencesActivity.this);
							voucherGetPref.setKey("id_pref_enable_proxy");
							isVoucherInfoAdded = true;
							voucherGetCategory.addPreference(voucherGetPref);
							voucherGetPref.setTitle(title);
							if (subtitle.equals("null"))
								voucherGetPref.setSummary("");
							else
								voucherGetPref.setSummary(subtitle);
							voucherGetPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									startVoucherGetActivity();
									return true;
								}
							});
						}
						else if (action.equals("voucherApply")) {
							if(root.findPreference("key_voucher_category")== null)
							{
								root.addPreference(voucherGetCategory);
								voucherGetCategory.setTitle(categoryTitle);
							}
							Preference voucheApplyPref = new Preference(FTADroidCommonPreferencesActivity.this);
							voucheApplyPref.setKey("id_pref_apply_proxy");
							isVoucherInfoAdded = true;
							voucherGetCategory.addPreference(voucheApplyPref);
							voucheApplyPref.setTitle(title);
							if (subtitle.equals("null"))
								voucheApplyPref.setSummary("");
							else
								voucheApplyPref.setSummary(subtitle);
							voucheApplyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									startVoucherApplyActivity();
									return true;
								}
							});
						}
						else if (action.equals("societyApply")) {
							// societyApply sets isSocietyInfoAdded, which allows the society
							// expiry row to go into this category.
							if(root.findPreference("key_society_category")== null)
							{
								root.addPreference(societyUseCategory);
								societyUseCategory.setTitle(categoryTitle);
							}
							Preference societyUsePref = new Preference(FTADroidCommonPreferencesActivity.this);
							societyUsePref.setKey("id_pref_enable_society");
							isSocietyInfoAdded = true;
							societyUseCategory.addPreference(societyUsePref);
							societyUsePref.setTitle(title);
							if (subtitle.equals("null"))
								societyUsePref.setSummary("");
							else
								societyUsePref.setSummary(subtitle);
							societyUsePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									startSocietyApplyActivity();
									return true;
								}
							});
						}
						else if (title.equals("Society ID") || action.equals("Society ID")) {
							// Field items: the matching branch appends a horizontal row, a label
							// plus a text field, to a container in the current layout, and uses
							// the section title as that container's header. Society ID input is
							// masked like a password.
							if (categoryTitle != null)
								subscribeTextView.setText(categoryTitle);
							LinearLayout subsribeLinearLayout = (LinearLayout) findViewById(R.id.subsribeLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							subsribeLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Society ID", textView);
							editTextHashMap.put("Society ID", editText);
							SharedPreferences sharedPreferences = getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
							String userName = sharedPreferences.getString("id_subscription_username", "");
							JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings", "") + ".json", FTADroidCommonPreferencesActivity.this);
							// The field is prefilled from the stored subscription username. If
							// that is empty, the settings file userName is used, with an empty
							// value or the string null meaning no prefill.
							if (userName.length() < 1)
							{
								userName = settingJSON.getString("userName");
								if (userName.equals("") || userName.equals("null"))
									userName = "";
							}
							editText.setText(userName);
							// The button tag tells the submit handler which login flow to run. If
							// both kinds of field appear, the later item decides.
							subscribeSubmitButton.setTag("society");
						}
						else if (title.equals("Username") || action.equals("Username")) {
							if (categoryTitle != null)
								subscribeTextView.setText(categoryTitle);
							LinearLayout subsribeLinearLayout = (LinearLayout) findViewById(R.id.subsribeLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							subsribeLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Username", textView);
							editTextHashMap.put("Username", editText);
							SharedPreferences sharedPreferences = getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
							String userName = sharedPreferences.getString("id_subscription_username", "");
							JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings", "") + ".json", FTADroidCommonPreferencesActivity.this);
							if (userName.length() < 1)
							{
								userName = settingJSON.getString("userName");
								if (userName.equals("") || userName.equals("null"))
									userName = "";
							}
							editText.setText(userName);
							subscribeSubmitButton.setTag("username");
						}
						else if (title.equals("Password") || action.equals("Password")) {
							LinearLayout subsribeLinearLayout = (LinearLayout) findViewById(R.id.subsribeLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							subsribeLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Password", textView);
							editTextHashMap.put("Password", editText);
							SharedPreferences sharedPreferences = getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
							// Same prefill rule, using id_subscription_password and the password
							// config key.
							String password = sharedPreferences.getString("id_subscription_password", "");
							JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings", "") + ".json", FTADroidCommonPreferencesActivity.this);
							if (password.length() < 1)
							{
								password = settingJSON.getString("password");
								if (password.equals("") || password.equals("null"))
									password = "";
							}
							editText.setText(password);
						}
						else if (title.equals("First name") || action.equals("First name")) {
							if (categoryTitle != null)
								voucherGetHeaderTextView.setText(categoryTitle);
							LinearLayout voucherGetViewLinearLayout = (LinearLayout) findViewById(R.id.voucherGetViewLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							voucherGetViewLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							// A fixed label width of 200 pixels keeps the voucher request labels
							// aligned in a column.
							textView.setWidth(200);
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("First name", textView);
							editTextHashMap.put("First name", editText);
						}
						else if (title.equals("Last name") || action.equals("Last name")) {
							if (categoryTitle != null)
								voucherGetHeaderTextView.setText(categoryTitle);
							LinearLayout voucherGetViewLinearLayout = (LinearLayout) findViewById(R.id.voucherGetViewLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							voucherGetViewLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setWidth(200);
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Last name", textView);
							editTextHashMap.put("Last name", editText);
						}
						else if (title.equals("Email") || (action.equals("Email") && viewName.equals("FTADroidVoucherGetPreferencesActivity"))) {
							if (categoryTitle != null)
								voucherGetHeaderTextView.setText(categoryTitle);
							LinearLayout voucherGetViewLinearLayout = (LinearLayout) findViewById(R.id.voucherGetViewLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							voucherGetViewLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setWidth(200);
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Email", textView);
							editTextHashMap.put("Email", editText);
						}
						else if (title.equals("Proxy String") || action.equals("Proxy String")) {
							// Proxy String rows go to the voucher apply layout, whose submit
							// handler reads this field.
							if (categoryTitle != null)
								voucherApplyHeaderTextView.setText(categoryTitle);
							LinearLayout voucherApplyViewLinearLayout = (LinearLayout) findViewById(R.id.voucherApplyViewLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							voucherApplyViewLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Proxy String", textView);
							editTextHashMap.put("Proxy String", editText);
						}
						else if (title.equals("Member ID") || action.equals("Member ID")) {
							// Member ID rows go to the society apply layout, whose submit handler
							// reads this field.
							if (categoryTitle != null)
								societyApplyHeaderTextView.setText(categoryTitle);
							LinearLayout societyApplyViewLinearLayout = (LinearLayout) findViewById(R.id.societyApplyViewLinearLayout);
							LinearLayout actionBarChildLinearLayout = new LinearLayout(FTADroidCommonPreferencesActivity.this);
							societyApplyViewLinearLayout.addView(actionBarChildLinearLayout);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							actionBarChildLinearLayout.setLayoutParams(layoutParams);
							actionBarChildLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							TextView textView = new TextView(FTADroidCommonPreferencesActivity.this);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							textView.setText(title);
							EditText editText = new EditText(FTADroidCommonPreferencesActivity.this);
							editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							editText.setSingleLine(true);
							editText.setMaxLines(1);
							actionBarChildLinearLayout.addView(textView);
							actionBarChildLinearLayout.addView(editText);
							textHashMap.put("Member ID", textView);
							editTextHashMap.put("Member ID", editText);
						}
					} else if (actionType.equals("internalLink")
							|| actionType.equals("externalLink")) {
						
						// The section's link category is added on its first link item only.
						if(root.findPreference("key_other_category " +i)== null)
						{
							root.addPreference(otherPreferenceCategpry);
						}
							
						Preference otherPreference = new Preference(
								FTADroidCommonPreferencesActivity.this);
						// The key includes section and item index, so section 2, item 0 gives
						// key_other_preference 2 0, which is unique within the screen.
						otherPreference.setKey("key_other_preference " +i+" "+j);
						otherPreferenceCategpry.addPreference(otherPreference);
						otherPreferenceCategpry.setTitle(categoryTitle);
						otherPreference.setTitle(title);
						if (subtitle.equals("null"))
							otherPreference.setSummary("");
						else
							otherPreference.setSummary(subtitle);
						// Copied into final locals so the listener keeps this item's URL and type
						// rather than later loop values.
						final String url = action;
						final String urlType = actionType;
						otherPreference
								.setOnPreferenceClickListener(new OnPreferenceClickListener() {
									@Override
									public boolean onPreferenceClick(
											Preference preference) {
										loadUrl(urlType, url);
										return true;
									}
								});
						}
					}
				// Handlers are attached once, after the last section, when every field of the view
				// has been created and registered in the maps. An empty section array never
				// reaches this point, so no buttons are wired and no expiry row is added.
				if(i == mainSectionArray.length()-1)
				{
				    if(societyApplySubmitButton != null)
				    {
				      societyApplySubmitButton.setOnClickListener(new OnClickListener() 
				      {
				        @Override
				        public void onClick(View v) 
				        {
				            
				            // Reads the Member ID field. An empty value shows an error dialog and
				            // sends nothing.
				            EditText editText1 = (EditText) editTextHashMap.get("Member ID");
				            
				            if(editText1.getText().toString().equals(""))
				            {
					      AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					      alertDialog.setTitle("Institutional proxy failure.");
					      alertDialog.setMessage("Error - Key field is empty");
					      alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					        public void onClick(DialogInterface dialog, int which) {
					          return;
					        } }); 
					      alertDialog.show();
				            }
				            else
				            {
						    String journalId = ((JournalSectionsApplicationClass)FTADroidCommonPreferencesActivity.this.getApplicationContext()).getCorpus();

							int timeOutInSeconds = 30;
							try {
								timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", FTADroidCommonPreferencesActivity.this).getInt("timeoutSeconds");
							} catch (JSONException je) {
								Log.d(LoginUtil.class.getName(),"Exception in reading http connection timeout period." + je.getMessage());
							}
							
						    AsyncTask<String, Void, Boolean> mobileVoucherUse = null;
						    if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
							{
						    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).execute(editText1.getText().toString(),journalId);
							}
						    else
						    {
						    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,editText1.getText().toString(),journalId);
						    }
						    Boolean mobileVoucherBoolean;
							try {
								mobileVoucherBoolean = mobileVoucherUse.get();
								if(mobileVoucherBoolean)
								{
									// On success, login state is refreshed through LoginUtil, and
									// then the cookie details are stored with voucher_type
									// society.
									LoginUtil.loginCredentials(FTADroidCommonPreferencesActivity.this);
									AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
									
									String voucherCookieStr = null;
									String voucherCookieDomain = null;
									long voucherCookieTimeInMillies = 0;
									
									BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(journalId).getAttribute(ClientContext.COOKIE_STORE);
							          
									for(Cookie cookie : cs.getCookies())
									{
										if(cookie.getName().equals("hw_uservoucher"))
										{
									        voucherCookieStr = cookie.getValue();
									        voucherCookieDomain = cookie.getDomain();
									        voucherCookieTimeInMillies =  cookie.getExpiryDate().getTime();
										}
									}
									
								    SharedPreferences settings = getSharedPreferences("tutlist_prefs", 0);
								    SharedPreferences.Editor editor = settings.edit();
								    editor.putString("voucher_cookie", voucherCookieStr);
								    editor.putLong("voucher_exp_millseconds", voucherCookieTimeInMillies);
								    editor.putString("voucher_cookieDomain", voucherCookieDomain);
								    editor.putString("voucher_type", "society");
								    editor.commit();
									
									alertDialog.setTitle(FrameworkMessages.applySocietySuccessTitle);
									alertDialog.setMessage(FrameworkMessages.applySocietySuccessMessage);
									alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								        public void onClick(DialogInterface dialog, int which) {
								        } }); 
								      alertDialog.show();
								      FlurryAgent.logEvent("voucher successfully applied", null);
								}
								else
								{
									AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
									alertDialog.setTitle(FrameworkMessages.applySocietyFailTitle);
									alertDialog.setMessage(FrameworkMessages.applySocietyFailMessage);
									alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								        public void onClick(DialogInterface dialog, int which) {
								          return;
								        } }); 
								      alertDialog.show();
								}
								Log.d(FTADroidCommonPreferencesActivity.DEBUG_TAG,"-"+mobileVoucherBoolean);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} 
					    } 
				        }
				      });
				    }//if(societyApplySubmitButton != null)
				    
				    if(voucherApplySubmitButton != null)
				    {
				      voucherApplySubmitButton.setOnClickListener(new OnClickListener() 
				      {
				        @Override
				        public void onClick(View v) 
				        {
				            
				            // Proxy String flow. It matches the society flow, except that the
				            // stored voucher_type is voucher and the voucher messages are shown.
				            EditText editText1 = (EditText) editTextHashMap.get("Proxy String");
				            
				            if(editText1.getText().toString().equals(""))
				            {
					      AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					      alertDialog.setTitle("Institutional proxy failure.");
					      alertDialog.setMessage("Error - Key field is empty");
					      alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					        public void onClick(DialogInterface dialog, int which) {
					          return;
					        } }); 
					      alertDialog.show();
				            }
				            else
				            {
						    String journalId = ((JournalSectionsApplicationClass)FTADroidCommonPreferencesActivity.this.getApplicationContext()).getCorpus();

							int timeOutInSeconds = 30;
							try {
								timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", FTADroidCommonPreferencesActivity.this).getInt("timeoutSeconds");
							} catch (JSONException je) {
								Log.d(LoginUtil.class.getName(),"Exception in reading http connection timeout period." + je.getMessage());
							}
							
						    AsyncTask<String, Void, Boolean> mobileVoucherUse = null;
						    if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
							{
						    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).execute(editText1.getText().toString(),journalId);
							}
						    else
						    {
						    	mobileVoucherUse = new MobileVoucherUseCredentials(voucherUseUrl,timeOutInSeconds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,editText1.getText().toString(),journalId);
						    }
						    Boolean mobileVoucherBoolean;
							try {
								mobileVoucherBoolean = mobileVoucherUse.get();
								if(mobileVoucherBoolean)
								{
									LoginUtil.loginCredentials(FTADroidCommonPreferencesActivity.this);
									AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
									
									String voucherCookieStr = null;
									String voucherCookieDomain = null;
									long voucherCookieTimeInMillies = 0;
									
									BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(journalId).getAttribute(ClientContext.COOKIE_STORE);
							          
									for(Cookie cookie : cs.getCookies())
									{
										if(cookie.getName().equals("hw_uservoucher"))
										{
									        voucherCookieStr = cookie.getValue();
									        voucherCookieDomain = cookie.getDomain();
									        voucherCookieTimeInMillies =  cookie.getExpiryDate().getTime();
										}
									}
									
								    SharedPreferences settings = getSharedPreferences("tutlist_prefs", 0);
								    SharedPreferences.Editor editor = settings.edit();
								    editor.putString("voucher_cookie", voucherCookieStr);
								    editor.putLong("voucher_exp_millseconds", voucherCookieTimeInMillies);
								    editor.putString("voucher_cookieDomain", voucherCookieDomain);
								    editor.putString("voucher_type", "voucher");
								    editor.commit();
									
									alertDialog.setTitle(FrameworkMessages.applyVoucherSuccessTitle);
									alertDialog.setMessage(FrameworkMessages.applyVoucherSuccessMessage);
									alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								        public void onClick(DialogInterface dialog, int which) {
								        } }); 
								      alertDialog.show();
								      FlurryAgent.logEvent("voucher successfully applied", null);
								}
								else
								{
									AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
									alertDialog.setTitle(FrameworkMessages.applyVoucherFailTitle);
									alertDialog.setMessage(FrameworkMessages.applyVoucherFailMessage);
									alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								        public void onClick(DialogInterface dialog, int which) {
								          return;
								        } }); 
								      alertDialog.show();
								}
								Log.d(FTADroidCommonPreferencesActivity.DEBUG_TAG,"-"+mobileVoucherBoolean);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} 
					    } 
				        }
				      });
				    }//if(voucherApplySubmitButton != null)
				    
					if(voucherGetSubmitButton != null)
					{
						voucherGetSubmitButton.setOnClickListener(new OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) 
				        {
				            // Hides the keyboard first so the dialogs that follow are not covered
				            // by it.
				            InputMethodManager imm = (InputMethodManager)getSystemService(
				                  INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                
				            
				            EditText editText1 = (EditText) editTextHashMap.get("First name");
				            EditText editText2 = (EditText) editTextHashMap.get("Last name");
				            EditText editText3 = (EditText) editTextHashMap.get("Email");
				            
				            // All three fields are required, and the email must then pass
				            // FTAUtil.isAnEmail before any request is made.
				            if(editText1.getText().toString().equals("") || editText2.getText().toString().equals("")|| editText3.getText().toString().equals(""))
				            {
					      AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					      alertDialog.setTitle("Institutional proxy failure.");
					      alertDialog.setMessage("Error - Key field is empty");
					      alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					        public void onClick(DialogInterface dialog, int which) {
					          return;
					        } }); 
					      alertDialog.show();
				            }
				            else
				            {
				            	if(!FTAUtil.isAnEmail(editTextHashMap.get("Email").getText().toString()))
				            	{
					      AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
					      alertDialog.setTitle("Institutional proxy failure.");
					      alertDialog.setMessage("Email format is incorrect");
					      alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					        public void onClick(DialogInterface dialog, int which) {
					          return;
					        } }); 
					      alertDialog.show();
				            	}
				            	else
				            	{
				            		 // Request parameters keyed firstname, lastname and email.
				            		 // They are handed to MobileVoucherGetCredentials together
				            		 // with both voucher URLs and the corpus.
				            		 HashMap<String,String> mobileVoucher = new HashMap<String,String>();

										mobileVoucher.put("firstname", editTextHashMap.get("First name").getText().toString());
										mobileVoucher.put("lastname",editTextHashMap.get("Last name").getText().toString());
										mobileVoucher.put("email",editTextHashMap.get("Email").getText().toString());

										int timeOutInSeconds = 30;
										try {
											timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", FTADroidCommonPreferencesActivity.this).getInt("timeoutSeconds");
										} catch (JSONException je) {
											Log.d(LoginUtil.class.getName(),"Exception in reading http connection timeout period." + je.getMessage());
										}
										
										AsyncTask<HashMap<String, String>, Void, Boolean> mobileVoucherGet = null;
									    if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
										{
									      mobileVoucherGet = new MobileVoucherGetCredentials(voucherGetUrl,voucherUseUrl,timeOutInSeconds,corpus).execute(mobileVoucher);
										}
									    else
									    {
									      mobileVoucherGet = new MobileVoucherGetCredentials(voucherGetUrl,voucherUseUrl,timeOutInSeconds,corpus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mobileVoucher);
									    }
										Boolean mobileVoucherBoolean;
										try {
											mobileVoucherBoolean = mobileVoucherGet.get();
											Log.d(DEBUG_TAG,"-"+mobileVoucherBoolean);
											if(mobileVoucherBoolean)
											{
												LoginUtil.loginCredentials(FTADroidCommonPreferencesActivity.this);
												AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
												
												String voucherCookieStr = null;
												String voucherCookieDomain = null;
												long voucherCookieTimeInMillies = 0;
												
												// The cookie is read from the corpus cookie store,
												// and its details go to tutlist_prefs with
												// voucher_type voucher.
												BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
										          
												for(Cookie cookie : cs.getCookies())
												{
													if(cookie.getName().equals("hw_uservoucher"))
													{
												        voucherCookieStr = cookie.getValue();
												        voucherCookieDomain = cookie.getDomain();
												        voucherCookieTimeInMillies =  cookie.getExpiryDate().getTime();
													}
												}
												
											    SharedPreferences settings = getSharedPreferences("tutlist_prefs", 0);
											    SharedPreferences.Editor editor = settings.edit();
											    editor.putString("voucher_cookie", voucherCookieStr);
											    editor.putString("voucher_cookieDomain", voucherCookieDomain);
											    editor.putString("voucher_type", "voucher");
											    editor.putLong("voucher_exp_millseconds", voucherCookieTimeInMillies);
											    editor.commit();
												
												alertDialog.setTitle(FrameworkMessages.getVoucherSuccessTitle);
												alertDialog.setMessage(FrameworkMessages.getVoucherSuccessMessage);
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
											        public void onClick(DialogInterface dialog, int which) {
											          return;
											        } }); 
											      alertDialog.show();
											}
											else
											{
												AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
												alertDialog.setTitle(FrameworkMessages.getVoucherFailTitle);
												alertDialog.setMessage(FrameworkMessages.getVoucherFailMessage);
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
											        public void onClick(DialogInterface dialog, int which) {
											          return;
											        } }); 
											      alertDialog.show();
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										} catch (ExecutionException e) {
											e.printStackTrace();
										}
									}
				            }
				        }
				    });
					}
					
			        // Expiry row: shown only while the voucher cookie has not yet expired, and
			        // only in the category that matches the stored voucher_type, provided that
			        // category was added for this view. Its title comes from the settings file,
			        // with fixed text when the key is missing.
			        Preference voucherExpiryPref = new Preference(FTADroidCommonPreferencesActivity.this);
		            voucherExpiryPref.setKey("id_pref_voucher_expiry");
				    if(voucherCookieExpirationDate != null)
				    {
						   Calendar c = Calendar.getInstance();
						   Date currentDate = c.getTime();
						   
						   // before() compares the expiry with the current time, so an expired
						   // cookie leaves the row out.
						   if(currentDate.before(voucherExpDate))
						   {
							    voucherExpiryPref.setSummary("Expires:"+voucherCookieExpirationDate);
							    SharedPreferences voucherTypePreference = getSharedPreferences("tutlist_prefs", 0);
							    JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
							    if(voucherTypePreference.getString("voucher_type", "").equals("society") && isSocietyInfoAdded)
							    {	
							    	societyUseCategory.addPreference(voucherExpiryPref);
							    	try
							    	{
							    		voucherExpiryPref.setTitle(mainConfigJSONObject.getString("societyVoucherCellTitle"));
							        }
							        catch (JSONException e1) 
							        {
							    		voucherExpiryPref.setTitle("Society Member Active");
							        }
							    }
							    else if(voucherTypePreference.getString("voucher_type", "").equals("voucher") && isVoucherInfoAdded)
							    {
							    	voucherGetCategory.addPreference(voucherExpiryPref);
							        try
							        {
							    		voucherExpiryPref.setTitle(mainConfigJSONObject.getString("institutionalVoucherCellTitle"));
							        }
							        catch (JSONException e1) 
							        {
							    		voucherExpiryPref.setTitle("Institutional Proxy Active");
							        }
							    }
						   }
					}

					// One handler serves both login forms, chosen by the tag set while the fields
					// were built.
					if(subscribeSubmitButton != null)
				    {
						
				      subscribeSubmitButton.setOnClickListener(new OnClickListener() 
				      {
				        @Override
				        public void onClick(View v) 
				        {
				              if(subscribeSubmitButton.getTag()!=null && subscribeSubmitButton.getTag().equals("username"))
				              {
							    EditText loginId = editTextHashMap.get("Username");
							    EditText password = editTextHashMap.get("Password");
							    
							    // Both fields empty counts as a reset: the stored username and
							    // password are overwritten with empty strings, with no network
							    // call. Exactly one empty field is reported as an error below.
							    if(loginId.getText().toString().equals("")&&password.getText().toString().equals(""))
							    {
								    showProgressDialog();
								    
								    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
								    String corpus = journalSectionsApplicationClass.getCorpus();
								    
								    SharedPreferences sharedPreferences = FTADroidCommonPreferencesActivity.this.getSharedPreferences(corpus+"_"+"tutlist_prefs",Context.MODE_PRIVATE);
								    Editor sharedPreferencesEditor = sharedPreferences.edit();				    
								    
								    hideProgressDialog();
								    
								    sharedPreferencesEditor.putString("id_subscription_username", loginId.getText().toString());
								    sharedPreferencesEditor.putString("id_subscription_password", password.getText().toString());
								    
								    sharedPreferencesEditor.commit();				    				    
								    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
								    alertDialog.setTitle("Credentials reset");
								    alertDialog.setMessage("The credentials are reset.");
								    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								      public void onClick(DialogInterface dialog, int which) {
								        return;
								      } }); 
								    alertDialog.show();
							    }
							    else
					            {
								    if(loginId.getText().toString().equals("")|| password.getText().toString().equals(""))
								    {
										AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
										alertDialog.setTitle("Incomplete Credentials");
										alertDialog.setMessage("Error - All fields are mandatory.");
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
									        public void onClick(DialogInterface dialog, int which) {
									          return;
									        } }); 
									      alertDialog.show();
									      return;
								    }
								    
								    else					    
								    {	
									    showProgressDialog();
									    
									    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
									    String corpus = journalSectionsApplicationClass.getCorpus();
									    
									    SharedPreferences sharedPreferences = FTADroidCommonPreferencesActivity.this.getSharedPreferences(corpus+"_"+"tutlist_prefs",Context.MODE_PRIVATE);
									    Editor sharedPreferencesEditor = sharedPreferences.edit();
										
											try {
												ConfigUtil.instance().getConfig("AppMain.json", FTADroidCommonPreferencesActivity.this.getInstance()).getInt("timeoutSeconds");
											} catch (JSONException je) {
												Log.d(getClass().getName(),"Exception in reading http connection timeout period." + je.getMessage());
											}
											SolrenexConstants.returnLoginRequestParamaters(FTADroidCommonPreferencesActivity.this);
											LoginWithCredentials loginWithCredentials;

											// LoginWithCredentials receives the activity and the
											// entered pair, and the click handler waits on get()
											// for its boolean result.
											if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
												loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(
														FTADroidCommonPreferencesActivity.this,
														loginId.getText().toString(),
														password.getText().toString())
														.execute();
											} else {
												loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(
														FTADroidCommonPreferencesActivity.this,
														loginId.getText().toString(),
														password.getText().toString())
														.executeOnExecutor(
																AsyncTask.THREAD_POOL_EXECUTOR);
											}

									    	Boolean loginBoolean;
											try {
												loginBoolean = loginWithCredentials.get();
												hideProgressDialog();
												// Credentials are stored only after a successful
												// login. A failure clears both fields and chooses
												// the message with FTAUtil.isOnline, so an offline
												// device gets the no-internet text rather than the
												// wrong-credentials one.
												if(loginBoolean)
												{
													BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
											          
													for(Cookie cookie : cs.getCookies())
													{
														if(cookie.getName().equals("login"))
														{
															cookie.getValue();
														}
														
														if(cookie.getName().equals("hw_uservoucher"))
														{
															cookie.getValue();
														}
													}
													 
													sharedPreferencesEditor.putString("id_subscription_username", loginId.getText().toString());
												    sharedPreferencesEditor.putString("id_subscription_password", password.getText().toString());
												    sharedPreferencesEditor.commit();
												    
												    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
												    alertDialog.setTitle(FrameworkMessages.settingLoginSuccessTitle);
												    alertDialog.setMessage(FrameworkMessages.settingLoginSuccessMessage);
												    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
												      public void onClick(DialogInterface dialog, int which) {
												        return;
												      } }); 
												    alertDialog.show();
												}
												else
												{
													loginId.setText("");
													password.setText("");
									      
												    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
												    
												    if(FTAUtil.isOnline(FTADroidCommonPreferencesActivity.this))
												    {
														alertDialog.setTitle(FrameworkMessages.settingLoginFailTitle);
														alertDialog.setMessage(FrameworkMessages.settingLoginFailMessage);
												    }
												    else
												    {
														alertDialog.setTitle(FrameworkMessages.settingNoInternetTitle);
														alertDialog.setMessage(FrameworkMessages.settingNoInternetMessage);
												    }
												      
												    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
												        public void onClick(DialogInterface dialog, int which) {
												        }
												      } ); 
												      
												    alertDialog.show();
												    
												}												
											} catch (InterruptedException e) {
												e.printStackTrace();
											} catch (ExecutionException e) {
												e.printStackTrace();
											} 
					            	    }
					            	}
					            }
				              else if(subscribeSubmitButton.getTag()!=null && subscribeSubmitButton.getTag().equals("society"))
				              {
							    // Society flow: the single Society ID serves as both username and
							    // password, for the reset as well as for the login.
							    EditText loginId = editTextHashMap.get("Society ID");
							    
							    if(loginId.getText().toString().equals(""))
							    {
								    showProgressDialog();
								    
								    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
								    String corpus = journalSectionsApplicationClass.getCorpus();
								    
								    SharedPreferences sharedPreferences = FTADroidCommonPreferencesActivity.this.getSharedPreferences(corpus+"_"+"tutlist_prefs",Context.MODE_PRIVATE);
								    Editor sharedPreferencesEditor = sharedPreferences.edit();				    
								    
								    hideProgressDialog();
								    
								    sharedPreferencesEditor.putString("id_subscription_username", loginId.getText().toString());
								    sharedPreferencesEditor.putString("id_subscription_password", loginId.getText().toString());
								    
								    sharedPreferencesEditor.commit();				    				    
								    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
								    alertDialog.setTitle("Credentials reset");
								    alertDialog.setMessage("The credentials are reset.");
								    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
								      public void onClick(DialogInterface dialog, int which) {
								        return;
								      } }); 
								    alertDialog.show();
							    }
							    else
					            {	
							    	showProgressDialog();
								    
								    JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass)getApplicationContext());
								    String corpus = journalSectionsApplicationClass.getCorpus();
								    
								    SharedPreferences sharedPreferences = FTADroidCommonPreferencesActivity.this.getSharedPreferences(corpus+"_"+"tutlist_prefs",Context.MODE_PRIVATE);
								    Editor sharedPreferencesEditor = sharedPreferences.edit();				    
									    
									    LoginWithCredentials loginWithCredentials;

										if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
											loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(
													FTADroidCommonPreferencesActivity.this,
													loginId.getText().toString(),
													loginId.getText().toString()).execute();
										} else {
											loginWithCredentials = (LoginWithCredentials) new LoginWithCredentials(
													FTADroidCommonPreferencesActivity.this,
													loginId.getText().toString(),
													loginId.getText().toString())
													.executeOnExecutor(
															AsyncTask.THREAD_POOL_EXECUTOR);
										}
									  
								    	Boolean loginBoolean;
										try {
											loginBoolean = loginWithCredentials.get();
										
											if(loginBoolean)
											{
												hideProgressDialog();
												BasicCookieStore cs = (BasicCookieStore)FTACookieStore.getInstance().getHttpContext(corpus).getAttribute(ClientContext.COOKIE_STORE);
										          
												for(Cookie cookie : cs.getCookies())
												{
													if(cookie.getName().equals("login"))
													{
														cookie.getValue();
													}
													
													if(cookie.getName().equals("hw_uservoucher"))
													{
														cookie.getValue();
													}
												}
												 
												sharedPreferencesEditor.putString("id_subscription_username", loginId.getText().toString());
												sharedPreferencesEditor.putString("id_subscription_password", loginId.getText().toString());
											    sharedPreferencesEditor.commit();
											    
											    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
											    alertDialog.setTitle(FrameworkMessages.settingLoginSuccessTitle);
											    alertDialog.setMessage(FrameworkMessages.settingLoginSuccessMessage);
											    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
											      public void onClick(DialogInterface dialog, int which) {
											        return;
											      } }); 
											    alertDialog.show();
											    // Analytics event logged only after a successful
											    // society login.
											    FlurryAgent.logEvent(" subscription appId successfully applied");
												
											}
											else
											{
												hideProgressDialog();
												
												loginId.setText("");
								      
											    AlertDialog alertDialog = new AlertDialog.Builder(FTADroidCommonPreferencesActivity.this).create();
											    
											    // The message for a wrong ID is fixed text, not a
											    // FrameworkMessages entry.
											    if(FTAUtil.isOnline(FTADroidCommonPreferencesActivity.this))
											    {
													alertDialog.setTitle("Incorrect AppId");
													alertDialog.setMessage("AppId is incorrect.");
											    }
											    else
											    {
													alertDialog.setTitle(FrameworkMessages.settingNoInternetTitle);
													alertDialog.setMessage(FrameworkMessages.settingNoInternetMessage);
											    }
											      
											    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
											        public void onClick(DialogInterface dialog, int which) {
											        }
											      } ); 
											      
											    alertDialog.show();
												
											}												
										} catch (InterruptedException e) {
											e.printStackTrace();
										} catch (ExecutionException e) {
											e.printStackTrace();
										}
					            	    }
					            	}
					            }
				        });
				    
				    }
					
				}//if(i == mainSectionArray.length()-1)
				
			}//for (int i = 0; i < mainSectionArray.length(); i++)
		} catch (JSONException e1) {
			e1.printStackTrace();
	    }
    
    }//setFunctionalities
/**
 * The back button steps back only when history exists. onPageFinished keeps its enabled state in
 * step.
 */
private void setActionForBackButton(final Button backButton, final WebView webView) {

	backButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack();
			}

		}
	});

}
/**
 * goBackOrForward(1) moves one page forward, guarded by canGoForward.
 */
private void setActionForForwardButton(final Button forwardButton,
		final WebView webView) {
	forwardButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoForward()) {
				webView.goBackOrForward(1);
			}

		}
	});
}
}

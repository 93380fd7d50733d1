/*
 * Builds the settings screen for the current corpus from the JSON config "Settings_canres.json",
 * taking preferences declared in an XML resource but showing only those the config asks for on a
 * freshly created screen. All preferences live in a shared-preferences file named from the corpus
 * plus "_tutlist_prefs", the same file onDestroy and the login popup read. Tapping the subscribe
 * entry opens FTADroidCommonPreferencesActivity. When the activity is destroyed, the stored
 * subscription username and password are read and a LoginWithCredentials task is started with
 * them, while onStart and onStop open and close a Flurry session.
 */
package org.solrenex.fta.android.app.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.fid.FIDCredentialsButtonOnClickListener;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTADroidPreferencesActivity extends PreferenceActivity {

	private static String DEBUG_TAG = FTADroidPreferencesActivity.class.getName();

	/**
	 * Keys of the three config arrays, walked in this order; each array holds objects whose
	 * "items" entries carry a title, a subtitle and an action.
	 */
	private String[] settingsSections = {"mainSections","subscriptionSections","emailSections"};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
    	String corpus = app.getCorpus();

    	// Must come before addPreferencesFromResource so the inflated preferences read and write
    	// the corpus file; for corpus "abc" the file is "abc_tutlist_prefs".
    	this.getPreferenceManager().setSharedPreferencesName(corpus+ "_" + "tutlist_prefs");

        addPreferencesFromResource(R.xml.prefs);

        // This empty screen replaces the inflated one at the end of onCreate, so only categories
        // added to it below become visible.
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory emailPreferenceCategory = (PreferenceCategory)findPreference("key_preferred_email_category");
        PreferenceCategory forgetUserIdPrefsCategory = (PreferenceCategory)findPreference("key_forget_userid_category");
       
        PreferenceCategory webviewFontResetCategory = (PreferenceCategory)findPreference("key_webview_font_category");
        PreferenceCategory sunscribeCategory = (PreferenceCategory)findPreference("key_subscribe_category");
         
        PreferenceCategory feedbackCategory = (PreferenceCategory)findPreference("key_feedback_category");
        
		Preference emailPreference =  findPreference("key_preferred_email");
		EditTextPreference email = (EditTextPreference)emailPreference;
		
		Preference emailIdPref =  findPreference("id_pref_select_email");
		
		findPreference("id_pref_forgot_userid_password");
		
		Preference subscribePref = findPreference("id_pref_subscribe");
		
		String TAG_ITEMS = "items";
		String TAG_TITLE = "title";
		String TAG_SUB_TITLE = "subtitle";
		String TAG_ACTION = "action";

		try {
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig("Settings_canres.json", this);
			setTitle(mainConfigJSONObject.getString("title"));
			
			for(int s=0;s<settingsSections.length;s++){
				JSONArray mainSectionArray = mainConfigJSONObject.getJSONArray(settingsSections[s]);
				for(int i=0;i<mainSectionArray.length();i++){
					JSONObject tabJSONObject = (JSONObject)mainSectionArray.get(i);
					JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);
					for(int j=0;j<itemsArray.length();j++){
						JSONObject itemsJSONObject = (JSONObject)itemsArray.get(j);
						String title = itemsJSONObject.getString(TAG_TITLE);
						String subtitle = itemsJSONObject.getString(TAG_SUB_TITLE);
						String action = itemsJSONObject.getString(TAG_ACTION);
							// "configEmail" moves the email preference into its category and shows
							// that category, "pickEmail" only retitles emailIdPref, and "userInfo"
							// shows the subscribe category; any other action is ignored.
							if(action.equals("configEmail")){	
								emailPreferenceCategory.addPreference(emailPreference);
								root.addPreference(emailPreferenceCategory);
								email.setTitle(title);
								// A subtitle of "null", which getString also returns for a JSON
								// null value, clears the summary instead of showing the word.
								if(subtitle.equals("null"))
									email.setSummary("");
								else
									email.setSummary(subtitle);
							} else if(action.equals("pickEmail")){	
								emailIdPref.setTitle(title);
								if(subtitle.equals("null"))
									emailIdPref.setSummary("");
								else
									emailIdPref.setSummary(subtitle);
							} else if(action.equals("userInfo")){	
								root.addPreference(sunscribeCategory);
								subscribePref.setTitle(title);
								if(subtitle.equals("null"))
									subscribePref.setSummary("");
								else
									subscribePref.setSummary(subtitle);
							}
					}
				}
			}
		} catch (JSONException e1) {
			// A parse error stops adding entries at that point; entries added so far stay, and the
			// screen is still set up and shown.
			e1.printStackTrace();
		}
		
		subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			 
			 @Override
			 public boolean onPreferenceClick(Preference preference) {
				 startPrefsAct();
				 return true;
			 }
		});
		
		this.setPreferenceScreen(root);
	}
    
    private void showLoginCredentialsPopup(){
		// The dialog cannot be dismissed with the back key; it closes only through its buttons.
		final Dialog dialog = new Dialog(FTADroidPreferencesActivity.this);
		dialog.setContentView(R.layout.logindailog);
		dialog.setTitle("Please provide Credentials");
		dialog.setCancelable(false);
		dialog.show();
		
		JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
    	String corpus = app.getCorpus();
    	
		SharedPreferences prefs = getSharedPreferences(corpus + "_"+"tutlist_prefs",MODE_PRIVATE); 
		Log.d(DEBUG_TAG, "id_subscription_username: "+prefs.getString("id_subscription_username", "")); 
        // Only whether a password is stored is logged, never its value.
        Log.d(DEBUG_TAG, "id_subscription_password set: "+(prefs.getString("id_subscription_password", "").length() > 0));
		
		Button submit = (Button) dialog.findViewById(R.id.submitDialog);
		// Submission is handled by FIDCredentialsButtonOnClickListener, which receives both the
		// dialog and this activity.
		submit.setOnClickListener(new FIDCredentialsButtonOnClickListener(dialog, this)); 
		 
		Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	
    	JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
    	String corpus = app.getCorpus();
    	// Mode 0 is MODE_PRIVATE, so this reads the same corpus file the preference manager writes
    	// in onCreate.
    	SharedPreferences prefs = getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
    	
    	// Both values default to empty strings when nothing is stored, and the login below is
    	// started with them regardless.
    	String userName = prefs.getString("id_subscription_username", "");
    	String password = prefs.getString("id_subscription_password", "");
    	    	
    	super.onDestroy();
		
		FlurryAgent.logEvent("Login screen was opened");
 
		app=((JournalSectionsApplicationClass)getApplicationContext());
		app.getCorpus();

		try {
			ConfigUtil.instance().getConfig("AppMain.json", this).getInt("timeoutSeconds");

		} catch (JSONException je) {
			Log.d(this.getClass().getName(), "Exception in reading http connection timeout period."+je.getMessage());
		}
		
		// Log in again with the stored subscription credentials
		   if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			   new LoginWithCredentials(FTADroidPreferencesActivity.this, userName, password).execute();
		    } else {
		    	new LoginWithCredentials(FTADroidPreferencesActivity.this, userName, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		   }
    }
    
    private void startPrefsAct(){
    	Intent prefsIntent = new Intent(this, FTADroidCommonPreferencesActivity.class); 
		startActivity(prefsIntent); 
    }
   
    //Used for FLurry Analytics
    @Override
    protected void onStart() {
		super.onStart();
		// Stays null when AppMain.json yields no readable "flurryAppKeyiPhone" string, and is then
		// passed to the session unchanged.
		String FLURRY_KEY = null;
		try {
			FLURRY_KEY =  ConfigUtil.instance().getConfig("AppMain.json", this).getString("flurryAppKeyiPhone");
		} catch (JSONException e) {
		}
    	FlurryAgent.onStartSession(this, FLURRY_KEY);
	}
   
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session opened in onStart, so each start is matched by one end.
		FlurryAgent.onEndSession(this);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

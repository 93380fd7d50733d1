/*
 * Builds a preference screen for choosing a preferred email address, with its labels read from a
 * JSON config, and stores the result under "key_preferred_email" in the "tutlist_prefs"
 * preferences. The user can either type an address into a text field or pick a contact; a picked
 * contact's first email row comes back through onActivityResult and is written straight to
 * preferences. A typed address that fails the email check is still saved, but sets
 * cleanEmailPreference, which makes onDestroy blank the stored value. A successful pick clears
 * that flag, so the picked address survives.
 */
package org.solrenex.fta.android.app.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTADroidConfigEmailPreferencesActivity extends PreferenceActivity {
	
	private static String DEBUG_TAG = FTADroidConfigEmailPreferencesActivity.class.getName();
	
	/**
	 * Set by the change listener for a malformed typed address and cleared by an empty entry, a
	 * valid entry or a picked contact; read only in onDestroy.
	 */
	private boolean cleanEmailPreference = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getResources().getBoolean(R.bool.large_screen)){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // for non tablets, only portrait mode
        }
        
        JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
    	app.getCorpus();

    	// Binds the keyed preferences below to "tutlist_prefs", the same file that onDestroy and
    	// onActivityResult write to directly.
    	this.getPreferenceManager().setSharedPreferencesName("tutlist_prefs");


        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory emailPreferenceCategpry = new PreferenceCategory(this); 
        emailPreferenceCategpry.setKey("key_preferred_email_category");
        EditTextPreference emailPreference = new EditTextPreference(this);
        emailPreference.setKey("key_preferred_email");
        
		Preference selectEmailPreference = new Preference(this);
		selectEmailPreference.setKey("id_pref_select_email");

		root.addPreference(emailPreferenceCategpry);
		
        try {
			String TAG_MAIN_SECTIONS = "emailSections";
			String TAG_ITEMS = "items";
			String TAG_TITLE = "title";
			String TAG_SUB_TITLE = "subtitle";
			String TAG_ACTION = "action";
			
			String PREFS_NAME = "CONFIG_PREFERENCES"; 
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			// The config file name is the stored "settings" value plus ".json", e.g. "foo" gives
			// "foo.json"; with nothing stored it is just ".json".
			String settingsFileName = settings.getString("settings", "")+".json";
			
			JSONObject mainConfigJSONObject = null;
			mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsFileName, this);
			setTitle(mainConfigJSONObject.getString("title"));

			JSONObject tabJSONObject = null;
			JSONArray mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_MAIN_SECTIONS);
			for(int i=0;i<mainSectionArray.length();i++){

				tabJSONObject = (JSONObject)mainSectionArray.get(i);

				String categoryTitle = tabJSONObject.getString(TAG_TITLE);

				// Only the first section's title labels the category; the literal text "null"
				// counts as no title.
				if(i==0 && !categoryTitle.equals("null")){
					emailPreferenceCategpry.setTitle(categoryTitle);
				}

				JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);
				JSONObject itemsJSONObject = null;
				for(int j=0;j<itemsArray.length();j++){
					itemsJSONObject = (JSONObject)itemsArray.get(j);
					String title = itemsJSONObject.getString(TAG_TITLE);
					String subtitle = itemsJSONObject.getString(TAG_SUB_TITLE);
					String action = itemsJSONObject.getString(TAG_ACTION); 

					
					// Each item whose action is "pickEmail" adds the contact-picker entry, and any
					// other action adds the text field, so the config decides which of the two
					// appear.
					if(action.equals("pickEmail")){	
						emailPreferenceCategpry.addPreference(selectEmailPreference);
						if(!title.equals("null"))
							selectEmailPreference.setTitle(title);
						if(subtitle.equals("null"))
							selectEmailPreference.setSummary("");
						else
							selectEmailPreference.setSummary(subtitle);
						
					} else{
						emailPreferenceCategpry.addPreference(emailPreference);
						if(!title.equals("null"))
							emailPreference.setTitle(title);
						if(subtitle.equals("null"))
							emailPreference.setSummary("");
						else
							emailPreference.setSummary(subtitle);
					}
				}
			}
		} catch (JSONException e1) {
			// On a JSON error the screen is still installed below, showing only the items added
			// before the failure.
			e1.printStackTrace();
		}

		this.setPreferenceScreen(root);
		
		selectEmailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			 
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// Request code 1 here must match case 1 in onActivityResult.
					Intent contactPicker = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(contactPicker, 1);
                } catch (Exception e) {
                	e.printStackTrace();
                    Log.e("Error in intent : ", e.toString());
                }
                return true;
			}
		});
		
		emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			 
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.d("","");
				return true;
			}
		});
		
		emailPreference.setOnPreferenceChangeListener(
			    new Preference.OnPreferenceChangeListener() {
			        public boolean onPreferenceChange(Preference arg0, Object arg1) {
			        	// The text field's contents decide the outcome, not the new value passed
			        	// in. For example "abc" failing the check shows a toast and sets the flag,
			        	// while an empty field clears it. Returning true lets the value be saved
			        	// either way.
			        	if(emailPreference.getEditText().getText().toString().equals("")){
			        		cleanEmailPreference = false;
			        	}
			        	else {
			        		if(!FTAUtil.isAnEmail(emailPreference.getEditText().getText().toString())){
			        			Toast.makeText(getApplicationContext(), "Email Format is incorrect", Toast.LENGTH_SHORT).show();
			        			cleanEmailPreference = true;
			        		}else
			        			cleanEmailPreference = false;
			        	}
			            return true;
			        }
			    }
			);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Overwrites a rejected typed address with an empty string once the screen is destroyed.
    	if(cleanEmailPreference){
			JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
	    	app.getCorpus();
	
	    	SharedPreferences prefs = getSharedPreferences("tutlist_prefs",0);
			SharedPreferences.Editor e = prefs.edit();
			e.putString("key_preferred_email",""); 
			e.commit();

    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					Cursor cursor = null;
					String email = "", name = "";
					try {
						Uri result = data.getData();
						Log.v(DEBUG_TAG, "Got a contact result: " + result.toString());
						// The last path segment of the picked contact's URI is taken as the
						// contact id, and the Email data rows are filtered by that id.
						String id = result.getLastPathSegment();

						cursor = getContentResolver().query(Email.CONTENT_URI, null,
								Email.CONTACT_ID + "=?", new String[] { id },
								null);

						int nameIdx = cursor.getColumnIndex(Email.DISPLAY_NAME);
						int emailIdx = cursor.getColumnIndex(Email.DATA);

						// If the contact has several addresses, only the first row returned is
						// used.
						if (cursor.moveToFirst()) {
							email = cursor.getString(emailIdx);
							name = cursor.getString(nameIdx);
							Log.v(DEBUG_TAG, "Got email: " + email);
							JournalSectionsApplicationClass app = ((JournalSectionsApplicationClass)getApplicationContext());
					    	app.getCorpus();
							SharedPreferences prefs = getSharedPreferences("tutlist_prefs",0);
							SharedPreferences.Editor e = prefs.edit();
					        e.putString("key_preferred_email", email);
					        e.commit();
					        // Clears the flag so an earlier rejected typed address doesn't wipe
					        // this picked one in onDestroy.
					        cleanEmailPreference = false;
					        Toast.makeText(this, "Email Id Selected", Toast.LENGTH_LONG).show();
						} else {
							Log.w(DEBUG_TAG, "No results");
						}
					} catch (Exception e) {
						Log.e(DEBUG_TAG, "Failed to get email data", e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}

						// Both strings start empty, so this message appears when the contact had
						// no email row or the lookup threw before they were set.
						if (email.length() == 0 && name.length() == 0) {
							Toast.makeText(this, "No Email Id for Selected Contact", Toast.LENGTH_LONG).show();
						}
					}
					break;
			}

		} else {
			// gracefully handle failure
			Log.w(DEBUG_TAG, "Warning: activity result not ok");
		}
		
	}
  	//Used for FLurry Analytics
	@Override
	protected void onStart() {
		super.onStart();
		String FLURRY_KEY = null;
		try {
			// The analytics key is read from the "flurryAppKeyiPhone" field of AppMain.json; if
			// that read throws, the key stays null.
			FLURRY_KEY =  ConfigUtil.instance().getConfig("AppMain.json", this).getString("flurryAppKeyiPhone");
		} catch (JSONException e) {
		}
    	FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session that onStart opened, keeping the two calls paired with the activity's
		// visible lifetime.
		FlurryAgent.onEndSession(this);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

package org.solrenex.fta.android.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.solrenex.fta.android.app.authentication.LoginWithCredentials;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Class to create the login utilities for the FTA Android App
 */
public class LoginUtil {	
	
	
	/**
	 * Method to initiate the login procedure
	 * @param context
	 */
	public static void loginCredentials(Context context){
		
		String userName = "";
		String password = "";

    	JournalSectionsApplicationClass app = (JournalSectionsApplicationClass) context.getApplicationContext();
    	String corpus = app.getCorpus();
    	SharedPreferences settings = context.getSharedPreferences((corpus + "_tutlist_prefs"), Context.MODE_PRIVATE);
    	userName = settings.getString("id_subscription_username", "");
    	password = settings.getString("id_subscription_password", "");
    	//Fall back to the credentials in the config file when none are stored
        if(userName.length() < 1 || password.length() < 1){
        	
	    	SharedPreferences prefs = context.getSharedPreferences("CONFIG_PREFERENCES", Context.MODE_PRIVATE);
			String settingsValue = prefs.getString("settings", "");

			
            JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsValue + ".json", context);   

            try {
				userName = mainConfigJSONObject.getString("userName");
				password = mainConfigJSONObject.getString("password");
				
				if("null".equals(userName)){
					userName = "";
				}
				if("null".equals(password)){
					password = "";
				}
				
			} catch (JSONException e) {
				
				userName = "";
				password = "";
			}
        }
        
		corpus = ((JournalSectionsApplicationClass)context.getApplicationContext()).getCorpus();
		
		//reading the timeout period from configuration file
		try{
			ConfigUtil.instance().getConfig("AppMain.json", context).getInt("timeoutSeconds");

        } catch(JSONException je ){
        	Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period." + je.getMessage());
        }
        
        
		SolrenexConstants.returnLoginRequestParamaters(context);
		
		if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
			LoginWithCredentials loginWithCredentials = new LoginWithCredentials(context,userName,password);
			loginWithCredentials.execute();
		} else {
			LoginWithCredentials loginWithCredentials = new LoginWithCredentials(context,userName,password);
			loginWithCredentials.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	
	}
	
	/**
	 * Method to get the login details 
	 * @param journalId
	 * @param activity
	 * @return
	 */
	public static LoginDetails getLoginDetails(String journalId, Activity activity){
		
		LoginDetails loginDetails = null;
		
        SharedPreferences settings = activity.getSharedPreferences((journalId + "_tutlist_prefs"), Context.MODE_PRIVATE);
		String userName = settings.getString("id_subscription_username", null);
		String password = settings.getString("id_subscription_password", null);
		
		if(userName == null || userName.length() < 1){
    		
        	JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
        	
		    //Retrieve info from config file when no user name is stored
		    SharedPreferences prefs = activity.getSharedPreferences("CONFIG_PREFERENCES", Context.MODE_PRIVATE);
			String settingsValue = prefs.getString("settings", "");
			
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(settingsValue + ".json", activity);
	
			try {
				userName = mainConfigJSONObject.getString("userName");
				password = mainConfigJSONObject.getString("password");
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
    	}
		
		if( (userName != null) && !(userName.equals("null"))){
			loginDetails = new LoginDetails();
			loginDetails.setLoginId(userName);
			loginDetails.setPassword(password);
		}
		return loginDetails;
	}
	/**
	 * Method to get the login url from the corresponding configuration JSON files of the journals
	 * @param context
	 * @param corpus
	 * @return
	 */
	public static String getLoginURL(Context context, String corpus){
		String loginURL="";
		String journalJSONName;
        try {
        	journalJSONName = getJournalNameForConfigJSON(context,corpus);
        	JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(journalJSONName + ".json", context);
        	loginURL = mainConfigJSONObject.getString("loginUrl");
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return loginURL;
	}
	/**
	 * Get URL for logout
	 * @param activity
	 * @param corpus
	 * @return
	 */
	public static String getLogoutURL(Activity activity, String corpus){
		String loginURL="";
		String journalJSONName;
        try {
        	journalJSONName = getJournalNameForConfigJSON(activity,corpus);
        	JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(journalJSONName + ".json", activity);
        	loginURL = mainConfigJSONObject.getString("loginUrl");
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return loginURL;
	}

	/**
	 * Method to get the journal name from its corresponding configuration JSON file
	 * @param context
	 * @param corpus
	 * @return
	 */
	public static String  getJournalNameForConfigJSON(Context context, String corpus){
		String journalName= "";
    	try {
    		if(ConfigUtil.instance().getConfig("AppMain.json", context).getBoolean("multiJournalFlag")){
				//GET THE NAME OF THE 	MULTIJOURNAL CONFIG FILE
				String multijournalName = ConfigUtil.instance().getConfig("AppMain.json", context).getString("multiJournalName");
				JSONArray journalsDetails=ConfigUtil.instance().getConfig(multijournalName + ".json", context).getJSONArray("coverFlowImages");
				//IDENTIFY THE JSON FILE OF CURRENT JOURNAL 
				for(int i=0;i<journalsDetails.length();i++){
					if((journalsDetails.getJSONObject(i).getString("journalId").equals(corpus))){
						//GET THE NAME OF CONFIGURATION FILE OF CURRENT JOURNAL
						journalName=journalsDetails.getJSONObject(i).getString("action");
					}				
				}
			}else{
        		journalName = ConfigUtil.instance().getConfig("AppMain.json", context).getString("singleJournalName");
				}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    	return journalName;
	}

	

}

/*
 * Handles a tap on a journal cell: it reads the journal id and action from the clicked view's tag
 * map, checks that the journal's data is downloaded and has a current issue, then prepares and
 * opens that journal. Opening writes values from the action's JSON config into shared preferences,
 * calls LoginUtil.loginCredentials, clears the journal's PAP articles and, when online, starts
 * PAPDownloaderAsyn in the background, then starts MultiJournalAdActivity. One shared-preferences
 * editor is created per listener and reused by onClick and setArticleColor. When the checks fail,
 * a toast is shown instead.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import org.solrenex.fta.android.app.ads.MultiJournalAdActivity;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiJournalImageOnclickListener implements View.OnClickListener{

	/**
	 * Name of the preferences file that config settings and colors are written to.
	 */
	String PREFS_NAME = "CONFIG_PREFERENCES";
	private Activity activity;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	

	/**
	 * Constructor
	 * @param activity: Conveys the current activity
	 */
	public MultiJournalImageOnclickListener(Activity activity) {
		this.activity = activity;
		settings = this.activity.getSharedPreferences(PREFS_NAME,0);
        editor = settings.edit();
	}
	
	@Override
	public void onClick(View v) {
		DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(activity);
		downloadHistoryDAO.open();
		@SuppressWarnings("unchecked")
		HashMap<String, String> tagValue = (HashMap<String, String>)v.getTag();
		String corpus = tagValue.get("journalId");
		boolean isDownloadFlagSet = downloadHistoryDAO.checkAssetsDownloaded(corpus);
		downloadHistoryDAO.close();
		// isValid starts as the download flag; when the flag is set it also requires a current
		// issue. If reading the journal config throws JSONException, the flag alone decides.
		boolean isValid = isDownloadFlagSet;
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity, corpus);
        String journalConfigFile = journalName + ".json";
        boolean isSplJournal = false;
        
		try {
			// isSuppJournal from <journal name>.json selects which current issue the DAO looks up.
			isSplJournal = ConfigUtil.instance().getConfig(journalConfigFile, activity).getBoolean("isSuppJournal");
			JournalDAO dao = new JournalDAO(activity);
            dao.open();
            FTAJournal currentJournalObj = dao.getCurrentIssue(corpus, isSplJournal);
            dao.close();
			if(isDownloadFlagSet) {
				isValid = currentJournalObj != null;
            }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(isValid) {
		    ((JournalSectionsApplicationClass)activity.getApplicationContext()).setCorpus(tagValue.get("journalId"));
		    // Compares against the literal string "null"; only for any other action is the journal
		    // opened, otherwise the click ends here.
		    if(!tagValue.get("action").equals("null")){
		    	
                try {
                	
                    // <action>.json supplies settings, standard, interfaceType, home and the two
                    // color keys; a missing key throws JSONException, which ends the remaining
                    // steps with nothing else done.
                    JSONObject cfgJArray = ConfigUtil.instance().getConfig(tagValue.get("action") + ".json", activity);
                    String settings_name= cfgJArray.getString("settings") ;
                    editor.putString("settings", settings_name);
                    editor.putString("standard", cfgJArray.getString("standard"));
                    editor.commit();
                    LoginUtil.loginCredentials(activity);
                    String interfaceType = cfgJArray.getString("interfaceType");
 				    
 				    // read the global parameter "http connection time out value"
 				    int timeOutInSeconds = 30;
 				    // Starts at 30 seconds and is replaced by timeoutSeconds from AppMain.json
 				    // when that value can be read.
 				    try {
						timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity)
								.getInt("timeoutSeconds");
					} catch (JSONException je) {
						Log.d(LoginUtil.class.getName(),
								"Exception in reading http connection timeout period."+je.getMessage());
					}
                    // delete all the the existing supp. articles for this journal, and re download the updated articles.
		            ArticleDAO dao = new ArticleDAO(activity);
		            dao.open();
		            // Removal happens before the online check, so when offline the PAP articles
		            // and their flag are cleared and no download is started.
		            dao.deleteAllPAPArticlesForJournalId(tagValue.get("journalId"));
		            downloadHistoryDAO.removeDownloadFlag(tagValue.get("journalId"), DownloadHistoryDAO.PAPARTICLES);
		            dao.close();
 				    
 				    //start downloading for this journal supp. articles
 				    if(FTAUtil.isOnline(activity)){
 				    	PAPDownloaderAsyn papDownloaderAsynTask = new PAPDownloaderAsyn(tagValue.get("journalId"),activity,timeOutInSeconds);
 				    	// Below the API level threshold execute is used; otherwise the task runs
 				    	// on THREAD_POOL_EXECUTOR, so it can run in parallel with other AsyncTasks
 				    	// instead of queuing behind them.
 				    	if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
 				    		papDownloaderAsynTask.execute(null, null, null);
                        } else {
                            papDownloaderAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                        }
 				    }
				    
				    // Colors and settings are committed before the activity is started.
				    setArticleColor(cfgJArray, settings_name);
				    // interfaceType and home from the action config are passed as extras.
				    Intent i= new Intent(activity, MultiJournalAdActivity.class);
					i.putExtra("interfaceType",interfaceType);
					i.putExtra("home", cfgJArray.getString("home"));
	                activity.startActivity(i);
				}
			
				catch (JSONException e) 
				{

				}
		    }
		}
		else{
			// Shown when the download flag is unset or the journal has no current issue.
			Toast toast = Toast.makeText(activity, "Journal Data not downloaded.", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Writes both color keys from the config and the settings name again, then commits; if a color
	 * key is missing the commit is skipped, though any put already made stays pending on the
	 * shared editor.
	 */
	private void setArticleColor(JSONObject cfgJArray, String settings_name)
	{
		String TAG_ArticleSelectionColor = "articleSelectionColor";
		String TAG_SubSectionColor = "subSectionColor";

		try {
			editor.putString(TAG_ArticleSelectionColor, cfgJArray.getString(TAG_ArticleSelectionColor));
			editor.putString(TAG_SubSectionColor, cfgJArray.getString(TAG_SubSectionColor));
			editor.putString("settings", settings_name);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

}

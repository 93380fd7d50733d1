/*
 * Reads the app's main JSON config for the service endpoints, a timeout and the journal ids, opens
 * the journal, article and download-history DAOs, and hands them all to a DownloadJournalDataAsync
 * task that runs over the ids. SetAlarm registers this same receiver with AlarmManager as a
 * repeating wake-up broadcast, so each time the alarm fires it leads back into onReceive.
 */
package org.solrenex.fta.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledDownload extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        JSONObject appMainConfig;
        try {
            appMainConfig = ConfigUtil.instance().getConfig("AppMain.json", context);
            String digitalAssetsServiceURL = appMainConfig.getString("issueServiceEndpoint");
            String metaDataServiceURL = appMainConfig.getString("metadataServiceEndpoint");

            int timeOutInSeconds = appMainConfig.getInt("timeoutSeconds");
            // Strip the surrounding array brackets and quotes to get the bare journal ids
            String journalNamesArray = appMainConfig.getString("journalIDs").substring(1);
            // Worked example: a stored value of ["a", "b"] becomes "a", "b"] after the first
            // substring, "a", "b after this one, and a, b once quotes are removed.
            journalNamesArray = journalNamesArray.substring(0, journalNamesArray.length() - 2);
            journalNamesArray = journalNamesArray.replaceAll("\"", "");
            String delims = "[ .,?!]+";
            // Ids are split on any run of spaces, periods, commas, question marks or exclamation
            // marks, so an id containing one of these characters becomes two ids.
            String[] journalIds = journalNamesArray.split(delims);
            JournalDAO journalDAO1 = new JournalDAO(context);
            // The DAOs are opened here and passed to the task already open; this method does not
            // close them.
            journalDAO1.open();
            ArticleDAO articleDAO = new ArticleDAO(context);
            articleDAO.open();
            DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(context);
            downloadHistoryDAO.open();

            // On newer API levels the task goes to THREAD_POOL_EXECUTOR so it can run alongside
            // other AsyncTasks instead of waiting on the default serial executor.
            if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                DownloadJournalDataAsync async = (DownloadJournalDataAsync) new DownloadJournalDataAsync(timeOutInSeconds,
                        digitalAssetsServiceURL, metaDataServiceURL, journalDAO1, articleDAO, downloadHistoryDAO, true).execute(journalIds);
            } else {
                DownloadJournalDataAsync async = (DownloadJournalDataAsync) new DownloadJournalDataAsync(timeOutInSeconds,
                        digitalAssetsServiceURL, metaDataServiceURL, journalDAO1, articleDAO, downloadHistoryDAO, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, journalIds);
            }

        } catch (JSONException e1) {

        }
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ScheduledDownload.class);
        // Request code 0 and no flags give the same PendingIntent on every call, so calling
        // SetAlarm again replaces the existing alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        JSONObject appMainConfig;
        try {
            appMainConfig = ConfigUtil.instance().getConfig("AppMain.json", context);
            double scheduledMinutes = (double) appMainConfig.getInt("refreshTimeInHours");
            // Worked example: refreshTimeInHours of 2 gives 3,600,000 × 2 = 7,200,000 ms, and the
            // first broadcast fires one interval from now.
            double interval = (60 * 60 * 1000) * scheduledMinutes;
            int intInterval = (int) interval;
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + intInterval, intInterval, pi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * On first run, fills the database for every journal id given. Issues are downloaded for each
 * journal one after another. Then one PopulateArticleDetailsAsync per journal is started, and this
 * background thread waits until a latch sized to the number of journals reaches zero. Afterwards
 * the UI thread clears the app's already-started flag, opens the launch ad screen and finishes the
 * current activity.
 */
package org.solrenex.fta.android.data;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.solrenex.fta.android.app.ads.AppLaunchAdActivity;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.service.DownloadJournalDataAsync;

/**
 * Builds the database on the app's first run: the issues of each journal it is executed with and
 * their ToC, then each journal's articles (PopulateArticleDetailsAsync; the last one to finish downloads
 * the covers). Then the app goes on to the launch ad.
 */
public class BuildDataBaseAsync extends AsyncTask<String, Void, Void> {

	public static String DEBUG_TAG = BuildDataBaseAsync.class.getName();

	private Activity activity;
	private int timeoutInSeconds;
	private JournalDAO journalDAO;
	private ArticleDAO articleDAO;
	private DownloadHistoryDAO downloadHistoryDAO;

	public BuildDataBaseAsync(Activity activity, int timeoutInSeconds, JournalDAO journalDAO, ArticleDAO articleDAO,
			DownloadHistoryDAO downloadHistoryDAO) {
		this.activity = activity;
		this.timeoutInSeconds = timeoutInSeconds;
		this.journalDAO = journalDAO;
		this.articleDAO = articleDAO;
		this.downloadHistoryDAO = downloadHistoryDAO;
	}

	@Override
	protected Void doInBackground(String... journalIds) {
		String issueServiceURL = null;
		// Defaults used when AppMain.json lacks a key: no issue service URL and no cover download.
		// The loops still run with these values.
		boolean downloadCoverImages = false;
		try {
			JSONObject appMainConfig = ConfigUtil.instance().getConfig("AppMain.json", activity);
			issueServiceURL = appMainConfig.getString("issueServiceEndpoint");
			// parseBoolean gives true only for "true", in any case; any other text turns cover
			// download off.
			downloadCoverImages = Boolean.parseBoolean(appMainConfig.getString("downloadCoverImage"));
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, e.getMessage(), e);
		}
		// Every journal's issues are stored before any article task starts, so the issue count
		// passed to each task below includes the issues just downloaded.
		for (String journalId : journalIds) {
			DownloadJournalDataAsync.downloadIssues(timeoutInSeconds, issueServiceURL, journalId, journalDAO,
					downloadHistoryDAO);
		}
		// One count per journal id; with no ids the latch starts at zero and await returns at
		// once.
		CountDownLatch doneSignal = new CountDownLatch(journalIds.length);
		for (String journalId : journalIds) {
			PopulateArticleDetailsAsync populateArticleDetailsAsync = new PopulateArticleDetailsAsync(downloadHistoryDAO,
					articleDAO, journalDAO, timeoutInSeconds, activity, downloadCoverImages, doneSignal,
					journalDAO.getAllJournals(journalId).size());
			// On later API levels execute runs tasks one at a time, so the thread pool executor is
			// used to let the journals' tasks run side by side.
			if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
				populateArticleDetailsAsync.execute(journalId);
			} else {
				populateArticleDetailsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, journalId);
			}
		}
		try {
			// Blocks this background thread, not the UI thread; an interrupt is logged and the
			// task ends without waiting further.
			doneSignal.await();
		} catch (InterruptedException e) {
			Log.e(DEBUG_TAG, e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		((JournalSectionsApplicationClass) activity.getApplicationContext()).setAlreadyStarted(false);
		activity.startActivity(new Intent(activity, AppLaunchAdActivity.class));
		// Finishing removes this activity from the back stack, so pressing back on the ad screen
		// does not return here.
		activity.finish();
	}
}

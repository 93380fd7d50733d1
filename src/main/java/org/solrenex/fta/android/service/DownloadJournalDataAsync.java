package org.solrenex.fta.android.service;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.DownloadUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.ToCXMLUpdateAsync;

/**
 * Refreshes the issues and articles of the journals it is executed with: asks the issue service
 * for each journal's issues, stores the new ones and fetches their ToC, then loads each journal's
 * articles with DownloadArticleDetailsAsync (which reads the metadata service endpoint from AppMain.json).
 */
public class DownloadJournalDataAsync extends AsyncTask<String, Void, Void> {

	public static String DEBUG_TAG = DownloadJournalDataAsync.class.getName();

	private int timeoutInSeconds;
	private String issueServiceURL;
	private JournalDAO journalDAO;
	private ArticleDAO articleDAO;
	private DownloadHistoryDAO downloadHistoryDAO;
	private String[] journalIds;

	/**
	 * @param scheduledDownload true when the refresh comes from the alarm (ScheduledDownload)
	 */
	public DownloadJournalDataAsync(int timeoutInSeconds, String issueServiceURL, String metaDataServiceURL,
			JournalDAO journalDAO, ArticleDAO articleDAO, DownloadHistoryDAO downloadHistoryDAO, boolean scheduledDownload) {
		this.timeoutInSeconds = timeoutInSeconds;
		this.issueServiceURL = issueServiceURL;
		this.journalDAO = journalDAO;
		this.articleDAO = articleDAO;
		this.downloadHistoryDAO = downloadHistoryDAO;
	}

	@Override
	protected Void doInBackground(String... journalIds) {
		this.journalIds = journalIds;
		for (String journalId : journalIds) {
			downloadIssues(timeoutInSeconds, issueServiceURL, journalId, journalDAO, downloadHistoryDAO);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		for (String journalId : journalIds) {
			DownloadArticleDetailsAsync downloadArticleDetailsAsync = new DownloadArticleDetailsAsync(articleDAO,
					downloadHistoryDAO, journalId, timeoutInSeconds, journalDAO, journalDAO.getAllJournals(journalId).size());
			if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
				downloadArticleDetailsAsync.execute();
			} else {
				downloadArticleDetailsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Asks the issue service for a journal's issues and stores those not yet in the database,
	 * with a download history row each, and starts the download of their ToC.
	 */
	public static void downloadIssues(int timeoutInSeconds, String issueServiceURL, String journalId,
			JournalDAO journalDAO, DownloadHistoryDAO downloadHistoryDAO) {
		JSONObject issuesJSON = DownloadUtil.digitalAssetXMLPostRequestUtil(timeoutInSeconds, issueServiceURL,
				"<issues-request><journal-id>" + journalId + "</journal-id></issues-request>");
		if (issuesJSON == null) {
			Log.d(DEBUG_TAG, "No issues received for journal:" + journalId);
			return;
		}
		try {
			JSONArray issuesJSONArray = issuesJSON.getJSONArray("issues");
			for (int i = 0; i < issuesJSONArray.length(); i++) {
				JSONObject issueJSON = issuesJSONArray.getJSONObject(i);
				String volume = issueJSON.getString("volume");
				String issue = issueJSON.getString("issue");
				if (journalDAO.journalAlreadyDownloaded(journalId, issue, volume)) {
					continue;
				}
				String tocPath = issueJSON.getString("toc-url");
				journalDAO.createFTAJournal(journalId, volume, issue, issueJSON.getString("pub-date"),
						issueJSON.getString("cover-url"), tocPath, issueJSON.getString("full-issue-url"),
						issueJSON.getInt("full-issue-size"), "", issueJSON.getInt("supplement"));
				downloadHistoryDAO.insertAssetRow(journalId, volume, issue);
				ToCXMLUpdateAsync toCXMLUpdateAsync = new ToCXMLUpdateAsync(volume, tocPath, issue, journalId,
						timeoutInSeconds, journalDAO);
				if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
					toCXMLUpdateAsync.execute();
				} else {
					toCXMLUpdateAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, e.getMessage(), e);
		}
	}
}

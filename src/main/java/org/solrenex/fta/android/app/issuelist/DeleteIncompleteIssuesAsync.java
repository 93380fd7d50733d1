/*
 * Removes issues whose articles were recorded as downloaded but which now have no stored articles.
 * It runs on an AsyncTask background thread using the three DAOs passed in. For each issue row, it
 * checks download history, counts articles for that journal, issue and volume, and deletes the
 * issue details when the count is zero.
 */
package org.solrenex.fta.android.app.issuelist;

import android.os.AsyncTask;

import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;

/**
 * Deletes issues whose articles were downloaded but which have no articles stored.
 */

public class DeleteIncompleteIssuesAsync extends
		AsyncTask {

	private JournalDAO journalDAO;
	private ArticleDAO articleDAO;
	private DownloadHistoryDAO downloadHistoryDAO;

	public DeleteIncompleteIssuesAsync(JournalDAO openedJournalDAO, ArticleDAO openedArticleDAO,
									   DownloadHistoryDAO downloadHistoryDAO)
	{
		this.journalDAO = openedJournalDAO;
		this.articleDAO = openedArticleDAO;
		this.downloadHistoryDAO = downloadHistoryDAO;
	}

	@Override
	protected Object doInBackground(Object... params) {
		FTAJournal  ftaIssuesFromJournalTable[] = journalDAO.getAllIssueNumbersAndJournalIds();
		for (FTAJournal issueData : ftaIssuesFromJournalTable ) {
			// The download check uses only the journal ID, while the count and the delete use
			// journal ID, issue number and volume together.
			boolean articleDataFetched = downloadHistoryDAO.checkArticlesDownloaded(issueData.getJournalID());
			if(articleDataFetched) {
				int numberOfArticlesForCurrentIssue = articleDAO.getArticleCountForJournalIssue
						(issueData.getJournalID(), issueData.getIssueNumber(), issueData.getVolume());
				if (numberOfArticlesForCurrentIssue == 0) {
					journalDAO.deleteIssueDetails(issueData.getJournalID(), 
							issueData.getIssueNumber(), issueData.getVolume());
				}
			}
		}
		
	    // There is no result to report; the work is done entirely through the DAO calls.
	    return null;
	}

}

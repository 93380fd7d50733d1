/*
 * Fills the article-details tables for one corpus in the background, as one of a group of tasks
 * that share a CountDownLatch. Each task counts the latch down when its database work is done.
 * Back on the UI thread, it starts cover-image downloads for the corpus if they were requested and
 * the latch has reached zero.
 */
package org.solrenex.fta.android.data;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.service.DownloadArticleDetailsAsync;

public class PopulateArticleDetailsAsync extends AsyncTask<String, Void, Void> {

  /**
   * DAO class provides access to download table.
   */
  private DownloadHistoryDAO downloadHistoryDAO;

  /**
   * DAO class provides access to article table.
   */
  private ArticleDAO articleDAO;

  /**
   * journal DAO object.
   */
  private JournalDAO journalDAO;

  /**
   * value in seconds for which time out will happen if not connected.
   */
  private int timeoutInseconds;
  /**
   * activity in process of downloading assets.
   */
  private Activity activity;

  /**
   * true for downloading cover images. false is for otherwise.
   */
  private boolean downloadCoverImages;

  private CountDownLatch doneSingal;

  private int noOfIssues;

  private String corpus;

  /**
   * The DAOs are supplied by the caller, and this class never opens or closes them. noOfIssues is
   * passed unchanged to populateArticleDetailsDB.
   */
  public PopulateArticleDetailsAsync(DownloadHistoryDAO downloadHistoryDAO, ArticleDAO articleDAO,
      JournalDAO journalDAO, int timeoutInseconds, Activity activity, boolean downloadCoverImages, CountDownLatch doneSingal, int noOfIssues) {
    this.downloadHistoryDAO = downloadHistoryDAO;
    this.articleDAO = articleDAO;
    this.journalDAO = journalDAO;
    this.timeoutInseconds = timeoutInseconds;
    this.activity = activity;
    this.downloadCoverImages = downloadCoverImages;
    this.doneSingal = doneSingal;
    this.noOfIssues = noOfIssues;
  }

  @Override
  protected Void doInBackground(String... params) {
    // params[0] is the corpus; it is kept in a field so onPostExecute can query cover images for
    // the same corpus.
    corpus = params[0];
    DownloadArticleDetailsAsync.populateArticleDetailsDB(noOfIssues, params[0], downloadHistoryDAO, articleDAO, activity, timeoutInseconds);
    // Counts down only after the database work returns, so a latch created with, say, 3 reaches 0
    // only once all three tasks sharing it have populated their data.
    doneSingal.countDown();
    return null;

  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    List<CoverImageDetails> coverImageDetailsList = journalDAO.getAllCoverImageURLs(corpus);
    CoverImageDetails[] coverImageDetailsArray = new CoverImageDetails[coverImageDetailsList.size()];
    coverImageDetailsList.toArray(coverImageDetailsArray);
    // Cover images are fetched only when the whole group has finished. If several tasks'
    // onPostExecute runs after the count reaches 0, each of them starts a download.
    if (downloadCoverImages && doneSingal.getCount() < 1 ) {
      if (downloadCoverImages) {
        // On API 11 and below, execute is used; otherwise the thread-pool executor lets the cover
        // download run alongside other AsyncTasks instead of queuing behind them.
        if(SolrenexConstants.API_LEVEL_11_OR_BELOW){
          new DownloadCoverImages(activity, timeoutInseconds).execute(coverImageDetailsArray);
        }else{
          new DownloadCoverImages(activity, timeoutInseconds).executeOnExecutor(
              AsyncTask.THREAD_POOL_EXECUTOR, coverImageDetailsArray);
        }
      }
    }
  }

}

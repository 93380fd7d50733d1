/*
 * Fetches the article list for one journal from a metadata web service and stores each article
 * through ArticleDAO, then records the download in DownloadHistoryDAO. The real work is in the
 * static populateArticleDetailsDB, which builds the request URL from the app config, downloads it,
 * and replaces the journal's stored articles. doInBackground calls it with the constructor's
 * fields. onPostExecute then starts DeleteIncompleteIssuesAsync with the same DAO instances.
 * doInBackground1 and downloadJSON are a second path: they read from a URL passed as params[0],
 * insert without deleting first, and close both DAOs at the end.
 */
package org.solrenex.fta.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.solrenex.fta.android.app.issuelist.DeleteIncompleteIssuesAsync;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.DownloadUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the Articles for a journal id, saves the details to the DB and
 * records the download in the download history.
 */
public class DownloadArticleDetailsAsync extends AsyncTask<String, Void, Void> {

	public static String DEBUG_TAG = DownloadArticleDetailsAsync.class.getName();

	/**
	 * The articleDAO for storing the Articles.
	 */
	private ArticleDAO articleDAO;

	/**
	 * Its download flag for this journal is cleared before articles are replaced, and an article
	 * row is inserted once the download finishes.
	 */
	private DownloadHistoryDAO downloadHistoryDAO;

	/**
	 * Substituted for "%@" in the endpoint template.
	 */
	private String journalId;
	/**
	 * Used in seconds: passed to DownloadUtil, and multiplied by 1000 for the read timeout in
	 * downloadJSON.
	 */
	private int timeoutInSeconds;
	/**
	 * Not used by the download itself; it is only handed to the cleanup task in onPostExecute.
	 */
	private JournalDAO journalDAO;
	/**
	 * Substituted for "%d" in the endpoint template.
	 */
	private int noOfIssues;

	/**
	 * The constructor. Sets the DAOs.
	 * 
	 * @param articleDAO
	 *            The ArticleDao.
	 * 
	 */
	public DownloadArticleDetailsAsync(ArticleDAO articleDAO, DownloadHistoryDAO downloadHistoryDAO, String journalID,
                                       int timeoutInSeconds, JournalDAO journalDAO, int noOfIssues) {
		// Nothing is checked for null, but articleDAO must be non-null because doInBackground
		// takes the Context from it.
		this.articleDAO = articleDAO;
		this.downloadHistoryDAO = downloadHistoryDAO;
		this.journalId=journalID;
		this.timeoutInSeconds=timeoutInSeconds;
		this.journalDAO = journalDAO;
		this.noOfIssues = noOfIssues;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The execute() arguments are ignored and every input comes from fields. The DAOs are not
		// closed here, so they are still open when onPostExecute hands them to the cleanup task.
		populateArticleDetailsDB(this.noOfIssues, this.journalId, this.downloadHistoryDAO, this.articleDAO, this.articleDAO.getContext(), this.timeoutInSeconds);
		return null;
	}

	/**
	 * Downloads the article JSON from the URL in params[0], stores the articles
	 * and closes the DAOs afterwards.
	 */
	protected Void doInBackground1(String... params) {
		// A JSONException on any article ends the whole loop, and the articles stored before it
		// stay stored. A null download leaves the array empty, so nothing is inserted, but the
		// history row is still written below.
		try {
			JSONArray articlesJSONArray = new JSONArray();
			JSONObject responseJSON = downloadJSON(params[0]);
			JSONObject dataJSON = null;
			if (responseJSON != null) {
				// With org.json, a missing "data" or "articles" key throws JSONException, which
				// lands in the catch below instead of giving null.
				dataJSON = responseJSON.getJSONObject("data");
				if (dataJSON != null) {
					articlesJSONArray = dataJSON.getJSONArray("articles");

				}
			}

			for (int x = 0; x <= articlesJSONArray.length() - 1; x++) {
				JSONObject matchedArticleJson = (JSONObject) articlesJSONArray.getJSONObject(x);
				// "solrenex-id" and "section" are required in this path; if either is missing, the
				// exception stops processing of the remaining articles.
				String citationRefURL = matchedArticleJson.getString("solrenex-id");
				String sectionName = matchedArticleJson.getString("section");
				String subSectionName = null;
				if (matchedArticleJson.isNull("sub-section")) {
					subSectionName = null;
				} else {
					subSectionName = matchedArticleJson.getString("sub-section");
				}
				String fullTextURL = "";
				if (matchedArticleJson.isNull("full-text-url")) {
					fullTextURL = "";
				} else {
					fullTextURL = matchedArticleJson.getString("full-text-url");
				}
				String fullTextPDFURL = null;
				if (matchedArticleJson.isNull("full-text-pdf-url")) {
					fullTextPDFURL=null;
				} else {
					fullTextPDFURL = matchedArticleJson.getString("full-text-pdf-url");
				}
				String abstractURL = "";
				boolean hasExtract = false;
				// The abstract link is chosen in this order: abstract-url, then extract-url (which
				// also sets hasExtract), then url, else "". For example, an article with only
				// extract-url and url stores extract-url with hasExtract true.
				if (matchedArticleJson.isNull("abstract-url")) {
					if (matchedArticleJson.isNull("extract-url")) {
						if (matchedArticleJson.isNull("url"))
							abstractURL = "";
						else
							abstractURL = matchedArticleJson.getString("url");
					} else {
						abstractURL = matchedArticleJson.getString("extract-url");
						hasExtract = true;
					}
				} else {
					abstractURL = matchedArticleJson.getString("abstract-url");
				}

				String url = "";
				if (matchedArticleJson.isNull("url")) {
					url = "";
				} else {
					url = matchedArticleJson.getString("url");
				}
				String shortTitle = null;
				if (matchedArticleJson.isNull("short-title")) {
					shortTitle = null;
				} else {
					shortTitle = matchedArticleJson.getString("short-title");
				}
				// The title falls back from short-title to title to the literal "Article", so
				// shortTitle is never null here.
				if (shortTitle == null) {
					if (matchedArticleJson.isNull("title")) {
						shortTitle = "Article";
					} else {
						shortTitle = matchedArticleJson.getString("title");
					}
				}

				String issueNumber = matchedArticleJson.getString("issue");
				String volume = matchedArticleJson.getString("volume");
				String publishDate = matchedArticleJson.getString("pub-date");

				JSONArray abstractSectionJSONArray = null;
				String abstractSections = "";
				String abstractSectionTagsStr = "";
				if (matchedArticleJson.isNull("abstract-sections")) {
					abstractSectionJSONArray = null;
				} else {
					abstractSectionJSONArray = matchedArticleJson.getJSONArray("abstract-sections");
				}
				if (abstractSectionJSONArray != null) {
					// Each description is prefixed with "--" and tags build up the same way in
					// parallel, so sections Background and Methods give "--Background--Methods".
					// An absent array leaves both strings "".
					for (int y = 0; y <= abstractSectionJSONArray.length() - 1; y++) {
						JSONObject absSect = abstractSectionJSONArray.getJSONObject(y);
						abstractSections = abstractSections + "--" + absSect.getString("description");
						abstractSectionTagsStr = abstractSectionTagsStr + "--" + absSect.getString("tag");
					}
				}
				JSONArray fulltexttSectionJSONArray = null;
				String fullTextSections = "";
				String fullTexSectionTagsStr = "";
				if (matchedArticleJson.isNull("full-text-sections")) {
					fulltexttSectionJSONArray = null;
				} else {
					fulltexttSectionJSONArray = matchedArticleJson.getJSONArray("full-text-sections");
				}
				if (fulltexttSectionJSONArray != null) {
					for (int z = 0; z <= fulltexttSectionJSONArray.length() - 1; z++) {
						JSONObject flltxtSect = fulltexttSectionJSONArray.getJSONObject(z);
						fullTextSections = fullTextSections + "--" + flltxtSect.getString("description");
						fullTexSectionTagsStr = fullTexSectionTagsStr + "--" + flltxtSect.getString("tag");
					}
				}
				String fragments = "";
				if (matchedArticleJson.isNull("fragments")) {
					fragments = "";
				} else {
					// Fragments are stored as the array's JSON text, not broken into fields.
					fragments = matchedArticleJson.getJSONArray("fragments").toString();
				}

				// Unlike populateArticleDetailsDB, this path does not delete the journal's
				// existing articles first.
				this.articleDAO.createFTAArticle(abstractSections, fullTextSections, abstractURL, fullTextURL,
						issueNumber, this.journalId, fullTextPDFURL, publishDate, shortTitle, sectionName, url,
						volume, citationRefURL, fullTexSectionTagsStr, abstractSectionTagsStr, fragments,
                        subSectionName, 1, hasExtract);

			}// end of article iteration
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, e.getMessage(), e);
		}
		// These run after the catch, so they happen even when parsing failed partway. They are not
		// in a finally block, so an unchecked exception skips them.
		this.articleDAO.close();
		this.downloadHistoryDAO.insertArticleRow(this.journalId);
		this.downloadHistoryDAO.close();
		return null;
	}

	/**
	 * Runs synchronously, including the network call, so it must be called off the main thread. It
	 * leaves the DAOs open for the caller.
	 */
	public static void populateArticleDetailsDB(int noOfIssues, String journalId, DownloadHistoryDAO downloadHistoryDAO, ArticleDAO articleDAO, Context context, int timeoutInSeconds) {
		Log.d(DEBUG_TAG, "Number of articles :" + noOfIssues);
		Log.d(DEBUG_TAG, "Fetching article details for journal:" +journalId);
		String serviceURL = null;
		try {
			// The template comes from AppMain.json, and String.replace substitutes every
			// occurrence. Template "svc/%@/last/%d" with journal "j1" and 3 issues becomes
			// "svc/j1/last/3". If the key is missing, the exception is swallowed and serviceURL
			// stays null.
			serviceURL = ConfigUtil.instance().getConfig("AppMain.json", context).getString("metadataServiceEndpoint");
			serviceURL = serviceURL.replace("%@", journalId);
			serviceURL = serviceURL.replace("%d", "" + noOfIssues);
		} catch (JSONException e) {

		}
		try {
			JSONArray articlesJSONArray = new JSONArray();

			JSONObject responseJSON = DownloadUtil.jsonDownloadUtil(timeoutInSeconds, serviceURL);
			JSONObject dataJSON = null;
			if (responseJSON != null) {
				// Here a missing or null "data" only logs and leaves the array empty, so the
				// stored articles are kept.
				if(!responseJSON.isNull("data"))
					 dataJSON = responseJSON.getJSONObject("data");
				if (dataJSON != null) {
					articlesJSONArray = dataJSON.getJSONArray("articles");

					// Stored articles are deleted only after "articles" parses; if it is missing,
					// getJSONArray throws first and the old data survives. Once the delete has
					// run, a failure on a later article leaves only the articles inserted before
					// it.
					articleDAO.deleteAllArticlesForJournalId(journalId);
					downloadHistoryDAO.removeDownloadFlag(journalId, DownloadHistoryDAO.ARTICLES);
				} else {
					Log.d(DEBUG_TAG, "Data not received for article details of journal:" +journalId+" service URL:"+serviceURL);
				}
			}
			Log.d(DEBUG_TAG, "Started iterating over Articles. Number of articles:" +articlesJSONArray.length());
			for (int x = 0; x <= articlesJSONArray.length() - 1; x++) {
				JSONObject matchedArticleJson = (JSONObject) articlesJSONArray.getJSONObject(x);
				String citationRefURL = matchedArticleJson.getString("solrenex-id");
				String sectionName = null;
				// Section is optional in this path and may be stored as null.
				if (matchedArticleJson.isNull("section")) {
					sectionName = null;
				} else {
					sectionName = matchedArticleJson.getString("section");
				}
				String subSectionName = null;
				if (matchedArticleJson.isNull("sub-section")) {
					subSectionName = null;
				} else {
					subSectionName = matchedArticleJson.getString("sub-section");
				}
				String fullTextURL = "";
				if (matchedArticleJson.isNull("full-text-url")) {
					fullTextURL = "";
				} else {
					fullTextURL = matchedArticleJson.getString("full-text-url");
				}
				String fullTextPDFURL = null;
				if (matchedArticleJson.isNull("full-text-pdf-url")) {
					fullTextPDFURL=null;
				} else {
					fullTextPDFURL = matchedArticleJson.getString("full-text-pdf-url");
				}
				String abstractURL = "";
				boolean hasExtract = false;
				if (matchedArticleJson.isNull("abstract-url")) {
					if (matchedArticleJson.isNull("extract-url")) {
						if (matchedArticleJson.isNull("url"))
							abstractURL = "";
						else
							abstractURL = matchedArticleJson.getString("url");
					} else {
						abstractURL = matchedArticleJson.getString("extract-url");
						hasExtract = true;
					}
				} else {
					abstractURL = matchedArticleJson.getString("abstract-url");
				}

				String url = "";
				if (matchedArticleJson.isNull("url")) {
					url = "";
				} else {
					url = matchedArticleJson.getString("url");
				}
				String shortTitle = null;
				// Without short-title, "title" is required: there is no "Article" default here,
				// and a missing title ends the batch.
				if (matchedArticleJson.isNull("short-title")) {
					shortTitle = matchedArticleJson.getString("title");
				} else {
					shortTitle = matchedArticleJson.getString("short-title");
				}
				String issueNumber = matchedArticleJson.getString("issue");
				String volume = matchedArticleJson.getString("volume");
				String publishDate = matchedArticleJson.getString("pub-date");

				JSONArray abstractSectionJSONArray = null;
				String abstractSections = "";
				String abstractSectionTagsStr = "";
				if (matchedArticleJson.isNull("abstract-sections")) {
					abstractSectionJSONArray = null;
				} else {
					abstractSectionJSONArray = matchedArticleJson.getJSONArray("abstract-sections");
				}
				if (abstractSectionJSONArray != null) {
					for (int y = 0; y <= abstractSectionJSONArray.length() - 1; y++) {
						JSONObject absSect = abstractSectionJSONArray.getJSONObject(y);
						abstractSections = abstractSections + "--" + absSect.getString("description");
						abstractSectionTagsStr = abstractSectionTagsStr + "--" + absSect.getString("tag");
					}
				}
				JSONArray fulltexttSectionJSONArray = null;
				String fullTextSections = "";
				String fullTexSectionTagsStr = "";
				if (matchedArticleJson.isNull("full-text-sections")) {
					fulltexttSectionJSONArray = null;
				} else {
					fulltexttSectionJSONArray = matchedArticleJson.getJSONArray("full-text-sections");
				}
				if (fulltexttSectionJSONArray != null) {
					for (int z = 0; z <= fulltexttSectionJSONArray.length() - 1; z++) {
						JSONObject flltxtSect = fulltexttSectionJSONArray.getJSONObject(z);
						// Each field has its own catch, and a failure resets the text built so
						// far. Descriptions a, (missing), c give "--a", then "", then "--c". The
						// tag string is handled the same way.
						try {
							fullTextSections = fullTextSections + "--" + flltxtSect.getString("description");
						} catch (Exception e) {
							fullTextSections = "";
						}
						try {
							fullTexSectionTagsStr = fullTexSectionTagsStr + "--" + flltxtSect.getString("tag");
						} catch (Exception e) {
							fullTexSectionTagsStr = "";
						}
					}
				}

				String fragments = "";
				if (matchedArticleJson.isNull("fragments")) {
					fragments = "";
				} else {
					fragments = matchedArticleJson.getJSONArray("fragments").toString();
				}

				articleDAO.createFTAArticle(abstractSections, fullTextSections, abstractURL, fullTextURL,
						issueNumber, journalId, fullTextPDFURL, publishDate, shortTitle, sectionName, url,
						volume, citationRefURL, fullTexSectionTagsStr, abstractSectionTagsStr, fragments,
						subSectionName, 1, hasExtract);

			}// end of article iteration
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, e.getMessage(), e);
		}
		Log.d(DEBUG_TAG, "Finished iterating over Articles:");
		// Reached after a caught JSONException and after an empty or null response as well, so a
		// history row is written even when no article was stored.
		downloadHistoryDAO.insertArticleRow(journalId);
	}

	/**
	 * Runs on the UI thread after doInBackground returns. The cleanup task receives the same DAO
	 * objects that were used for the download.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Start the asynchronous cleanup of incomplete issues.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			// execute() is used on API 11 and below. Newer platforms use executeOnExecutor with
			// THREAD_POOL_EXECUTOR, so the cleanup runs in parallel instead of queuing behind
			// other tasks on the default serial executor.
			new DeleteIncompleteIssuesAsync(journalDAO, articleDAO, downloadHistoryDAO).execute();
		} else {
			new DeleteIncompleteIssuesAsync(journalDAO, articleDAO, downloadHistoryDAO)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Only a read timeout is set, converted to milliseconds (30 seconds gives 30000). Any failure,
	 * whether a bad URL, an I/O error or invalid JSON, is logged and returns null.
	 */
	protected JSONObject downloadJSON(String URLString) {
		JSONObject jsonresult = null;
		try {
			URL url = new URL(URLString);

			URLConnection connection;

			connection = url.openConnection();
			connection.setReadTimeout(timeoutInSeconds * 1000);
			Log.d(DEBUG_TAG, "Got the URL Connection");
			StringBuilder sb = new StringBuilder(600000);
			BufferedReader bis = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			Log.d(DEBUG_TAG, "Got InputStream");
			String line = null;

			// readLine drops line terminators, so lines are joined with nothing between them. This
			// is harmless for JSON, where newlines are only whitespace.
			while ((line = bis.readLine()) != null) {
				sb.append(line);
			}
			Log.d(DEBUG_TAG, "Read all the lines");
			String jsonString = sb.toString();
			Log.d(DEBUG_TAG, "Response String is : " + jsonString);
			jsonresult = new JSONObject(jsonString);
		} catch (Exception ex) {
			Log.d(DEBUG_TAG, "" + ex.getMessage());

		}

		return jsonresult;
	}

}

/*
 * Downloads one journal's PAP article list in the background and saves each article to the local
 * article table, at most once per journal. doInBackground first asks DownloadHistoryDAO whether
 * this journal is already marked as PAP-downloaded, and it stops if so. Otherwise it picks a
 * service endpoint from AppMain.json based on the journal's own config file, downloads the JSON,
 * and maps each entry of data.articles onto ArticleDAO.createFTAArticle. It then records the
 * journal in the download history when the article array was non-empty.
 */
package org.solrenex.fta.android.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.solrenex.fta.android.app.jdenew.JSONDownloader;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.DownloadUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inputs come from the constructor rather than from execute() arguments, and doInBackground always
 * returns null, so the outcome is visible only through the database rows it writes.
 */
public class PAPDownloaderAsyn extends AsyncTask<Object, Object, Object> {

  /**
   * Used for displaying log.
   */
  public static String DEBUG_TAG = PAPDownloaderAsyn.class.getName();

  /**
   * activity from which AsyncTask is executed.
   */
  private Context context;

  /**
   * Unique journal id.
   */
  private String journalId;

  /**
   * timeout value in seconds.
   */
  private int timeoutInSeconds;

  /**
   * context must come from an application whose Application object is a
   * JournalSectionsApplicationClass, because doInBackground casts getApplicationContext() to that
   * type.
   */
  public PAPDownloaderAsyn(String journalId, Context context, int timeoutInSeconds) {
    this.journalId = journalId;
    this.context = context;
    this.timeoutInSeconds = timeoutInSeconds;
  }

  @Override
  protected Object doInBackground(Object... params) {
    DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(context);
    downloadHistoryDAO.open();
    // The history DAO is closed straight after this check and opened again only after the
    // download, so it is not held open during the network call.
    boolean papDownloaded = downloadHistoryDAO.checkPAPArticlesDownloaded(journalId);
    downloadHistoryDAO.close();

    if (!papDownloaded) {
      ArticleDAO articleDAO = new ArticleDAO(context);
      articleDAO.open();
      new JSONDownloader(timeoutInSeconds);
      String appMain = "AppMain.json";
      JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(appMain, context);
      String journalName = LoginUtil.getJournalNameForConfigJSON(context,
          ((JournalSectionsApplicationClass) context.getApplicationContext()).getCorpus());
      // Starting from "" means a missing or unreadable isCPJournal key falls through to the
      // online-first endpoint below.
      String isCPJournal = "";
      JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", context);
      try {
        isCPJournal = multiJournalConfigJSONObject.getString("isCPJournal");
      } catch (JSONException e2) {
        e2.printStackTrace();
      }
      String serviceURL = null;
      try {
        // Only the exact string "true" selects openIssueServiceEndPoint; "false", "TRUE" or "" all
        // select onlineFirstServiceEndPoint.
        if(isCPJournal.equals("true")){
          serviceURL = mainConfigJSONObject.getString("openIssueServiceEndPoint");
        }else{
          serviceURL = mainConfigJSONObject.getString("onlineFirstServiceEndPoint");
        }
        // The endpoint is a template in which "%@" marks the journal id, so ".../%@/articles" with
        // id "abc" becomes ".../abc/articles".
        serviceURL = serviceURL.replace("%@", journalId);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
      serviceURL = serviceURL.replace("%@", journalId);
      // An empty array at the start means a null response leaves length 0 for the history check at
      // the end; an explicit null "articles" value sets it to null instead.
      JSONArray articlesJSONArray = new JSONArray();
      try {
        JSONObject jsonObject = DownloadUtil.jsonDownloadUtil(timeoutInSeconds, serviceURL);

        JSONObject dataJsonObject = null;
        if (jsonObject != null) {
          if (jsonObject.isNull("data")) {
            dataJsonObject = null;
          } else {
            dataJsonObject = jsonObject.getJSONObject("data");
          }

          if (dataJsonObject != null) {
            if (dataJsonObject.isNull("articles")) {
              articlesJSONArray = null;
            } else {
              articlesJSONArray = dataJsonObject.getJSONArray("articles");
            }
          }
        }
        // The null test sits in the loop condition because articlesJSONArray is null when the
        // response's data.articles is JSON null.
        for (int x = 0; articlesJSONArray != null && x < articlesJSONArray.length(); x++) {
          JSONObject matchedArticleJson = articlesJSONArray.getJSONObject(x);
          String sectionName = "";
          if (matchedArticleJson.isNull("section")) {
            sectionName = "";
          } else {
            sectionName = matchedArticleJson.getString("section");
          }
          // solrenex-id and pub-date are read with getString, unlike the optional keys, so an
          // article lacking either throws JSONException and ends the loop; articles saved before
          // it stay in the table.
          String citationRefURL = matchedArticleJson.getString("solrenex-id");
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
            fullTextPDFURL = null;
          } else {
            fullTextPDFURL = matchedArticleJson.getString("full-text-pdf-url");
          }
          String abstractURL = null;
          boolean hasExtract = false;
          // Picks the first non-null of abstract-url, extract-url and url, and sets hasExtract
          // only when the extract URL was chosen, e.g. {extract-url:"e", url:"u"} gives
          // abstractURL "e" and hasExtract true.
          if (matchedArticleJson.isNull("abstract-url")) {
            if (matchedArticleJson.isNull("extract-url")) {
              if (matchedArticleJson.isNull("url")) {
                abstractURL = null;
              } else {
                abstractURL = matchedArticleJson.getString("url");
              }
            } else {
              abstractURL = matchedArticleJson.getString("extract-url");
              hasExtract = true;
            }
          } else {
            abstractURL = matchedArticleJson.getString("abstract-url");
          }
          String url = null;
          // url is not the "url" field itself: when that key is present it takes the chosen
          // abstractURL, so {abstract-url:"a", url:"u"} gives url "a". An article without "url" is
          // never saved.
          if (matchedArticleJson.isNull("url")) {
            url = null;
          } else {
            url = abstractURL;
          }
          String shortTitle = null;
          // Falls back to the full title when short-title is absent or null.
          if (matchedArticleJson.isNull("short-title")) {
            shortTitle = matchedArticleJson.getString("title");
          } else {
            shortTitle = matchedArticleJson.getString("short-title");
          }
          String issueNumber = "";
          if (matchedArticleJson.isNull("issue")) {
            issueNumber = "";
          } else {
            issueNumber = matchedArticleJson.getString("issue");
          }
          String volume = "";
          if (matchedArticleJson.isNull("volume")) {
            volume = "";
          } else {
            volume = matchedArticleJson.getString("volume");
          }
          String publishDate = matchedArticleJson.getString("pub-date");
          String abstractSections = "";
          String abstractSectionTagsStr = "";
          JSONArray abstractSectionJSONArray = null;
          if (matchedArticleJson.isNull("abstract-sections")) {
            abstractSectionJSONArray = null;
          } else {
            abstractSectionJSONArray = matchedArticleJson.getJSONArray("abstract-sections");
          }
          if (abstractSectionJSONArray != null) {
            // Descriptions and tags are collected into separate strings, each entry prefixed by
            // "--", so descriptions "Background" and "Methods" give "--Background--Methods".
            for (int y = 0; y < abstractSectionJSONArray.length(); y++) {
              JSONObject absSect = abstractSectionJSONArray.getJSONObject(y);
              if (absSect.isNull("description")) {
                abstractSections = "";
              } else {
                abstractSections += "--" + absSect.getString("description");
              }
              if (absSect.isNull("tag")) {
                abstractSectionTagsStr = "";
              } else {
                abstractSectionTagsStr += "--" + absSect.getString("tag");
              }
            }
          }
          String fullTextSections = "";
          String fullTexSectionTagsStr = "";
          JSONArray fulltexttSectionJSONArray = null;
          if (matchedArticleJson.isNull("full-text-sections")) {
            fulltexttSectionJSONArray = null;
          } else {
            fulltexttSectionJSONArray = matchedArticleJson.getJSONArray("full-text-sections");
          }
          if (fulltexttSectionJSONArray != null) {
            for (int z = 0; z < fulltexttSectionJSONArray.length(); z++) {
              JSONObject flltxtSect = fulltexttSectionJSONArray.getJSONObject(z);
              if (flltxtSect.isNull("description")) {
                fullTextSections = "";
              } else {
                fullTextSections += "--" + flltxtSect.getString("description");
              }
              if (flltxtSect.isNull("tag")) {
                fullTexSectionTagsStr = "";
              } else {
                fullTexSectionTagsStr += "--" + flltxtSect.getString("tag");
              }
            }
          }
          String s = "";
          if (matchedArticleJson.isNull("fragments")) {
            s = "";
          } else {
            // The fragments array is stored as its raw JSON text; an absent or null fragments key
            // stores "".
            s = matchedArticleJson.getJSONArray("fragments").toString();
          }
          if (url != null) {
            articleDAO.createFTAArticle(abstractSections, fullTextSections, abstractURL, fullTextURL,
                issueNumber, journalId, fullTextPDFURL, publishDate, shortTitle, sectionName, url, volume,
                citationRefURL, fullTexSectionTagsStr, abstractSectionTagsStr, s, subSectionName, 0, hasExtract);
          }
        }

      } catch (JSONException e) {
        // A malformed response ends parsing for this run, but articles created so far are kept.
        Log.e(DEBUG_TAG, e.getMessage(), e);
      } finally {
        // Closes articleDAO whether parsing succeeded or threw.
        articleDAO.close();
      }
      // The journal is marked downloaded, and later runs are skipped, only when the array had at
      // least one entry; an empty or null list leaves it eligible for another attempt.
      if (articlesJSONArray != null && articlesJSONArray.length() > 0) {
        downloadHistoryDAO = new DownloadHistoryDAO(context);
        downloadHistoryDAO.open();
        downloadHistoryDAO.insertPAPArticleRow(journalId);
        downloadHistoryDAO.close();
      }
    }
    return null;
  }
}

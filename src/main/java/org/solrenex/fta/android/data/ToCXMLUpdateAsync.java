/*
 * Fetches one issue's table-of-contents XML over HTTP and saves it in the journal table, once per
 * journal, volume and issue. doInBackground checks the ToC-downloaded flag through JournalDAO and
 * downloads only when it is unset. It then stores the XML and sets the flag to 1. The task either
 * opens its own JournalDAO from an Activity or uses one passed in, and it closes the DAO at the
 * end of the run.
 */
package org.solrenex.fta.android.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.solrenex.fta.android.app.issuelist.ToCXMLClinet;

public class ToCXMLUpdateAsync extends AsyncTask {

  /**
   * TAG Name to be used when displaying logs.
   */
  public static final String DEBUG_TAG = ToCXMLClinet.class.getName();
  
  
  private int timeoutInSeconds;
  /**
   * issue list activity.
   */
  private Activity activity;
  /**
   * toc xml volume.
   */
  private String volume;
  
  /**
   * toc xml url.
   */
  private String tocXMLPath;
  
  /**
   * issue number.
   */
  private String issue;
  
  /**
   * journal id.
   */
  private String journalId;
  
  /**
   * Journal DAO.
   */
  private JournalDAO journalDAO;
  
  /**
   * With this constructor journalDAO is null, so doInBackground creates and opens one from the
   * activity.
   */
  public ToCXMLUpdateAsync(Activity activity, String volume, String tocXMLPath, String issue, String journalId, int timeoutInSeconds) {
    this.activity = activity;
    this.volume = volume;
    this.tocXMLPath = tocXMLPath;
    this.issue = issue;
    this.journalId = journalId;
    this.timeoutInSeconds =timeoutInSeconds;
  }

  /**
   * The supplied JournalDAO is closed by doInBackground when the run completes, so the caller's
   * instance ends up closed.
   */
  public ToCXMLUpdateAsync(String volume, String tocXMLPath, String issue, String journalId, int timeoutInSeconds, JournalDAO journalDAO) {
    this.activity = activity;
    this.volume = volume;
    this.tocXMLPath = tocXMLPath;
    this.issue = issue;
    this.journalId = journalId;
    this.timeoutInSeconds =timeoutInSeconds;
    this.journalDAO = journalDAO;
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    HttpPost httpPost;
    HttpResponse httpResponse;
    Log.d(DEBUG_TAG, "started downloading ToC");
    try {
      if(journalDAO == null) {
        journalDAO = new JournalDAO(activity);
        journalDAO.open();  
      }
      
      // A set flag means the XML was stored earlier, so no request is made and the DAO is just
      // closed.
      if(!journalDAO.getToCDownloadeFlag(journalId,volume,issue)) {
        if (!tocXMLPath.startsWith("http://")) {
          tocXMLPath = "http://" + tocXMLPath;
        }
        HttpParams httpParameters = new BasicHttpParams();
        // Only the socket read timeout is set, in milliseconds, so 30 seconds becomes 30000.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutInSeconds * 1000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        
        httpPost = new HttpPost(tocXMLPath);
        httpResponse = httpClient.execute(httpPost);
        // The body is decoded as UTF-8 regardless of the charset the response declares.
        String tocXMLStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        journalDAO.updateToCXMLString(journalId, volume, issue, tocXMLStr);
        // The flag is set only after the XML string is saved, so a set flag implies stored XML. A
        // failure in between leaves the flag unset and allows a retry.
        journalDAO.updateToCDownloadeFlag(journalId, volume, issue, 1);
      }
      
      journalDAO.close();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
     
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }catch (Exception e) {
      e.printStackTrace();
    }
    Log.d(DEBUG_TAG, "stoped downloading ToC");
    return null;
  }
}

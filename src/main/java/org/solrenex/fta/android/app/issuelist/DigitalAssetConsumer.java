/*
 * Sends a text/xml POST on a background thread and parses the reply body as a JSON object. The
 * caller passes the URL first and the XML body second. Any protocol, I/O or JSON failure is
 * swallowed, and the task then yields null.
 */
package org.solrenex.fta.android.app.issuelist;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalAssetConsumer extends AsyncTask<String, Void, JSONObject>
{
  /**
   * The read timeout in seconds.
   */
  private int timeoutSocket;
 
  public DigitalAssetConsumer(final int timeoutSocket)
  {
    super();
    this.timeoutSocket = timeoutSocket;
  }
  
  @Override
  protected JSONObject doInBackground(final String... params)
  {
    String responseText = null;
    JSONObject returnVal = null;
    HttpParams httpParameters = new BasicHttpParams();
    // Converts seconds to milliseconds; for example, 30 becomes 30000 ms. Only the socket read
    // timeout is set, not the connect timeout.
    HttpConnectionParams.setSoTimeout(httpParameters, this.timeoutSocket * 1000);
    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    HttpPost httpPost = new HttpPost(params[0]);
    try
    {
      // Create the POST object and add the parameters
      StringEntity httpRequestEntity = new StringEntity(params[1]);
      httpRequestEntity.setContentType("text/xml");
      httpPost.setEntity(httpRequestEntity);
      HttpResponse httpResponse = httpClient.execute(httpPost);
      HttpEntity httpEntity = httpResponse.getEntity();
      responseText = EntityUtils.toString(httpEntity);
      // A reply that is not a JSON object, such as an error page, throws here and leaves returnVal
      // null.
      returnVal = new JSONObject(responseText);
    } 
    catch (ClientProtocolException e)
    {
    } 
    catch (IOException e)
    {
    } 
    catch (JSONException e)
    {
    }
    return returnVal;
  }
}

package org.solrenex.fta.android.app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a DownloadUtil Helper class. 
 * It has methods which download JSON responses from web services.
 */
public class DownloadUtil  {

	public static String DEBUG_TAG = DownloadUtil.class.getName();

    /**
     * This method reads the given URL and return a JSON object
     * @param httpConnectionTimeout read timeout in seconds
     * @param serviceURL URL string
     * @return JSONObject
     */
    public static JSONObject jsonDownloadUtil(int httpConnectionTimeout,String serviceURL){
    	 JSONObject jObject = null;
         try {
            URL url = new URL(serviceURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setReadTimeout(httpConnectionTimeout * 1000);
             Log.d(DEBUG_TAG,"Got the URL Connection");
            StringBuilder builder = new StringBuilder(790000);
            Log.d(DEBUG_TAG,"String builder capacity :"+builder.capacity());
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
             Log.d(DEBUG_TAG,"Got InputStream");
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                Log.d(DEBUG_TAG,"String builder capacity :"+builder.capacity());
            }
            
             Log.d(DEBUG_TAG,"Read all the lines");
            String myJSONString = builder.toString();
			 Log.d(DEBUG_TAG, "Response String is : "+myJSONString);
            
            // Creates a JSONObject and stores the node values in it
            jObject = new JSONObject(myJSONString);
        } catch (Exception e) {
        }
         return jObject;
    }
    
    /**
     * This method reads the given URL and return a JSON object
     * @param httpConnectionTimeout socket timeout in seconds
     * @param serviceURL URL string 
     * @return JSONObject
     */
    public static JSONObject jsonDownloadUtil(int httpConnectionTimeout,String serviceURL, boolean                    jsonFormat){
    	 JSONObject jObject = null;
         try {
        	HttpParams httpParams = new BasicHttpParams();
  		 	HttpConnectionParams.setSoTimeout(httpParams, httpConnectionTimeout * 1000);
  		 	DefaultHttpClient timeoutHttpClient = new DefaultHttpClient(httpParams);
            HttpGet httpGet = new HttpGet(serviceURL);
            HttpResponse response = timeoutHttpClient.execute(httpGet);
            HttpEntity responseEntity = response.getEntity();
            String myJSONString = EntityUtils.toString(responseEntity);
            jObject = new JSONObject(myJSONString);
         } catch (Exception e) {
        }
         
         return jObject;
    }
	
    /**
     * This method sends POST request to the given URL and return a JSON object
     * @param httpConnectionTimeout socket timeout in seconds
     * @param serviceURL URL string
     * @param XMLRequest XML string
     * @return JSONObject
     */
  	public static JSONObject digitalAssetXMLPostRequestUtil(int httpConnectionTimeout,String serviceURL, String XMLRequest) 
  	{
        JSONObject jObject = null;
        HttpResponse response;
        HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, httpConnectionTimeout * 1000);
		DefaultHttpClient timeoutHttpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(serviceURL);
		try{
		StringEntity entity = new StringEntity(XMLRequest);
		entity.setContentType("text/xml");
		httpPost.setEntity(entity);
		response = timeoutHttpClient.execute(httpPost);
		HttpEntity responseEntity = response.getEntity();
		String myJSONString = EntityUtils.toString(responseEntity);
		
	    jObject = new JSONObject(myJSONString);
		
		} catch (ClientProtocolException ex) {
     } catch (IOException ex) {
     } catch (JSONException jsonException) {
			Log.d(DEBUG_TAG,"jsonException: " + jsonException);
		}
		return jObject;
	}

}

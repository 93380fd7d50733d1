/*
 * Sends a voucher key to a configured URL on a background thread and reports whether the server
 * accepted it. doInBackground posts the key (params[0]) as a form field named "key", using the
 * HTTP context that FTACookieStore returns for params[1]. It returns true only when the status is
 * 200 and an X-Solrenex-User-Voucher header reads "accepted". Protocol and I/O failures become
 * false instead of propagating.
 */
package org.solrenex.fta.android.app.authentication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MobileVoucherUseCredentials extends AsyncTask<String, Void, Boolean>{

	private String voucherUseURL = null;
	public static String DEBUG_TAG = MobileVoucherUseCredentials.class.getName();
	private int timeOutInSeconds;
	public MobileVoucherUseCredentials(String urlString, int timeoutSeconds){
		this.voucherUseURL = urlString;
		this.timeOutInSeconds = timeoutSeconds;
	}

	protected Boolean doInBackground(String... params) {

		HttpParams httpParameters = new BasicHttpParams();

		// The timeout is given in seconds but set in milliseconds, so 30 becomes 30000 ms of
		// allowed socket inactivity.
		HttpConnectionParams.setSoTimeout(httpParameters, timeOutInSeconds * 1000);	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(voucherUseURL);
		// Callers must pass at least two arguments, or an ArrayIndexOutOfBoundsException escapes
		// because only protocol and I/O exceptions are caught.
		String key = params[0];
		boolean status = false;	 
		try {	 
			List<NameValuePair> voucherEntity = new ArrayList<NameValuePair>(3);

			voucherEntity.add(new BasicNameValuePair("key", key));	 
			httppost.setEntity(new UrlEncodedFormEntity(voucherEntity));
			HttpResponse response = null;
			response = httpClient.execute(httppost, FTACookieStore.getInstance().getHttpContext(params[1]));

			Log.d(DEBUG_TAG, "Response for Mobile Voucher use is:" + response.getStatusLine());

			// Any other status, including other 2xx codes, counts as rejection.
			if(!(response.getStatusLine().getStatusCode() == 200)){ // status not 200
				status=false;
			}else{
				Header headers[] = response.getAllHeaders();
				for(int i=0;i<headers.length;i++){
					// The header name is matched case-sensitively. If the header is missing,
					// status stays false.
					if(headers[i].getName().equals("X-Solrenex-User-Voucher")){
						Log.d(DEBUG_TAG, "Response Header for Mobile Voucher use is:" + headers[i].getValue());
						if(headers[i].getValue().equals("accepted"))
							status=true;
						else
							status=false;
						// Only the first matching header decides the result.
						break;
					}
				}
			}
		}catch (ClientProtocolException e) {
			// Network failure is reported the same way as a rejected voucher.
			status = false;
		} catch (IOException e) {
			status = false;		
		}
		return status;
	}
}

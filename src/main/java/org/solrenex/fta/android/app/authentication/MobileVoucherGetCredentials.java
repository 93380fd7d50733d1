/*
 * Requests a voucher with the given form fields and redeems it in one background run. The POST
 * goes to the get URL, and the "voucher" field of a 200 JSON reply is read.
 * MobileVoucherUseCredentials is then run synchronously on the same thread with that voucher and
 * the journal id. A non-200 status, an I/O error or a JSON error ends the run with false.
 */
package org.solrenex.fta.android.app.authentication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a new institutional voucher for a first name, last name and email from voucherGetUrl,
 * then applies it through voucherUseUrl as MobileVoucherUseCredentials does, so the journal's
 * cookie store holds the hw_uservoucher cookie. Returns TRUE when the voucher was accepted.
 */
public class MobileVoucherGetCredentials extends AsyncTask<HashMap<String, String>, Void, Boolean>{

	public static String DEBUG_TAG = MobileVoucherGetCredentials.class.getName();
	private String voucherGetURL;
	private String voucherUseURL;
	private int timeOutInSeconds;
	private String journalId;

	public MobileVoucherGetCredentials(String voucherGetUrl, String voucherUseUrl, int timeoutSeconds, String journalId){
		this.voucherGetURL = voucherGetUrl;
		this.voucherUseURL = voucherUseUrl;
		this.timeOutInSeconds = timeoutSeconds;
		this.journalId = journalId;
	}

	/**
	 * Only the first map in params is read, and each of its entries becomes one form field.
	 */
	protected Boolean doInBackground(HashMap<String, String>... params) {

		HttpParams httpParameters = new BasicHttpParams();
		// Seconds become milliseconds for the socket timeout: 30 gives 30000.
		HttpConnectionParams.setSoTimeout(httpParameters, timeOutInSeconds * 1000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(voucherGetURL);
		try {
			// The capacity of 3 is only an initial size; maps with more entries still fit.
			List<NameValuePair> voucherEntity = new ArrayList<NameValuePair>(3);
			for(Map.Entry<String, String> field : params[0].entrySet()){
				voucherEntity.add(new BasicNameValuePair(field.getKey(), field.getValue()));
			}
			httppost.setEntity(new UrlEncodedFormEntity(voucherEntity));
			HttpResponse response = httpClient.execute(httppost);

			Log.d(DEBUG_TAG, "Response for Mobile Voucher get is:" + response.getStatusLine());

			// Only status 200 goes on to read the body.
			if(response.getStatusLine().getStatusCode() != 200){
				return false;
			}
			String voucher = new JSONObject(EntityUtils.toString(response.getEntity())).getString("voucher");
			// doInBackground is called directly, not through execute, so the redeem runs on this
			// thread and its result becomes this task's result.
			return new MobileVoucherUseCredentials(voucherUseURL, timeOutInSeconds).doInBackground(voucher, journalId);
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}
}

/*
 * Sends a login as a form POST on a background thread and reports whether it produced a new login
 * cookie. The corpus picks both the login URL and the HttpContext from FTACookieStore, whose
 * cookie store is shared by every context. The store's cookies are copied before the request;
 * after a 200 response, the store is searched for a "login" cookie that is not in that copy.
 */
package org.solrenex.fta.android.app.authentication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;

/**
 * Logs in to the current journal's platform with a subscriber id and password (or a society id as both):
 * posts them to the journal's loginUrl with the journal's cookie context, so the login cookie
 * the platform sets is kept for the later requests. Returns TRUE when the platform set it.
 */
public class LoginWithCredentials extends AsyncTask<Void, Void, Boolean>{

	public static String DEBUG_TAG = LoginWithCredentials.class.getName();
	private Context context;
	private String loginId;
	private String password;

	public LoginWithCredentials(Context context, String loginId, String password){
		this.context = context;
		this.loginId = loginId;
		this.password = password;
	}

	protected Boolean doInBackground(Void... params) {

		// The corpus is both the key of the cookie context and the journal whose login URL is
		// posted to.
		String corpus = ((JournalSectionsApplicationClass)context.getApplicationContext()).getCorpus();
		// Stays 30 when AppMain.json has no readable integer "timeoutSeconds", because the
		// throwing getInt leaves the default unassigned.
		int timeOutInSeconds = 30;
		try {
			timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", context).getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(DEBUG_TAG, "Exception in reading http connection timeout period." + je.getMessage());
		}
		String[] loginParameters = SolrenexConstants.returnLoginRequestParamaters(context);

		HttpParams httpParameters = new BasicHttpParams();
		// Only the socket read timeout is set, in milliseconds: 30 seconds gives 30000.
		HttpConnectionParams.setSoTimeout(httpParameters, timeOutInSeconds * 1000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(LoginUtil.getLoginURL(context, corpus));
		HttpContext httpContext = FTACookieStore.getInstance().getHttpContext(corpus);
		try {
			List<NameValuePair> loginEntity = new ArrayList<NameValuePair>(2);
			// The names come from returnLoginRequestParamaters, so the body is
			// user=<loginId>&code=<password>, form-encoded.
			loginEntity.add(new BasicNameValuePair(loginParameters[0], loginId));
			loginEntity.add(new BasicNameValuePair(loginParameters[1], password));
			httppost.setEntity(new UrlEncodedFormEntity(loginEntity));
			// The cast holds because FTACookieStore puts a BasicCookieStore under COOKIE_STORE in
			// each context it creates.
			BasicCookieStore cookieStore = (BasicCookieStore)httpContext.getAttribute(ClientContext.COOKIE_STORE);
			// Copied into a new list so that cookies the response adds are missing from the
			// snapshot; a login cookie object already stored before the post does not count.
			List<Cookie> cookiesBefore = new ArrayList<Cookie>(cookieStore.getCookies());
			HttpResponse response = httpClient.execute(httppost, httpContext);

			Log.d(DEBUG_TAG, "Response for login is:" + response.getStatusLine());

			if(response.getStatusLine().getStatusCode() == 200){
				for(Cookie cookie : cookieStore.getCookies()){
					if(cookie.getName().equals("login") && !cookiesBefore.contains(cookie)){
						return true;
					}
				}
			}
		} catch (IOException e) {
			// Network and encoding failures end in false, as does any status other than 200.
			Log.d(DEBUG_TAG, "Login failed: " + e.getMessage());
		}
		return false;
	}
}

package org.solrenex.fta.android.app.authentication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * FTACookieStore keeps the HTTP contexts of the app, one for each journal and one "common".
 * All the contexts share one cookie store, so a cookie restored into the "common" context
 * (the voucher cookie) is sent with every journal's requests as well.
 */
public class FTACookieStore {

	private static FTACookieStore ftaCookieStore = new FTACookieStore();

	private BasicCookieStore cookieStore = new BasicCookieStore();

	private Map<String, HttpContext> httpContexts = new HashMap<String, HttpContext>();

	private FTACookieStore() {
	}

	/**
	 * To return instance of FTACookieStore
	 * @return FTACookieStore
	 */
	public static FTACookieStore getInstance() {
		return ftaCookieStore;
	}

	/**
	 * Returns the HTTP context for the key, creating it on first use; its cookie store
	 * (attribute ClientContext.COOKIE_STORE) is a BasicCookieStore.
	 * @param key journal id, or "common"
	 * @return HttpContext
	 */
	public synchronized HttpContext getHttpContext(String key) {
		HttpContext httpContext = httpContexts.get(key);
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			httpContexts.put(key, httpContext);
		}
		return httpContext;
	}
}

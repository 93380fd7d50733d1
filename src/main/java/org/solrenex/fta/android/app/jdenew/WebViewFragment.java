package org.solrenex.fta.android.app.jdenew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The web view that WebViewActivity shows: it loads the URL the activity was started with.
 */
public class WebViewFragment extends FTABaseFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		return webView;
	}

	public void updateUrl(String url) {
		webView.loadUrl(url);
	}
}

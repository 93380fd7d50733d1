/*
 * Shows the page named by the launching intent's "url" extra in an embedded WebView, with a
 * loading layout covering it until the first page finishes. Links followed inside the page load in
 * the same view, except addresses containing "mailto:", which are parsed and handed to
 * SolrenexConstants.newEmailIntent to start composing an email.
 */
package org.solrenex.fta.android.app.preferences;

import android.content.res.Configuration;
import android.net.MailTo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;

public class FTADroidInternalWebviewActivity extends PreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_webview);
        
        String url = getIntent().getStringExtra("url");

        final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout)this.findViewById(R.id.internalWebviewLoadingLinearLayout);
        
        // The loading layout is made visible only here, so later navigations inside the page load
        // without it.
        internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
        
        WebView internalWebView = (WebView)this.findViewById(R.id.internalWebView);
        internalWebView.getSettings().setJavaScriptEnabled(true);
        internalWebView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays a page out at its own declared width and
        // then zooms out to fit the screen.
        internalWebView.getSettings().setUseWideViewPort(true);
        
        internalWebView.getSettings().setLoadWithOverviewMode(true);
        
        internalWebView.setWebViewClient(new WebViewClient() {
        	 @Override
        	 public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        		// The test matches "mailto:" anywhere in the address, not only as its scheme; in
        		// both branches true is returned, so the WebView never loads the address itself.
        		if(url.contains("mailto:")){
   				 	MailTo mt = MailTo.parse(url);
   				 	SolrenexConstants.newEmailIntent(FTADroidInternalWebviewActivity.this, mt.getTo(), 
   				 			mt.getSubject(), mt.getBody(), mt.getCc());
        		}else
        			view.loadUrl(url);
				return true;
         	 }
        	 
        	 @Override
        	 public void onPageFinished(WebView view, String url) {
        		 // Runs for every finished page; after the first one the layout is already gone.
        		 internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
        	     super.onPageFinished(view, url);
        	 }
        });

        internalWebView.loadUrl(url);
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

/*
 * Shows the page named by the intent's "URL" extra in a full-screen, untitled dialog with back,
 * forward and refresh buttons and a loading overlay. onCreate builds the dialog and wires its
 * buttons to the WebView. It then installs a client that sends mailto links to an email intent and
 * keeps other links in the view, loads the URL and shows the dialog. The back key or the close
 * image ends the activity.
 */
package org.solrenex.fta.android.app.multijournal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;

public class MultiJournalInfoActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multijournalinfo_view);

        final Dialog dialog = new Dialog(this);
        // Must come before the dialog's setContentView, as with an activity window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.localad_webview);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Back finishes the activity; returning false lets the dialog also handle the key, so it
        // cancels itself as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    finish();
                }
                return false;
            }
        });

        // The close image ends the activity instead of only dismissing the dialog.
        ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
        removeAdDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);
        final WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);

        internalWebView.getSettings().setJavaScriptEnabled(true);
        internalWebView.getSettings().setBuiltInZoomControls(true);

        final Button backButton = (Button) dialog.findViewById(R.id.in_app_web_view_back_button);
        final Button forwardButton = (Button) dialog.findViewById(R.id.in_app_web_view_forward_button);

        // The back and forward buttons act only when the WebView has history in that direction;
        // their enabled state is refreshed after each page finishes.
        setActionForBackButton(backButton, internalWebView);
        setActionForForwardButton(forwardButton, internalWebView);

        Button in_app_web_view_refresh_button = (Button) dialog.findViewById(R.id.in_app_web_view_refresh_button);
        in_app_web_view_refresh_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                internalWebView.reload();
            }
        });

        internalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The match is on "mailto:" anywhere in the URL. Such links are parsed into to,
                // subject, body and cc and handed to SolrenexConstants.newEmailIntent, and the
                // WebView does not load them.
                if (url.contains("mailto:")) {
                    MailTo mt = MailTo.parse(url);

                    SolrenexConstants.newEmailIntent(
                            MultiJournalInfoActivity.this,
                            mt.getTo(),
                            mt.getSubject(),
                            mt.getBody(),
                            mt.getCc());
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here, so other links load
                // only through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Button states follow the WebView's history after each page load; on the first
                // page both buttons end up disabled.
                if (view.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }

                if (view.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }

                internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
            }
        });
        // Requires the launching intent to carry extras with a "URL" string.
        internalWebView.loadUrl(getIntent().getExtras().getString("URL"));
        dialog.show();
    }

    private void setActionForBackButton(final Button backButton, final WebView webView) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    private void setActionForForwardButton(final Button forwardButton, final WebView webView) {
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    // Moves one step forward in history, the same as goForward.
                    webView.goBackOrForward(1);
                }
            }
        });
    }
}

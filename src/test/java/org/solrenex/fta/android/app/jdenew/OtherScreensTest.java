package org.solrenex.fta.android.app.jdenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 37: the other screens open under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void demoActivityOpens() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }

    /** Job 37: WebViewActivity loads the URL it is started with. */
    @Test
    public void webViewActivityLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL_TO_LOAD", "http://localhost:8765/content/12/3/a101");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webview_fragment)).getChildAt(0);
        assertEquals("http://localhost:8765/content/12/3/a101", shadowOf(webView).getLastLoadedUrl());
    }
}

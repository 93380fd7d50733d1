/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherAdView), which no registry here serves.
 * A real (empty) View the app adds to its layouts; there is no ad inventory, so loadAd answers
 * onAdFailedToLoad (no fill) on the main thread, as the stand-in AdView does.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }


    public void loadAd(PublisherAdRequest request) {
        loadAd((com.google.android.gms.ads.AdRequest) null);
    }
}

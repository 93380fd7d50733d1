/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd), which no registry here serves.
 * There is no ad inventory: loadAd answers onAdFailedToLoad (no fill) on the main thread; show() does nothing,
 * since no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdView.answerLater(new Runnable() {
            @Override
            public void run() {
                AdView.answerNoFill(adListener);
            }
        });
    }


    public void show() {
    }
}

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView), which no registry here serves.
 * A real (empty) View, so the app can add it to its layouts. There is no ad inventory:
 * loadAd answers the listener's onAdFailedToLoad (no fill) on the main thread, and the app's fall-back runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }


    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        answerNoFill(adListener);
    }

    /** Tells the listener, on the main thread, that no ad was served. */
    static void answerNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}

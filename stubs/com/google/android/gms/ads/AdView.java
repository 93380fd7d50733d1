/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView), which no registry here serves.
 * A real (empty) View, so the app can add it to its layouts. There is no ad inventory:
 * loadAd answers onAdFailedToLoad (no fill) later on the main thread, to the listener set by then (the app sets
 * it after loadAd), and the app's fall-back runs.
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
        answerLater(new Runnable() {
            @Override
            public void run() {
                answerNoFill(adListener);
            }
        });
    }

    /** The SDK answers a request later, on the main thread, to the listener set by then. */
    static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Tells the listener that no ad was served. */
    static void answerNoFill(AdListener listener) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}

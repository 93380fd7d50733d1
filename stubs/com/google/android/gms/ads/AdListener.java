/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), which no registry here serves.
 * The app overrides these callbacks; the stand-in ad views call them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

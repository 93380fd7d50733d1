/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): a request with nothing in it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** There is no ad inventory here: every request ends with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

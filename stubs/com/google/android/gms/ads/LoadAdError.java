/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads; no served version has
 * InterstitialAd, UnifiedNativeAd and LoadAdError together): plain ad stand-in for the JVM host with
 * only the members the app calls.
 * The error every failed load reports while MobileAds.fill is false.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.");

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return this.code + ": " + this.message;
    }
}

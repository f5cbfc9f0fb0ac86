/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads; no served version has
 * InterstitialAd, UnifiedNativeAd and LoadAdError together): plain ad stand-in for the JVM host with
 * only the members the app calls.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads; no served version has
 * InterstitialAd, UnifiedNativeAd and LoadAdError together): plain ad stand-in for the JVM host with
 * only the members the app calls.
 * A loaded native ad whose text is short fixed test text, enough for a template to bind.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    /**
     * Fixed text here; the SDK returns the served ad's own text.
     */
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Test ad body";
    }

    public String getCallToAction() {
        return "Install";
    }

    /**
     * Does nothing here; the SDK releases the ad's resources.
     */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads; no served version has
 * InterstitialAd, UnifiedNativeAd and LoadAdError together): plain ad stand-in for the JVM host with
 * only the members the app calls.
 * A load answers on the main looper: onAdLoaded, or onAdFailedToLoad while MobileAds.fill is
 * false. show() reports opened, then closed, each posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored here, while the SDK's loadAd needs one set first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        this.main.post(() -> {
            if (MobileAds.fill) {
                this.loaded = true;
                this.adListener.onAdLoaded();
            } else {
                this.adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        if (!this.loaded) return;
        // An interstitial shows once; it must be loaded again before the next show.
        this.loaded = false;
        this.main.post(() -> {
            this.adListener.onAdOpened();
            this.main.post(() -> this.adListener.onAdClosed());
        });
    }
}

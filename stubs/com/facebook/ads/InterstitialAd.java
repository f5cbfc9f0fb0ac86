/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 * A load answers on the main looper: onAdLoaded, or onError while AdSettings.fill is false.
 * show() reports displayed, then dismissed, each posted to the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * Context and placement id are ignored here, while the SDK uses them to request an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Nothing is fetched, and only AdSettings.fill decides the answer.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        this.listener = config.listener;
        this.main.post(() -> {
            if (this.destroyed) return;
            if (AdSettings.fill) {
                this.loaded = true;
                this.listener.onAdLoaded(this);
            } else {
                this.listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return this.loaded;
    }

    public boolean show() {
        if (!this.loaded) return false;
        // An interstitial shows once; it must be loaded again before the next show.
        this.loaded = false;
        this.main.post(() -> {
            if (this.destroyed) return;
            this.listener.onInterstitialDisplayed(this);
            this.main.post(() -> {
                if (!this.destroyed) this.listener.onInterstitialDismissed(this);
            });
        });
        return true;
    }

    public void destroy() {
        this.destroyed = true;
        this.loaded = false;
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(this.listener);
        }
    }
}

/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 * Base of NativeAd and NativeBannerAd: a load answers on the main looper with onAdLoaded, or
 * onError while AdSettings.fill is false. A loaded ad's text is short fixed test text.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    /**
     * Context and placement id are ignored, and loads follow AdSettings.fill alone.
     */
    protected NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdSettings.fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    public String getAdvertiserName() {
        return "Test ad";
    }

    public String getAdBodyText() {
        return "Test ad body";
    }

    public String getAdSocialContext() {
        return "Test app";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(this.listener);
        }
    }
}

/*
 * Loads one Facebook Audience Network interstitial and reports its life to an AdFull.AdClose
 * callback: onLoad when it loads, onAdClose when it is dismissed or fails. When ShareSave reports
 * a paid user, no ad is created, so showAd reports a close at once and isLoaded returns false.
 */
package com.misavo.crop;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.misavo.crop.until.ShareSave;

public class AdFace {
    private InterstitialAd mFace;
    private AdFull.AdClose adClose;

    public AdFace(Context context, AdFull.AdClose adClose) {
        this.adClose = adClose;
        // Returning here leaves mFace null, which showAd, isLoaded and destroy each check.
        if (new ShareSave(context).getPay()) {
            return;
        }

        mFace = new InterstitialAd(context, context.getResources().getString(R.string.face_fu));
        loadFacebookAd();

    }

    private void loadFacebookAd() {
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adClose.onAdClose();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adClose.onAdClose();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adClose.onLoad();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        InterstitialAd.InterstitialLoadAdConfig config = mFace.buildLoadAdConfig().withAdListener(listener).build();
        mFace.loadAd(config);
    }

    /**
     * The caller gets onAdClose either way: at once when no ad is ready, or from the listener
     * after the shown ad is dismissed.
     */
    public void showAd() {

        if (mFace == null) {
            adClose.onAdClose();
        } else {

            if (mFace.isAdLoaded()) {
                mFace.show();
            } else {
                adClose.onAdClose();
            }
        }
    }

    public boolean isLoaded() {
        if (mFace == null) {
            return false;
        } else {
            return mFace.isAdLoaded();
        }
    }

    public void destroy() {
        if (mFace != null) {
            mFace.destroy();
        }
    }

}

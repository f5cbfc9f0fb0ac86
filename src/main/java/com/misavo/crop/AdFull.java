/*
 * Loads an interstitial from two ad networks, one as the fallback of the other, and shows
 * whichever is ready. The constructor picks AdMob first or Facebook first from
 * RateUntil.getAdsShow. A load failure on the first network starts a load on the second, and each
 * successful load reports onLoad to the AdClose callback. showAd prefers a loaded AdMob ad, then
 * Facebook, and otherwise reports onAdClose at once so a waiting caller can go on. For paid users,
 * as ShareSave reports, both ad fields stay null.
 */
package com.misavo.crop;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.misavo.crop.until.RateUntil;
import com.misavo.crop.until.ShareSave;

public class AdFull {
    private InterstitialAd mFace;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set before the paid check, so showAd can report closes even when no ads exist.
     */
    private final AdClose adClose;


    public AdFull(Context context, AdClose adClose) {
        this.adClose = adClose;
        // Returning leaves both ad objects null; showAd and isLoaded test for that.
        if (new ShareSave(context).getPay()) {
            return;
        }
        mFace = new InterstitialAd(context, context.getResources().getString(R.string.face_fu));
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.fu));


        // Both ad objects are built before either load starts, since each network's failure
        // handler starts a load on the other.
        if (RateUntil.getAdsShow(context)) {
            loadGoogleFirst();
        } else {
            loadFacebookFirst();
        }

    }

    /**
     * AdMob loads first; its failure starts the Facebook load with the listener built here, whose
     * own failure ends the chain.
     */
    private void loadGoogleFirst() {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                adClose.onAdClose();


            }

            // The fallback failed too: report a close, so callers waiting on the ad go on.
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


        // The listener is set before loadAd below so the load result reaches it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                adClose.onAdClose();


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adClose.onLoad();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Fall back to the Facebook interstitial
                InterstitialAd.InterstitialLoadAdConfig config = mFace.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
                mFace.loadAd(config);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Facebook loads first; its failure starts an AdMob load, whose own failure is reported as a
     * close.
     */
    private void loadFacebookFirst() {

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
                // Fall back to the AdMob interstitial
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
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

        // When Facebook is loaded first, this listener serves only the AdMob fallback; its failure
        // is reported as a close.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adClose.onAdClose();


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adClose.onLoad();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adClose.onAdClose();
            }
        });
        // Facebook takes its listener through the load config rather than a setter on the ad
        // object.
        InterstitialAd.InterstitialLoadAdConfig config = mFace.buildLoadAdConfig().withAdListener(listener).build();
        mFace.loadAd(config);
    }


    public void showAd() {

        // Both are null together when the constructor returned early for a paid user.
        if (mInterstitialAd == null || mFace == null) {
            adClose.onAdClose();
        } else {
            // AdMob is checked first whichever network the constructor tried first.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (mFace.isAdLoaded()) {
                mFace.show();
            } else {
                adClose.onAdClose();

            }
        }

    }

    public boolean isLoaded() {
        if (mInterstitialAd == null || mFace == null) {
            return false;
        } else {
            // True when either network holds a loaded ad, matching the cases in which showAd shows
            // one.
            return mInterstitialAd.isLoaded() || mFace.isAdLoaded();

        }
    }

    public void destroy() {
        if (mFace != null) {
            mFace.destroy();
        }
    }

    /**
     * Shared with AdFace; onAdClose means the caller may continue, whether the ad was dismissed,
     * failed to load or was never available.
     */
    public interface AdClose {
        void onAdClose();

        void onLoad();
    }

}

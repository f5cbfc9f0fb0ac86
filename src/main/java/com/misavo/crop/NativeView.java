/*
 * Shows a compact native ad in the same way as NativeRecView, but with Google's small template and
 * a Facebook NativeBannerAd rendered by the SDK. init adds a LoadNv placeholder unless the
 * ShareSave pay flag is set or no network is available, then starts Google or Facebook according
 * to RateUntil.getAdsShow. A success callback removes the placeholder, shows its ad and only then
 * calls NativeResult.onAdded. A failure removes that network's container and either tries the
 * other network or hides the placeholder, and destroy releases whichever ad objects were created.
 */
package com.misavo.crop;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.misavo.crop.ads.LoadNv;
import com.misavo.crop.na.NativeTemplateStyle;
import com.misavo.crop.na.TemplateView;
import com.misavo.crop.until.RateUntil;
import com.misavo.crop.until.ShareSave;

public class NativeView extends RelativeLayout {
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private TemplateView template;
    private boolean loadNvAdded = false;
    private NativeResult nativeResult;
    private LoadNv loadNv;


    public void setNativeResult(NativeResult nativeResult) {
        this.nativeResult = nativeResult;
    }

    public NativeView(Context context) {
        super(context);
        init();
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        boolean pay = new ShareSave(getContext()).getPay();
        if (pay || !RateUntil.isNetworkAvailable(getContext())) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The placeholder keeps a 210:720 ratio to the screen width: a 1080 px screen gives 1080 *
        // 210 / 720 = 315 px, and a 720 px screen gives 210 px.
        int loadNvHeight = screenWidth * 210 / 720;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadNvHeight);
        loadNv = new LoadNv(getContext());
        // Set before any load starts, so the first success callback removes the placeholder and
        // any later call skips it.
        loadNvAdded = true;
        addView(loadNv, layoutParams);
        boolean showAds = RateUntil.getAdsShow(getContext());
        // With an unchanged flag, true tries Google then Facebook and false tries Facebook then
        // Google, each at most once, before the placeholder is hidden.
        if (showAds) loadGoogleAd();
        else loadFacebookAd();
    }

    private void loadGoogleAd() {
        template = new TemplateView(getContext());
        template.initView(getContext(), R.layout.gnt_small_template_view);
        // Hidden so the placeholder alone shows until the ad is delivered.
        template.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(template, layoutParams);
        AdLoader adLoader = new AdLoader.Builder(getContext(), getResources().getString(R.string.na))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        removeLoadNv();
                        NativeTemplateStyle nativeTemplateStyle
                                = new NativeTemplateStyle.Builder().build();
                        template.setVisibility(VISIBLE);
                        template.setStyles(nativeTemplateStyle);
                        template.setNativeAd(unifiedNativeAd);
                        // Unlike NativeRecView, the listener is told only after the template is
                        // visible and holds the ad.
                        if (nativeResult != null) nativeResult.onAdded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        removeView(template);
                        boolean showAds = RateUntil.getAdsShow(getContext());
                        // Falls back to loadFacebookAd only when the flag still reads true;
                        // otherwise the placeholder is hidden.
                        if (showAds) loadFacebookAd();
                        else hideLoadNv();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebookAd() {
        nativeAdLayout = new NativeAdLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The container is added hidden before loading; onError and a non-matching onAdLoaded
        // remove it again, so a failed attempt leaves no empty container behind.
        addView(nativeAdLayout, params);
        nativeAdLayout.setVisibility(GONE);
        nativeBannerAd = new NativeBannerAd(getContext(), getResources().getString(R.string.face_na));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                removeView(nativeAdLayout);
                boolean showAds = RateUntil.getAdsShow(getContext());
                if (!showAds) loadGoogleAd();
                else hideLoadNv();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only this view's own banner is shown; any other ad falls back like onError,
                // except that with the flag true the placeholder is removed rather than hidden.
                boolean isOwnAd = nativeBannerAd != null && nativeBannerAd == ad;
                if (isOwnAd) {
                    removeLoadNv();
                    nativeAdLayout.setVisibility(VISIBLE);
                    inflateAd(nativeBannerAd);
                    if (nativeResult != null) nativeResult.onAdded();
                } else {
                    removeView(nativeAdLayout);
                    boolean showAds = RateUntil.getAdsShow(getContext());
                    if (!showAds) loadGoogleAd();
                    else removeLoadNv();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }


    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Clears any earlier registration of this ad before a new view is rendered for it.
        nativeBannerAd.unregisterView();
        NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes(getContext())
                .setBackgroundColor(Color.parseColor("#F3F3F3"))
                .setTitleTextColor(Color.BLACK)
                .setDescriptionTextColor(Color.parseColor("#888888"))
                .setButtonColor(Color.parseColor("#4286F4"))
                .setButtonTextColor(Color.WHITE);
        // The SDK builds the whole banner view from the ad and the colour attributes at the
        // HEIGHT_100 size; it goes into the container that onAdLoaded has just made visible.
        View adView = NativeBannerAdView.render(getContext(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, nativeAdViewAttributes);
        nativeAdLayout.addView(adView);
    }

    /**
     * Releases the Google template and the banner ad.
     */
    public void destroy() {
        // Null checks cover the cases where only one network was tried, or none because init
        // returned early.
        if (template != null) {
            template.destroyNativeAd();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }


    /**
     * Guarded by loadNvAdded so loadNv is removed only once.
     */
    private void removeLoadNv() {
        if (loadNvAdded) {
            loadNvAdded = false;
            removeView(loadNv);
        }
    }

    /**
     * Only reached from failure paths, which run after init created loadNv; loadNvAdded is left
     * true.
     */
    private void hideLoadNv() {
        loadNv.setVisibility(GONE);
    }

    public interface NativeResult {
        void onAdded();
    }
}

/*
 * Fills a screen-wide slot with one native ad, trying Google's AdLoader and Facebook's NativeAd in
 * an order set by RateUntil.getAdsShow. init adds a LoadNvRec placeholder and then starts one
 * network. That network's success callback drops the placeholder through removeLoadNv and calls
 * the registered listener. Its failure callback removes its own container and either starts the
 * other network or hides the placeholder. Nothing loads when the ShareSave pay flag is set or no
 * network is available, and destroy releases whichever ad objects were created.
 */
package com.misavo.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.misavo.crop.ads.LoadNvRec;
import com.misavo.crop.na.NativeTemplateStyle;
import com.misavo.crop.na.TemplateView;
import com.misavo.crop.until.RateUntil;
import com.misavo.crop.until.ShareSave;

import java.util.ArrayList;
import java.util.List;

public class NativeRecView extends RelativeLayout {
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private TemplateView template;
    /**
     * Optional listener called once an ad is about to be shown; its type is NativeView's callback
     * interface, not the NativeResult nested in this class.
     */
    private NativeView.NativeResult nativeResult;
    private boolean loadNvAdded = false;
    private LoadNvRec loadNv;


    public void setNativeResult(NativeView.NativeResult nativeResult) {
        this.nativeResult = nativeResult;
    }

    public NativeRecView(Context context) {
        super(context);
        init();
    }

    public NativeRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeRecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        boolean pay = new ShareSave(getContext()).getPay();
        if (pay || !RateUntil.isNetworkAvailable(getContext())) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The placeholder keeps a 700:720 ratio to the screen width with integer division: a 1080
        // px wide screen gives 1080 * 700 / 720 = 1050 px.
        int loadNvHeight = screenWidth * 700 / 720;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, loadNvHeight);
        loadNv = new LoadNvRec(getContext());
        // loadNvAdded records that loadNv is attached so removeLoadNv detaches it at most once,
        // whichever network answers first.
        loadNvAdded = true;
        addView(loadNv, layoutParams);
        // The flag picks the first network, and each failure handler rereads it, so with an
        // unchanged flag each network is tried at most once: true runs Google, then Facebook, then
        // hides the placeholder; false runs Facebook, then Google, then hides it.
        boolean showAds = RateUntil.getAdsShow(getContext());
        if (showAds) loadGoogleAd();
        else loadFacebookAd();
    }

    private void loadGoogleAd() {
        template = new TemplateView(getContext());
        template.initView(getContext(), R.layout.gnt_medium_template_view);
        // Kept GONE so only the placeholder shows until an ad arrives; the success callback makes
        // it VISIBLE.
        template.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(template, layoutParams);
        AdLoader adLoader = new AdLoader.Builder(getContext(), getResources().getString(R.string.na))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The placeholder is dropped and onAdded fires before the template is made
                        // visible and given the ad.
                        removeLoadNv();
                        if (nativeResult != null) nativeResult.onAdded();
                        NativeTemplateStyle nativeTemplateStyle
                                = new NativeTemplateStyle.Builder().build();
                        template.setVisibility(VISIBLE);
                        template.setStyles(nativeTemplateStyle);
                        template.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The unused template is taken out of this layout before any fallback, so
                        // only the placeholder and the next network's container remain.
                        removeView(template);
                        boolean showAds = RateUntil.getAdsShow(getContext());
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
        addView(nativeAdLayout, params);
        nativeAdLayout.setVisibility(GONE);
        nativeAd = new NativeAd(getContext(), getResources().getString(R.string.face_re));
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
                // Checks that the callback is for the instance this view created; any other ad
                // takes the same fallback as onError, except that with the flag true the
                // placeholder is removed instead of hidden.
                boolean isOwnAd = nativeAd != null && nativeAd == ad;
                if (isOwnAd) {
                    removeLoadNv();
                    if (nativeResult != null) nativeResult.onAdded();
                    nativeAdLayout.setVisibility(VISIBLE);
                    inflateAd(nativeAd);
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
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }


    private void inflateAd(NativeAd nativeAd) {
        // Clears any views registered earlier for this ad before the new layout is registered at
        // the end of this method.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Add the Ad view into the Ad container.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_re_face, nativeAdLayout, false);
        // Inflated without attaching and then added here, so the next lookup, which searches this
        // whole view tree rather than adView, can already find the ad-choices container inside it.
        nativeAdLayout.addView(adView);
        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button are clickable; the media and icon views are
        // passed separately to registerViewForInteraction for the ad's images.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Destroys the Google template and the Facebook native ad.
     */
    public void destroy() {
        // Both checks are needed because only one network may have been started, or none when init
        // returned early for the pay flag or a missing network.
        if (template != null) {
            template.destroyNativeAd();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

    }

    /**
     * Called from every success path; the flag turns later calls into no-ops, and it stays false
     * when init returned early, so removeView is not reached with a null loadNv.
     */
    private void removeLoadNv() {
        if (loadNvAdded) {
            loadNvAdded = false;
            removeView(loadNv);
        }
    }

    /**
     * Hides rather than removes loadNv and leaves loadNvAdded true; called only after init
     * created loadNv.
     */
    private void hideLoadNv() {
        loadNv.setVisibility(GONE);
    }

    /**
     * Callback with a single onAdded method; setNativeResult here accepts NativeView.NativeResult,
     * which has the same shape.
     */
    public interface NativeResult {
        void onAdded();
    }
}

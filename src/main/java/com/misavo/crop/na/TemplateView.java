/*
 * initView must be called before setNativeAd, because the three text views are found only when the
 * layout is inflated there. The ad is kept so destroyNativeAd can release it.
 */
package com.misavo.crop.na;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.misavo.crop.R;

/**
 * Shows a native ad's headline, body and call to action in a template layout inflated into this
 * view.
 */
public class TemplateView extends FrameLayout {
    private NativeTemplateStyle styles;
    private UnifiedNativeAd nativeAd;
    private TextView primaryView;
    private TextView bodyView;
    private TextView callToActionView;

    public TemplateView(Context context) {
        super(context);
    }

    public void initView(Context context, int layout) {
        // attachToRoot is true, so the layout becomes this FrameLayout's child and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(layout, this, true);
        primaryView = findViewById(R.id.gnt_primary);
        bodyView = findViewById(R.id.gnt_body);
        callToActionView = findViewById(R.id.gnt_cta);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // A null headline, body or call to action clears that text.
        primaryView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

    public void destroyNativeAd() {
        // Does nothing when no ad has been set.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}

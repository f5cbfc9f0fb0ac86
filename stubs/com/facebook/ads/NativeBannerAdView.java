/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 * render() builds a plain banner row: title and body text, and the call-to-action button.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeBannerAdView {

    /**
     * This stub builds only title, body and button, while the SDK's view also shows the ad icon
     * and ad choices.
     */
    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(attributes.backgroundColor);
        int height = (int) (type.height * context.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(ad.getAdvertiserName());
        title.setTextColor(attributes.titleTextColor);
        TextView body = new TextView(context);
        body.setText(ad.getAdBodyText());
        body.setTextColor(attributes.descriptionTextColor);
        texts.addView(title);
        texts.addView(body);
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button action = new Button(context);
        action.setText(ad.getAdCallToAction());
        action.setBackgroundColor(attributes.buttonColor);
        action.setTextColor(attributes.buttonTextColor);
        root.addView(action);
        return root;
    }

    public enum Type {
        HEIGHT_100(100);

        private final int height;

        Type(int height) {
            this.height = height;
        }
    }
}

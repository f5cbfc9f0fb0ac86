/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}

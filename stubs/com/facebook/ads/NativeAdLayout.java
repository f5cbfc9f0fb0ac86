/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), whose code loads from an Android
 * dex at run time and cannot run on the JVM host: plain ad stand-in with only the members the app calls.
 * A plain FrameLayout.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

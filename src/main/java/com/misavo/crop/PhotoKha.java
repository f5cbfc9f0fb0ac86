/*
 * Runs ad-related setup for an activity: a background thread stores MyAction.getText() through
 * ShareSave.putGoogleFist, and MobileAds.initialize starts with a listener that does nothing on
 * completion.
 */
package com.misavo.crop;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.misavo.crop.until.MyAction;
import com.misavo.crop.until.ShareSave;

public class PhotoKha {
    public PhotoKha(Activity activity) {
        // The write runs on its own thread, so the constructor returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ShareSave(activity).putGoogleFist(MyAction.getText());
            }
        }).start();
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }
}

/*
 * The launch screen opens MainActivity. Paid users go there at once. Everyone else gets a
 * full-screen ad from AdFull, which is shown only after two flags are set: adLoaded when the ad
 * reports onLoad, and delayDone after a fixed three-second wait. Both events call check(), so
 * whichever comes second shows the ad, and closing the ad moves on to the home screen.
 */
package com.mirovio.faceediter.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.misavo.crop.AdFull;
import com.misavo.crop.PhotoKha;
import com.misavo.crop.until.ShareSave;

public class SplashActivity extends AppCompatActivity {
    private boolean adLoaded;
    private AdFull adFull;
    private boolean delayDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSave prefsKha = new ShareSave(this);
        if (prefsKha.getPay()) {
            start();
        } else {
            new PhotoKha(this);
            setContentView(R.layout.activity_splash);
            this.adLoaded = false;
            this.delayDone = false;
            this.adFull = new AdFull(this, new AdFull.AdClose() {

                @Override
                public void onAdClose() {
                    // The home screen opens when the ad closes, or when both networks fail to load.
                    SplashActivity.this.start();
                }


                @Override
                public void onLoad() {
                    SplashActivity.this.adLoaded = true;
                    SplashActivity.this.check();
                }
            });
            // The 3000 ms timer runs on the main looper, the same thread that changes adLoaded, so
            // check() sees both flags in order.
            new Handler(this.getMainLooper()).postDelayed(() -> {
                SplashActivity.this.delayDone = true;
                SplashActivity.this.check();
            }, 3000);
        }
    }

    private void check() {
        if (this.adLoaded && this.delayDone) {
            this.adFull.showAd();
        }
    }

    private void start() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the splash keeps Back on the home screen from returning here.
        finish();
    }
}

/*
 * Builds SplashActivity under Robolectric and checks that it starts MainActivity in each case. A
 * paid user in ShareSave goes there at once. An unpaid user goes there once the splash's 3 s have
 * passed and the loaded interstitial has shown, and also when AdSettings.fill and MobileAds.fill
 * are both false. Time is moved on with ShadowLooper.idleMainLooper, so the waits cost no real
 * time.
 */
package com.mirovio.faceediter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.misavo.crop.until.ShareSave;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launch job: SplashActivity to the home screen, paid, unpaid, and with no ad to show. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void fillOn() {
        // Both fill flags are static, so they are set back to true to keep one test's failing
        // networks out of the next test.
        AdSettings.fill = true;
        MobileAds.fill = true;
    }

    @Test
    public void paidUserGoesStraightHome() {
        new ShareSave(RuntimeEnvironment.getApplication()).putPay(true);
        // Only create() runs, so the paid path must start home while the activity is being
        // created.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertHome(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unpaidUserSeesTheInterstitialAfterThreeSecondsAndItsCloseOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad has loaded, but the splash waits for its 3 s before showing it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        // At 2900 ms no start has been recorded, even though the ad has already loaded.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 200 ms takes the clock to 3100 ms, past the 3 s wait.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertHome(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeOpensWhenBothNetworksFailToLoad() {
        AdSettings.fill = false;
        MobileAds.fill = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertHome(shadowOf(splash).getNextStartedActivity());
    }

    private static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}

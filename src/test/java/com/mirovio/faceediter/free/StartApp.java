package com.mirovio.faceediter.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on its Robolectric host (not a test; run it with the README's start command):
 * opens SplashActivity as a new, unpaid user would, lets the splash's 3 s and the ad's load and
 * close pass, follows each started activity to MainActivity, and prints and draws each screen to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // Lets the splash's 3 s and the ad's load and close run before following the started
        // activities.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next;
        // Follows the chain until a screen starts nothing more.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            // Runs work the new screen posted during setup before it is drawn.
            ShadowLooper.idleMainLooper();
            show(screen);
        }
    }

    public static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so a view not yet laid out is
        // drawn at 1x1 at least.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by simple class name, so a later screen of the same class overwrites the
        // earlier one.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + png);
    }
}

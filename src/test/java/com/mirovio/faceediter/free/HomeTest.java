/*
 * Drives MainActivity's tiles and back button under Robolectric and checks where each one leads.
 * The face and square tiles send a generated photo through the picker and the crop screen into an
 * editor. The collage and blender tiles wait on the gallery permission, back and the remove-ads
 * tile go through the rate dialog and billing, and the more-apps tile fetches a list. Results are
 * fed back with ShadowActivity.receiveResult, and each getNextStarted… call removes the start it
 * returns, so the order of those calls matters.
 */
package com.mirovio.faceediter.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mirovio.faceediter.free.blend.BlenderActivity;
import com.mirovio.faceediter.free.collage.PickImageActivity;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.myads.ActivityAds;
import com.mirovio.faceediter.free.square.SquareActivity;
import com.misavo.crop.billing.BillingKha;
import com.misavo.crop.dialog.RateDialog;
import com.misavo.crop.until.ShareSave;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The home screen's jobs as a user reaches them from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The home screen under test, rebuilt for every test; tests that need a second home build
     * their own because this one may already be finishing.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Cleared before each home is built, so every test starts from only the bodies it serves
        // itself.
        FakeWeb.clear();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and clicks reach their listeners.
        this.main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Tile -> picker gets a 300x200 photo (left red, right blue) -> crop; returns the editor intent. */
    private Intent pickAndCrop(int tile, int request) throws Exception {
        int[] px = new int[300 * 200];
        // Rows are 300 pixels wide, so index i lies in column i % 300: columns 0..149 are red and
        // 150..299 are blue (i = 450 gives column 150, blue).
        for (int i = 0; i < px.length; i++) px[i] = i % 300 < 150 ? Color.RED : Color.BLUE;
        Bitmap photo = Bitmap.createBitmap(px, 300, 200, Bitmap.Config.ARGB_8888);
        File file = new File(this.main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 keeps the colours close to pure red and blue, which the colour
            // margins in the square test depend on.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        this.main.findViewById(tile).performClick();
        ShadowActivity home = shadowOf(this.main);
        // The tile's picker start is the next start recorded for a result; its request code tells
        // the tiles apart (1 for face, 2 for square).
        ShadowActivity.IntentForResult pick = home.getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answering the picker with the file's Uri makes home start the crop screen, which is
        // checked next.
        home.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = home.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Only create() is run and the result is read right away, so this helper needs the crop
        // screen to set its result while it is being created.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        home.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // After the crop result, home starts the editor as a plain activity; null here means no
        // editor was started.
        return home.getNextStartedActivity();
    }

    @Test
    public void faceTileOpensEditorWithCroppedPhoto() throws Exception {
        // Draws the home screen to target/screens before the tile is tapped.
        StartApp.show(this.main);
        Intent editor = pickAndCrop(R.id.ll_face, 1);
        assertEquals(ActivityEdit.class.getName(), editor.getComponent().getClassName());
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, editor).setup().get();
        StartApp.show(edit);
        // The cropped photo reaches the editor at the size it was picked, 300x200.
        assertEquals("300x200", edit.bm.getWidth() + "x" + edit.bm.getHeight());
    }

    @Test
    public void squareTileOpensSquareEditorWithSquareCrop() throws Exception {
        Intent editor = pickAndCrop(R.id.ll_square, 2);
        assertEquals(SquareActivity.class.getName(), editor.getComponent().getClassName());
        // The square editor's intent carries the cropped file as a path Uri.
        Bitmap out = BitmapFactory.decodeFile(editor.getData().getPath());
        assertEquals("200x200", out.getWidth() + "x" + out.getHeight());
        // Centre crop: columns 50..249 of the photo, red then blue.
        assertTrue(Color.red(out.getPixel(10, 100)) > 200 && Color.blue(out.getPixel(10, 100)) < 60);
        // Output x = 190 is photo column 50 + 190 = 240, past 150 and so blue; x = 10 is column
        // 60, red.
        assertTrue(Color.blue(out.getPixel(190, 100)) > 200 && Color.red(out.getPixel(190, 100)) < 60);
        Activity square = Robolectric.buildActivity(SquareActivity.class, editor).setup().get();
        // The square editor stays open when given this intent.
        assertFalse(square.isFinishing());
        StartApp.show(square);
    }

    @Test
    public void collageAndBlenderOpenOnlyWithGalleryPermission() {
        ShadowActivity home = shadowOf(this.main);
        this.main.findViewById(R.id.ll_collage).performClick();
        this.main.findViewById(R.id.ll_blender).performClick();
        // Without the permission the taps only ask for it.
        for (Intent asked; (asked = home.getNextStartedActivity()) != null; ) {
            // The loop drains every recorded start, and each of them must be a permission request,
            // not the collage or blender screen.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        }
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, home.getLastRequestedPermission().requestedPermissions[0]);

        // Once the application holds the permission, the same taps start their screens directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        this.main.findViewById(R.id.ll_collage).performClick();
        assertEquals(PickImageActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
        this.main.findViewById(R.id.ll_blender).performClick();
        assertEquals(BlenderActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsRateDialogUntilRated() {
        // The other choice runs the callback: home closes, nothing is remembered.
        this.main.onBackPressed();
        // The dialog is read from ShadowDialog because the activity gives no handle to it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertFalse(this.main.isFinishing());
        dialog.findViewById(com.misavo.crop.R.id.tv_rate_exit).performClick();
        assertTrue(this.main.isFinishing());
        // Exiting starts no store page.
        assertNull(shadowOf(this.main).getNextStartedActivity());

        // Rating opens the store page and is remembered, so back then exits at once.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh home is needed because the first one is already finishing.
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.misavo.crop.R.id.tv_rate).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(((RateDialog) dialog).isRate());
        // With the rating remembered, back finishes the screen without showing the dialog again.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void removeAdsTileStartsBillingAndOnlyAPurchaseSetsPaid() throws Exception {
        // ll_rate is a TextView whose label reads remove_ads while the user is unpaid.
        TextView rate = this.main.findViewById(R.id.ll_rate);
        assertEquals(this.main.getString(R.string.remove_ads), rate.getText().toString());
        rate.performClick();
        // Running the main looper delivers the billing connection's answer before the pay flag is
        // read.
        ShadowLooper.idleMainLooper();
        // Play is absent: billing answers unavailable, unpaid, no dialog.
        assertFalse(new ShareSave(this.main).getPay());
        // No dialog of any kind is shown when billing is unavailable.
        assertNull(ShadowDialog.getLatestDialog());
        // With a Play billing service declared, the tap binds to it (still no purchase).
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.Billing");
        ShadowPackageManager pm = shadowOf(this.main.getPackageManager());
        pm.addServiceIfNotPresent(play);
        // The service needs an intent filter for this bind action before the billing client can
        // resolve and bind to it.
        pm.addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        rate.performClick();
        // The bind shows up as the next started service with the declared component.
        assertEquals(play, shadowOf(this.main).getNextStartedService().getComponent());
        assertFalse(new ShareSave(this.main).getPay());

        // A separate BillingKha writes the pay flag to the same ShareSave storage that new
        // ShareSave instances read, as the assertions below show.
        BillingKha billing = new BillingKha(this.main);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Four updates that must leave the user unpaid: state 4, another product, USER_CANCELED,
        // and a null list.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(4, BillingKha.REMOVE_ADS)));
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(1, "other_product")));
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), Collections.singletonList(purchase(1, BillingKha.REMOVE_ADS)));
        billing.onPurchasesUpdated(ok, null);
        assertFalse(new ShareSave(this.main).getPay());

        // Only OK with state 1 for REMOVE_ADS sets the pay flag.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(1, BillingKha.REMOVE_ADS)));
        assertTrue(new ShareSave(this.main).getPay());

        // Paid: the tile is the rate tile again and opens the rate dialog.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tile = home.findViewById(R.id.ll_rate);
        assertEquals(home.getString(R.string.lbl_rate), tile.getText().toString());
        tile.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    /**
     * Product and state are pasted into the JSON unescaped, so a product name with a quote would
     * break the parse; the constructor throws JSONException on bad JSON.
     */
    private static Purchase purchase(int state, String product) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
    }

    @Test
    public void moreAppsListsNotInstalledAppsAndOpensStore() throws Exception {
        // A launcher activity for app.installed makes that package count as installed, so the list
        // must drop it.
        install("app.installed");
        FakeWeb.serve(ActivityAds.LINK_ACTIVITY, "[{\"pkg\":\"app.installed\",\"nam\":\"Installed\",\"img\":\"https://ads.example/i.png\"},\n"
                + "{\"pkg\":\"app.new\",\"nam\":\"New app\",\"img\":\"https://ads.example/n.png\"}]");
        // Only the second entry's icon is served; the first never needs one because it is filtered
        // out.
        FakeWeb.serve("https://ads.example/n.png", png(Color.GREEN));
        this.main.findViewById(R.id.ll_ads).performClick();
        Intent next = shadowOf(this.main).getNextStartedActivity();
        assertEquals(ActivityAds.class.getName(), next.getComponent().getClassName());
        ActivityAds ads = FakeWeb.holding(() -> Robolectric.buildActivity(ActivityAds.class, next).setup().get());
        ListView list = ads.findViewById(R.id.lv);
        // The worker's finds reach the adapter only on the main thread, with its notification.
        waitForPost();
        assertEquals(0, list.getAdapter().getCount());
        // The list counts as loaded when it has items and the loading dialog has closed.
        waitFor(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Two feed entries minus the installed app leaves one.
        assertEquals(1, list.getAdapter().getCount());
        // Running 100 ms of looper time lets the list lay out its first child view.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("New app", ((TextView) list.getChildAt(0).findViewById(R.id.tv_my_ads)).getText().toString());
        ImageView icon = list.getChildAt(0).findViewById(R.id.im_my_ads);
        // The icon is set once the served green PNG has been fetched and decoded.
        waitFor(() -> icon.getDrawable() != null);
        StartApp.show(ads);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the row opens the store page of that row's package.
        assertEquals("market://details?id=app.new", shadowOf(ads).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsListsFailedFeedClosesDialog() throws Exception {
        // A missing page (first list), an empty body (second): the dialog closes on an empty list.
        for (Class<? extends Activity> type : List.of(ActivityAds.class, com.misavo.crop.ActivityAds.class)) {
            Activity ads = Robolectric.buildActivity(type).setup().get();
            // In both passes the loading dialog still closes, even though no usable list arrives.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((ListView) ads.findViewById(R.id.lv)).getAdapter().getCount());
            // Serving happens at the end of the first pass, so only the second list sees the empty
            // body.
            FakeWeb.serve(ActivityAds.LINK_ACTIVITY, ""); // both lists read this URL
        }
    }

    /**
     * A 40x40 solid-colour PNG, for serving as an icon image.
     */
    public static byte[] png(int color) {
        Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Registers pkg + ".Main" with a MAIN/LAUNCHER filter, so queries for launcher activities find
     * the package.
     */
    public static void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Waits, without running it, until a worker thread has posted to the main looper. */
    public static void waitForPost() throws InterruptedException {
        // isIdle() stays true while nothing is queued on the main looper; the loop sleeps 5 ms at
        // a time and fails after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any looper work is run, so one that is already true
        // returns at once; otherwise each pass runs the posted work and then sleeps 20 ms, for up
        // to 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}

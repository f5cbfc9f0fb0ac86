/*
 * Opens BlenderActivity through MainActivity's blender tile and checks its jobs: picking a photo
 * and a background through WallpaperActivity, the oval and linear fades, and the slider's alpha,
 * radius and gradient modes. It also covers flip and rotate, saving, and the wallpaper screen's
 * gallery and online tabs, plus the touch rules of DegreeSeekBar and MotionView. Test photos are
 * red, green and blue vertical thirds, so the colour read from a drawn snapshot tells which part
 * of the photo is shown where. Network bodies come from FakeWeb, and until runs the main looper
 * while background work finishes.
 */
package com.mirovio.faceediter.free.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.FakeWeb;
import com.mirovio.faceediter.free.MainActivity;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.sticker.Layer;
import com.mirovio.faceediter.free.blend.sticker.MotionView;
import com.mirovio.faceediter.free.blend.sticker.entity.ImageEntity;
import com.mirovio.faceediter.free.collage.custom.DegreeSeekBar;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlenderTest {
    /**
     * The list address that these tests serve bodies for, read by the wallpaper screen's online
     * tab.
     */
    private static final String FEED = "https://dl.dropboxusercontent.com/s/f8tg0oid87xhy9g/w1.txt?dl=0";
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- jobs ----

    @Test
    public void photoIsBlendedOvalThenLinearAndBackgroundIsSet() throws Exception {
        BlenderActivity b = open();
        // Request code 2 is the photo picker's; 1 below is the background's.
        pick(b, R.id.btn_photo, 2, photo(300, 200));
        // Oval on a 3:2 photo: the centre shows the photo, a corner is faded out.
        assertColour(Color.GREEN, at(b, 300, 200, .5f, .5f));
        // At 3% across and down (about 9,6 px of 300x200) the oval has faded the photo nearly to
        // transparent.
        assertTrue(Color.alpha(at(b, 300, 200, .03f, .03f)) < 20);
        // btn_style switches the fade from oval to linear.
        b.findViewById(R.id.btn_style).performClick();
        // Linear: the left edge is kept (corner too), the right edge faded.
        assertColour(Color.RED, at(b, 300, 200, .03f, .03f));
        assertTrue(Color.alpha(at(b, 300, 200, .995f, .5f)) < 60);

        pick(b, R.id.btn_background, 1, photo(60, 60));
        // The background's red left third covers pixel (2,2) of the blend layout.
        assertColour(Color.RED, shot(b.findViewById(R.id.rl_blend)).getPixel(2, 2));
    }

    @Test
    public void sliderSetsAlphaRadiusAndGradientPerModeAndIgnoresZero() throws Exception {
        BlenderActivity b = open();
        pick(b, R.id.btn_photo, 2, photo(200, 200));
        DegreeSeekBar bar = b.findViewById(R.id.degree_seek_bar);
        View mv = b.findViewById(R.id.mv);
        // btn_alpha puts the slider into alpha mode and shows it.
        b.findViewById(R.id.btn_alpha).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        drag(bar, -60);
        // Sixty steps to the right give an alpha of .4.
        assertEquals(.4f, mv.getAlpha(), 1e-4);
        drag(bar, -40);
        // The second drag moves the value 40 more steps, but alpha stays at .4, so that value is
        // not applied.
        assertEquals(.4f, mv.getAlpha(), 1e-4);

        // Radius starts at half the height (50 on the bar); 30 -> 60 px of 200.
        assertEquals(255, Color.alpha(at(b, 200, 200, .85f, .5f)));
        b.findViewById(R.id.btn_radius).performClick();
        // Moving 20 steps from 50 gives 30, a radius of 60 px; the point at .85 is 170 - 100 = 70
        // px from the centre, outside the radius.
        drag(bar, -20);
        assertTrue(Color.alpha(at(b, 200, 200, .85f, .5f)) < 20);
        assertEquals(255, Color.alpha(at(b, 200, 200, .5f, .5f)));

        // Gradient position 0 -> 90 pulls the fade in towards the centre.
        assertEquals(255, Color.alpha(at(b, 200, 200, .65f, .5f)));
        b.findViewById(R.id.btn_shader).performClick();
        drag(bar, 90);
        int alpha = Color.alpha(at(b, 200, 200, .65f, .5f));
        // The point now falls inside the fade band, partly transparent rather than fully kept or
        // fully gone.
        assertTrue("alpha " + alpha, alpha > 40 && alpha < 200);
    }

    @Test
    public void flipAndRotateChangeThePhoto() throws Exception {
        BlenderActivity b = open();
        pick(b, R.id.btn_photo, 2, photo(300, 200));
        // In linear mode the left edge is fully opaque, so its colour can be read.
        b.findViewById(R.id.btn_style).performClick();
        assertColour(Color.RED, at(b, 300, 200, .05f, .5f));
        b.findViewById(R.id.btn_flip_horizontal).performClick();
        // After the flip the blue third is on the left.
        assertColour(Color.BLUE, at(b, 300, 200, .05f, .5f));
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_rotate).getVisibility());
        b.findViewById(R.id.btn_rotate).performClick();
        // Now 200x300: the flipped photo's left band (blue) is on top.
        assertColour(Color.BLUE, at(b, 200, 300, .5f, .1f));
        assertColour(Color.RED, at(b, 200, 300, .5f, .9f));
    }

    @Test
    public void saveWritesJpegAndShowsOneSavedDialogThenBackAsksToExit() throws Exception {
        BlenderActivity b = open();
        pick(b, R.id.btn_photo, 2, photo(300, 200));
        // Saves are expected in a folder named after the app under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                b.getString(R.string.app_name));
        // The screen is drawn for the save on the main thread only.
        Set<Thread> drawnOn = ConcurrentHashMap.newKeySet();
        ((ImageView) b.findViewById(R.id.im_bg)).setImageDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
            }
        });
        b.findViewById(R.id.tv_save).performClick();
        // Waits for exactly one saved file and for the saved dialog.
        until(() -> dir.list() != null && dir.list().length == 1 && ShadowDialog.getLatestDialog() instanceof DialogEnd);
        Thread.sleep(300);
        // The extra sleep and looper run give a second dialog time to appear, so the count below
        // would catch it.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogEnd).count());
        assertEquals(b.getString(R.string.saved), title(ShadowDialog.getLatestDialog()));
        Bitmap saved = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        View rl = b.findViewById(R.id.rl_blend);
        // The saved picture is a drawing of the blend layout, so it has the layout's width.
        assertEquals(rl.getWidth(), saved.getWidth());
        assertColour(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // Under Robolectric the main looper runs on the test thread, so this set proves that no
        // worker thread drew the view.
        assertEquals(Set.of(Thread.currentThread()), drawnOn);

        b.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(b.getString(R.string.exit), title(exit));
        exit.findViewById(R.id.tv_ok).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void galleryTabReturnsTheCropOfAHostPhoto() throws Exception {
        // Inserts a JPEG row into the media store so the gallery tab lists it as the first photo.
        ContentValues row = new ContentValues();
        row.put(Media.DISPLAY_NAME, "g.jpg");
        row.put(Media.MIME_TYPE, "image/jpeg");
        try (OutputStream out = app.getContentResolver().openOutputStream(
                app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row))) {
            out.write(bytes(photo(240, 160)));
        }
        WallpaperActivity w = wallpaper(open());
        assertPicked(w, 240, 160);
    }

    @Test
    public void onlineItemReturnsTheCropOfTheRemoteImage() throws Exception {
        // The served image address differs from the item's large field, and the crop still gets
        // 180x120, so the screen fetches that other address.
        FakeWeb.serve(FEED, "{\"arr\":[{\"large\":\"https://www.dropbox.com/s/k/big.jpg\","
                + "\"thum\":\"https://www.dropbox.com/s/k/small.jpg\"}]}");
        FakeWeb.serve("https://dl.dropboxusercontent.com/s/k/big.jpg",
                bytes(photo(180, 120)));
        WallpaperActivity w = wallpaper(open());
        w.findViewById(R.id.tv_online).performClick();
        assertEquals(1, loaded(w));
        // Tab 2's list answers 404: its grid shows no stale thumbnail of tab 1 to tap.
        w.findViewById(R.id.tv_2).performClick();
        assertEquals(0, loaded(w));
        // Back on tab 1 its item is shown again and can be tapped.
        w.findViewById(R.id.tv_1).performClick();
        assertPicked(w, 180, 120);
    }

    // ---- rules ----

    @Test
    public void degreeSeekBarDragIsClampedToItsRangeAndReportsChanges() {
        DegreeSeekBar bar = new DegreeSeekBar(app);
        List<String> heard = new ArrayList<>();
        bar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {
                heard.add("start");
            }

            @Override
            public void onScroll(int degrees) {
                heard.add("" + degrees);
            }

            @Override
            public void onScrollEnd() {
                heard.add("end");
            }
        });
        // The current value is set above the range before the drag, and the expected list holds no
        // value outside 0..100.
        bar.setDegreeRange(0, 100);
        bar.setCurrentDegrees(150);
        // Each offset is measured from the down point, not from the previous move.
        drag(bar, 1, -1, -300, -400);
        assertEquals(List.of("start", "99", "0", "end"), heard);
    }

    @Test
    public void motionViewDragMovesOnlyTheEntityUnderTheFinger() {
        MotionView mv = new MotionView(app);
        mv.layout(0, 0, 300, 300);
        // The entity is a 100x50 bitmap, and adding it places its layer at (50, 100), as asserted
        // next.
        ImageEntity e = new ImageEntity(new Layer(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 200, 200);
        mv.addEntityAndPosition(e);
        assertPos(e, 50, 100);
        // A down that misses the entity returns false, and the moves that follow leave it where it
        // was.
        assertFalse(touch(mv, 10, 10, 30, 30));
        assertFalse(touch(mv, 150, 95, 10, 10));
        assertPos(e, 50, 100);
        assertTrue(touch(mv, 60, 190, 20, 10));
        // A hit drag moves the layer by exactly the finger's offset: 50 + 20 = 70 and 100 + 10 =
        // 110.
        assertPos(e, 70, 110);
        assertTrue(touch(mv, 260, 120, -30, 0));
        // 70 - 30 = 40, with y unchanged.
        assertPos(e, 40, 110);
        assertFalse(touch(mv, 245, 150, 10, 10));
        assertPos(e, 40, 110);
    }

    @Test
    public void brokenOrMissingFeedShowsNothingAndIsFetchedAgain() throws Exception {
        // The second item has no thum field, so tab 1 must show no items.
        FakeWeb.serve(FEED, "{\"arr\":[{\"large\":\"a\",\"thum\":\"b\"},{\"large\":\"c\"}]}");
        WallpaperActivity w = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        w.findViewById(R.id.tv_online).performClick();
        assertEquals(0, loaded(w));
        w.findViewById(R.id.tv_2).performClick();
        assertEquals(0, loaded(w));
        // A complete list is served only now; going back to tab 1 shows 2 items, so the failed
        // fetch was not kept and is made again.
        FakeWeb.serve(FEED, "{\"arr\":[{\"large\":\"a\",\"thum\":\"b\"},{\"large\":\"c\",\"thum\":\"d\"}]}");
        w.findViewById(R.id.tv_1).performClick();
        assertEquals(2, loaded(w));
    }

    // ---- helpers ----

    private BlenderActivity open() {
        // With the permission granted, the blender tile starts BlenderActivity directly instead of
        // asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_blender).performClick();
        return Robolectric.buildActivity(BlenderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a picker button and answers the WallpaperActivity it starts with the photo. */
    private static void pick(BlenderActivity b, int button, int request, Uri uri) {
        b.findViewById(button).performClick();
        IntentForResult next = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(WallpaperActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        // Answers with the photo Uri and runs the looper so the loaded photo is drawn before
        // pixels are read.
        shadowOf(b).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    private static WallpaperActivity wallpaper(BlenderActivity b) {
        // The background button starts WallpaperActivity for a result; here it is built on its
        // own, so its result never reaches b.
        b.findViewById(R.id.btn_background).performClick();
        return Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(b).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the first item of the shown tab, runs the crop it starts and checks the result. */
    private static void assertPicked(WallpaperActivity w, int width, int height) throws Exception {
        // The first item has a view holder only after the grid's data has arrived and been laid
        // out.
        until(() -> rv(w).findViewHolderForAdapterPosition(0) != null);
        rv(w).findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult crop = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The crop result is handed to WallpaperActivity, which must then finish with RESULT_OK
        // and a file Uri of the cropped image.
        shadowOf(w).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(w).getResultIntent().getData().getPath());
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.rv_gallery);
    }

    /** Waits for the tab's fetch to end; returns how many items the grid shows. */
    private static int loaded(WallpaperActivity w) throws Exception {
        // The loading dialog has been shown and then dismissed by the end of each tab's fetch,
        // whatever the fetch returned.
        until(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        return rv(w).getAdapter().getItemCount();
    }

    private static void until(BooleanSupplier done) throws Exception {
        // Up to 200 tries of a 20 ms sleep plus 30 ms of looper time; the condition is asserted
        // once more at the end, so a timeout fails here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A w x h JPEG in three vertical bands, red | green | blue. */
    private Uri photo(int w, int h) throws Exception {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colours[i]);
            // Band edges are float thirds: for w = 300, red covers 0..100, green 100..200 and blue
            // 200..300.
            canvas.drawRect(i * w / 3f, 0, (i + 1) * w / 3f, h, paint);
        }
        // createTempFile gives each photo a unique name, so several photos in one test don't
        // overwrite each other.
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] bytes(Uri file) throws Exception {
        return Files.readAllBytes(new File(file.getPath()).toPath());
    }

    private static Bitmap shot(View v) {
        // The view must be laid out first, since createBitmap throws on a width or height of 0.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /** What the MotionView shows at (fx, fy) of a w x h photo fitted to it and centred. */
    private static int at(BlenderActivity b, int w, int h, float fx, float fy) {
        View mv = b.findViewById(R.id.mv);
        // s scales the photo to fit inside the view. For a 400x400 view and a 300x200 photo, s =
        // min(1.333, 2) = 1.333, the drawn photo is 400x267 with 67 px above it, and (.5, .5) maps
        // to (200, 200).
        float s = Math.min((float) mv.getWidth() / w, (float) mv.getHeight() / h);
        return shot(mv).getPixel((int) ((mv.getWidth() - w * s) / 2 + fx * w * s), (int) ((mv.getHeight() - h * s) / 2 + fy * h * s));
    }

    private static void assertColour(int expected, int actual) {
        String msg = Integer.toHexString(actual);
        // The pixel must be almost opaque, and each channel within 60 of the expected one, to
        // allow for JPEG drift.
        assertTrue(msg, Color.alpha(actual) > 240);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    /** One drag on the bar: down, a move to each offset in steps (left is positive), up. */
    private static void drag(DegreeSeekBar bar, int... steps) {
        // A step is 10 dp in pixels, so offsets mean the same on any screen density.
        float step = 10 * bar.getResources().getDisplayMetrics().density;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 5, 0));
        for (int s : steps) {
            // Each move goes to 500 - s * step, measured from the down point at x = 500, so a
            // positive s moves left.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 - s * step, 5, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0));
    }

    private static boolean touch(View v, float x, float y, float dx, float dy) {
        // Returns whether the view took the down; the move and up are sent either way.
        boolean taken = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return taken;
    }

    private static void assertPos(ImageEntity e, float x, float y) {
        assertEquals(x, e.getLayer().getX(), .01);
        assertEquals(y, e.getLayer().getY(), .01);
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }
}

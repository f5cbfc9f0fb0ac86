package com.mirovio.faceediter.free.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.fragment.FragmentHome;
import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Backdrop, Tones, Light FX, Patch and Red Eye, each opened from the editor's tool list on a photo
 * of our own and closed with Done. The zoom layout sizes each tool's view to the photo, so view and
 * photo share coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceToolsTest {
    /**
     * Each colour has one channel clearly highest, so checks can compare channels and survive JPEG
     * saving.
     */
    private static final int RED = Color.rgb(200, 30, 30), BLUE = Color.rgb(30, 30, 200),
            GREEN = Color.rgb(30, 180, 60), YELLOW = Color.rgb(230, 210, 40), GREY = Color.rgb(128, 128, 128);
    private ActivityEdit edit;
    /**
     * Null while open() starts an editor, so item() then searches the whole window for the tool
     * list.
     */
    private View root;

    /** 7 Backdrop: a gallery photo over the photo, flipped and moved; the eraser shows the photo, apply hides it again. */
    @Test
    public void backdropLaysAGalleryPhotoOverAndTheEraserShowsThePhoto() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        // The gallery photo is green with its right half yellow (x 100 to 200), saved as lossless
        // PNG.
        Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
            fill(photo(200, 200, GREEN), YELLOW, 100, 0, 200, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is red above y 120 and blue below, so erased dabs show red in the top row and
        // blue in the bottom.
        open(fill(photo(360, 240, RED), BLUE, 0, 120, 360, 240), 7);
        // AsyncTasks run one after another: this one ends after the tool's gallery read.
        CountDownLatch galleryRead = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(galleryRead::countDown);
        assertTrue(galleryRead.await(10, TimeUnit.SECONDS));
        click(R.id.l_photo);
        item(R.id.rv_backdrop, 0);
        click(R.id.l_flip);
        View backdrop = root.findViewById(R.id.view_backdrop);
        // Drags the backdrop 60 px right; x 30 below must still show the photo's red.
        touch(backdrop, 100, 100, 160, 100);
        click(R.id.l_zoom);
        assertEquals(25, ((SeekBar) root.findViewById(R.id.sb)).getProgress());
        click(R.id.l_eraser);
        click(R.id.l_size);
        brush40();
        // Six strokes in quick succession: all erase.
        dabs(300, 60, 210, 60, 120, 60, 300, 180, 210, 180, 120, 180);
        // x takes 120, 210 and 300, the three dab columns; every dab must show through before
        // apply.
        for (int x = 120; x <= 300; x += 90) {
            waitFor(backdrop, x, 60, c -> Color.red(c) > Color.green(c));
            waitFor(backdrop, x, 180, c -> Color.blue(c) > Color.green(c));
        }
        // After apply, a stroke at (300, 180) covers the photo there again with the flipped
        // backdrop's green half.
        click(R.id.l_apply);
        stroke(300, 180);
        waitFor(backdrop, 300, 180, c -> Color.green(c) > Color.blue(c));
        Bitmap bm = done();
        near(RED, bm, 30, 60);
        // Flipped, the yellow half sits left; (300, 120), between the dab rows, keeps green.
        near(YELLOW, bm, 150, 60);
        assertTrue(Color.red(bm.getPixel(300, 60)) > 150);
        assertTrue(Color.green(bm.getPixel(300, 180)) > 140);
        near(GREEN, bm, 300, 120);
    }

    /** 9 Tones: picker colour, then a palette colour, painted at full alpha; the eraser takes a tone off. */
    @Test
    public void tonesPaintsPickedAndPaletteColoursAndErases() throws Exception {
        // Grey photo with a green band from y 200 down; the picker is dropped in that band.
        open(fill(photo(360, 240, GREY), GREEN, 0, 200, 360, 240), 9);
        click(R.id.l_tones);
        // Full slide, so painted pixels take the tone's colour outright.
        slide(1f);
        click(R.id.l_size);
        brush40();
        click(R.id.l_picker);
        // A pick dragged past the view's edge, then back.
        touch(root.findViewById(R.id.view_tones), 180, 220, 400, 250, 180, 220);
        click(R.id.l_tones);
        View tones = root.findViewById(R.id.view_tones);
        stroke(60, 100, 300, 100);
        waitFor(tones, 60, 100, c -> Color.green(c) > Color.red(c) + 40);
        click(R.id.l_palette);
        AlertDialog palette = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = palette.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A third of the way down the hue bar; the stroke after must come out blue.
        touch(hue, 5, hue.getHeight() / 3f);
        palette.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        stroke(180, 100);
        waitFor(tones, 180, 100, c -> Color.blue(c) > 150);
        click(R.id.l_eraser);
        stroke(300, 100);
        // Green below 145 means the grey (128) is back rather than the green tone.
        waitFor(tones, 300, 100, c -> Color.green(c) < 145);
        Bitmap bm = done();
        int a = bm.getPixel(60, 100), c = bm.getPixel(180, 100);
        assertTrue(Color.green(a) > Color.red(a) + 60 && Color.green(a) > Color.blue(a) + 60);
        assertTrue(Color.blue(c) > Color.red(c) + 60 && Color.blue(c) > Color.green(c) + 60);
        near(GREY, bm, 300, 100, 30);
        // (120, 30) lies above every stroke and must stay grey.
        near(GREY, bm, 120, 30);
    }

    /** 10 Light FX: the second light, faded to about half and turned a quarter, blended into the photo. */
    @Test
    public void lightFxBlendsTheChosenLightTurnedAndFaded() throws Exception {
        int blue = Color.rgb(20, 40, 120);
        open(photo(360, 240, blue), 10);
        click(R.id.l_light);
        item(R.id.rv_light, 1);
        SeekBar sb = slide(0.5f);
        // The light's 0xaa alpha times the bar's progress, both out of 255: with progress 128,
        // 170/255 × 128/255 ≈ 0.33.
        float alpha = 0xaa / 255f * sb.getProgress() / 255f;
        click(R.id.l_rotate);
        slide(0.25f);
        Bitmap bm = done();
        near(blue, bm, 40, 120);
        // Each channel moves from the photo's value toward (0xff, 0x8a, 0x65) by alpha; at 0.33
        // red is 20 + 235 × 0.33 ≈ 97.
        near(Color.rgb((int) (20 + (0xff - 20) * alpha), (int) (40 + (0x8a - 40) * alpha), (int) (120 + (0x65 - 120) * alpha)), bm, 180, 60);
    }

    /** 11 Patch: the target circle dragged away takes the source disc below it, mirrored. */
    @Test
    public void patchCopiesTheSourceDiscFlippedOntoTheMovedTarget() throws Exception {
        // Below y 160 the left half is blue and the right green, so a source disc across x 180 is
        // part of each.
        open(fill(fill(photo(360, 240, RED), BLUE, 0, 160, 180, 240), GREEN, 180, 160, 360, 240), 11);
        click(R.id.l_patch);
        touch(root.findViewById(R.id.view_patch), 190, 130, 90, 70);
        click(R.id.l_flip);
        click(R.id.tv_apply);
        Bitmap bm = done();
        // Mirrored, the source's green right side lands on the target's left: green wins at x 70,
        // blue at x 90.
        assertTrue(Color.green(bm.getPixel(70, 60)) > Color.blue(bm.getPixel(70, 60)) + 25);
        assertTrue(Color.blue(bm.getPixel(90, 60)) > Color.green(bm.getPixel(90, 60)) + 25);
        near(RED, bm, 180, 120);
    }

    /** 14 Red Eye: the circle dragged and applied, its gradient a half radius wide. */
    @Test
    public void redEyeDarkensTheCircleWhereItWasDragged() throws Exception {
        open(photo(360, 240, RED), 14);
        click(R.id.l_eye);
        // Moves the circle's centre from (180, 120) to (100, 80).
        touch(root.findViewById(R.id.view_eye), 180, 120, 100, 80);
        click(R.id.tv_apply);
        Bitmap bm = done();
        near(Color.rgb(144, 105, 107), bm, 100, 80, 20);
        near(RED, bm, 130, 80);
        near(RED, bm, 180, 120);
    }

    /**
     * Each branch starts a new editor through open(), with a photo of its own.
     */
    @Test
    public void circlesAndBackdropFollowTheirBranches() throws Exception {
        // Patch: a touch nearer the source circle moves the source, and the target takes its new pixels.
        open(fill(fill(photo(360, 240, RED), GREEN, 0, 160, 360, 240), YELLOW, 260, 0, 360, 120), 11);
        click(R.id.l_patch);
        // (190, 210) in the green band is nearer the source; it is dragged to (310, 70), inside
        // the yellow corner (x from 260, y under 120).
        touch(root.findViewById(R.id.view_patch), 190, 210, 310, 70);
        click(R.id.tv_apply);
        int c = done().getPixel(180, 120);
        // Yellow shows as red and green both high; the hex names the pixel on failure.
        assertTrue(Integer.toHexString(c), Color.red(c) > 150 && Color.green(c) > 130);
        // Red Eye: the size bar stops at radius 10, and a drag past the edge keeps the circle inside.
        open(photo(360, 240, RED), 14);
        click(R.id.l_eye);
        click(R.id.l_size);
        slide(0.05f);
        touch(root.findViewById(R.id.view_eye), 180, 120, 1000, 1000);
        click(R.id.tv_apply);
        // (349, 229) is 11 px in from the right and bottom edges of 360×240.
        near(Color.rgb(144, 105, 107), done(), 349, 229, 20);
        // Backdrop: on a portrait photo the backdrop is sized by the height and covers it all.
        open(photo(240, 360, RED), 7);
        Bitmap bm = done();
        assertEquals(360, bm.getHeight());
        near(Color.rgb(0x4f, 0xc3, 0xf7), bm, 120, 350);
    }

    private void open(Bitmap photo, int tool) throws Exception {
        root = null;
        Context ctx = RuntimeEnvironment.getApplication();
        // Named from the clock, so each open() in one test writes a new file.
        File file = save(photo, new File(ctx.getCacheDir(), System.currentTimeMillis() + ".jpg"));
        edit = Robolectric.buildActivity(ActivityEdit.class, new Intent(ctx, ActivityEdit.class).setData(Uri.fromFile(file))).setup().get();
        item(R.id.rv, tool);
        // Set only once the tool is open; later finds search the tool's fragment.
        root = edit.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Taps item pos of the list with this id, as the user does. */
    private void item(int list, int pos) {
        RecyclerView rv = (root == null ? edit.getWindow().getDecorView() : root).findViewById(list);
        // A holder exists only for laid-out rows: without the scroll and idle,
        // findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    private Bitmap done() {
        click(R.id.im_done);
        Fragment home = edit.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(home instanceof FragmentHome);
        return edit.bm;
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Sets DialogValue's size bar to its least, 40, and confirms. */
    private void brush40() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sb_value)).setProgress(0);
        d.findViewById(R.id.tv_done).performClick();
        idle();
    }

    /** A finger down at the first point, moved through all, up at the last. */
    private static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Every event carries time t; the loop also moves to the first point, so one point still
        // gives down, move, up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 0; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
        shot(v);
    }

    /** A brush stroke through these photo points, given on the screen where the zoom layout shows them. */
    private void stroke(float... photoXY) {
        ZoomLayout z = root.findViewById(R.id.zoom_layout);
        float[] xy = new float[photoXY.length];
        for (int i = 0; i < xy.length; i += 2) {
            // Photo to screen: add the pan, then scale; with pan 0 and zoom 2, photo x 60 becomes
            // 120.
            xy[i] = (photoXY[i] + z.getPanX()) * z.getRealZoom();
            xy[i + 1] = (photoXY[i + 1] + z.getPanY()) * z.getRealZoom();
        }
        touch(root.findViewById(R.id.v_touch), xy);
    }

    /**
     * A brush dab on each of these photo points, handed to the tool one right after another. The
     * masks keep the brush view's shape at six times its size, so each dab takes a while to merge.
     */
    private void dabs(float... photoXY) {
        ZoomLayout z = root.findViewById(R.id.zoom_layout);
        View v = root.findViewById(R.id.v_touch);
        Bitmap[] masks = new Bitmap[photoXY.length / 2];
        for (int i = 0; i < masks.length; i++) {
            // Radius 120 at six times size is 20 in the view, matching the 40 brush.
            masks[i] = Bitmap.createBitmap(v.getWidth() * 6, v.getHeight() * 6, Bitmap.Config.ARGB_8888);
            new Canvas(masks[i]).drawCircle((photoXY[2 * i] + z.getPanX()) * z.getRealZoom() * 6,
                    (photoXY[2 * i + 1] + z.getPanY()) * z.getRealZoom() * 6, 120, new Paint());
        }
        // All masks are built first, so they reach the fragment with no idle between them.
        for (Bitmap mask : masks) {
            ((ViewTouch.TouchResult) edit.getSupportFragmentManager().findFragmentById(R.id.frame)).onBitmapResult(mask);
        }
        idle();
    }

    /** Drags the tool's seek bar to this share of its length. */
    private SeekBar slide(float share) {
        SeekBar sb = root.findViewById(R.id.sb);
        // The track runs between the paddings: width 300, paddings 20, share 0.5 gives x 150.
        float x = sb.getPaddingLeft() + share * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
        touch(sb, x, sb.getHeight() / 2f);
        return sb;
    }

    /** Waits for a tool's worker thread: until the view shows a pixel that passes. */
    private static void waitFor(View v, int x, int y, IntPredicate ok) throws InterruptedException {
        // 500 rounds of 20 ms sleep plus idling, about 10 s before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (ok.test(shot(v).getPixel(x, y))) {
                return;
            }
            Thread.sleep(20);
        }
        fail("view never changed at " + x + "," + y);
    }

    /** The view drawn, as a screen frame draws it (Robolectric draws no frames itself). */
    private static Bitmap shot(View v) {
        // At least 1×1, since createBitmap throws on a zero width or height.
        Bitmap shot = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 20 ms, so short delayed posts run too.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static Bitmap photo(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Bitmap fill(Bitmap b, int color, int l, int t, int r, int bottom) {
        Paint p = new Paint();
        p.setColor(color);
        new Canvas(b).drawRect(l, t, r, bottom, p);
        return b;
    }

    private static File save(Bitmap b, File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The photos here are .jpg, so JPEG, lossy even at 100: colour checks need a
            // tolerance.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private static void near(int expected, Bitmap bm, int x, int y) {
        near(expected, bm, x, y, 12);
    }

    private static void near(int expected, Bitmap bm, int x, int y, int tolerance) {
        int c = bm.getPixel(x, y);
        // Alpha is ignored; R, G and B must each be within tolerance.
        assertTrue(String.format("at %d,%d: %06x, expected about %06x", x, y, c & 0xffffff, expected & 0xffffff),
                Math.abs(Color.red(c) - Color.red(expected)) <= tolerance
                        && Math.abs(Color.green(c) - Color.green(expected)) <= tolerance
                        && Math.abs(Color.blue(c) - Color.blue(expected)) <= tolerance);
    }
}

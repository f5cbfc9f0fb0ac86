/*
 * Robolectric tests that drive the square editor from start to finish. squareIntent walks
 * MainActivity through the square tile, the gallery-pick result and the uCrop result to get the
 * intent that starts SquareActivity, and open() launches that activity and waits until the
 * SquareView shows red. Most tests then click tool buttons, tap list rows or move the shared seek
 * bar. They check either the view as drawn, through draw, px and near, or SquareView's getters and
 * private bitmap fields. Several results show up only after later looper work, so the checks poll
 * through waitFor. The activity and sv fields are filled by open() and used by click, pick and
 * slide.
 */
package com.mirovio.faceediter.free.square;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.MainActivity;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.square.custom.SquareView;
import com.mirovio.faceediter.free.square.dialog.DialogEditText;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * Set by open(); every helper that clicks or reads goes through this activity, so open() must
     * run first in each test.
     */
    private SquareActivity activity;
    private SquareView sv;

    /** Square tile, pick (200x200: white band round four colour quadrants), 1:1 crop: request 69's intent. */
    private static Intent squareIntent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_square).performClick();
        ShadowActivity sm = shadowOf(main);
        // The pick request's intent is kept because receiveResult needs that same intent to route
        // the result back to its request code.
        Intent pick = sm.getNextStartedActivityForResult().intent;
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        // Each pass draws one 70-pixel quadrant: i=0 red at 30..100 by 30..100, i=1 green at
        // 100..170 on the top row, i=2 blue at 30..100 by 100..170, i=3 yellow at bottom right,
        // leaving a 30-pixel white band around them.
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            c.drawRect(i % 2 == 0 ? 30 : 100, i < 2 ? 30 : 100, i % 2 == 0 ? 100 : 170, i < 2 ? 100 : 170, paint);
        }
        File f = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 brings the colours back only roughly, which is why the colour
            // checks use near's tolerance rather than exact values.
            bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Handing back RESULT_OK with the file URI makes MainActivity start the crop activity,
        // whose intent is read next.
        sm.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent crop = sm.getNextStartedActivityForResult().intent;
        // UCropActivity is only created, not resumed; whatever result code and intent it holds at
        // that point are fed back to MainActivity as the crop result.
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        sm.receiveResult(crop, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        // After the crop result, MainActivity starts SquareActivity with a plain start, so it is
        // read with getNextStartedActivity rather than the for-result variant.
        Intent square = sm.getNextStartedActivity();
        assertEquals(SquareActivity.class.getName(), square.getComponent().getClassName());
        return square;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(SquareActivity.class, squareIntent()).setup().get();
        sv = activity.findViewById(R.id.square_view);
        // At 35 percent of the width the point lies in the square's red quadrant; this wait also
        // ensures the photo has loaded before any test acts.
        assertTrue(waitFor(() -> near(px(draw(sv), 0.35f), Color.RED)));
    }

    /**
     * Lets the polled lambdas throw checked exceptions, such as Field.get's
     * IllegalAccessException.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Idles the main looper until done, for up to 10 s. */
    private static boolean waitFor(Check done) {
        try {
            // At most 200 rounds of 50 ms sleep plus a looper idle, about 10 s in all; the
            // condition is tested once more after the loop, so that last state decides the result.
            for (int i = 0; i < 200 && !done.ok(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            return done.ok();
        } catch (Exception e) {
            // Any exception from the check fails the test as an AssertionError that keeps the
            // cause.
            throw new AssertionError(e);
        }
    }

    private static Bitmap draw(View v) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /** Pixel at (f, f) of the width. */
    private static int px(Bitmap bm, float f) {
        // Both coordinates come from the width: on a 200-wide bitmap, f=0.35 reads (70,70)
        // whatever the height is.
        return bm.getPixel((int) (bm.getWidth() * f), (int) (bm.getWidth() * f));
    }

    private static boolean near(int a, int b) {
        // Sums the three channel gaps and accepts under 100: red against (230,30,30) gives
        // 25+30+30=85 and passes.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 100;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps row pos of the shared tool list. */
    private void pick(int pos) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Rows appear only after the list has been laid out, so the wait comes before the holder
        // is read.
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null));
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        View im = row.findViewById(R.id.im_item_filter);
        (im != null && im.hasOnClickListeners() ? im : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void slide(int tool, int value) {
        // The tool is clicked first so the shared seek bar is set up for that tool before its
        // progress is set.
        click(tool);
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(value);
    }

    @Test
    public void photoShownMaskedInSquare() throws Exception {
        open();
        // open() saw red inside the round mask; outside it, at the image's corner, the background
        // shows, not the photo's white band.
        assertFalse(near(px(draw(sv), 0.26f), Color.WHITE));
        // A filter, then at once a turn: the filtered photo shows turned, blue quadrant top left.
        click(R.id.tv_filter);
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null));
        // No idle between the filter click and the turn, so the turn is requested while the filter
        // may still be pending; blue sat bottom left, and a clockwise quarter turn brings it to
        // the top left.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_item_filter).performClick();
        activity.findViewById(R.id.tv_rotate).performClick();
        assertTrue(waitFor(() -> near(px(draw(sv), 0.35f), Color.BLUE)));
    }

    @Test
    public void eachToolChangesTheSquare() throws Exception {
        open();
        // Each entry applies one tool; the loop snapshots the view before it and waits for any
        // change after.
        Runnable[] tools = {
                () -> slide(R.id.tv_count, 50),
                () -> slide(R.id.tv_size, 80),
                () -> { click(R.id.tv_mask); pick(1); },
                () -> { click(R.id.tv_frame); pick(2); },
                () -> { click(R.id.tv_spiral); pick(1); },
                () -> slide(R.id.tv_spiral_size, 50),
                () -> click(R.id.tv_rotate),
                () -> click(R.id.tv_flip),
        };
        for (int i = 0; i < tools.length; i++) {
            Bitmap before = draw(sv);
            tools[i].run();
            assertTrue("tool " + i, waitFor(() -> !draw(sv).sameAs(before)));
        }
        // The stand-in's shadow (the unblurred mask) hides behind the image: read back instead.
        slide(R.id.tv_shadow, 10);
        // Progress 10 out of 100 maps onto the view's 0..7 range as 10/100*7 = 0.7.
        assertEquals(0.7f, sv.getShadow(), 1e-4f);
        slide(R.id.tv_alpha, 100);
        assertEquals(100, sv.getAlphaShadow());
        // Filter: the stand-in's result equals its input; the shown image is replaced.
        Field f = SquareView.class.getDeclaredField("bmIm");
        f.setAccessible(true);
        // Held by identity: the wait below passes only once the field points to a different bitmap
        // object.
        Object im = f.get(sv);
        click(R.id.tv_filter);
        pick(0);
        assertTrue(waitFor(() -> f.get(sv) != im));
        // Blur: the stand-in's blur is a copy of the photo; the background is replaced.
        Field blur = SquareView.class.getDeclaredField("bmBlur");
        blur.setAccessible(true);
        Object bg = blur.get(sv);
        slide(R.id.tv_blur, 80);
        assertTrue(waitFor(() -> blur.get(sv) != bg));
    }

    @Test
    public void stickerAndTextLandOnSquare() throws Exception {
        open();
        View mv = activity.findViewById(R.id.mv);
        // Before any sticker, the centre of the overlay view is fully transparent.
        assertEquals(0, Color.alpha(px(draw(mv), 0.5f)));
        click(R.id.tv_sticker);
        pick(0);
        Bitmap withSticker = draw(mv);
        assertNotEquals(0, Color.alpha(px(withSticker, 0.5f)));
        // The sticker fits half the square, centred: its outer quarters stay clear.
        int w = withSticker.getWidth();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < withSticker.getHeight(); y++) {
                // One pixel of slack on each side: for w=400, only x below 99 or above 301 must
                // stay clear.
                if (x < w / 4 - 1 || x > w * 3 / 4 + 1) {
                    assertEquals(x + "," + y, 0, Color.alpha(withSticker.getPixel(x, y)));
                }
            }
        }
        click(R.id.tv_text);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogEditText);
        ((EditText) d.findViewById(R.id.edt)).setText("Hi");
        d.findViewById(R.id.tv_done).performClick();
        assertFalse(draw(mv).sameAs(withSticker));
    }

    @Test
    public void saveWritesJpegAndShowsSavedDialog() throws Exception {
        open();
        // Saved photos are expected under the public Pictures folder, in a subfolder named after
        // the app.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        click(R.id.tv_save);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogEnd));
        assertEquals(activity.getString(R.string.saved),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        File[] saved = dir.listFiles((d, n) -> n.startsWith("square") && n.endsWith(".jpg"));
        // Exactly one matching file, so each test relies on starting with empty storage.
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG matches the square container's on-screen width, so the save is taken at view
        // size.
        assertEquals(activity.findViewById(R.id.rl_square).getWidth(), jpeg.getWidth());
        assertTrue(near(px(jpeg, 0.35f), Color.RED));
    }

    @Test
    public void unreadablePhotoToastsErrorAndFinishes() throws Exception {
        Intent intent = squareIntent();
        // Overwrites the cropped photo with three bytes that cannot be decoded; create() alone is
        // then enough to raise the toast and finish.
        try (FileOutputStream out = new FileOutputStream(intent.getData().getPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        SquareActivity a = Robolectric.buildActivity(SquareActivity.class, intent).create().get();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void squareViewClampsAndSliderScale() throws Exception {
        open();
        sv.setSizeImage(20);
        int min = sv.getSizeImage();
        sv.setSizeImage(5);
        // 5 is below the lower bound, so the size stays at the value that 20 produced.
        assertEquals(min, sv.getSizeImage());
        sv.setSizeImage(150);
        assertEquals(100, sv.getSizeImage());
        sv.setShadow(-2);
        assertEquals(0f, sv.getShadow(), 0f);
        sv.setShadow(9);
        // Shadow is held within 0..7: -2 becomes 0 and 9 becomes 7.
        assertEquals(7f, sv.getShadow(), 0f);
        sv.setAlphaShadow(150);
        assertEquals(100, sv.getAlphaShadow());
        sv.setAlphaShadow(50);
        assertEquals(49, sv.getAlphaShadow());
        sv.setCount(57);
        // Count reads back 50 for 57 and 10 for 5.
        assertEquals(50, sv.getCount());
        sv.setCount(5);
        assertEquals(10, sv.getCount());
        // The shadow slider opens at the view's 0..7 scaled to 0..100.
        click(R.id.tv_shadow);
        // The shadow was just clamped to 7, its top, so the bar opens full at 100.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.sb)).getProgress());
    }

    @Test
    public void dialogEditTextEmptyText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> got = new ArrayList<>();
        // The callback records each text it receives, so an empty list shows that nothing was
        // delivered.
        DialogEditText d = new DialogEditText(host, "", (text, typeface) -> got.add(text));
        d.show();
        RecyclerView rv = d.findViewById(R.id.rv_fonts);
        // Empty text previews as the app name in each font row.
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null));
        TextView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_fonts);
        assertEquals(host.getString(R.string.app_name), row.getText().toString());
        d.findViewById(R.id.tv_done).performClick();
        // With empty text, Done closes the dialog without calling the callback.
        assertTrue(got.isEmpty());
        assertFalse(d.isShowing());
    }
}

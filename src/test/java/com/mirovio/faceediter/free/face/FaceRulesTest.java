package com.mirovio.faceediter.free.face;

import static com.mirovio.faceediter.free.face.EditorTest.fragment;
import static com.mirovio.faceediter.free.face.EditorTest.get;
import static com.mirovio.faceediter.free.face.EditorTest.open;
import static com.mirovio.faceediter.free.face.EditorTest.photo;
import static com.mirovio.faceediter.free.face.EditorTest.set;
import static com.mirovio.faceediter.free.face.EditorTest.tapTool;
import static com.mirovio.faceediter.free.face.EditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.fragment.FragmentFilter;
import com.mirovio.faceediter.free.face.until.BitmapUntil;

import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules the face tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    @Test
    public void bitmapUntilMasksAndOverlays() {
        // src columns: x=0..5 with red = 40 * x.
        Bitmap src = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 6; x++) {
            // The red values by column are 0, 40, 80, 120, 160 and 200.
            src.setPixel(x, 0, Color.rgb(40 * x, 0, 255));
            src.setPixel(x, 1, Color.rgb(40 * x, 0, 255));
        }
        Bitmap mask = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);
        mask.setPixel(1, 0, Color.argb(128, 0, 0, 0));
        // combineImages: src drawn at (-2, 0) on a mask-sized bitmap, kept as far as the mask is.
        Bitmap cut = BitmapUntil.combineImages(src, mask, -2, 0);
        assertEquals(3, cut.getWidth());
        assertEquals(1, cut.getHeight());
        // The offset of -2 puts src column 2 (red 80) under mask column 0 and column 3 (red 120)
        // under the half-alpha column 1. Mask column 2 is transparent, so it keeps nothing.
        assertEquals(Color.rgb(80, 0, 255), cut.getPixel(0, 0));
        assertEquals(128, Color.alpha(cut.getPixel(1, 0)), 1);
        assertEquals(120, Color.red(cut.getPixel(1, 0)), 2);
        assertEquals(0, Color.alpha(cut.getPixel(2, 0)));

        // overlay: a new base-sized bitmap, top at (x, y), base untouched; a paint's alpha blends.
        Bitmap base = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.BLUE);
        Bitmap top = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        // The top lands at (1, 2), covering x 1..2 and y 2..3.
        Bitmap over = BitmapUntil.overlay(base, top, 1, 2);
        assertEquals(4, over.getWidth());
        assertEquals(Color.BLUE, over.getPixel(0, 0));
        assertEquals(Color.BLUE, over.getPixel(1, 1));
        assertEquals(Color.RED, over.getPixel(1, 2));
        assertEquals(Color.RED, over.getPixel(2, 3));
        assertEquals(Color.BLUE, base.getPixel(1, 2));
        Paint half = new Paint();
        half.setAlpha(128);
        int mixed = BitmapUntil.overlay(base, top, half, 1, 2).getPixel(1, 2);
        // Half alpha over blue: red is about 255 * 128 / 255 = 128 and blue is about 255 * 127 /
        // 255 = 127.
        assertEquals(128, Color.red(mixed), 2);
        assertEquals(127, Color.blue(mixed), 2);

        // clearBitmap: base made transparent under the mask at (x, y), in proportion to its alpha.
        Bitmap hole = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        hole.setPixel(0, 0, Color.BLACK);
        hole.setPixel(1, 0, Color.argb(128, 0, 0, 0));
        // Placed at (2, 3): the opaque column clears x=2 to alpha 0, and the half column leaves
        // x=3 at 255 - 128 = 127.
        Bitmap cleared = BitmapUntil.clearBitmap(base, hole, 2, 3);
        assertEquals(0, Color.alpha(cleared.getPixel(2, 3)));
        assertEquals(127, Color.alpha(cleared.getPixel(3, 3)), 1);
        assertEquals(Color.BLUE, cleared.getPixel(2, 2));
        assertEquals(Color.BLUE, cleared.getPixel(1, 3));
    }

    @Test
    public void touchStrengthStartsAtModeMinAndMapsBar() throws Exception {
        ActivityEdit a = open(photo("whiten.jpg", 300, 200));
        tapTool(a, 4);
        Fragment t = fragment(a);
        a.findViewById(R.id.l_mode).performClick();
        SeekBar sb = a.findViewById(R.id.sb);
        // Whiten: min 20, range 50; the first run takes the minimum, the bar its start.
        assertEquals(20, (int) get(t, "posMode"));
        assertEquals(0, sb.getProgress());
        sb.setProgress(50);
        // posMode = 20 + progress * 50 / 100, so 50 gives 45 and 100 gives 70.
        assertEquals(45, (int) get(t, "posMode"));
        sb.setProgress(100);
        assertEquals(70, (int) get(t, "posMode"));
        waitFor(() -> get(t, "bMode") != null);
        // Four strokes in quick succession, each over a quarter of the view: all land.
        Bitmap blue = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        set(t, "bMode", blue);
        // Advances the main looper's clock 100 ms, running whatever falls due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        quarters((ViewTouch.TouchResult) t, a.findViewById(R.id.v_touch));
        // One sample column in each quarter of the 300-wide photo.
        waitFor(() -> IntStream.of(5, 100, 200, 295).allMatch(x -> ((Bitmap) get(t, "bm")).getPixel(x, 100) == Color.BLUE));
    }

    @Test
    public void filterPickRunsAtHalfItsMaxAndStrokeFitsThePhoto() throws Exception {
        ActivityEdit a = open(photo("fit.jpg", 300, 300));
        tapTool(a, 6);
        FragmentFilter f = (FragmentFilter) fragment(a);
        RecyclerView rv = a.findViewById(R.id.rv_filter);
        // The first filter has max 50: half of it, not what the old max gives.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_item_filter).performClick();
        // A bar at 50 of 100 gives half of the filter's max of 50, which is 25.
        assertEquals(25, (int) get(f, "posFilter"));
        assertEquals(50, ((SeekBar) a.findViewById(R.id.sb)).getProgress());
        waitFor(() -> get(f, "bmFilter") != null && get(f, "bm") == get(f, "bmFilter"));

        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        set(f, "bmFilter", green);
        a.findViewById(R.id.l_apply).performClick();
        ShadowLooper.idleMainLooper();
        ViewTouch touch = a.findViewById(R.id.v_touch);
        // A square photo in a brush view a little wider than tall: whole-number ratios are both 1.
        assertTrue(touch.getWidth() > touch.getHeight() && touch.getWidth() < 2 * touch.getHeight());
        Bitmap whole = Bitmap.createBitmap(touch.getWidth(), touch.getHeight(), Bitmap.Config.ARGB_8888);
        whole.eraseColor(Color.BLACK);
        Bitmap before = get(f, "bm");
        // An all-black mask the size of the view is a stroke over all of it.
        f.onBitmapResult(whole);
        waitFor(() -> get(f, "bm") != before);
        // A stroke over the whole view covers the photo's height (all but the last row, lost to
        // the zoom's rounding), not the view's aspect cut from its width.
        Bitmap bm = get(f, "bm");
        // Row 295 is near the bottom of the 300-high photo.
        assertEquals(Color.GREEN, bm.getPixel(150, 295));
        assertEquals(Color.GREEN, bm.getPixel(0, 0));

        // Four strokes in quick succession, each over a quarter of the view: all land.
        Bitmap blue = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        set(f, "bmFilter", blue);
        quarters(f, touch);
        // Row 150 is the middle of the square photo.
        waitFor(() -> IntStream.of(5, 100, 200, 295).allMatch(x -> ((Bitmap) get(f, "bm")).getPixel(x, 150) == Color.BLUE));
    }

    /**
     * Four brush strokes, each over a quarter of the brush view, one right after another. The
     * masks keep the view's shape at six times its size, so each stroke takes a while to merge.
     */
    private static void quarters(ViewTouch.TouchResult tool, View touch) {
        int w = touch.getWidth() * 6, h = touch.getHeight() * 6;
        Bitmap[] strips = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            strips[i] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A default Paint is opaque black, so each strip is opaque in its quarter and
            // transparent elsewhere.
            new Canvas(strips[i]).drawRect(i * w / 4f, 0, (i + 1) * w / 4f, h, new Paint());
        }
        for (Bitmap strip : strips) {
            // No idling between calls, so all four results are queued before any merge finishes.
            tool.onBitmapResult(strip);
        }
    }

    @Test
    public void brushSizeDialogKeepsItsBounds() throws Exception {
        ActivityEdit a = open(photo("size.jpg", 300, 200));
        tapTool(a, 1);
        ViewTouch touch = a.findViewById(R.id.v_touch);
        a.findViewById(R.id.l_size).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView value = d.findViewById(R.id.tv_value);
        SeekBar sb = d.findViewById(R.id.sb_value);
        // Size 100 of 40..200: the bar runs 0..160 from 40.
        assertEquals("100/200", value.getText().toString());
        // 100 - 40 = 60.
        assertEquals(60, sb.getProgress());
        sb.setProgress(0);
        assertEquals("40/200", value.getText().toString());
        d.findViewById(R.id.tv_done).performClick();
        assertEquals(40, touch.getSize());

        a.findViewById(R.id.l_size).performClick();
        d = ShadowDialog.getLatestDialog();
        sb = d.findViewById(R.id.sb_value);
        // The reopened bar starts from the kept size 40, which is 0 on the bar.
        assertEquals(0, sb.getProgress());
        // 500 is past the bar's max of 160, so it clamps to 160, which shows as size 200.
        sb.setProgress(500);
        assertEquals("200/200", ((TextView) d.findViewById(R.id.tv_value)).getText().toString());
        d.findViewById(R.id.tv_cancel).performClick();
        // Cancel leaves the size as it was.
        assertEquals(40, touch.getSize());
        a.findViewById(R.id.l_size).performClick();
        d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sb_value)).setProgress(500);
        d.findViewById(R.id.tv_done).performClick();
        assertEquals(200, touch.getSize());
    }
}

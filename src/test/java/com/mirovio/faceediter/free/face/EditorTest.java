/*
 * Exercises the face editor end to end under Robolectric. Photos are JPEGs written by photo(), and
 * ActivityEdit opens them either through MainActivity's pick and crop results or directly via
 * intent(). Each tool is reached by tapping its home-list row with tapTool. Tools work in the
 * background, so tests poll with waitFor, which drains the main looper between checks. Tools'
 * private fields are read or replaced through get and set, which search the class hierarchy by
 * reflection. Done hands a tool's bitmap to ActivityEdit.bm and returns to the home fragment.
 */
package com.mirovio.faceediter.free.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.MainActivity;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.fragment.FragmentHome;
import com.mirovio.faceediter.free.face.fragment.FragmentReshape;
import com.mirovio.faceediter.free.face.fragment.FragmentTouch;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Face editor jobs, each through ActivityEdit as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void opensFromHomeChainAndClosesOnUnreadablePhoto() throws Exception {
        // setup() takes MainActivity through create, start and resume so its buttons respond to
        // clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_face).performClick();
        ShadowActivity sMain = shadowOf(main);
        // The face button must ask for a photo with ACTION_GET_CONTENT and wait for a result.
        ShadowActivity.IntentForResult pick = sMain.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returning a file URI as that result's data hands MainActivity the photo as if the user
        // had chosen it.
        sMain.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("home.jpg", 300, 200))));
        ShadowActivity.IntentForResult crop = sMain.getNextStartedActivityForResult();
        // MainActivity next starts the crop activity for a result, with request code 69.
        assertEquals(69, crop.requestCode);
        // The cropper is only created, not resumed; whatever result code and data it has set by
        // then go back to MainActivity as the crop result.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        sMain.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // After the crop result, MainActivity must start ActivityEdit.
        Intent edit = sMain.getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        ActivityEdit a = Robolectric.buildActivity(ActivityEdit.class, edit).setup().get();
        // The 300 x 200 photo keeps its width through the crop.
        assertEquals(300, a.bm.getWidth());
        // The red left half at x=50 and the blue right half at x=250 confirm the photo was not
        // mirrored.
        assertTrue(Color.red(a.bm.getPixel(50, 100)) > 200 && Color.blue(a.bm.getPixel(250, 100)) > 200);
        assertTrue(fragment(a) instanceof FragmentHome);

        // A file with a .jpg name but text content, which can't be decoded as a bitmap.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a photo".getBytes());
        }
        ActivityEdit bad = Robolectric.buildActivity(ActivityEdit.class, intent(junk)).setup().get();
        // Opening it shows an "Error" toast and finishes the activity instead of showing the
        // editor.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void saveWritesJpegAndBackAsksToExit() throws Exception {
        ActivityEdit a = open(photo("save.jpg", 300, 200));
        a.findViewById(R.id.tv_save).performClick();
        // Saving is over once a DialogEnd appears; its title confirms it is the saved message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogEnd);
        assertEquals("Saved", title(ShadowDialog.getLatestDialog()));
        // Saved files go under Pictures in a folder named Face Editor, with names starting
        // mirovio.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Face Editor");
        File[] saved = dir.listFiles((d, n) -> n.startsWith("mirovio") && n.endsWith(".jpg"));
        // Exactly one match is allowed, so an extra or leftover file fails the test.
        assertEquals(1, saved.length);
        Bitmap back = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(300, back.getWidth());
        // x=50 lies in the red half, so the saved image keeps the photo's content and left-right
        // layout.
        assertTrue(Color.red(back.getPixel(50, 100)) > 200);

        // Cancel dismisses the saved dialog, so only the dialog that back opens is showing
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit", title(exit));
        // OK in the exit dialog finishes the editor.
        exit.findViewById(R.id.tv_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void faceAndSkyAreNextVersion() throws Exception {
        ActivityEdit a = open(photo("face.jpg", 300, 200));
        // Positions 0 and 8 in the home list are the tools that only show a toast.
        tapTool(a, 0);
        assertEquals("Next version", ShadowToast.getTextOfLatestToast());
        // Cleared so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        tapTool(a, 8);
        assertEquals("Next version", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(a) instanceof FragmentHome);
    }

    @Test
    public void smoothBrushesFilterAndEraserThenDone() throws Exception {
        ActivityEdit a = open(photo("smooth.jpg", 300, 200));
        // Kept so the shown and final bitmaps can be compared against the photo as opened.
        Bitmap org = a.bm;
        tapTool(a, 1);
        FragmentTouch t = (FragmentTouch) fragment(a);
        assertEquals("Smooth", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // l_mode runs the smooth filter; the wait ends once its result is stored in bMode and the
        // dialog shown while it ran has closed.
        a.findViewById(R.id.l_mode).performClick();
        waitFor(() -> get(t, "bMode") != null && !ShadowDialog.getLatestDialog().isShowing());
        // Filter strength: a drag on the bar re-runs the filter.
        Bitmap first = get(t, "bMode");
        SeekBar sb = a.findViewById(R.id.sb);
        // A drag from a quarter to three quarters of the bar's width moves its progress past the
        // middle.
        stroke(sb, sb.getWidth() / 4f, sb.getWidth() * 3 / 4f, sb.getHeight() / 2f);
        // A new bMode object means the filter ran again at the new strength.
        waitFor(() -> get(t, "bMode") != first);
        assertTrue(sb.getProgress() > 50);
        // posMode maps progress 0..100 onto 15..35 with integer division, e.g. progress 75 gives
        // 15 + 1500 / 100 = 30.
        assertEquals(15 + sb.getProgress() * 20 / 100, (int) get(t, "posMode"));
        // The renderer stand-in returns the input; what a real filter would give is put in its place.
        Bitmap filtered = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.GREEN);
        set(t, "bMode", filtered);

        View touch = a.findViewById(R.id.v_touch);
        View zoom = a.findViewById(R.id.zoom_layout);
        // A short drag from x=150 to x=170 at y=155 brushes bMode onto the shown bitmap under the
        // finger.
        stroke(touch, 150, 170, 155);
        // The wait ends when the brushed area near (150, 100) of the bitmap turns green; the top
        // right corner (299, 0), far from the stroke, must keep the original pixel.
        waitFor(() -> Color.green(shown(zoom).getPixel(150, 100)) > 150);
        assertEquals(org.getPixel(299, 0), shown(zoom).getPixel(299, 0));

        // Pressing im_org shows bmOrg, the tool's unedited bitmap, until release.
        a.findViewById(R.id.im_org).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        assertSame(get(t, "bmOrg"), shown(zoom));
        a.findViewById(R.id.im_org).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));

        // The eraser brushes the original back, so the same stroke returns the pixel to within
        // near()'s tolerance of org.
        a.findViewById(R.id.l_eraser).performClick();
        stroke(touch, 150, 170, 155);
        waitFor(() -> near(org.getPixel(150, 100), shown(zoom).getPixel(150, 100)));
        Bitmap edited = shown(zoom);

        // Done hands the shown bitmap object itself to the activity as its new bm and returns to
        // home.
        a.findViewById(R.id.im_done).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(edited, a.bm);
        assertNotSame(org, a.bm);
        assertTrue(fragment(a) instanceof FragmentHome);
        // Hold-to-see-original on the home screen shows the first photo, release shows the edit.
        ImageView home = a.findViewById(R.id.im);
        // On home, pressing im_org swaps the view to the exact bitmap the editor opened with;
        // release restores the edit.
        a.findViewById(R.id.im_org).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        assertSame(org, shown(home));
        a.findViewById(R.id.im_org).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        assertSame(edited, shown(home));
    }

    @Test
    public void reshapeStrokeUndoRedoDone() throws Exception {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<ActivityEdit> c = Robolectric.buildActivity(ActivityEdit.class, intent(photo("reshape.jpg", 300, 200))).setup();
        ActivityEdit a = c.get();
        ShadowLooper.idleMainLooper();
        Bitmap org = a.bm;
        tapTool(a, 3);
        assertTrue(fragment(a) instanceof FragmentReshape);
        View gl = a.findViewById(R.id.mainImageView);
        // mDeformWrapper is not set at once, so the test waits for it before sending any touch.
        waitFor(() -> get(fragment(a), "mDeformWrapper") != null);
        stroke(gl, 100, 200, 150);
        // A down and an up at the same point: a tap with no movement.
        gl.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
        gl.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 150));
        ShadowLooper.idleMainLooper();
        // Clears earlier toasts so the null checks below see only toasts from undo and redo.
        ShadowToast.reset();
        // The first touch records the untouched state, the stroke its own step, the tap none:
        // two undos work.
        a.findViewById(R.id.l_undo).performClick();
        a.findViewById(R.id.l_undo).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A third undo finds no recorded step left.
        a.findViewById(R.id.l_undo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Nothing to undo!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Redo after the undos gives no toast, so the undone step is there to reapply.
        a.findViewById(R.id.l_redo).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A stroke lifted as the screen pauses: its queued undo step finds the filter released.
        gl.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 150));
        gl.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 150));
        ShadowLooper.idleMainLooper();
        gl.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, 150));
        // There is no idle between the lift and the pause, so anything the lift queued runs only
        // after pausing; resume must still bring the filter back.
        c.pause().resume();
        waitFor(() -> get(fragment(a), "mDeformWrapper") != null);

        a.findViewById(R.id.im_done).performClick();
        // Done finishes asynchronously here, so the test waits for home.
        waitFor(() -> fragment(a) instanceof FragmentHome);
        assertNotSame(org, a.bm);
        // Done returns a new bitmap object whose pixels must equal the photo's after these edits.
        assertTrue(a.bm.sameAs(org));
    }

    @Test
    public void filtersPickThenDone() throws Exception {
        ActivityEdit a = open(photo("filter.jpg", 300, 200));
        Bitmap org = a.bm;
        // Position 6 opens the filter tool.
        tapTool(a, 6);
        Fragment f = fragment(a);
        RecyclerView rv = a.findViewById(R.id.rv_filter);
        // Taps the image of the first filter in the list.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_item_filter).performClick();
        // The pick is finished when bmFilter exists and bm refers to that same object.
        waitFor(() -> get(f, "bmFilter") != null && get(f, "bm") == get(f, "bmFilter"));
        Bitmap filtered = get(f, "bm");
        a.findViewById(R.id.im_done).performClick();
        ShadowLooper.idleMainLooper();
        // Done keeps that filtered bitmap object as the activity's bm.
        assertSame(filtered, a.bm);
        assertNotSame(org, a.bm);
        assertTrue(fragment(a) instanceof FragmentHome);
    }

    @Test
    public void editAdjustsEachSettingThenDone() throws Exception {
        ActivityEdit a = open(photo("edit.jpg", 300, 200));
        Bitmap org = a.bm;
        // Position 12 opens the edit tool; tapTool scrolls to it first.
        tapTool(a, 12);
        SeekBar sb = a.findViewById(R.id.sb);
        // The third setting drives saturation and says so.
        assertEquals("Saturation", ((TextView) ((ViewGroup) a.findViewById(R.id.l_temp)).getChildAt(1)).getText().toString());
        int[] modes = {R.id.l_brightness, R.id.l_contrast, R.id.l_temp, R.id.l_sharpen};
        for (int i = 0; i < modes.length; i++) {
            a.findViewById(modes[i]).performClick();
            // Switching to a setting not yet moved puts the bar at its middle.
            assertEquals(sb.getMax() / 2, sb.getProgress());
            // Leaves each setting at a different value: 10, 30, 50 and 70 for brightness,
            // contrast, the third setting and sharpen.
            sb.setProgress(10 + 20 * i);
        }
        // Each setting keeps its own slider position.
        a.findViewById(R.id.l_contrast).performClick();
        // Contrast was left at 30 (10 + 20 * 1), and returning to it restores that value rather
        // than the middle.
        assertEquals(30, sb.getProgress());
        a.findViewById(R.id.im_done).performClick();
        waitFor(() -> fragment(a) instanceof FragmentHome);
        assertNotSame(org, a.bm);
        // The result keeps the photo's 300-pixel width.
        assertEquals(300, a.bm.getWidth());
    }

    // ---- helpers, also used by FaceRulesTest ----

    /** A JPEG in the app's cache: left half red, right half blue. */
    static File photo(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue covers x from w / 2 to w, so in the 300-pixel photos x=50 is red and x=250 is blue.
        new Canvas(b).drawRect(w / 2f, 0, w, h, blue);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 95 keeps both halves close to their pure colors after decoding.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** The intent MainActivity.onActivityResult sends: ActivityEdit with the crop output as data. */
    static Intent intent(File f) {
        // Carries only a file URI as data, with no extras.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).setData(Uri.fromFile(f));
    }

    static ActivityEdit open(File f) {
        ActivityEdit a = Robolectric.buildActivity(ActivityEdit.class, intent(f)).setup().get();
        // Idling after setup lets work that ActivityEdit posted while starting run before the test
        // inspects it.
        ShadowLooper.idleMainLooper();
        return a;
    }

    static Fragment fragment(ActivityEdit a) {
        // The tool on screen is whichever fragment fills R.id.frame.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Taps the tool's item in FragmentHome's list, as the user does. */
    static void tapTool(ActivityEdit a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Scrolling first and idling for layout makes a holder exist for rows beyond the first
        // screen, such as 12; findViewHolderForAdapterPosition returns null for rows not laid out.
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        // The click goes to ll_home inside the row; the second idle lets the fragment change it
        // triggers finish.
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ll_home).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" once ten seconds pass, so callers need no assertion of their own;
        // each round sleeps 20 ms and drains the main looper so posted results arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0, giving a single-pointer event
        // at the view's own coordinates (x, y).
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A finger drag from (x0, y) to (x1, y). */
    static void stroke(View v, float x0, float x1, float y) {
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y));
        // Four moves at quarter steps, e.g. 150 to 170 moves through 155, 160, 165 and 170, with
        // the looper drained after each so work posted per move runs before the next.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y));
            ShadowLooper.idleMainLooper();
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y));
        ShadowLooper.idleMainLooper();
    }

    static boolean near(int c1, int c2) {
        // Sums the channel differences, ignoring alpha; under 30 counts as equal, e.g. (250, 5, 0)
        // against (255, 0, 0) gives 10.
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 30;
    }

    static String title(Dialog d) {
        // Both DialogEnd and the exit dialog keep their title in tv_title.
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            // The cast is unchecked, so a wrong type surfaces only where the caller uses the
            // value.
            return (T) field(o, name).get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapped as an AssertionError so get can be called inside BooleanSupplier lambdas,
            // which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        // Unlike get, passes reflection errors through as checked exceptions.
        field(o, name).set(o, value);
    }

    /** A private field of the tool or of its BaseFragment. */
    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Walks from the object's class up through each superclass, so a field declared on a base
        // fragment is found; the declaration nearest the object's own class wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    // Opens private fields for both reading and writing.
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** The bitmap an ImageView shows. */
    static Bitmap shown(View v) {
        // Throws ClassCastException unless the view is an ImageView showing a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }
}

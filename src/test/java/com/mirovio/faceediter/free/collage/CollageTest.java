/*
 * Drives the collage flow under Robolectric against a fake media store. Each test seeds image rows
 * and files through photo(). It then either walks the UI from MainActivity's collage tile through
 * PickImageActivity's grid, selection, Next and Save, or runs the GetPhoto and GetBitmap
 * background tasks directly. The Media provider is registered before every test under MediaStore's
 * authority, so the app's MediaStore queries read the rows photo() inserts. Background results are
 * awaited with waitFor, which sleeps and drains the main looper until a condition holds. Colors
 * are compared loosely with near because the photos pass through JPEG.
 */
package com.mirovio.faceediter.free.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.MainActivity;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.collage.item.ItemGallery;
import com.mirovio.faceediter.free.collage.untils.GetBitmap;
import com.mirovio.faceediter.free.collage.untils.GetPhoto;
import com.mirovio.faceediter.free.dialog.DialogEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /** The host's media store: image rows in SQLite, queried as MediaStore is. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        public boolean onCreate() {
            // An in-memory database, since SQLiteDatabase.create takes a null cursor factory here;
            // its rows live only as long as this provider instance.
            this.db = SQLiteDatabase.create(null);
            // Only the columns photo() fills plus the row id exist, so a query projecting any
            // other column is rejected by SQLite.
            this.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, date_modified INTEGER)");
            return true;
        }

        /**
         * The URI is ignored; projection, selection, arguments and sort order go straight to
         * SQLite, so whatever order the caller asks for is the order the rows come back in.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return this.db.query("images", projection, selection, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Returns the caller's URI with the new row id appended; SQLite's insert gives -1 when
            // no row is added, and that -1 is appended as is.
            return ContentUris.withAppendedId(uri, this.db.insert("images", null, values));
        }

        public String getType(Uri uri) { return null; }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new provider instance is created for each test, so each test starts with an empty
        // images table.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A solid w x h JPEG (junk bytes for color 0), added to the media store. */
    private String photo(String name, int color, int w, int h, long modified) throws Exception {
        // The file goes in the app cache directory; its path is stored in _data and returned, so
        // tests can compare paths read back from the store against it.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Color 0 writes three bytes that are not an image, so decoding that file fails; tests
            // use it as an unreadable photo.
            if (color == 0) {
                out.write(new byte[]{1, 2, 3});
            } else {
                Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bm.eraseColor(color);
                // Quality 95 keeps the solid color close enough for near() after decoding.
                bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        // Both date columns get the same value, so newest-first ordering holds whichever of the
        // two the app sorts on.
        v.put(MediaStore.Images.Media.DATE_ADDED, modified);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, draining the main looper after
     * each sleep so results posted from background work are delivered. It returns the final check
     * rather than failing, so callers wrap it in assertTrue.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private static boolean near(int a, int b) {
        // Sums the red, green and blue differences, ignoring alpha; below 100 counts as the same
        // color, e.g. a decoded (250, 4, 2) against pure red (255, 0, 0) sums to 11.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 100;
    }

    /** Collage tile, gallery permission granted; waits for the grid of the store's photos. */
    private PickImageActivity openPicker(int photos) throws Exception {
        // Granted before MainActivity starts, so the collage tile's path runs with gallery access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_collage).performClick();
        // The click must start PickImageActivity; that same intent then builds the picker, so the
        // picker gets whatever MainActivity put in it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PickImageActivity.class.getName(), next.getComponent().getClassName());
        PickImageActivity a = Robolectric.buildActivity(PickImageActivity.class, next).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_photo);
        // A holder at the last position exists only once the adapter has at least that many items
        // laid out; for two photos this waits for position 1.
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(photos - 1) != null));
        return a;
    }

    /** A red and a newer blue photo: taps both, then Next; waits for the collage. */
    private GridLayout collage() throws Exception {
        // Blue has the later timestamp (200 against 100), so it is listed first and sits at
        // position 0.
        photo("red.jpg", Color.RED, 60, 60, 100);
        photo("blue.jpg", Color.BLUE, 60, 60, 200);
        PickImageActivity a = openPicker(2);
        RecyclerView rv = a.findViewById(R.id.rv_photo);
        for (int i = 0; i < 2; i++) {
            View cell = rv.findViewHolderForAdapterPosition(i).itemView;
            // Each tap must show the cell's v_choose marker, confirming the selection registered
            // before Next.
            cell.performClick();
            assertEquals(View.VISIBLE, cell.findViewById(R.id.v_choose).getVisibility());
        }
        a.findViewById(R.id.tv_next).performClick();
        GridLayout gl = a.findViewById(R.id.gl_collage);
        // The collage grid turning visible is the sign that the picker has built it from the
        // chosen photos.
        assertTrue(waitFor(() -> gl.getVisibility() == View.VISIBLE));
        return gl;
    }

    @Test
    public void twoChosenPhotosShowInCollage() throws Exception {
        GridLayout gl = collage();
        // One child per chosen photo.
        assertEquals(2, gl.getChildCount());
        // Newest first: blue, then red.
        int[] colors = {Color.BLUE, Color.RED};
        for (int i = 0; i < 2; i++) {
            // Each child must be an ImageView holding a BitmapDrawable; since the photos are
            // solid, any in-bounds pixel would do, and (30, 30) lies inside even a 60 x 60 bitmap.
            Bitmap bm = ((BitmapDrawable) ((ImageView) gl.getChildAt(i)).getDrawable()).getBitmap();
            assertTrue(near(bm.getPixel(30, 30), colors[i]));
        }
        assertEquals(View.VISIBLE, ((Activity) gl.getContext()).findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void saveWritesJpegAndShowsSavedDialog() throws Exception {
        GridLayout gl = collage();
        Activity a = (Activity) gl.getContext();
        a.findViewById(R.id.tv_save).performClick();
        // The saved dialog appearing marks the end of the save.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogEnd));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name));
        // Only names starting with collage and ending in .jpg count, and exactly one must exist,
        // so a second or leftover save would fail the test.
        File[] saved = dir.listFiles((d, n) -> n.startsWith("collage") && n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(gl.getWidth(), jpeg.getWidth());
        // Three quarters across and halfway down, the test expects red, the photo that is second
        // in the grid's child order.
        assertTrue(near(jpeg.getPixel(3 * gl.getWidth() / 4, gl.getHeight() / 2), Color.RED));
    }

    @Test
    public void nextWithNothingChosenToasts() throws Exception {
        photo("red.jpg", Color.RED, 60, 60, 100);
        // The one photo is never tapped, so Next runs with no selection.
        PickImageActivity a = openPicker(1);
        a.findViewById(R.id.tv_next).performClick();
        assertEquals(a.getString(R.string.collage_choose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getPhotoListsNewestFirst() throws Exception {
        String p100 = photo("a.jpg", Color.RED, 10, 10, 100);
        String p300 = photo("b.jpg", Color.GREEN, 10, 10, 300);
        // Inserted as 100, 300, 200 so insertion order differs from date order; only a sort by
        // date gives 300, 200, 100.
        String p200 = photo("c.jpg", Color.BLUE, 10, 10, 200);
        ArrayList<String> paths = new ArrayList<>();
        // execute starts the task and get blocks for its result, failing with a timeout after ten
        // seconds.
        for (ItemGallery item : new GetPhoto().execute(app).get(10, TimeUnit.SECONDS)) {
            paths.add(item.getPath());
        }
        assertEquals(Arrays.asList(p300, p200, p100), paths);
    }

    @Test
    public void getBitmapCyclesPathsAndFallsBackToIcon() throws Exception {
        // Width of the Robolectric display in pixels, the width a photo wider than the screen is
        // expected to be scaled down to.
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        // The first path is a readable photo 80 pixels wider than the screen; the second is the
        // undecodable file.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                photo("wide.jpg", Color.RED, screen + 80, 50, 100),
                photo("junk.jpg", 0, 0, 0, 200)));
        // Asks for five bitmaps from two paths, so the paths are reused in turn: indices 0, 2 and
        // 4 take the wide photo, and 1 and 3 take the junk one.
        ArrayList<Bitmap> bms = new GetBitmap(5, paths) {
        }.execute(app).get(10, TimeUnit.SECONDS);
        assertEquals(5, bms.size());
        // Slots whose file can't be decoded are expected to equal the app icon pixel for pixel.
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon512);
        for (int i = 0; i < 5; i++) {
            // For a 320-pixel screen the 400 x 50 photo becomes 320 x 40, since 50 * 320 / 400 =
            // 40 with integer division.
            Bitmap bm = bms.get(i);
            // The wide photo is scaled to the screen width, keeping its aspect ratio.
            assertTrue(i % 2 == 1 ? bm.sameAs(icon) : bm.getWidth() == screen
                    && bm.getHeight() == 50 * screen / (screen + 80) && near(bm.getPixel(5, 5), Color.RED));
        }
    }
}

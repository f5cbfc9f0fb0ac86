/*
 * Decodes image file paths into bitmaps on a background thread, returning exactly size results in
 * index order. A path that fails to decode becomes the icon512 drawable, and a decoded image wider
 * than the screen is scaled to screen width with its aspect ratio kept.
 */
package com.mirovio.faceediter.free.collage.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mirovio.faceediter.free.R;

import java.io.File;
import java.util.ArrayList;

public class GetBitmap extends AsyncTask<Context, Void, ArrayList<Bitmap>> {
    private int size;
    private ArrayList<String> arr;

    protected GetBitmap(int size, ArrayList<String> arr) {
        this.arr = arr;
        this.size = size;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Context... contexts) {
        ArrayList<Bitmap> list = new ArrayList<>();
        // Paths repeat when size exceeds their count: size 5 with 2 paths uses indices 0, 1, 0, 1,
        // 0; an empty path list with size above zero throws on the modulo.
        for (int i = 0; i < size; i++) {
            list.add(getBitmap(contexts[0], arr.get(i % arr.size())));
        }
        return list;
    }

    private Bitmap getBitmap(Context context, String link) {
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = null;
        try {
            File file = new File(link);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception ignored) {
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon512);
        } else {
            if (bitmap.getWidth() > width) {
                // Height is scaled by the same ratio, multiplying before dividing so integer
                // division loses less: 2160x1440 on a 1080-pixel-wide screen becomes 1080x720.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), false);
            }
        }
        return bitmap;
    }
}

package com.mirovio.faceediter.free.face.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the editor. Every method returns a new bitmap and leaves its inputs unchanged.
 */
public class BitmapUntil {

    /**
     * src drawn at (x, y) on a bitmap of the mask's size, kept only where the mask is opaque. With
     * x and y negative this cuts out the part of src that starts at (-x, -y).
     */
    public static Bitmap combineImages(Bitmap src, Bitmap mask, float x, float y) {
        // Starts fully transparent, so parts of the mask's area that src does not reach stay
        // empty.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, x, y, null);
        Paint paint = new Paint();
        // DST_IN multiplies what is already drawn by the mask's alpha, so src must be drawn before
        // the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * base with top drawn over it at (x, y), in a new bitmap of base's size.
     */
    public static Bitmap overlay(Bitmap base, Bitmap top, float x, float y) {
        return overlay(base, top, null, x, y);
    }

    /**
     * As overlay(base, top, x, y), with top drawn through paint (its alpha, for instance).
     */
    public static Bitmap overlay(Bitmap base, Bitmap top, Paint paint, float x, float y) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Parts of top that fall outside base's bounds are cut off.
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, x, y, paint);
        return result;
    }

    /**
     * base with the pixels under mask, drawn at (x, y), made transparent in proportion to the
     * mask's alpha.
     */
    public static Bitmap clearBitmap(Bitmap base, Bitmap mask, float x, float y) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint();
        // DST_OUT scales the existing alpha by one minus the mask's alpha, so a mask pixel of
        // alpha 128 leaves about half.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, x, y, paint);
        return result;
    }

    /**
     * bm toned towards color: dark areas take the colour darker, light areas lighter, so the
     * photo's detail stays visible under the tone.
     */
    public static Bitmap filterWithColor(Bitmap bm, int color) {
        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The colour is the filter's source and each photo pixel its destination, so the pixel's
        // lightness decides darker or lighter.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        new Canvas(result).drawBitmap(bm, 0, 0, paint);
        return result;
    }

    /**
     * bm with a circle of radius r at (x, y) painted with paint (colour and gradient of the eye
     * tool).
     */
    public static Bitmap addEye(Bitmap bm, Paint paint, float x, float y, int r) {
        // A mutable copy, because a Canvas can only draw into a mutable bitmap; bm stays as it
        // was.
        Bitmap result = bm.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawCircle(x, y, r, paint);
        return result;
    }

    /**
     * The photo scaled to the mask's size and cut to the mask's shape.
     */
    public static Bitmap createBmI(Bitmap bm, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Smooths the stretch; the same paint then carries DST_IN for the mask pass.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A null source rect means the whole photo, stretched to the mask's size without keeping
        // its aspect ratio.
        canvas.drawBitmap(bm, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * bm scaled to width, keeping its aspect ratio; null stays null.
     */
    public static Bitmap makeBitmap(Bitmap bm, int width) {
        if (bm == null) {
            return null;
        }
        // The product is taken in long so large sizes do not overflow int. Example: 3000x4000 to
        // width 1080 gives 4000 * 1080 / 3000 = 1440.
        int height = (int) ((long) bm.getHeight() * width / bm.getWidth());
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Decodes assets/folder/name, or null when it can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String folder, String name) {
        // try-with-resources closes the asset stream on both paths.
        try (InputStream is = context.getAssets().open(folder + "/" + name)) {
            // Data that can't be decoded also yields null, so null covers both failures.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * bm turned clockwise by angle degrees; the result's size fits the turned picture.
     */
    public static Bitmap rotateBitmap(Bitmap bm, float angle) {
        Matrix matrix = new Matrix();
        // In the view's y-down coordinates a positive angle turns clockwise.
        matrix.postRotate(angle);
        // The result is sized to the turned picture: 90 degrees makes 400x300 into 300x400, and
        // other angles grow it to the bounding box.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * bm mirrored: top to bottom when vertical, otherwise left to right.
     */
    public static Bitmap flipBitmap(Bitmap bm, boolean vertical) {
        Matrix matrix = new Matrix();
        if (vertical) {
            // Scaling about the origin is enough; createBitmap moves the mirrored result back into
            // view.
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * What view shows, drawn into a bitmap of its size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        // The view must be laid out: createBitmap throws for a width or height of 0.
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view with its children and background, whether or not it is on screen.
        view.draw(new Canvas(result));
        return result;
    }
}

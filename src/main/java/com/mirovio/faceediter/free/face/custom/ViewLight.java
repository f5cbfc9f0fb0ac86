/*
 * An ImageView that draws a light overlay over a photo as a square of side zoom at a draggable (x,
 * y). The overlay can be mirrored, rotated, scaled, faded with the paint's alpha and hidden. Each
 * geometry setter rebuilds bmShow, and apply merges it into the photo with the same alpha. Call
 * setBm before setBmLight, because building bmShow needs a positive zoom, which setBm sets to the
 * photo width.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.face.until.BitmapUntil;

public class ViewLight extends ImageView {
    private float xStart, yStart, xOld, yOld;
    private float x = 0, y = 0;
    private Bitmap bm, bmLight, bmShow;
    private Paint pBm;
    private boolean show, ena, flip;
    private int zoom = -1, angle = 0;

    public ViewLight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Resets zoom to the photo width, but bmShow is not rebuilt until the next overlay or geometry
     * setter runs.
     */
    public void setBm(Bitmap bm) {
        zoom = bm.getWidth();
        this.bm = bm;
        setImageBitmap(bm);
    }

    public void setBmLight(Bitmap bm) {
        bmLight = bm;
        updateBmShow();
        invalidate();
    }

    private void init() {
        show = true;
        ena = true;
        pBm = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bmShow is non-null here, because setBmLight builds it whenever it sets bmLight.
        if (bmLight != null && show)
            canvas.drawBitmap(bmShow, x, y, pBm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ena)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    xStart = event.getX();
                    yStart = event.getY();
                    xOld = x;
                    yOld = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    x = xOld + event.getX() - xStart;
                    y = yOld + event.getY() - yStart;
                    invalidate();
                    break;
                }
            }
        return ena;
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /**
     * Reverses setZoom. Right after setBm, zoom equals the width, so a width of 800 gives (700 *
     * 100) / 1600, which truncates to 43.
     */
    public int getZoom() {
        return (int) ((float) ((zoom - 100) * 100) / (bm.getWidth() * 2));
    }

    /**
     * 0 gives a 100 px square, and each unit adds 2% of the photo width. For width 800, i = 25
     * gives 500. i must keep zoom above 0.
     */
    public void setZoom(int i) {
        zoom = 100 + (i * bm.getWidth() * 2) / 100;
        updateBmShow();
        invalidate();
    }

    /**
     * This is the Paint alpha, from 0 to 255, and a new Paint starts fully opaque at 255.
     */
    public int getAlphaBm() {
        return pBm.getAlpha();
    }

    public void setAlphaBm(int i) {
        pBm.setAlpha(i);
        invalidate();
    }

    public void setEna(boolean e) {
        ena = e;
    }

    public void setFlip() {
        flip = !flip;
        updateBmShow();
        invalidate();
    }

    public int getRotate() {
        return angle;
    }

    public void setRotate(int i) {
        this.angle = i;
        updateBmShow();
        invalidate();
    }

    /**
     * Mirrors and then rotates about the square's center. Both bmLight and a positive zoom must
     * already be set.
     */
    private void updateBmShow() {
        Bitmap b = Bitmap.createBitmap(zoom, zoom, bmLight.getConfig());
        Canvas c = new Canvas(b);
        Matrix m = new Matrix();
        if (flip) {
            m.postScale(-1, 1, b.getWidth() / 2, b.getHeight() / 2);
        }
        m.postRotate(angle, b.getWidth() / 2, b.getHeight() / 2);
        c.setMatrix(m);
        Rect r = new Rect(0, 0, zoom, zoom);
        c.drawBitmap(bmLight, null, r, null);
        bmShow = b;
    }

    /**
     * The same pBm is passed so the merged overlay keeps the alpha shown on screen. bm itself is
     * not reassigned, so each call starts from the photo set by setBm.
     */
    public Bitmap apply() {
        return BitmapUntil.overlay(bm, bmShow, pBm, x, y);
    }
}

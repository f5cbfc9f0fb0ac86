/*
 * Displays a base bitmap with a translucent overlay layer letterboxed over it and, while enabled,
 * acts as a colour picker on the base image. Callers stack images onto the overlay with addBitmap,
 * fade it with setAlphaBm and hide it with setShow, and getBitmapTones flattens base and overlay
 * at the current alpha. Touch points are mapped from view to bitmap pixels, and the opaque colour
 * there goes to ColorResult on every move and on release.
 */
package com.mirovio.faceediter.free.face.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.mirovio.faceediter.free.face.until.BitmapUntil;

public class ViewTones extends ImageView {
    private Paint pBm;
    /**
     * bm is the base image; bmAction is the overlay layer, the same size as bm and replaced by
     * setBm.
     */
    private Bitmap bm, bmAction;
    private Rect rect;
    private int width, height;
    private boolean ena, show;
    private ColorResult colorResult;

    public void setColorResult(ColorResult colorResult) {
        this.colorResult = colorResult;
    }


    public ViewTones(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewTones(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ena = false;
        show = true;
        rect = new Rect();
        pBm = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The overlay is drawn at alpha 50 of 255 until setAlphaBm changes it.
        pBm.setAlpha(50);
    }

    public void setBm(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bm = bm;

        width = bm.getWidth();
        height = bm.getHeight();


        // Each new base bitmap starts a fresh blank overlay, dropping anything added before.
        bmAction = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        invalidate();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width > 0) {
            // Letterbox rectangle for the bitmap inside the view: when the view is relatively
            // taller, the bitmap fills the width and is centred vertically, otherwise it fills the
            // height.
            if (1.0f * getWidth() / getHeight() < 1.0f * width / height) {
                // Worked example: a 1080x1920 view showing a 1000x1000 bitmap takes this branch,
                // shownHeight = 1080, and the rect is (0, 420, 1080, 1500).
                int shownHeight = getWidth() * height / width;
                rect.set(0, (getHeight() - shownHeight) / 2, getWidth(),
                        shownHeight + (getHeight() - shownHeight) / 2);
            } else {
                int shownWidth = getHeight() * width / height;
                rect.set((getWidth() - shownWidth) / 2, 0, shownWidth + (getWidth() - shownWidth) / 2,
                        getHeight());
            }
        }
        if (show) {
            if (rect != null) {
                // Only the overlay is drawn here, stretched into the rect; the base image comes
                // from super.onDraw.
                canvas.drawBitmap(bmAction, null, rect, pBm);
            }
        }
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void addBitmap(Bitmap bitmap, float x, float y) {
        // The layer is replaced by the overlay result, so later draws and getBitmapTones include
        // the added image.
        bmAction = BitmapUntil.overlay(bmAction, bitmap, x, y);
    }

    public void setAlphaBm(int i) {
        pBm.setAlpha(i);
        invalidate();
    }

    public Bitmap getBitmapTones() {
        // Flattens base and overlay into a new bitmap, using pBm so the overlay's alpha matches
        // what is on screen.
        Bitmap b = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bm, new Matrix(), null);
        canvas.drawBitmap(bmAction, 0, 0, pBm);
        return b;
    }


    public void setEna(boolean ena) {
        this.ena = ena;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (ena) {
            // ACTION_DOWN is not sampled, but a tap still reports once, on ACTION_UP.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // The mapping inverts the letterbox in onDraw: with the 1080x1920 view and
                // 1000x1000 bitmap, a touch at (540, 960) maps to x = 540 * 1000 / 1080 = 500 and
                // y = (960 - 420) * 1000 / 1080 = 500, with integer division truncating.
                if (1.0f * getWidth() / getHeight() < 1.0f * bm.getWidth() / bm.getHeight()) {
                    x = x * bm.getWidth() / getWidth();
                    y = (y - (getHeight() - getWidth() * bm.getHeight() / bm.getWidth()) / 2) * bm.getWidth() / getWidth();
                } else {
                    y = y * bm.getHeight() / getHeight();
                    x = (x - (getWidth() - getHeight() * bm.getWidth() / bm.getHeight()) / 2) * bm.getHeight() / getHeight();
                }
                // Touches in the padding or off the view map outside the bitmap, so they take the
                // nearest edge pixel.
                x = Math.max(0, Math.min(x, bm.getWidth() - 1));
                y = Math.max(0, Math.min(y, bm.getHeight() - 1));
                @ColorInt int colorAt = bm.getPixel(x, y);
                // Alpha is dropped so the reported colour is always opaque.
                colorAt = Color.rgb(Color.red(colorAt), Color.green(colorAt), Color.blue(colorAt));
                // done is true only for the release, so the listener can tell a live pick from the
                // final one; setColorResult must be called before touch is enabled.
                colorResult.pickColor(colorAt, motionEvent.getAction() == MotionEvent.ACTION_UP);
            }
        }


        // Returning true while enabled keeps the gesture coming after ACTION_DOWN; false lets it
        // pass on.
        return ena;
    }

    public interface ColorResult {
        void pickColor(@ColorInt int colorAt, boolean done);
    }
}

/*
 * Draws a base bitmap stretched across the view and, while touch is on, paints filled circles of
 * radius 70 along the finger's drag path. Each circle is filled from a second bitmap scaled to the
 * view's width, so dragging uncovers that image on top of the base. setData reads getWidth(), so
 * it needs the view to be laid out first. The points collect in two parallel lists, and every
 * redraw paints them all again.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PathRendererView extends View {
    private boolean touch;
    private Bitmap fillBMP, bOrg;
    private Paint fillPaint;
    private BitmapShader fillBMPshader;
    private Matrix m = new Matrix();
    private Rect r;

    public PathRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    /**
     * bmCrt becomes the background. bimg is scaled evenly by the ratio of view width to its own
     * width, for example 1080 / 540 = 2.0, so its pixels line up with view coordinates. CLAMP
     * repeats the edge pixels wherever a circle reaches past the scaled image.
     */
    public void setData(Bitmap bimg, Bitmap bmCrt) {
        this.bOrg = bmCrt;
        float scale = (float) getWidth() / bimg.getWidth();
        m.setScale(scale, scale);
        fillBMP = Bitmap.createBitmap(bimg, 0, 0, bimg.getWidth(), bimg.getHeight(), m, true);
        fillBMPshader = new BitmapShader(fillBMP, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(fillBMPshader);
    }

    /**
     * posX.get(i) and posY.get(i) form one point, and both lists always grow together.
     */
    private ArrayList<Float> posX = new ArrayList<>();
    private ArrayList<Float> posY = new ArrayList<>();

    /**
     * Only ACTION_MOVE stores points, so a tap without movement paints nothing. Returning touch
     * means the view claims the gesture only while painting is enabled. Returning false on
     * ACTION_DOWN stops any later events of that gesture from reaching the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    posX.add(event.getX());
                    posY.add(event.getY());
                    invalidate();
                    break;
                default:
                    break;
            }
        }
        return touch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The destination rectangle is built from the size at the first draw and is kept after
        // that.
        if (r == null)
            r = new Rect(0, 0, getWidth(), getHeight());
        if (bOrg != null)
            canvas.drawBitmap(bOrg, null, r, null);
        // fillPaint stays null until setData runs, so points gathered before that are not drawn
        // yet.
        if (posX.size() > 0 && fillPaint != null) {
            for (int i = 0; i < posX.size(); i++) {
                canvas.drawCircle(posX.get(i), posY.get(i), 70f, fillPaint);
            }
        }
    }

}

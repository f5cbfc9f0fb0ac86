/*
 * An ImageView that shows a draggable eye-color marker: a ring, plus a fill whose radial gradient
 * fades from the chosen color to transparent at half the radius. While ena is true, a drag moves
 * the marker within the view's bounds. The view passed to setView is hidden during the drag and
 * shown again on release. apply draws the marker into bmOri through BitmapUntil.addEye and shows
 * the result, so repeated applies build on each other. setView must be called before touches
 * arrive, because onTouchEvent uses the view without checking it.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.mirovio.faceediter.free.face.until.BitmapUntil;

public class ViewEye extends ImageView {
    private float xStart, yStart, xOld, yOld;
    private float x, y;
    private boolean ena;
    private Paint pEye, pStroke;
    private int color, radius;
    private Bitmap bmOri;
    private View view;

    public void setView(View v) {
        view = v;
    }

    public void setEna(boolean e) {
        ena = e;
    }


    public ViewEye(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewEye(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Touch handling starts enabled, and the marker radius starts at 50 px.
     */
    private void init() {
        color = Color.parseColor("#C97F7F81");
        radius = 50;
        ena = true;
        pStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        pStroke.setColor(Color.parseColor("#c9ffffff"));
        pStroke.setStyle(Paint.Style.STROKE);
        pStroke.setStrokeWidth(3);
        pEye = new Paint(Paint.ANTI_ALIAS_FLAG);
        pEye.setColor(color);
        pEye.setStrokeJoin(Paint.Join.ROUND);
        pEye.setStrokeCap(Paint.Cap.ROUND);
        pEye.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x stays 0 until a bitmap is set, so no marker is drawn before that.
        if (x > 0) {
            canvas.drawCircle(x, y, radius, pStroke);
            // The shader is rebuilt on each draw, so a move or a setColorEye call shows at the
            // next frame. CLAMP keeps everything past radius / 2 transparent, so only the inner
            // half of the fill shows color.
            pEye.setShader(new RadialGradient(x, y, radius / 2, ColorUtils.setAlphaComponent(color, 250), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, radius, pEye);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ena)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.setVisibility(GONE);
                    xStart = event.getX();
                    yStart = event.getY();
                    xOld = x;
                    yOld = y;
                    break;
                }
                // The center is clamped so the whole circle stays inside the view. For a 500 px
                // wide view with radius 50, x stays between 50 and 449.
                case MotionEvent.ACTION_MOVE: {
                    x = xOld + event.getX() - xStart;
                    y = yOld + event.getY() - yStart;
                    if (x < radius)
                        x = radius;
                    else if (x >= getWidth() - radius)
                        x = getWidth() - radius - 1;
                    if (y < radius)
                        y = radius;
                    else if (y >= getHeight() - radius)
                        y = getHeight() - radius - 1;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    view.setVisibility(VISIBLE);
                    break;
                }
            }
        return ena;
    }

    /**
     * Each new bitmap moves the marker to its center. Only the first bitmap set is kept as bmOri.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        x = bm.getWidth() / 2;
        y = bm.getHeight() / 2;
        super.setImageBitmap(bm);
        if (bmOri == null) {
            bmOri = bm;
        }


    }

    public void setRadius(int r) {
        radius = r;
        invalidate();
    }

    public void setColorEye(int c) {
        color = c;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * bmOri is reassigned before setImageBitmap, so the null check there keeps the edited bitmap.
     * The paint's shader comes from the last onDraw, which places the baked eye at the drawn
     * position.
     */
    public Bitmap apply() {
        bmOri = BitmapUntil.addEye(bmOri, pEye, x, y, radius);
        x = bmOri.getWidth() / 2;
        y = bmOri.getHeight() / 2;
        setImageBitmap(bmOri);
        return bmOri;
    }
}

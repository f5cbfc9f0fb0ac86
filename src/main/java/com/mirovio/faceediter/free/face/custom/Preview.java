/*
 * Draws one centered blue circle that previews a brush size, either filled or as an outline of
 * width 5. setStroke stores half of its argument as radius. A filled circle uses that radius and
 * an outline uses twice it, so the outline's radius is about the full value that was passed in.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Preview extends View {

    private Paint paint;
    private int radius;

    public Preview(Context context) {
        super(context);
        init();
    }

    public Preview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Preview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#4d98ef"));
        paint.setStrokeWidth(5);
    }

    /**
     * Integer division rounds down. For example, setStroke(41) gives radius 20, which draws a 20
     * px filled circle or a 40 px outline.
     */
    public void setStroke(int width) {
        radius = width / 2;
        invalidate();
    }

    /**
     * The style chosen here also decides which radius onDraw uses.
     */
    public void fillCircle(boolean fill) {
        if (fill)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint defaults to FILL, so the smaller radius is used until fillCircle(false) is
        // called.
        if (paint.getStyle() == Paint.Style.FILL) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * 2, paint);
        }

    }
}

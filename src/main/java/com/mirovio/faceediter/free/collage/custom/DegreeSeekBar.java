/*
 * A horizontal degree picker drawn as a sliding ruler under a fixed centre marker. Each touch
 * gesture works from where it began: ACTION_DOWN records the start x and value, each move maps the
 * total travel to a whole number of steps from that start and clamps it, and the listener hears
 * the start, each change and the end. setDegreeRange and setCurrentDegrees keep the value inside
 * the range as well.
 */
package com.mirovio.faceediter.free.collage.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A ruler of tick marks, one per degree, with the current value under a centre line. Dragging
 * moves the ruler with the finger, so a drag to the left raises the value: one degree per
 * step of 10 dp, clamped to the range.
 */
public class DegreeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float step;
    private int minDegrees = 0, maxDegrees = 100, currentDegrees;
    private int startDegrees;
    private float startX;
    private ScrollingListener scrollingListener;

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = this.getResources().getDisplayMetrics().density;
        // 10 dp in pixels: at a density of 2 one degree is 20 px of drag and 20 px between ticks.
        this.step = 10 * density;
        this.paint.setStrokeWidth(density);
        this.paint.setTextSize(14 * density);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        this.minDegrees = min;
        this.maxDegrees = max;
        // Narrowing the range pulls the current value inside it, e.g. 80 with a new range of 0 to
        // 45 becomes 45.
        this.currentDegrees = this.clamp(this.currentDegrees);
        this.invalidate();
    }

    /**
     * Moves the ruler without reporting to the listener.
     */
    public void setCurrentDegrees(int degrees) {
        this.currentDegrees = this.clamp(degrees);
        this.invalidate();
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    private int clamp(int degrees) {
        return Math.max(this.minDegrees, Math.min(this.maxDegrees, degrees));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = this.getWidth() / 2f;
        float bottom = this.getHeight();
        this.paint.setColor(Color.GRAY);
        for (int d = this.minDegrees; d <= this.maxDegrees; d++) {
            // The current value sits at the centre and every other degree is offset by its
            // distance from it times step; ticks that would fall outside the view are skipped.
            float x = cx + (d - this.currentDegrees) * this.step;
            if (x < 0 || x > this.getWidth()) {
                continue;
            }
            // Every tenth tick is longer, like a ruler's centimetre marks.
            float len = d % 10 == 0 ? bottom / 2 : bottom / 4;
            canvas.drawLine(x, bottom - len, x, bottom, this.paint);
        }
        this.paint.setColor(Color.parseColor("#1EA9DF"));
        canvas.drawLine(cx, bottom / 3, cx, bottom, this.paint);
        // The text is centred on cx by the paint's alignment, and lifting the baseline by the
        // descent keeps its lowest pixels above the marker's top.
        canvas.drawText(String.valueOf(this.currentDegrees), cx, bottom / 3 - this.paint.descent(), this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = event.getX();
                // startDegrees is the base for the whole gesture, so rounding does not build up
                // over many small moves.
                this.startDegrees = this.currentDegrees;
                if (this.scrollingListener != null) {
                    this.scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With step 20 px, a drag from x 300 to x 250 gives 50 / 20 = 2.5, rounded to 3,
                // so the value becomes the start plus 3; a drag to the right gives a negative
                // count.
                int degrees = this.clamp(this.startDegrees + Math.round((this.startX - event.getX()) / this.step));
                // The listener hears only real changes, not every move event.
                if (degrees != this.currentDegrees) {
                    this.currentDegrees = degrees;
                    this.invalidate();
                    if (this.scrollingListener != null) {
                        this.scrollingListener.onScroll(degrees);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.scrollingListener != null) {
                    this.scrollingListener.onScrollEnd();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int currentDegrees);

        void onScrollEnd();
    }
}

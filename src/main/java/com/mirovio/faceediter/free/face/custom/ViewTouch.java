/*
 * Paints a brush mask from a finger stroke: each gesture starts a blank bitmap the size of the
 * view, every move stamps a soft red disc into it, and a translucent line follows the finger on
 * screen. On release the mask goes to TouchResult and the line is cleared. setSize sets both the
 * disc radius and the line width.
 */
package com.mirovio.faceediter.free.face.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class ViewTouch extends View {


    /**
     * Mask for the current gesture, drawn through cBm; a new pair is made on each ACTION_DOWN.
     */
    private Bitmap bm;
    private int size;
    private Path path;
    private Paint pPath;
    private TouchResult touchResult;
    private Canvas cBm;

    /**
     * Must be set before the first release, which calls it.
     */
    public void setTouchResult(TouchResult touchResult) {
        this.touchResult = touchResult;
    }

    public ViewTouch(Context context) {
        super(context);
        initView();
    }

    public ViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        path = new Path();
        pPath = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        pPath.setColor(Color.parseColor("#AD1EA9DF"));
        pPath.setStrokeJoin(Paint.Join.ROUND);
        pPath.setStrokeCap(Paint.Cap.ROUND);
        pPath.setStyle(Paint.Style.STROKE);
        // setAlpha overrides the alpha in the parsed colour, leaving the line faint.
        pPath.setAlpha(50);

        pBm = new Paint(Paint.ANTI_ALIAS_FLAG);
        pBm.setColor(Color.RED);
        pBm.setStrokeJoin(Paint.Join.ROUND);
        pBm.setStrokeCap(Paint.Cap.ROUND);
        pBm.setStyle(Paint.Style.FILL_AND_STROKE);


        // Must run after both paints exist, since setSize sets their stroke widths.
        setSize(100);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, pPath);
    }


    private Paint pBm;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new bitmap per gesture means a mask already handed to TouchResult is not drawn
                // over by the next stroke; the view must be laid out, since createBitmap rejects a
                // zero size.
                reset();
                path.moveTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Discs are stamped only at move events, so a tap without movement gives an empty
                // mask and fast moves can leave gaps that the on-screen line does not show.
                drawBm(event.getX(), event.getY());
                path.lineTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchResult.onBitmapResult(bm);
                path.reset();
                invalidate();
                break;
            default:
                break;
        }
        // Always true, so every gesture is received from down through up.
        return true;
    }

    private void drawBm(float posx, float posy) {
        // The gradient is rebuilt at each point because shader coordinates are canvas coordinates;
        // it fades from red at alpha 200 in the centre to transparent at radius size, and
        // overlapping discs build up.
        pBm.setShader(new RadialGradient(
                posx, posy, size,
                ColorUtils.setAlphaComponent(Color.RED, 200),
                Color.TRANSPARENT, Shader.TileMode.CLAMP));
        cBm.drawCircle(posx, posy, size, pBm);
    }

    private void reset() {
        bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        cBm = new Canvas(bm);
    }

    public void setSize(int size) {
        this.size = size;
        // The line width equals size while each disc is 2 * size across, so the on-screen trail is
        // half as wide as the mask, e.g. 100 px against 200 px by default.
        pPath.setStrokeWidth(size);
        pBm.setStrokeWidth(size);
    }

    public int getSize() {
        return size;
    }


    public interface TouchResult {
        void onBitmapResult(Bitmap bm);
    }
}

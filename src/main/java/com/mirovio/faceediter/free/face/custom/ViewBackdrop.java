/*
 * An ImageView editor that shows a photo with a movable backdrop square drawn over it at (x, y),
 * plus a paint layer drawn at the origin. The backdrop can be dragged while ena is true, and it
 * can be zoomed, mirrored and rotated, with each change rebuilding bmShow. addBmPaint adds or
 * erases stamps on the paint layer on a background executor, then signals the handler so the
 * redraw happens on the thread that built the view. Call setBm before setBmBackdrop, and call
 * setBmBackdrop before any zoom, flip or rotate setter, because each step needs the bitmaps set by
 * the step before it.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.face.until.BitmapUntil;

public class ViewBackdrop extends ImageView {
    private float xStart, yStart, xOld, yOld;
    private float x = 0, y = 0;
    private Bitmap bm, bmBackdrop, bmPaint, bmShow;
    private int zoom = -1, angle = 0;
    private boolean ena, flip;
    private Handler handler;

    public ViewBackdrop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBackdrop(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ena = false;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                invalidate();
                return true;
            }
        });
    }

    /**
     * The paint layer starts as a blank bitmap with the same size and config as the photo.
     */
    public void setBm(Bitmap bm) {
        this.bm = bm;
        bmPaint = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        setImageBitmap(bm);
    }

    /**
     * The backdrop is scaled with its aspect kept so that the photo's longer side fits exactly,
     * and zoom becomes that side. For example, a 800x600 photo with a 400x300 backdrop gives an
     * 800x600 backdrop and zoom 800.
     */
    public void setBmBackdrop(Bitmap bm) {
        if (this.bm.getWidth() > this.bm.getHeight()) {
            zoom = this.bm.getWidth();
            bmBackdrop = Bitmap.createScaledBitmap(bm, this.bm.getWidth(), bm.getHeight() * this.bm.getWidth() / bm.getWidth(), true);
        } else {
            zoom = this.bm.getHeight();
            bmBackdrop = Bitmap.createScaledBitmap(bm, bm.getWidth() * this.bm.getHeight() / bm.getHeight(), this.bm.getHeight(), true);
        }
        updateBmShow();
        invalidate();
    }

    /**
     * Drawing order is photo, then backdrop at the drag offset, then the paint layer, so paint
     * strokes always appear on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmShow != null)
            canvas.drawBitmap(bmShow, x, y, null);
        if(bmPaint!=null)
            canvas.drawBitmap(bmPaint,0,0,null);
    }

    /**
     * The new position is the offset at ACTION_DOWN plus the finger's movement since then, so the
     * backdrop does not jump to the touch point.
     */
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

    /**
     * Reverses setZoom. With width 1000 and zoom 1500, (1500 - 500) * 100 / 2000 gives 50. Integer
     * steps can lose one unit.
     */
    public int getZoom() {
        return (int) ((float) ((zoom - bm.getWidth() / 2) * 100) / (bm.getWidth() * 2));
    }

    /**
     * Maps a percentage to a side length: 0 gives half the photo width, and each unit adds 2% of
     * the width. For width 1000, i = 50 gives 1500. zoom must stay positive for updateBmShow,
     * which needs i greater than -25.
     */
    public void setZoom(int i) {
        zoom = bm.getWidth() / 2 + (i * bm.getWidth() * 2) / 100;
        updateBmShow();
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
     * Redraws the backdrop stretched into a new zoom x zoom square. The matrix mirrors first and
     * then rotates, both about the square's center, and any part rotated outside the square is cut
     * off.
     */
    private void updateBmShow() {
        Bitmap b = Bitmap.createBitmap(zoom, zoom, bmBackdrop.getConfig());
        Canvas c = new Canvas(b);
        Matrix m = new Matrix();
        if (flip) {
            m.postScale(-1, 1, b.getWidth() / 2, b.getHeight() / 2);
        }
        m.postRotate(angle, b.getWidth() / 2, b.getHeight() / 2);
        c.setMatrix(m);
        Rect r = new Rect(0, 0, zoom, zoom);
        c.drawBitmap(bmBackdrop, null, r, null);
        bmShow = b;
    }

    /**
     * Sizes the stamp so that, with its aspect kept, it covers the whole photo, then divides by
     * zoom. For a 1000x500 photo and a 100x100 image, the ratio check 2 < 1 fails, so w = 1000 and
     * h = 1000. With zoom 2 the stamp is 500x500.
     */
    public void addBmPaint(Bitmap bmNew,float x,float y,float zoom, final boolean add){
        final float zoomBM=zoom;
        final Bitmap finBm=bmNew;
        final float xBM=x,yBM=y;
        // Strokes run one after another, each on the paint layer the one before left.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int w,h;
                if((float)bm.getWidth()/bm.getHeight()<(float)finBm.getWidth()/finBm.getHeight()){
                    h=bm.getHeight();
                    w=(int)((float)bm.getHeight()*(float)finBm.getWidth()/(float)finBm.getHeight());
                }
                else {
                    w=bm.getWidth();
                    h=(int)((float)bm.getWidth()*(float)finBm.getHeight()/(float)finBm.getWidth());
                }
                Bitmap stamp= Bitmap.createScaledBitmap(finBm,(int)((float)w/zoomBM),(int)((float)h/zoomBM),true);
                if(add) {
                    Bitmap cutout = BitmapUntil.combineImages(bm, stamp, xBM, yBM);
                    bmPaint=BitmapUntil.overlay(bmPaint,cutout,-xBM,-yBM);
                }
                else {
                    // Erasing passes the same negated offset as adding, so both modes address the
                    // paint layer in the same coordinates.
                    bmPaint=BitmapUntil.clearBitmap(bmPaint,stamp,-xBM,-yBM);
                }
                // Invalidating through the handler runs on the handler's looper rather than on the
                // executor thread.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * bm is replaced by the photo with the backdrop merged in, so a second apply would merge the
     * backdrop again. The paint layer is added only to the returned bitmap.
     */
    public Bitmap apply() {
        bm = BitmapUntil.overlay(bm, bmShow, x, y);
        return BitmapUntil.overlay(bm,bmPaint,0,0);
    }
}

/*
 * Copies a round patch of the image: a source circle at (xR, yR) picks a disc of the original
 * bitmap, which is shown, optionally mirrored and rotated, inside a target circle at (xOri, yOri),
 * with an arrow drawn from source to target. Dragging moves whichever circle is nearer the touch.
 * Moving the source rebuilds the patch bitmap bmAction, while moving the target only redraws it at
 * a new place. setImageBitmap places both circles from the bitmap size, setRadius, setFlip and
 * setRotate rebuild the patch, and apply merges the patch into the original and starts over with
 * the merged bitmap.
 */
package com.mirovio.faceediter.free.face.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.mirovio.faceediter.free.face.until.BitmapUntil;

public class ViewPatch extends ImageView {
    /**
     * True while a drag moves the target circle, false while it moves the source; chosen again on
     * each ACTION_DOWN.
     */
    private boolean focusBitmapOri;

    /**
     * Touch point and circle centre captured at ACTION_DOWN; moves add the touch delta to the
     * captured centre, so the circle keeps its offset from the finger instead of jumping under it.
     */
    private int xTouchDown, yTouchDown, xStartDown, yStartDown;
    private int xOri, yOri, xR, yR;

    /**
     * bMark is the 2 * radius soft red disc used as the cut-out shape; bmAction is the transformed
     * patch drawn at the target.
     */
    private Bitmap bmOri, bmAction, bMark;

    /**
     * Rotation in degrees and horizontal mirror applied to the patch; touches are ignored unless
     * ena is true.
     */
    private int angle;
    private boolean flip;
    private boolean ena;
    private Paint paintReverse;
    private int radius;
    private View view;
    private Path path;

    /**
     * The given view is hidden for the length of each drag and shown again on release, so it must
     * be set before touch is enabled.
     */
    public void setView(View view) {
        this.view = view;
    }

    public ViewPatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bmOri = bm;
        reset(bm);
        super.setImageBitmap(bm);
    }

    private void reset(Bitmap bm) {
        // Worked example: a 900x1200 bitmap gives radius 50, the target centre at (450, 600) and
        // the source at (450, 800), four radii below it. setRadius already rebuilds the patch but
        // with the old source position, so the later rebuild is the one that uses these centres.
        setRadius(bm.getWidth() / 18);
        xOri = bm.getWidth() / 2;
        yOri = bm.getHeight() / 2;
        xR = xOri;
        yR = yOri + radius + radius * 3;

        // The source disc is cut out at the mark's size, flipped and turned as set.
        updateBmAction();
    }

    private void init() {


        // Thin outline paint shared by both circles and the arrow.
        paintReverse = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintReverse.setColor(Color.parseColor("#c9ffffff"));
        paintReverse.setStyle(Paint.Style.STROKE);
        paintReverse.setStrokeWidth(3);

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmAction != null) {
            // The patch is placed so its centre lands on the target centre.
            canvas.drawBitmap(bmAction, xOri - radius, yOri - radius, null);
        }

        if (xOri > 0)
            canvas.drawCircle(xOri, yOri, radius, paintReverse);
        if (xR > 0)
            canvas.drawCircle(xR, yR, radius, paintReverse);

        fillArrow(canvas, xR, yR, xOri, yOri);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ena) {
            // Both axes are shifted by half a radius; the same shift applies at down and at move,
            // so it cancels out of the drag delta and only affects which circle is judged nearer.
            int xTouch = (int) (event.getX() - radius / 2);
            int yTouch = (int) (event.getY() - radius / 2);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setVisibility(View.GONE);
                    xTouchDown = xTouch;
                    yTouchDown = yTouch;
                    // Manhattan distance picks the nearer circle and a tie picks the source; with
                    // the default centres above, a shifted touch at (450, 700) is 100 from each,
                    // so the source is dragged.
                    focusBitmapOri = Math.abs(xTouch - xOri) + Math.abs(yTouch - yOri)
                            < Math.abs(xTouch - xR) + Math.abs(yTouch - yR);
                    if (focusBitmapOri) {
                        xStartDown = xOri;
                        yStartDown = yOri;
                    } else {
                        xStartDown = xR;
                        yStartDown = yR;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (focusBitmapOri) {
                        xOri = xStartDown + xTouch - xTouchDown;
                        yOri = yStartDown + yTouch - yTouchDown;
                        // Clamping keeps the centre in [radius, width - radius - 1], e.g. [50,
                        // 1029] for a 1080 px wide view with radius 50, so the whole disc stays
                        // inside.
                        if (xOri < radius) {
                            xOri = radius;
                        } else if (xOri >= getWidth() - radius) {
                            xOri = getWidth() - radius - 1;
                        }
                        if (yOri < radius) {
                            yOri = radius;
                        } else if (yOri >= getHeight() - radius) {
                            yOri = getHeight() - radius - 1;
                        }
                    } else {
                        xR = xStartDown + xTouch - xTouchDown;
                        yR = yStartDown + yTouch - yTouchDown;
                        if (xR < radius) {
                            xR = radius;
                        } else if (xR >= getWidth() - radius) {
                            xR = getWidth() - radius - 1;
                        }
                        if (yR < radius) {
                            yR = radius;
                        } else if (yR >= getHeight() - radius) {
                            yR = getHeight() - radius - 1;
                        }
                        // Only the source position changes what is cut out, so only this branch
                        // rebuilds the patch.
                        updateBmAction();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    view.setVisibility(VISIBLE);
                    break;
            }
        }
        // Returning false while disabled declines the gesture, so its later events are not
        // delivered here.
        return ena;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // A radius of 0, as from a bitmap under 18 px wide, makes createBitmap throw because both
        // sizes must be positive.
        bMark = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The gradient runs from red at alpha 200 in the centre to transparent at the rim, giving
        // the mark a soft edge.
        paint.setShader(new RadialGradient(
                radius, radius, radius,
                ColorUtils.setAlphaComponent(Color.RED, 200),
                Color.TRANSPARENT, Shader.TileMode.CLAMP));
        new Canvas(bMark).drawCircle(radius, radius, radius, paint);


        updateBmAction();
        invalidate();
    }

    private void updateBmAction() {
        // Offsets (radius - xR, radius - yR) line the source centre in bmOri up with the mark's
        // centre at (radius, radius).
        Bitmap bm = BitmapUntil.combineImages(bmOri, bMark,
                -xR + radius, -yR + radius);
        Matrix matrix = new Matrix();
        // postScale then postRotate mirrors first and rotates second, both about the bitmap
        // centre; corners that rotate outside the same-sized output are cut off.
        if (flip) {
            matrix.postScale(-1, 1, bm.getWidth() / 2, bm.getHeight() / 2);
        }
        matrix.postRotate(angle, bm.getWidth() / 2, bm.getHeight() / 2);
        Bitmap b = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(b);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bm, 0, 0, null);
        bmAction = b;
    }

    public void setFlip() {
        flip = !flip;
        updateBmAction();
        invalidate();
    }

    public float getRotate() {
        return angle;
    }

    public void setRotate(int i) {
        angle = i;
        updateBmAction();
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setEna(boolean ena) {
        this.ena = ena;
        invalidate();
    }

    /**
     * Merges the patch at the target circle's top-left corner, shows the result and puts both
     * circles back at their starting places for the new bitmap.
     */
    public Bitmap apply() {
        bmOri = BitmapUntil.overlay(bmOri, bmAction, xOri - radius, yOri - radius);
        setImageBitmap(bmOri);
        reset(bmOri);
        return bmOri;
    }

    private void fillArrow(Canvas canvas, float startX, float startY,
                           float endX, float endY) {
        // Arm length is a fifth of the radius, e.g. 10 px for radius 50.
        int ARROW_LENGTH = radius / 5;

        // Before rotation the two arms meet at the end point and point along -x and +y, so their
        // bisector points at 135 degrees.
        float[] left = new float[]{endX - ARROW_LENGTH, endY, endX, endY};
        float[] right = new float[]{endX, endY, endX, endY + ARROW_LENGTH};

        Matrix matrix = new Matrix();
        // Rotating by the shaft's angle plus 45 degrees turns that bisector to the shaft angle
        // plus 180, back toward the start, so the arrowhead opens behind the tip at the target.
        matrix.setRotate(
                (float) (45 + Math.atan2(endY - startY, endX - startX) * 180 / Math.PI),
                endX,
                endY);
        matrix.mapPoints(left);
        matrix.mapPoints(right);

        // The shared path is cleared and refilled on each draw rather than allocated per frame.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paintReverse);
        canvas.drawLine(left[0], left[1], left[2], left[3], paintReverse);
        canvas.drawLine(right[0], right[1], right[2], right[3], paintReverse);
    }
}

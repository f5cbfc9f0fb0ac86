package com.mirovio.faceediter.free.blend.sticker.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.blend.sticker.Layer;
import com.mirovio.faceediter.free.blend.sticker.MathUtils;

/**
 * A bitmap drawn through its layer: scaled to fit the canvas it was made for, placed at the
 * layer's position.
 */
public class ImageEntity {
    private final Layer layer;
    private final int canvasWidth, canvasHeight;
    private final Matrix matrix = new Matrix();
    /**
     * Reused by every hit test to hold the four mapped corners as x, y pairs.
     */
    private final float[] destPoints = new float[8];
    private Bitmap bitmap;

    public ImageEntity(@NonNull Layer layer, @NonNull Bitmap bitmap, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.bitmap = bitmap;
        // Overwrites whatever scale the layer came with.
        this.layer.setScale(this.fitScale(bitmap));
    }

    /**
     * Replaces the bitmap, refits it to the canvas and keeps the entity's centre where it was, so a
     * photo rotated by 90 degrees stays in place.
     */
    public void setBitmap(@NonNull Bitmap bitmap) {
        // The centre must be taken with the old bitmap and scale, before the swap. Example:
        // 2000x1000 at 0.5 on a 1000x1500 canvas, placed at (0, 500), has centre (500, 750).
        // Turned to 1000x2000 it fits at 0.75 and is drawn 750x1500, so the corner becomes (125,
        // 0).
        float cx = this.layer.getX() + this.getWidth() / 2;
        float cy = this.layer.getY() + this.getHeight() / 2;
        this.bitmap = bitmap;
        this.layer.setScale(this.fitScale(bitmap));
        this.layer.setX(cx - this.getWidth() / 2);
        this.layer.setY(cy - this.getHeight() / 2);
    }

    // The whole bitmap fits the canvas, e.g. 2000x1000 on a 1000x1500 canvas is drawn at 0.5.
    private float fitScale(Bitmap bm) {
        return Math.min((float) this.canvasWidth / bm.getWidth(), (float) this.canvasHeight / bm.getHeight());
    }

    public Layer getLayer() {
        return this.layer;
    }

    /** Drawn width in view pixels. */
    public float getWidth() {
        return this.bitmap.getWidth() * this.layer.getScale();
    }

    /** Drawn height in view pixels. */
    public float getHeight() {
        return this.bitmap.getHeight() * this.layer.getScale();
    }

    private void updateMatrix() {
        // Scale first, then translate, so the layer's x and y are not themselves scaled.
        this.matrix.setScale(this.layer.getScale(), this.layer.getScale());
        this.matrix.postTranslate(this.layer.getX(), this.layer.getY());
    }

    public void draw(@NonNull Canvas canvas, @Nullable Paint paint) {
        // Rebuilt from the layer on every draw, so a layer change needs no other call before the
        // next frame.
        this.updateMatrix();
        canvas.drawBitmap(this.bitmap, this.matrix, paint);
    }

    /**
     * True when the point lies on the drawn bitmap: its corners are mapped through the layer's
     * matrix and the quad is tested as the two triangles a-b-c and a-d-c.
     */
    public boolean pointInLayerRect(@NonNull PointF point) {
        this.updateMatrix();
        float w = this.bitmap.getWidth(), h = this.bitmap.getHeight();
        // Corners in order top-left, top-right, bottom-right, bottom-left; a-c is the diagonal
        // shared by both triangles.
        this.matrix.mapPoints(this.destPoints, new float[]{0, 0, w, 0, w, h, 0, h});
        PointF a = new PointF(this.destPoints[0], this.destPoints[1]);
        PointF b = new PointF(this.destPoints[2], this.destPoints[3]);
        PointF c = new PointF(this.destPoints[4], this.destPoints[5]);
        PointF d = new PointF(this.destPoints[6], this.destPoints[7]);
        return MathUtils.pointInTriangle(point, a, b, c) || MathUtils.pointInTriangle(point, a, d, c);
    }
}

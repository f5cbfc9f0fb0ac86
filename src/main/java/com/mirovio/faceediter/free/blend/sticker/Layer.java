package com.mirovio.faceediter.free.blend.sticker;

/**
 * Transform state of one entity on a MotionView: the top-left corner in view pixels and the scale
 * from bitmap pixels to view pixels.
 */
public class Layer {
    /**
     * Top-left corner in view pixels; postTranslate moves it by drag deltas.
     */
    private float x, y;
    /**
     * 1 means bitmap pixels map one to one until ImageEntity sets its fit scale.
     */
    private float scale = 1.0f;

    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return this.y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void postTranslate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }
}

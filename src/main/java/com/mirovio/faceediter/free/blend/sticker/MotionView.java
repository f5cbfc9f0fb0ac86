/*
 * Keeps image entities in a list that is both the drawing order and, read backwards, the hit
 * order. Adding an entity centres it and selects it; a touch-down picks the topmost entity under
 * the finger, and each move shifts that entity's layer by the finger's travel since the previous
 * event and redraws. selectedEntity, lastX and lastY carry one gesture from one touch event to the
 * next.
 */
package com.mirovio.faceediter.free.blend.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.blend.sticker.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its entities in the order they were added; a drag moves the topmost entity under the
 * finger.
 */
public class MotionView extends View {
    private final List<ImageEntity> entities = new ArrayList<>();
    private ImageEntity selectedEntity;
    private float lastX, lastY;

    public MotionView(Context context) {
        super(context);
    }

    public MotionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centres the entity in this view, adds it on top and selects it.
     */
    public void addEntityAndPosition(ImageEntity entity) {
        // Centring uses the view's current size, e.g. a 1080 by 1920 view and a 500 by 300 drawn
        // entity put the top-left corner at (290, 810).
        entity.getLayer().setX((this.getWidth() - entity.getWidth()) / 2);
        entity.getLayer().setY((this.getHeight() - entity.getHeight()) / 2);
        this.entities.add(entity);
        this.selectedEntity = entity;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageEntity entity : this.entities) {
            // A null paint draws each bitmap unchanged, and entities later in the list cover
            // earlier ones.
            entity.draw(canvas, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch off every entity clears the selection and lets the gesture go.
                this.selectedEntity = this.findEntityAt(new PointF(event.getX(), event.getY()));
                this.lastX = event.getX();
                this.lastY = event.getY();
                return this.selectedEntity != null;
            case MotionEvent.ACTION_MOVE:
                if (this.selectedEntity != null) {
                    // The delta is measured from the previous event, not from the touch-down, so
                    // lastX and lastY must be updated after every shift or the entity would run
                    // ahead of the finger.
                    this.selectedEntity.getLayer().postTranslate(event.getX() - this.lastX, event.getY() - this.lastY);
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    this.invalidate();
                }
                return true;
        }
        return this.selectedEntity != null;
    }

    private ImageEntity findEntityAt(PointF point) {
        // Walks from the end, so of two overlapping entities the one drawn last, on top, wins.
        for (int i = this.entities.size() - 1; i >= 0; i--) {
            if (this.entities.get(i).pointInLayerRect(point)) {
                return this.entities.get(i);
            }
        }
        return null;
    }
}

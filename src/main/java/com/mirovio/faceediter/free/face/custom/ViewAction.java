/*
 * A RelativeLayout that leaves all drawing to its superclass and claims every touch event.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewAction extends RelativeLayout {
    private ImageView im;
    private float x, y;
    private Bitmap bmOrg, bm;
    private float zoom;
    private Bitmap bMode;

    public ViewAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init() {

    }

    /**
     * Returning true on ACTION_DOWN makes this view receive the rest of each gesture, and those
     * touches no longer reach the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}

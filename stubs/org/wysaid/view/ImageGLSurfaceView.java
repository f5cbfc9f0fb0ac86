/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 * The GL surface view becomes an ImageView that shows its bitmap aspect-fit. The "surface" is
 * created once the view is attached to a window (again after onPause/detach, on onResume or the
 * next attach), and the surface-created callback then runs. Queued events are posted to the view.
 * The result bitmap is a copy of the shown bitmap.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;

public class ImageGLSurfaceView extends ImageView {
    private CGEImageHandler imageHandler;
    private Bitmap bitmap;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private boolean surfaceCreated;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        this.surfaceCreatedCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.surfaceCreated = false;
        super.onDetachedFromWindow();
    }

    public void onResume() {
        if (isAttachedToWindow()) createSurface();
    }

    public void onPause() {
        this.surfaceCreated = false;
    }

    private void createSurface() {
        if (this.surfaceCreated) return;
        this.surfaceCreated = true;
        this.imageHandler = new CGEImageHandler();
        queueEvent(() -> {
            if (this.surfaceCreatedCallback != null) this.surfaceCreatedCallback.surfaceCreated();
        });
    }

    /** Drops the image handler; the next surface creation makes a new one. */
    public void release() {
        this.imageHandler = null;
    }

    public CGEImageHandler getImageHandler() {
        return this.imageHandler;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        super.setImageBitmap(bmp);
        if (this.imageHandler != null) this.imageHandler.initWithBitmap(bmp);
    }

    /**
     * The mode is ignored and display stays aspect-fit, unlike the library, which also offers fill
     * modes.
     */
    public void setDisplayMode(DisplayMode mode) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setFilterWithConfig(String config) {
        if (this.imageHandler != null) this.imageHandler.setFilterWithConfig(config);
    }

    /**
     * Intensity and index are ignored; the library sets that filter's intensity.
     */
    public void setFilterIntensityForIndex(float intensity, int index, boolean shouldProcess) {
        if (shouldProcess) requestRender();
    }

    public void queueEvent(Runnable runnable) {
        post(runnable);
    }

    public void flush(boolean bFlush, Runnable runnable) {
        queueEvent(runnable);
        requestRender();
    }

    public void lazyFlush(boolean bFlush, Runnable runnable) {
        queueEvent(runnable);
        requestRender();
    }

    public void requestRender() {
        postInvalidate();
    }

    /** The aspect-fit rectangle the bitmap is shown in, in view pixels. */
    public TextureRenderer.Viewport getRenderViewport() {
        int viewW = getWidth();
        int viewH = getHeight();
        if (this.bitmap == null || viewW == 0 || viewH == 0) {
            return new TextureRenderer.Viewport(0, 0, viewW, viewH);
        }
        float scale = Math.min((float) viewW / this.bitmap.getWidth(), (float) viewH / this.bitmap.getHeight());
        int w = Math.round(this.bitmap.getWidth() * scale);
        int h = Math.round(this.bitmap.getHeight() * scale);
        return new TextureRenderer.Viewport((viewW - w) / 2, (viewH - h) / 2, w, h);
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        queueEvent(() -> callback.get(this.bitmap == null ? null : this.bitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }
}

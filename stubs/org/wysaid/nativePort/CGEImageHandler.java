/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 * Filter rules and intensities are taken and ignored; the result is a copy of the input bitmap.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGEImageHandler {
    private Bitmap bitmap;

    public boolean initWithBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        return bmp != null;
    }

    public void setFilterWithConfig(String config) {
    }

    public void setFilterWithAddres(long filter) {
    }

    public void setFilterIntensity(float intensity) {
    }

    public void processFilters() {
    }

    public void release() {
        this.bitmap = null;
    }

    public Bitmap getResultBitmap() {
        if (this.bitmap == null) return null;
        return this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}

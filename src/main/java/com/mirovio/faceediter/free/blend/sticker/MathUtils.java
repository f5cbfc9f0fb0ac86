package com.mirovio.faceediter.free.blend.sticker;

import android.graphics.PointF;

import androidx.annotation.NonNull;

public class MathUtils {

    /**
     * Check if point is inside triangle.
     *
     * @param p point to check
     * @param a triangle first point
     * @param b triangle second point
     * @param c triangle third point
     * @return true if point is inside triangle and false otherwise
     */
    public static boolean pointInTriangle(@NonNull PointF p, @NonNull PointF a, @NonNull PointF b, @NonNull PointF c) {
        // Each sign tells which side of an edge p lies on. p is inside when it is on the same side
        // of all three edges, whichever winding a, b, c have.
        boolean is_ab_p = crossProduct(p, a, b) < 0;
        boolean is_bc_p = crossProduct(p, b, c) < 0;
        boolean is_ca_p = crossProduct(p, c, a) < 0;
        // A point exactly on an edge gives zero, which counts as "not negative". The result then
        // depends on the other signs, so boundary points can go either way.
        return is_ab_p == is_bc_p && is_bc_p == is_ca_p;
    }

    /**
     * Calculate cross product of the vectors poy-pox and poy-poo.
     *
     * @param pox end point of the first vector
     * @param poo end point of the second vector
     * @param poy common origin point of the vectors
     * @return cross product value
     */
    private static float crossProduct(@NonNull PointF pox, @NonNull PointF poo, @NonNull PointF poy) {
        return crossProduct(pox.x, pox.y, poo.x, poo.y, poy.x, poy.y);
    }

    /**
     * Computes (ax-cx)(by-cy) - (bx-cx)(ay-cy). For example, (1,0), (0,1), origin gives
     * 1*1 - 0*0 = 1.
     */
    private static float crossProduct(float ax, float ay, float bx, float by, float cx, float cy) {
        return (ax - cx) * (by - cy) - (bx - cx) * (ay - cy);
    }
}

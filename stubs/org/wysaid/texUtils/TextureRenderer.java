/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 */
package org.wysaid.texUtils;

public class TextureRenderer {

    /** The rectangle, in view pixels, that the image is drawn in. */
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;

        public Viewport(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}

/*
 * Holds an image, a filter number and a maximum, set once by the constructor and only read
 * afterwards through getters.
 */
package com.mirovio.faceediter.free.face.item;

public class ItemFilter {
    private int image, numFilter, max;

    public ItemFilter(int image, int numFilter, int max) {
        this.image = image;
        this.numFilter = numFilter;
        this.max = max;
    }

    public int getImage() {
        return image;
    }

    public int getNumFilter() {
        return numFilter;
    }

    public int getMax() {
        return max;
    }
}

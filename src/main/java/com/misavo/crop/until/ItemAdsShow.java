/*
 * Pairs an ad's package, image and name, copied from an ItemAds, with an already loaded Bitmap for
 * display.
 */
package com.misavo.crop.until;

import android.graphics.Bitmap;

public class ItemAdsShow extends ItemAds {
    private Bitmap bm;

    public ItemAdsShow(ItemAds ads, Bitmap bm) {
        this.bm = bm;
        pkg = ads.getPkg();
        img = ads.getImg();
        nam = ads.getNam();
    }

    public Bitmap getBm() {
        return bm;
    }
}

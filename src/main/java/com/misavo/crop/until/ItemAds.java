package com.misavo.crop.until;

import com.google.gson.annotations.SerializedName;

/**
 * One advertised app as read by Gson from the feeds: package name, icon image, app name and banner
 * image. ItemAdsShow extends it and sets the fields directly.
 */
public class ItemAds {
    /**
     * Keys as they appear in the JSON; a missing key leaves the field null.
     */
    @SerializedName("pkg")
    protected String pkg;

    @SerializedName("img")
    protected String img;

    @SerializedName("nam")
    protected String nam;

    @SerializedName("ban")
    protected String ban;

    /**
     * Gson builds objects through this no-argument constructor.
     */
    public ItemAds() {
    }

    public String getPkg() {
        return pkg;
    }

    public String getImg() {
        return img;
    }

    public String getNam() {
        return nam;
    }

    public String getBan() {
        return ban;
    }
}

/*
 * Gson-mapped record filled by JSON key: an open value, string lists under country and noon, a
 * list of ad apps, and a time value.
 */
package com.misavo.crop.ban;

import com.google.gson.annotations.SerializedName;
import com.misavo.crop.until.ItemAds;

import java.util.ArrayList;

public class ItemBan {
    @SerializedName("open")
    public int open;

    @SerializedName("country")
    public ArrayList<String> arrCountry;

    @SerializedName("noon")
    public ArrayList<String> arrNoon;

    @SerializedName("apps")
    public ArrayList<ItemAds> arrAds;

    @SerializedName("time")
    public int time;


}

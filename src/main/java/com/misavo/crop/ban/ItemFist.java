/*
 * Gson-mapped record holding string lists under f and g and a boolean under g_fist.
 */
package com.misavo.crop.ban;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemFist {
    @SerializedName("f")
    public ArrayList<String> f;
    @SerializedName("g_fist")
    public boolean gFist;
    @SerializedName("g")
    public ArrayList<String> g;
}

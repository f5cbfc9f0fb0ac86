/*
 * Wraps one private SharedPreferences file for small app state: a timestamp, a paid flag, a JSON
 * ad-visibility config, and a JSON ad list from which it picks an uninstalled app at random.
 * Stored JSON is parsed with Gson on every read.
 */
package com.misavo.crop.until;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misavo.crop.ban.ItemFist;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ShareSave {
    private final SharedPreferences preferences;
    private final Context c;

    public ShareSave(Context c) {
        this.c = c;
        preferences = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void putTime(long time) {
        preferences.edit().putLong("time", time).apply();
    }

    public long getTime() {
        // -1 means no time has been stored yet.
        return preferences.getLong("time", -1);
    }

    public void putPay(boolean b) {
        preferences.edit().putBoolean("pay", b).apply();
    }

    public boolean getPay() {
        return preferences.getBoolean("pay", false);
    }

    public void putGoogleFist(String s) {
        preferences.edit().putString("show_ads", s).apply();
    }

    ItemFist getGoogleFist() {
        // A missing key reads as an empty string and gives null; malformed stored JSON makes Gson
        // throw here, since nothing catches it.
        String s = preferences.getString("show_ads", "");
        if (!s.isEmpty()) {
            Type type = new TypeToken<ItemFist>() {
            }.getType();
            return new Gson().fromJson(s, type);
        }
        return null;
    }

    // Returns a random saved ad whose app is not installed on the device, or null.
    public ItemAds getItemAds() {
        String s = preferences.getString("arr_app", "");
        ArrayList<ItemAds> adses;
        if (!s.isEmpty()) {
            Type type = new TypeToken<ArrayList<ItemAds>>() {
            }.getType();
            adses = new Gson().fromJson(s, type);
        } else return null;
        ArrayList<ItemAds> itemAds = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installed means having a launcher activity, so an installed app without a launcher entry
        // still counts as not installed.
        List<ResolveInfo> appList = c.getPackageManager().queryIntentActivities(intent, 0);
        // Compares each saved ad's package against every launcher entry, keeping only ads with no
        // match.
        for (ItemAds ads : adses) {
            boolean notInstalled = true;
            for (ResolveInfo info : appList) {
                if (info.activityInfo.packageName.equals(ads.getPkg())) {
                    notInstalled = false;
                    break;
                }
            }
            if (notInstalled) itemAds.add(ads);
        }
        if (itemAds.size() > 0) {
            // For 3 candidates, nextInt(3) picks index 0, 1 or 2 with equal odds; a single
            // candidate is returned directly.
            if (itemAds.size() == 1) {
                return itemAds.get(0);
            } else
                return itemAds.get(new Random().nextInt(itemAds.size()));
        } else return null;
    }
}

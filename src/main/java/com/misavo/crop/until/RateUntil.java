/*
 * Small Android helpers: opening an app's store page, checking connectivity, a random boolean
 * draw, and deciding whether ads show from the config ShareSave has stored.
 */
package com.misavo.crop.until;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.misavo.crop.ban.ItemFist;

import java.util.Random;

public class RateUntil {

    /**
     * A null package does nothing; NEW_TASK lets the intent start from a non-Activity context, and
     * a missing store app is only logged.
     */
    public static void ratePkg(Context c, String pkg) {
        if (pkg == null) return;
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the connectivity service is unavailable or no active network is connected.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    public static boolean isRemove() {
        // nextInt(20) yields 0 to 19; values 3 to 19 give true, so 17 of 20 draws, 85%, return
        // true.
        int r = new Random().nextInt(20);
        return r > 2;
    }

    // Package listed in "g" forces ads on, in "f" forces them off; otherwise the global flag decides.
    public static boolean getAdsShow(Context context) {
        ShareSave save = new ShareSave(context);
        ItemFist itemFist = save.getGoogleFist();
        // Lists are checked g before f, so a package in both gets true; with no saved config the
        // answer is false.
        if (itemFist != null) {
            if (itemFist.g != null && itemFist.g.size() > 0) {
                for (String s : itemFist.g) {
                    if (s.equals(context.getPackageName()))
                        return true;
                }
            }
            if (itemFist.f != null && itemFist.f.size() > 0) {
                for (String s : itemFist.f) {
                    if (s.equals(context.getPackageName()))
                        return false;
                }
            }
            return itemFist.gFist;
        }
        return false;
    }
}

/*
 * Lists promoted apps that are not yet installed on the device. initView shows a loading dialog
 * and starts a background thread that reads the installed launcher apps, fetches the promo feed,
 * and keeps entries whose package is absent and whose image downloads. Those entries go into a
 * local list. A handler made on the UI thread then closes the dialog, moves that list into the
 * adapter's backing list and refreshes the view. Tapping a row passes its package name to
 * RateUntil.ratePkg.
 */
package com.misavo.crop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.misavo.crop.adapter.AdapterAds;
import com.misavo.crop.until.ItemAds;
import com.misavo.crop.until.ItemAdsShow;
import com.misavo.crop.until.MyAction;
import com.misavo.crop.until.RateUntil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAds extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list shared with the adapter; it is filled on the UI thread, in the handler
     * callback.
     */
    private ArrayList<ItemAdsShow> arr;
    private AdapterAds adapterAds;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        // Shown just before the thread starts and closed by the handler when the thread reports
        // back.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");


        initView();
    }

    private void initView() {
        ListView lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(this);

        arr = new ArrayList<>();
        adapterAds = new AdapterAds(this, R.layout.item_ads, arr);
        lv.setAdapter(adapterAds);
        // Written by the background thread, then read by the handler after the thread sends its
        // message.
        ArrayList<ItemAdsShow> found = new ArrayList<>();
// The handler is created on the UI thread, so its callback closes the loading dialog, hands the
// found apps to the adapter and refreshes it on that thread after the background work is done.
Handler handler=new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        arr.addAll(found);
        adapterAds.notifyDataSetChanged();
        return true;
    }
});

        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only activities in the launcher category are matched, so an installed app
                // without a launcher entry counts as not installed.
                final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
                // MyAction.getItemAds can return null; the loop is then skipped and the list stays
                // empty.
                ArrayList<ItemAds> arrTmp = MyAction.getItemAds("https://ads.example/data.txt");

                if (arrTmp != null) {
                    for (ItemAds ad : arrTmp) {
                        // Only show apps that are not installed yet
                        boolean notInstalled = true;
                        // A linear scan for each entry, so the check costs the feed size times the
                        // number of launcher apps.
                        for (ResolveInfo info : pkgAppsList) {
                            if (info.activityInfo.packageName.equals(ad.getPkg())) {
                                notInstalled = false;
                                break;
                            }
                        }

                        if (notInstalled) {
                            Bitmap bm = MyAction.getBitmapURL(ad.getImg());
                            // Entries whose image can't be fetched are dropped; the rest are
                            // scaled to 100 by 100 pixels with filtering.
                            if (bm != null) {
                                found.add(new ItemAdsShow(ad, Bitmap.createScaledBitmap(bm, 100, 100, true)));
                            }
                        }
                    }
                }
// Sent even when the feed comes back null, so the loading dialog closes.
handler.sendEmptyMessage(1);
            }
        }).start();
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes arr, which lines up with the rows because the adapter shares this
        // list.
        RateUntil.ratePkg(this, arr.get(position).getPkg());
    }
}

/*
 * Shows apps from a fetched list that have no launcher entry on the device, and opens the store
 * details page for the one tapped. initView shows a progress dialog, then a worker thread queries
 * launcher activities, fetches the list through MyAction.getItemAds and gathers the missing apps
 * into found. A main-thread handler then moves them into arr and refreshes the adapter.
 * onItemClick reads the package from arr and hands it to ratePkg.
 */
package com.mirovio.faceediter.free.myads;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mirovio.faceediter.free.R;
import com.misavo.crop.until.ItemAds;
import com.misavo.crop.until.MyAction;

import java.util.ArrayList;
import java.util.List;

public class ActivityAds extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Address passed to MyAction.getItemAds to fetch the list.
     */
    public static final String LINK_ACTIVITY = "https://ads.example/data.txt";
    /**
     * Backing list of adapterAds; written only by the handler on the main thread and read by
     * onItemClick.
     */
    private ArrayList<ItemAds> arr;
    private AdapterAds adapterAds;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");

        initView();
    }

    private void initView() {
        ListView listView = findViewById(R.id.lv);
        listView.setOnItemClickListener(this);

        arr = new ArrayList<>();
        adapterAds = new AdapterAds(this, R.layout.item_my_ads, arr);
        listView.setAdapter(adapterAds);
        ArrayList<ItemAds> found = new ArrayList<>();

        // Any message dismisses the progress dialog, moves the found apps into arr and redraws the
        // list from it.
        Handler handler = new Handler(message -> {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            arr.addAll(found);
            adapterAds.notifyDataSetChanged();
            return true;
        });

        dialog.show();

        // The package query and the list fetch run off the main thread; only the handler touches
        // views.
        new Thread(() -> {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only apps with a launcher activity are found, so an installed app without one still
            // counts as not installed.
            List<ResolveInfo> appList = getPackageManager().queryIntentActivities(mainIntent, 0);

            ArrayList<ItemAds> arr1 = MyAction.getItemAds(LINK_ACTIVITY);

            // A failed download or an empty body gives null; the message is still sent, so the
            // progress dialog closes on an empty list.
            if (arr1 != null) {
                // Only list apps that are not installed yet
                for (ItemAds itemAds : arr1) {
                    boolean notInstalled = true;
                    // Each item is checked against every resolved activity; an app with several
                    // launcher activities matches on the first and the loop stops.
                    for (ResolveInfo info : appList) {
                        if (info.activityInfo.packageName.equals(itemAds.getPkg())) {
                            notInstalled = false;
                            break;
                        }
                    }
                    if (notInstalled) {
                        // Collected apart from the adapter's list; the handler moves them over.
                        found.add(itemAds);
                    }
                }
            }
            handler.sendEmptyMessage(1);
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match arr because the adapter was built on it.
        String pkg = arr.get(position).getPkg();
        ratePkg(this, pkg);
    }

    private void ratePkg(Context context, String pkg) {
        if (pkg == null) return;

        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
        }
    }
}

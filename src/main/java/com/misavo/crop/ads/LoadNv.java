/*
 * Builds in code a small native-ad card with an "Ad" label, a close icon, and a row holding the
 * app icon, its name and an install button. A placeholder image covers the card until an ad
 * arrives. setItemAds stores the item and calls showAds, which shows the name and downloads the
 * icon on a worker thread. The worker hands the bitmap back through a Handler. Clicks on the close
 * icon hide the card, and the install button opens the ad's package through RateUntil. Both clicks
 * act only after showAds has made the close icon visible.
 */
package com.misavo.crop.ads;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavo.crop.R;
import com.misavo.crop.until.ItemAds;
import com.misavo.crop.until.MyAction;
import com.misavo.crop.until.RateUntil;

public class LoadNv extends RelativeLayout implements View.OnClickListener {

    private ImageView imClose, imApp, imLoad;
    private TextView tvName;
    private ItemAds itemAds;

    public void setItemAds(ItemAds itemAds) {
        this.itemAds = itemAds;
        showAds();
    }

    public LoadNv(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_view_ads);
        // Spacing is 2% of the screen width in pixels, for example 1080 * 2 / 100 = 21 px.
        int padding = getResources().getDisplayMetrics().widthPixels * 2 / 100;

        TextView tvAd = new TextView(getContext());
        // Id 1 lets the close icon and the content row be placed relative to this label.
        tvAd.setId(1);
        tvAd.setTextSize(COMPLEX_UNIT_SP, 9);
        tvAd.setTextColor(Color.WHITE);
        tvAd.setText("Ad");
        tvAd.setPadding(padding, 0, padding, 0);
        tvAd.setBackgroundResource(R.drawable.bg_tv_ad);
        LayoutParams layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding / 2);
        addView(tvAd, layoutParams);

        imClose = new ImageView(getContext());
        imClose.setOnClickListener(this);
        imClose.setVisibility(GONE);
        imClose.setImageResource(R.drawable.ic_close_ads);
        // The width is 25 raw pixels. The height follows the "Ad" label through the ALIGN_TOP and
        // ALIGN_BOTTOM rules.
        layoutParams = new LayoutParams(25, MATCH_PARENT);
        layoutParams.addRule(ALIGN_TOP, tvAd.getId());
        layoutParams.addRule(ALIGN_BOTTOM, tvAd.getId());
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, padding, 0);
        addView(imClose, layoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        layoutParams.addRule(BELOW, tvAd.getId());
        layoutParams.setMargins(padding * 2, 0, padding * 2, padding);
        addView(linearLayout, layoutParams);

        imApp = new ImageView(getContext());
        imApp.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imApp.setVisibility(GONE);
        linearLayout.addView(imApp, new LinearLayout.LayoutParams(120, MATCH_PARENT));

        tvName = new TextView(getContext());
        tvName.setVisibility(GONE);
        tvName.setTextSize(COMPLEX_UNIT_SP, 13);
        tvName.setTextColor(Color.parseColor("#343434"));
        tvName.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 lets the name take the space left between the 120 px icon and
        // the install button.
        linearLayout.addView(tvName, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));

        TextView tvInstall = new TextView(getContext());
        tvInstall.setOnClickListener(this);
        tvInstall.setBackgroundResource(R.drawable.sel_tv_install);
        tvInstall.setTextSize(COMPLEX_UNIT_SP, 13);
        tvInstall.setTextColor(Color.WHITE);
        tvInstall.setText("Install Now");
        tvInstall.setPadding(padding, padding, padding, padding);
        linearLayout.addView(tvInstall, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // The placeholder is added last, so it draws over every other child until showAds hides
        // it.
        imLoad = new ImageView(getContext());
        imLoad.setImageResource(R.drawable.im_pl_nv);
        addView(imLoad, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    public void showAds() {
        // With no ad, the whole card is hidden rather than left showing the placeholder.
        if (itemAds == null) {
            setVisibility(GONE);
        } else {
            imLoad.setVisibility(GONE);
            imApp.setVisibility(VISIBLE);
            imClose.setVisibility(VISIBLE);
            tvName.setVisibility(VISIBLE);
            tvName.setText(itemAds.getNam());
            // The Handler uses the Looper of the thread that calls showAds. That thread must have
            // one, so that imApp is set on that thread and not on the worker.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        imApp.setImageBitmap(bitmap);
                    }
                    return true;
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The image path from the item is appended to a fixed URL prefix. A null
                    // download sends no message, so the icon stays empty.
                    Bitmap bitmapImg = MyAction.getBitmapURL("https://dl.dropboxusercontent.com/s/" + itemAds.getImg());
                    if (bitmapImg != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = bitmapImg;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        // This gate keeps the install button inert while only the placeholder is shown, because
        // the placeholder does not take clicks itself.
        if (imClose.getVisibility() == VISIBLE) {
            if (view == imClose) {
                setVisibility(GONE);
            } else {
                if (itemAds != null) {
                    RateUntil.ratePkg(getContext(), itemAds.getPkg());
                }
            }
        }
    }
}

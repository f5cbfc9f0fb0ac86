/*
 * Builds in code a taller native-ad card: an "Ad" label, a close icon, an icon with a bold name
 * beside it, a banner image and an install button pinned to the bottom. A placeholder image covers
 * all of it until an ad is set. setItemAds stores the item and calls showAds. showAds reveals the
 * views and downloads the icon and the banner one after the other on a worker thread. The icon
 * bitmap goes back through a Handler message. The banner is passed in the bmBanner field, which
 * the worker sets before it sends that message. Clicks act only once the close icon is visible.
 */
package com.misavo.crop.ads;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavo.crop.R;
import com.misavo.crop.until.ItemAds;
import com.misavo.crop.until.MyAction;
import com.misavo.crop.until.RateUntil;

public class LoadNvRec extends RelativeLayout implements View.OnClickListener {

    private ImageView imClose, imApp, imLoad, imBanner;
    private TextView tvName;
    private ItemAds itemAds;
    private Bitmap bmBanner;

    public void setItemAds(ItemAds itemAds) {
        this.itemAds = itemAds;
        showAds();
    }

    public LoadNvRec(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#ededed"));
        int size = getResources().getDisplayMetrics().widthPixels;
        // Sizes follow the screen width. At 1080 px the icon is 1080 * 12 / 100 = 129 px square
        // and pad is 21 px.
        int sizeIcon = size * 12 / 100;
        int pad = size * 2 / 100;

        TextView tvAd = new TextView(getContext());
        tvAd.setId(1);
        tvAd.setTextSize(COMPLEX_UNIT_SP, 9);
        tvAd.setTextColor(Color.WHITE);
        tvAd.setText("Ad");
        tvAd.setPadding(pad, 0, pad, 0);
        tvAd.setBackgroundResource(R.drawable.bg_tv_ad);
        LayoutParams layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.setMargins(pad, pad, pad, pad / 2);
        addView(tvAd, layoutParams);

        imClose = new ImageView(getContext());
        imClose.setOnClickListener(this);
        imClose.setVisibility(GONE);
        imClose.setImageResource(R.drawable.ic_close_ads);
        layoutParams = new LayoutParams(25, MATCH_PARENT);
        layoutParams.addRule(ALIGN_TOP, tvAd.getId());
        layoutParams.addRule(ALIGN_BOTTOM, tvAd.getId());
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, pad, 0);
        addView(imClose, layoutParams);

        imApp = new ImageView(getContext());
        // The ids 1, 2 and 3 exist only so that the RelativeLayout rules can refer to these views.
        imApp.setId(2);
        imApp.setVisibility(GONE);
        layoutParams = new LayoutParams(sizeIcon, sizeIcon);
        layoutParams.addRule(BELOW, tvAd.getId());
        layoutParams.addRule(ALIGN_LEFT, tvAd.getId());
        addView(imApp, layoutParams);

        tvName = new TextView(getContext());
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        tvName.setVisibility(GONE);
        tvName.setTypeface(tvName.getTypeface(), Typeface.BOLD);
        tvName.setTextSize(COMPLEX_UNIT_SP, 15);
        tvName.setTextColor(Color.parseColor("#343434"));
        tvName.setPadding(pad, pad, pad, pad);
        layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The name sits right of the icon and spans exactly the icon's height, so its vertical
        // centring lines it up with the icon.
        layoutParams.addRule(RIGHT_OF, imApp.getId());
        layoutParams.addRule(ALIGN_TOP, imApp.getId());
        layoutParams.addRule(ALIGN_BOTTOM, imApp.getId());
        layoutParams.setMargins(pad, 0, pad, 0);
        addView(tvName, layoutParams);

        TextView tvInstall = new TextView(getContext());
        tvInstall.setId(3);
        tvInstall.setGravity(Gravity.CENTER_HORIZONTAL);
        tvInstall.setOnClickListener(this);
        tvInstall.setBackgroundResource(R.drawable.sel_tv_install);
        tvInstall.setTextSize(COMPLEX_UNIT_SP, 13);
        tvInstall.setTextColor(Color.WHITE);
        tvInstall.setText("Install Now");
        tvInstall.setPadding(pad, pad, pad, pad);
        layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.setMargins(pad, pad, pad, pad);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(tvInstall, layoutParams);

        imBanner = new ImageView(getContext());
        imBanner.setVisibility(GONE);
        imBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The banner fills the space between the icon row and the bottom-pinned install button,
        // scaled to fit inside it.
        layoutParams.addRule(ABOVE, tvInstall.getId());
        layoutParams.addRule(BELOW, imApp.getId());
        layoutParams.setMargins(pad, pad, pad, pad);
        addView(imBanner, layoutParams);

        // The placeholder is added last so it draws over all the other children until showAds
        // hides it.
        imLoad = new ImageView(getContext());
        imLoad.setImageResource(R.drawable.im_pl_nv_rec);
        addView(imLoad, new LayoutParams(MATCH_PARENT, MATCH_PARENT));

    }

    public void showAds() {
        if (itemAds == null) {
            setVisibility(GONE);
        } else {
            imLoad.setVisibility(GONE);
            imBanner.setVisibility(VISIBLE);
            imApp.setVisibility(VISIBLE);
            imClose.setVisibility(VISIBLE);
            tvName.setVisibility(VISIBLE);
            tvName.setText(itemAds.getNam());
            // The Handler uses the Looper of the thread that calls showAds, so the bitmaps are
            // applied on that thread and not on the worker.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        imApp.setImageBitmap(bitmap);
                    }
                    // bmBanner was written by the worker before the message was sent, so it is
                    // already set when this runs.
                    if (bmBanner != null) {
                        imBanner.setImageBitmap(bmBanner);
                    }
                    return true;
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmapImg = MyAction.getBitmapURL("https://dl.dropboxusercontent.com/s/" + itemAds.getImg());
                    // The banner downloads after the icon, so the message waits for both
                    // downloads.
                    bmBanner = MyAction.getBitmapURL("https://dl.dropboxusercontent.com/s/" + itemAds.getBan());
                    // If the icon fails, no message is sent, and the banner is never shown even
                    // when it downloaded.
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
        // Clicks are ignored until showAds has revealed the close icon, so the install button does
        // nothing while the placeholder is shown.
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

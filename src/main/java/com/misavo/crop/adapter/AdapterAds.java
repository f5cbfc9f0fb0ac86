/*
 * Binds each ItemAdsShow in the list to a row inflated from item_ads, showing its name in a
 * TextView and its bitmap in an ImageView. Rows are recycled, and a Holder kept as the view tag
 * caches the two child lookups.
 */
package com.misavo.crop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavo.crop.R;
import com.misavo.crop.until.ItemAdsShow;

import java.util.List;

public class AdapterAds extends ArrayAdapter<ItemAdsShow> {

    public AdapterAds(Context context, int resource, List<ItemAdsShow> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated with attachToRoot false because the list attaches it itself. A
        // recycled row reuses the Holder saved in its tag, so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_ads, parent, false);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();

        }
        ItemAdsShow itemAdsShow = getItem(position);
        // A null item leaves a recycled row showing the previous item's name and image.
        if (itemAdsShow != null) {
            holder.tv.setText(itemAdsShow.getNam());
            holder.im.setImageBitmap(itemAdsShow.getBm());
        }
        return convertView;
    }

    private class Holder {
        ImageView im;
        TextView tv;

        Holder(View view) {
            im = view.findViewById(R.id.im_md_ads);
            tv = view.findViewById(R.id.tv_md_ads);
        }
    }
}

/*
 * An ArrayAdapter that recycles row views and keeps each row's icon and label lookups in a Holder
 * stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.mirovio.faceediter.free.myads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirovio.faceediter.free.R;
import com.misavo.crop.until.ItemAds;

import java.util.List;

/**
 * Shows each listed app as its name and its icon, which Glide loads from the item's image URL.
 */
public class AdapterAds extends ArrayAdapter<ItemAds> {
    /**
     * Row layout id passed by the caller; it must contain the im_my_ads and tv_my_ads views that
     * Holder looks up.
     */
    private final int resource;

    public AdapterAds(Context context, int resource, List<ItemAds> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // attachToRoot is false because the parent adds the returned row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its Holder as the tag from the branch above.
            holder = (Holder) convertView.getTag();
        }
        ItemAds itemAds = getItem(position);
        if (itemAds != null) {
            holder.tv.setText(itemAds.getNam());
            Glide.with(holder.im.getContext()).load(itemAds.getImg()).into(holder.im);
        }
        return convertView;
    }

    private static class Holder {
        ImageView im;
        TextView tv;

        Holder(View view) {
            im = view.findViewById(R.id.im_my_ads);
            tv = view.findViewById(R.id.tv_my_ads);
        }
    }
}

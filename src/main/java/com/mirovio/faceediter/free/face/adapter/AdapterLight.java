/*
 * Shows a list of image links for one named category, where pos marks the selected item with the
 * v_choose view, starting at the first. Links without a slash are read from that category's asset
 * folder, a null link shows ic_none, and each holder's scale type, padding and highlight colour
 * are chosen from the name when the holder is created. A tap selects the item and reports its
 * position through LightResult; setPos selects without reporting.
 */
package com.mirovio.faceediter.free.face.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirovio.faceediter.free.R;

import java.util.ArrayList;

public class AdapterLight extends RecyclerView.Adapter<AdapterLight.Holder> {
    private String name;
    private ArrayList<String> arr;
    private int pos;
    private LightResult lightResult;

    public AdapterLight(ArrayList<String> arr, String name, LightResult lightResult) {
        this.lightResult = lightResult;
        this.name = name;
        this.arr = arr;
        pos = 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_light, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        if (i == pos) {
            holder.vC.setVisibility(View.VISIBLE);
        } else {
            holder.vC.setVisibility(View.GONE);
        }
        String link = arr.get(i);
        if (link != null) {
            if (!link.contains("/")) {
                link = "file:///android_asset/" + name + "/" + link;
            }
            // Glide is asked for a 200x200-pixel image whatever the source size.
            Glide.with(holder.im.getContext()).load(link).override(200, 200).into(holder.im);
        } else {
            holder.im.setImageResource(R.drawable.ic_none);
        }
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    /**
     * Changes the asset folder for later binds without refreshing; holders already created keep
     * the styling chosen for the old name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        View vC;

        Holder(View itemView) {
            super(itemView);
            itemView
                    .setOnClickListener(this);
            vC = itemView.findViewById(R.id.v_choose);
            im = itemView.findViewById(R.id.im_item_filter);
            // Names other than these five get no extra styling; name must not be null here, since
            // a switch on a null String throws.
            switch (name) {
                case "light":
                    im.setBackgroundResource(R.drawable.bg_nomal);
                    break;
                case "backdrop":
                    im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    vC.setBackgroundColor(Color.parseColor("#5CC5F7"));
                    break;
                case "spiral":
                case "frame":
                    im.setScaleType(ImageView.ScaleType.FIT_XY);
                    vC.setBackgroundColor(Color.parseColor("#5CC5F7"));
                    break;
                case "mask":
                    im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    im.setPadding(5, 5, 5, 5);
                    vC.setBackgroundColor(Color.parseColor("#5CC5F7"));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // pos is updated before the listener runs, and the rows rebind after it so the marker
            // moves.
            pos = getLayoutPosition();
            lightResult.lightPos(getLayoutPosition());
            notifyDataSetChanged();
        }
    }

    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public interface LightResult {
        void lightPos(int pos);
    }
}

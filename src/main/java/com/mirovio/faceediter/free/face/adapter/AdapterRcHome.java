/*
 * Builds the fixed home menu of fifteen editing tools from two parallel arrays and forwards each
 * tap to HomeItemResult with the row's position and title. The adapter keeps no selection state;
 * each holder carries the listener handed to the adapter.
 */
package com.mirovio.faceediter.free.face.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;

/**
 * Home menu of editing tools; titles and images must stay the same length and order, since the item
 * count comes from images while the titles are looked up by the same index.
 */
public class AdapterRcHome extends RecyclerView.Adapter<AdapterRcHome.Holder> {
    private HomeItemResult homeItemResult;
    /**
     * Titles are both shown and passed to the listener, so renaming one changes the string the
     * receiver gets.
     */
    private String[] titles = new String[]{
            "Face",
            "Smooth",
            "Glow",
            "Reshape",
            "Whiten",
            "Details",
            "Filters",
            "Backdrop",
            "Sky",
            "Tones",
            "Light FX",
            "Patch",
            "Edit",
            "Defocus",
            "Red Eye"
    };

    /**
     * Index i here is drawn with titles[i]; for instance index 13 shows ic_blur labelled Defocus.
     */
    private int[] images = new int[]{
            R.drawable.ic_face,
            R.drawable.ic_smooth,
            R.drawable.ic_glow,
            R.drawable.ic_reshape,
            R.drawable.ic_whiten,
            R.drawable.ic_details,
            R.drawable.ic_filters,
            R.drawable.ic_backdrop,
            R.drawable.ic_sky,
            R.drawable.ic_tones,
            R.drawable.ic_light,
            R.drawable.ic_patch,
            R.drawable.ic_edit,
            R.drawable.ic_blur,
            R.drawable.ic_eye
    };

    public AdapterRcHome(HomeItemResult homeItemResult) {
        this.homeItemResult = homeItemResult;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home, viewGroup, false), homeItemResult);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        holder.im.setImageResource(images[i]);
        holder.tv.setText(titles[i]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        TextView tv;
        HomeItemResult homeItemResult;

        Holder(View itemView, HomeItemResult homeItemResult) {
            super(itemView);
            this.homeItemResult = homeItemResult;
            // Only the ll_home view inside the row takes clicks, not the row's root view.
            itemView.findViewById(R.id.ll_home).setOnClickListener(this);
            im = itemView.findViewById(R.id.im_item_home);
            tv = itemView.findViewById(R.id.tv_item_home);
        }

        @Override
        public void onClick(View view) {
            // Position and title come from the same index: tapping the seventh row calls
            // onItemClick(6, "Filters").
            homeItemResult.onItemClick(getLayoutPosition(), titles[getLayoutPosition()]);
        }
    }

    /**
     * Receives a zero-based row position and the title shown at that position.
     */
    public interface HomeItemResult {
        void onItemClick(int position, String title);
    }
}

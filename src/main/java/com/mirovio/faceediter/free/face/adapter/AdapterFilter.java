/*
 * Shows a fixed strip of 24 filter thumbnails and reports the tapped entry's filter number and max
 * value through FilterResult. The adapter remembers the tapped position in pos and highlights that
 * thumbnail with the ic_bg background, resetting every other one to transparent on rebind.
 */
package com.mirovio.faceediter.free.face.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.item.ItemFilter;

import java.util.ArrayList;

public class AdapterFilter extends RecyclerView.Adapter<AdapterFilter.Holder> {
    private FilterResult filterResult;
    private ArrayList<ItemFilter> arr;
    /**
     * -1 matches no adapter position, so nothing is highlighted until the first tap.
     */
    private int pos;

    public AdapterFilter(FilterResult filterResult) {
        this.filterResult = filterResult;
        pos = -1;
        arr = new ArrayList<>();
        // List order is display order and does not follow the thumbnail numbering: filter_thumb_11
        // is sixth and filter_thumb_6 eleventh. Value pairs may repeat, as 36 and 80 do for
        // filter_thumb_15 and filter_thumb_24.
        arr.add(new ItemFilter(R.drawable.filter_thumb_1, 2,50));
        arr.add(new ItemFilter(R.drawable.filter_thumb_2, 58,26));
        arr.add(new ItemFilter(R.drawable.filter_thumb_3, 65,25));
        arr.add(new ItemFilter(R.drawable.filter_thumb_4, 69,20));
        arr.add(new ItemFilter(R.drawable.filter_thumb_5, 89,40));
        arr.add(new ItemFilter(R.drawable.filter_thumb_11, 78,100));
        arr.add(new ItemFilter(R.drawable.filter_thumb_7, 75,20));
        arr.add(new ItemFilter(R.drawable.filter_thumb_8, 29,35));
        arr.add(new ItemFilter(R.drawable.filter_thumb_9, 4,35));
        arr.add(new ItemFilter(R.drawable.filter_thumb_10, 79,45));
        arr.add(new ItemFilter(R.drawable.filter_thumb_6, 80,100));
        arr.add(new ItemFilter(R.drawable.filter_thumb_12, 40,35));
        arr.add(new ItemFilter(R.drawable.filter_thumb_13, 37,65));
        arr.add(new ItemFilter(R.drawable.filter_thumb_14, 38,80));
        arr.add(new ItemFilter(R.drawable.filter_thumb_15, 36,80));
        arr.add(new ItemFilter(R.drawable.filter_thumb_16, 47,55));
        arr.add(new ItemFilter(R.drawable.filter_thumb_17, 42,75));
        arr.add(new ItemFilter(R.drawable.filter_thumb_18, 90,30));
        arr.add(new ItemFilter(R.drawable.filter_thumb_19, 88,75));
        arr.add(new ItemFilter(R.drawable.filter_thumb_20, 59,25));
        arr.add(new ItemFilter(R.drawable.filter_thumb_21, 92,25));
        arr.add(new ItemFilter(R.drawable.filter_thumb_22, 86,100));
        arr.add(new ItemFilter(R.drawable.filter_thumb_23, 84,40));
        arr.add(new ItemFilter(R.drawable.filter_thumb_24, 36,80));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder receives the same listener that was given to the adapter.
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter, viewGroup, false), filterResult);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        holder.im.setImageResource(arr.get(i).getImage());
        // Every bind sets the background one way or the other, so a recycled view never keeps a
        // stale highlight.
        if (i == pos) {
            holder.im.setBackgroundResource(R.drawable.ic_bg);
        } else {
            holder.im.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        FilterResult filterResult;

        Holder(View itemView, FilterResult filterResult) {
            super(itemView);
            this.filterResult = filterResult;
            im = itemView.findViewById(R.id.im_item_filter);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Selection is stored before rebinding all rows so the old highlight clears; tapping
            // the third thumbnail, for example, calls onNumFilter(65, 25).
            pos = getLayoutPosition();
            notifyDataSetChanged();
            filterResult.onNumFilter(arr.get(getLayoutPosition()).getNumFilter(),arr.get(getLayoutPosition()).getMax());
        }
    }

    /**
     * Receives the number and max of the tapped entry, taken straight from the list built in the
     * constructor.
     */
    public interface FilterResult {
        void onNumFilter(int num,int max);
    }
}

package com.mirovio.faceediter.free.collage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.collage.item.ItemGallery;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
    private ArrayList<ItemGallery> items;
    private PhotoResult photoResult;
    /**
     * Layout mode: 4 gives square cells; any other value gives taller 2:3 cells and loads the path
     * as given.
     */
    private int count;

    public PhotoAdapter(ArrayList<ItemGallery> list, PhotoResult photoResult) {
        this.items = list;
        this.photoResult = photoResult;
        count = 4;
    }


    /**
     * Bind reads the new value at once, but cell size is fixed in the Holder constructor, so
     * holders built earlier keep their old size.
     */
    public void setCount(int count){
        this.count = count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ItemGallery itemGallery = items.get(position);
        if (itemGallery.isChoose()) {
            holder.vChoose.setVisibility(View.VISIBLE);
        } else {
            holder.vChoose.setVisibility(View.GONE);
        }
        // The path is prefixed into a file URI only in the square mode.
        if(count == 4) {
            Glide.with(holder.imageView.getContext()).load("file:///"+itemGallery.getPath()).centerInside().into(holder.imageView);
        }else{
            Glide.with(holder.imageView.getContext()).load(itemGallery.getPath()).centerInside().into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View vChoose;

        Holder(View view) {
            super(view);
            imageView = view.findViewById(R.id.im_item_photo);
            vChoose = view.findViewById(R.id.v_choose);
            // Cell unit is a quarter of the screen width, e.g. 1080 px gives 270, so a square cell
            // is 270x270 and the other mode 540x810.
            int size = view.getContext().getResources().getDisplayMetrics().widthPixels / 4;
            int margin = (int) view.getContext().getResources().getDimension(R.dimen.margin_item_photo);
            RelativeLayout.LayoutParams params;
            if(count!=4){
                params = new RelativeLayout.LayoutParams(size * 2, size * 3);
            }else {
                params = new RelativeLayout.LayoutParams(size, size);
            }
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the chosen state is read, so the overlay shows
                    // whatever state the callback leaves on the item.
                    photoResult.onItemPhotoClick(getLayoutPosition());
                    if (items.get(getLayoutPosition()).isChoose()) {
                        vChoose.setVisibility(View.VISIBLE);
                    } else {
                        vChoose.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped item's layout position.
     */
    public interface PhotoResult {
        void onItemPhotoClick(int pos);
    }
}

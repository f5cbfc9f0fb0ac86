package com.mirovio.faceediter.free.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.until.OtherUntil;

import java.util.ArrayList;

public class AdapterSticker extends RecyclerView.Adapter<AdapterSticker.Holder> {
    private ArrayList<String> fileNames;
    private StickerResult stickerResult;
    private Context context;
    public AdapterSticker(Context context,StickerResult stickerResult){
        this.context=context;
        this.stickerResult=stickerResult;
        fileNames=new ArrayList<>();

    }
    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker,viewGroup,false));
    }
    @Override
    public void onBindViewHolder(Holder holder, int i) {
        // Nothing is bound before setName runs, because the list starts empty and getItemCount
        // returns 0 until then.
        Glide.with(holder.imageView.getContext()).load("file:///android_asset/"+name+"/"+fileNames.get(i)).placeholder(R.drawable.ic_photo_sque).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }
    private String name;

    public void setName(String name) {
        this.name = name;
        fileNames.clear();
        fileNames.addAll(OtherUntil.getList(context,name));
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;
        Holder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.im_sticker);
            // Each sticker is a square one seventh of the screen width, e.g. 1080 px gives 154 px.
            int size=itemView.getContext().getResources().getDisplayMetrics().widthPixels/7;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size,size));
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            stickerResult.onResultSticker(name+"/"+fileNames.get(getLayoutPosition()));
        }
    }
    public interface StickerResult{
        public void onResultSticker(String link);
    }
}

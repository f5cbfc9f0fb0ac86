/*
 * Shows the device photos returned by GetPhoto in a four-column grid, and hands a tapped photo's
 * path to the hosting WallpaperActivity. The load starts in onCreate and may finish before or
 * after the view exists. arrGallery is the one list that both the load callback and PhotoAdapter
 * use, so whichever runs second still sees every item.
 */
package com.mirovio.faceediter.free.blend.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.WallpaperActivity;
import com.mirovio.faceediter.free.collage.adapter.PhotoAdapter;
import com.mirovio.faceediter.free.collage.item.ItemGallery;
import com.mirovio.faceediter.free.collage.untils.GetPhoto;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements PhotoAdapter.PhotoResult {

    private ArrayList<ItemGallery> arrGallery;
    private PhotoAdapter photoAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrGallery = new ArrayList<>();
        new GetPhoto() {
            @Override
            protected void onPostExecute(ArrayList<ItemGallery> itemGalleries) {
                super.onPostExecute(itemGalleries);
                // The items are appended to the shared list rather than replacing it, so the
                // adapter's reference stays valid. If the view isn't built yet, photoAdapter is
                // null, and the adapter created later in onViewCreated picks the items up from the
                // list.
                arrGallery.addAll(itemGalleries);
                if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
            }
        }.execute(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rv_gallery);
        photoAdapter = new PhotoAdapter(arrGallery, this);
        rv.setAdapter(photoAdapter);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onItemPhotoClick(int position) {
        WallpaperActivity activity = (WallpaperActivity) getActivity();
        // The position indexes arrGallery directly because the adapter shows that same list in
        // order. The path goes in the first argument and the second stays null.
        if (activity != null)
            activity.onPick(arrGallery.get(position).getPath(), null);
    }

}

/*
 * Loads the device's photo list into a four-column picker, toggles a chosen flag on each tapped
 * photo, and on Next turns the chosen paths into a grid of square image views that replaces the
 * picker. arrGallery is the list the adapter was built on, so the items added after loading and
 * the flags set here are what the adapter shows. Save renders the grid view into a stored image.
 */
package com.mirovio.faceediter.free.collage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.collage.adapter.PhotoAdapter;
import com.mirovio.faceediter.free.collage.item.ItemGallery;
import com.mirovio.faceediter.free.collage.untils.GetBitmap;
import com.mirovio.faceediter.free.collage.untils.GetPhoto;
import com.mirovio.faceediter.free.untils.SaveUtils;

import java.util.ArrayList;

/**
 * Grid of the device's photos; Next lays the chosen ones out as a plain grid collage, Save stores
 * it.
 */
public class PickImageActivity extends AppCompatActivity implements PhotoAdapter.PhotoResult {
    private ArrayList<ItemGallery> arrGallery;
    private PhotoAdapter photoAdapter;
    private RecyclerView rv;
    private GridLayout glCollage;
    private View tvNext, tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        this.rv = findViewById(R.id.rv_photo);
        this.glCollage = findViewById(R.id.gl_collage);
        this.tvNext = findViewById(R.id.tv_next);
        this.tvSave = findViewById(R.id.tv_save);

        this.arrGallery = new ArrayList<>();
        this.photoAdapter = new PhotoAdapter(this.arrGallery, this);
        // Four photos per row, scrolling vertically.
        this.rv.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        this.rv.setAdapter(this.photoAdapter);
        new GetPhoto() {
            @Override
            protected void onPostExecute(ArrayList<ItemGallery> itemGalleries) {
                super.onPostExecute(itemGalleries);
                // Adds to the list the adapter was created with, then notifies it so the grid
                // rebinds.
                PickImageActivity.this.arrGallery.addAll(itemGalleries);
                PickImageActivity.this.photoAdapter.notifyDataSetChanged();
            }
        }.execute(this);
    }

    /**
     * The adapter redraws the overlay from the flag after this returns.
     */
    @Override
    public void onItemPhotoClick(int pos) {
        // pos is an index into arrGallery, the list the adapter was built on.
        ItemGallery itemGallery = this.arrGallery.get(pos);
        itemGallery.setChoose(!itemGallery.isChoose());
    }

    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                this.next();
                break;
            case R.id.tv_save:
                SaveUtils.saveView(this, this.glCollage, "collage");
                break;
        }
    }

    private void next() {
        ArrayList<String> paths = new ArrayList<>();
        // Paths are collected in gallery order, so the collage follows that order, not the order
        // in which photos were tapped.
        for (ItemGallery itemGallery : this.arrGallery) {
            if (itemGallery.isChoose()) {
                paths.add(itemGallery.getPath());
            }
        }
        // With nothing chosen only a toast is shown and the picker stays.
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.collage_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // The smallest square-ish grid that holds every photo; GetBitmap repeats photos to fill
        // the spare slots, e.g. 3 photos fill a 2 by 2 grid as 0,1,2,0.
        final int columns = (int) Math.ceil(Math.sqrt(paths.size()));
        // Rows by ceiling division: 5 photos give ceil(sqrt 5) = 3 columns and (5 + 2) / 3 = 2
        // rows, so 6 slots are asked for.
        int rows = (paths.size() + columns - 1) / columns;
        // columns is final so the anonymous subclass can read it when the bitmaps arrive.
        new GetBitmap(columns * rows, paths) {
            @Override
            protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                PickImageActivity.this.showCollage(bitmaps, columns);
            }
        }.execute(this);
    }

    private void showCollage(ArrayList<Bitmap> bitmaps, int columns) {
        // Views of any earlier grid are removed first, so the grid is rebuilt rather than appended
        // to.
        this.glCollage.removeAllViews();
        this.glCollage.setColumnCount(columns);
        // Each cell is a square of the screen width divided by the column count, e.g. 1080 / 3 =
        // 360 px; the remainder of the integer division is left unused.
        int size = getResources().getDisplayMetrics().widthPixels / columns;
        for (Bitmap bitmap : bitmaps) {
            ImageView imageView = new ImageView(this);
            // CENTER_CROP fills each square whatever the photo's shape, cutting off what
            // overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            this.glCollage.addView(imageView, new ViewGroup.LayoutParams(size, size));
        }
        // Swaps the picker and Next out for the grid and Save.
        this.rv.setVisibility(View.GONE);
        this.tvNext.setVisibility(View.GONE);
        this.glCollage.setVisibility(View.VISIBLE);
        this.tvSave.setVisibility(View.VISIBLE);
    }
}

/*
 * Lets the user pick an image and returns it cropped to the activity that started this one. Two
 * tabs swap GalleryFragment and OnlineFragment into the frame. The fragments call onPick with a
 * local path or a Uri string. That image is cropped with UCrop into the cache directory, capped at
 * 2000 by 2000 pixels. When the crop succeeds, its output Uri goes back as a RESULT_OK result and
 * this screen closes.
 */
package com.mirovio.faceediter.free.blend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.fragment.GalleryFragment;
import com.mirovio.faceediter.free.blend.fragment.OnlineFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class WallpaperActivity extends AppCompatActivity {
    private TextView tvGallery, tvOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper);
        this.initView();
    }

    private void initView() {
        this.tvGallery = findViewById(R.id.tv_gallery);
        this.tvOnline = findViewById(R.id.tv_online);
        this.showFragment(new GalleryFragment());
    }

    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.tv_gallery:
                // Text colour serves as tab state, where black means inactive. Tapping the tab
                // that is already active does nothing.
                if (this.tvGallery.getCurrentTextColor() == Color.BLACK) {
                    this.tvGallery.setBackgroundColor(Color.parseColor("#1EA9DF"));
                    this.tvOnline.setBackgroundColor(Color.TRANSPARENT);
                    this.tvGallery.setTextColor(Color.WHITE);
                    this.tvOnline.setTextColor(Color.BLACK);
                    this.showFragment(new GalleryFragment());
                }
                return;
            case R.id.tv_online:
                if (this.tvOnline.getCurrentTextColor() == Color.BLACK) {
                    this.tvOnline.setBackgroundColor(Color.parseColor("#1EA9DF"));
                    this.tvGallery.setBackgroundColor(Color.TRANSPARENT);
                    this.tvOnline.setTextColor(Color.WHITE);
                    this.tvGallery.setTextColor(Color.BLACK);
                    this.showFragment(new OnlineFragment());
                }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // replace keeps a single fragment in the frame, swapping out the previous tab's fragment.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    public void onPick(String path, String uri) {
        String name = System.currentTimeMillis() + ".jpg";
        // A non-null file path wins; otherwise the uri string is parsed. A timestamp name gives
        // each crop a new cache file.
        if (path != null) {
            UCrop.of(Uri.fromFile(new File(path)),
                    Uri.fromFile(new File(this.getCacheDir(), name)))
                    .withMaxResultSize(2000, 2000)
                    .start(this);
        } else {
            UCrop.of(Uri.parse(uri), Uri.fromFile(new File(this.getCacheDir(), name)))
                    .withMaxResultSize(2000, 2000)
                    .start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled crop, leaves this screen open for another pick.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Intent i = new Intent();
            i.setData(UCrop.getOutput(data));
            this.setResult(Activity.RESULT_OK, i);
            // Finishing hands the Uri to the caller's onActivityResult, where the caller's request
            // code decides how the image is used.
            this.finish();
        }
    }
}

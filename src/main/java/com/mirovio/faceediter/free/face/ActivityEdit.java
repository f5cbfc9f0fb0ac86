/*
 * Hosts the photo-editing flow for an image whose URI arrives as the launching intent's data.
 * onCreate decodes it into bm, keeping the same object in bmOrg, finishes with an error toast if
 * nothing decoded, registers an asset image loader for the CGE native library and shows
 * FragmentHome in R.id.frame. Other fragments replace it through addFragment, and updateBitmap
 * swaps the working bitmap and refreshes the home fragment. save writes bm as a JPEG on a worker
 * thread and reports back through a main-thread Handler.
 */
package com.mirovio.faceediter.free.face;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;
import com.mirovio.faceediter.free.face.fragment.FragmentHome;
import com.mirovio.faceediter.free.untils.SaveUtils;

import java.io.IOException;
import java.io.InputStream;

import org.wysaid.nativePort.CGENativeLibrary;

public class ActivityEdit extends AppCompatActivity {
    /**
     * Only set in onCreate; updateBitmap changes bm but leaves this pointing at the first decoded
     * bitmap.
     */
    public Bitmap bmOrg;
    public Bitmap bm;
    private FragmentHome fragmentHome;
    /**
     * True when the last addFragment call pushed onto the back stack; onBackPressed reads it to
     * choose between popping and asking to exit.
     */
    private boolean isBack;
    private LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Lets the native library load images by asset name; a missing asset returns null, and any
     * bitmap handed back to loadImageOK is recycled, so it cannot be drawn afterwards.
     */
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager am = ActivityEdit.this.getAssets();
            try (InputStream is = am.open(name)) {
                return BitmapFactory.decodeStream(is);
            } catch (final IOException e) {
                return null;
            }
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        try {
            if (getIntent().getData() != null) {
                InputStream in = getContentResolver().openInputStream(getIntent().getData());
                bm = BitmapFactory.decodeStream(in, null, null);
                in.close();
                bmOrg = bm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the intent has no data, the stream cannot be opened or the decode fails;
        // returning skips all further setup on a finishing activity.
        if (bm == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
        addFragment(fragmentHome = new FragmentHome(), false);

        loadingDialog = new LoadingDialog(this);
        // Created on the main thread, so messages sent from the save thread are handled there:
        // what 1 means saved, any other value an error.
        handler = new Handler(message -> {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (message.what == 1) {
                showDialogSaved();
            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
            return true;
        });
    }

    public void addFragment(Fragment fragment, boolean isBack) {
        this.isBack = isBack;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame, fragment);
        if (isBack) {
            ft.addToBackStack(fragment.getTag());
        }
        ft.commit();
    }

    public void save(View view) {
        loadingDialog.showWithText("Saving...");
        new Thread(() -> {
            String name = "mirovio" + System.currentTimeMillis();
            try {
                // Waits one second before writing, so the loading dialog stays up at least that
                // long.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                SaveUtils.saveBitmap(this, bm,
                        Bitmap.CompressFormat.JPEG,
                        "image/jpeg",
                        getString(R.string.app_name),
                        name);
                handler.sendEmptyMessage(1);
            } catch (IOException e) {
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    public void updateBitmap(Bitmap bm) {
        this.bm = bm;
        fragmentHome.updateImage();
    }

    @Override
    public void onBackPressed() {
        // Only one pop is tracked: after it the flag is false, so the next back press asks to exit
        // even if more back-stack entries remain.
        if (isBack) {
            isBack = false;
            super.onBackPressed();
        } else {
            new DialogEnd(this, new DialogEnd.EndResult() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {
                    ActivityEdit.this.finish();
                }
            }).show();
        }
    }

    /**
     * After a save, the positive button labelled exit finishes the activity; the other button just
     * closes the dialog and editing continues.
     */
    private void showDialogSaved(){
        new DialogEnd(this,
                getString(R.string.exit),
                getString(R.string.cancel),
                getString(R.string.saved),
                getString(R.string.save_content),
                new DialogEnd.EndResult() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        ActivityEdit.this.finish();
                    }
                }).show();
    }
}

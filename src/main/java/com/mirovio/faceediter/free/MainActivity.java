/*
 * The home screen sends each tap to a tool. The face and square tools open a photo picker and
 * store their choice in request. The picked image is cropped with UCrop, with the square tool
 * locked to 1:1. The crop result then opens the face editor or the square editor with the cropped
 * file. Collage and blender open only after OtherUntils.checkPer passes. The rate button shows a
 * rating dialog or starts billingKha depending on the stored pay flag, and billingKha also
 * receives onResume and onDestroy.
 */
package com.mirovio.faceediter.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mirovio.faceediter.free.blend.BlenderActivity;
import com.mirovio.faceediter.free.collage.PickImageActivity;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.mirovio.faceediter.free.myads.ActivityAds;
import com.mirovio.faceediter.free.square.SquareActivity;
import com.mirovio.faceediter.free.untils.OtherUntils;
import com.misavo.crop.billing.BillingKha;
import com.misavo.crop.dialog.RateDialog;
import com.misavo.crop.until.ShareSave;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.wysaid.myUtils.MsgUtil;

public class MainActivity extends AppCompatActivity {
    /**
     * Save folder from OtherUntils.getPathSave, passed to OtherUntil.initFile before every crop
     * starts.
     */
    private String path;
    /**
     * 1 for face and 2 for square, set before the picker opens. The crop result arrives under
     * UCrop.REQUEST_CROP, so this field is the only record of which editor to open.
     */
    private int request;
    private BillingKha billingKha;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Created in onCreate because onClick, onResume and onDestroy all call into it.
        this.billingKha = new BillingKha(this);
        this.initView();
    }

    private void initView() {
        this.path = OtherUntils.getPathSave(this);
        ShareSave prefsKha = new ShareSave(this);
        // For unpaid users the rate button is relabelled with remove_ads, matching onClick, where
        // the same button starts billing.
        if (!prefsKha.getPay()) {
            ((TextView) findViewById(R.id.ll_rate)).setText(R.string.remove_ads);
        }
    }

    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.ll_face:
                this.request = 1;
                // The picker request code equals request, so the result lands in case 1 or 2 of
                // onActivityResult.
                OtherUntils.pickPhoto(this, 1);
                break;
            case R.id.ll_collage:
                // When checkPer returns false, nothing opens from this tap.
                if (OtherUntils.checkPer(this)) {
                    startActivity(new Intent(this, PickImageActivity.class));
                }
                break;
            case R.id.ll_square:
                this.request = 2;
                OtherUntils.pickPhoto(this, 2);
                break;
            case R.id.ll_blender:
                if (OtherUntils.checkPer(this)) {
                    startActivity(new Intent(this, BlenderActivity.class));
                }
                break;
            case R.id.ll_rate:
                ShareSave prefsKha = new ShareSave(this);
                // Paid users get the rating dialog with an empty callback; everyone else gets the
                // purchase flow.
                if (prefsKha.getPay()) {
                    RateDialog rateDialog = new RateDialog(this, () -> {

                    });
                    rateDialog.show();
                } else {
                    this.billingKha.onStart();
                }
                break;
            case R.id.ll_ads:
                startActivity(new Intent(this, ActivityAds.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored, so a cancelled pick or crop leaves the home screen as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    try {
                        OtherUntil.initFile(this.path);
                        // A millisecond timestamp gives each crop its own cache file name, for
                        // example 1234567890123.jpg.
                        String name = System.currentTimeMillis() + ".jpg";
                        if (requestCode == 1) {
                            // The face crop keeps a free aspect ratio, with output capped at 3000
                            // by 3000 pixels.
                            UCrop.of(data.getData(), Uri.fromFile(new File(this.getCacheDir(), name)))
                                    .withMaxResultSize(3000, 3000)
                                    .start(this);
                        } else {
                            // The square tool adds a fixed 1:1 aspect ratio on top of the same
                            // size cap.
                            UCrop.of(data.getData(), Uri.fromFile(new File(this.getCacheDir(), name)))
                                    .withMaxResultSize(3000, 3000)
                                    .withAspectRatio(1, 1)
                                    .start(this);
                        }
                    } catch (Exception e) {
                        // Any exception while setting up the crop, including from initFile, shows
                        // this toast and starts no crop.
                        MsgUtil.toastMsg(this, "Error: Can not open image");
                    }
                    break;
                // Any request value other than 1 goes to the square editor.
                case UCrop.REQUEST_CROP:
                    Intent intent;
                    if (this.request == 1) {
                        intent = new Intent(this, ActivityEdit.class);
                    } else {
                        intent = new Intent(this, SquareActivity.class);
                    }
                    // UCrop.getOutput reads the cropped file Uri from the result, and the chosen
                    // editor receives it as the Intent data.
                    intent.setData(UCrop.getOutput(data));
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.billingKha.onResume();
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the activity's own teardown.
        this.billingKha.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // finish is passed as the dialog callback. Once isRate reports true, back behaves
        // normally; until then the dialog is shown instead.
        RateDialog rateDialog = new RateDialog(this, this::finish);
        if (rateDialog.isRate()) {
            super.onBackPressed();
        } else {
            rateDialog.show();
        }
    }
}

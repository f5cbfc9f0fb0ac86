/*
 * Blends a foreground photo over a background image. WallpaperActivity supplies both images:
 * request 1 sets the background ImageView, and request 2 is decoded and passed to update().
 * action() draws the photo through a white-to-transparent mask, oval or linear, and gives the
 * result to an ImageEntity inside MotionView. One DegreeSeekBar drives whichever mode curFlag
 * selects: MotionView alpha, mask radius, or gradient position pos. Save captures the rl layout as
 * a bitmap and writes it on a worker thread, which reports back through a Handler.
 */
package com.mirovio.faceediter.free.blend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.sticker.Layer;
import com.mirovio.faceediter.free.blend.sticker.MotionView;
import com.mirovio.faceediter.free.blend.sticker.entity.ImageEntity;
import com.mirovio.faceediter.free.collage.custom.DegreeSeekBar;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.untils.SaveUtils;

import java.io.IOException;
import java.io.InputStream;

public class BlenderActivity extends AppCompatActivity {
    /**
     * Values for curFlag. 0 means no mode, and updateLayoutMode(0) clears every highlight.
     */
    private static final int FLAG_ALPHA = 3;
    private static final int FLAG_RADIUS = 2;
    private static final int FLAG_SHADER = 1;
    /**
     * Current foreground. Flip and rotate replace it, and action() always rebuilds from this
     * field.
     */
    private Bitmap photo;
    /**
     * Stays null until the first photo arrives; update() uses that as its first-photo test.
     */
    private Paint paint;
    private Shader photoShader;
    private ImageView imBg;
    private RelativeLayout rl;
    private MotionView motionView;
    private ImageEntity entity;
    private DegreeSeekBar degreeSeekBar;
    private LayoutMode lStyle, lShader, lRadius, lAlpha, lRotate;
    /**
     * radius is the radial mask radius in pixels and starts at half the photo height. pos, from 0
     * to 100, moves the gradient stops.
     */
    private int curFlag, radius, pos;
    /**
     * False means the oval mask, which is the starting style; btn_style toggles it.
     */
    private boolean isLinear;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blender);
        this.initView();
        this.loadingDialog = new LoadingDialog(this);
    }

    private void initView() {
        this.rl = findViewById(R.id.rl_blend);
        this.imBg = findViewById(R.id.im_bg);
        this.motionView = findViewById(R.id.mv);
        this.degreeSeekBar = findViewById(R.id.degree_seek_bar);
        // All three modes share this 0 to 100 scale.
        this.degreeSeekBar.setDegreeRange(0, 100);
        this.degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {

            @Override
            public void onScroll(int degree) {
                // Zero is skipped, which keeps alpha, pos and radius above 0. RadialGradient
                // rejects a radius of 0 or less.
                if (degree > 0 && degree <= 100) {
                    if (BlenderActivity.this.curFlag == FLAG_ALPHA) {
                        // Alpha applies to the whole MotionView, so no mask rebuild is needed.
                        BlenderActivity.this.motionView.setAlpha(degree / 100f);
                        return;
                    }
                    if (BlenderActivity.this.curFlag == FLAG_RADIUS) {
                        // Slider value as a percentage of photo height. For example, 50 on an 800
                        // px tall photo gives a radius of 400.
                        BlenderActivity.this.radius = degree * BlenderActivity.this.photo.getHeight() / 100;
                        BlenderActivity.this.action();
                    } else if (BlenderActivity.this.curFlag == FLAG_SHADER) {
                        BlenderActivity.this.pos = degree;
                        BlenderActivity.this.action();
                    }
                }
            }


            @Override
            public void onScrollEnd() {
            }


            @Override
            public void onScrollStart() {
            }
        });

        this.lStyle = findViewById(R.id.btn_style);
        // Style is the only button highlighted at start; curFlag is 0.
        this.lStyle.setChoose(true);
        this.lShader = findViewById(R.id.btn_shader);
        this.lRadius = findViewById(R.id.btn_radius);
        this.lAlpha = findViewById(R.id.btn_alpha);
        this.lRotate = findViewById(R.id.btn_rotate);
    }


    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.btn_alpha:
                // The slider modes need a photo; action() and the radius mapping both read it.
                if (this.photo == null) {
                    return;
                }
                // Each mode button works in three states. The first tap switches the slider to
                // this mode. A tap while the slider is visible hides it and clears the highlights.
                // A tap while it is hidden shows it again for the current mode.
                if (this.curFlag != FLAG_ALPHA) {
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    // The slider is synced to the current alpha; for example, 0.6 becomes 60.
                    this.degreeSeekBar.setCurrentDegrees((int) (this.motionView.getAlpha() * 100));
                    this.curFlag = FLAG_ALPHA;
                    this.updateLayoutMode(FLAG_ALPHA);
                    return;
                }
                if (this.degreeSeekBar.getVisibility() == View.GONE) {
                    this.updateLayoutMode(this.curFlag);
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    this.degreeSeekBar.setCurrentDegrees((int) (this.motionView.getAlpha() * 100));
                    return;
                }
                this.degreeSeekBar.setVisibility(View.GONE);
                this.updateLayoutMode(0);
                return;
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.tv_save:
                // The Handler is built on the UI thread, so its callback can close the dialog and
                // show UI. Message 1 means saved; any other value shows an error toast.
                this.loadingDialog.showWithText("Saving...");
                Handler handler = new Handler(msg -> {
                    if (this.loadingDialog.isShowing()) {
                        this.loadingDialog.cancel();
                    }
                    if (msg.what == 1) {
                        this.showDialogSaved();
                    } else {
                        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                });
                // The view is captured here on the UI thread; the worker only writes the file.
                Bitmap bitmap = BitmapUntil.loadBitmapFromView(this.rl);
                new Thread(()->{
                    String name = "blender" + System.currentTimeMillis() + ".jpg";
                    try {
                        // The worker waits one second before writing; an interrupt only skips the
                        // rest of the wait.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A JPEG is written under the app name. Only an IOException leads to
                        // message 2.
                        SaveUtils.saveBitmap(this, bitmap, Bitmap.CompressFormat.JPEG, "image/jpeg",
                                getString(R.string.app_name), name);
                        handler.sendEmptyMessage(1);
                    } catch (IOException e) {
                        handler.sendEmptyMessage(2);
                    }
                }).start();
                return;
            case R.id.btn_photo:
                // Request code 2 marks the foreground photo, and 1 below marks the background.
                // onActivityResult relies on these values.
                this.startActivityForResult(new Intent(this, WallpaperActivity.class), 2);
                return;
            case R.id.btn_background:
                this.startActivityForResult(new Intent(this, WallpaperActivity.class), 1);
                return;
            case R.id.btn_flip_horizontal:
                if (this.photo != null) {
                    // The photo is replaced by a flipped copy, and the mask is rebuilt to match.
                    this.photo = BitmapUntil.flipBitmap(this.photo, false);
                    this.action();
                }
                return;
            case R.id.btn_radius:
                if (this.photo == null) {
                    return;
                }
                if (this.curFlag != FLAG_RADIUS) {
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    // The radius is turned back into a slider value with integer division. For
                    // example, radius 400 on height 800 gives 50.
                    this.degreeSeekBar.setCurrentDegrees(100 * this.radius / this.photo.getHeight());
                    this.curFlag = FLAG_RADIUS;
                    this.updateLayoutMode(FLAG_RADIUS);
                    return;
                }
                if (this.degreeSeekBar.getVisibility() == View.GONE) {
                    this.updateLayoutMode(this.curFlag);
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    this.degreeSeekBar.setCurrentDegrees(100 * this.radius / this.photo.getHeight());
                    return;
                }
                this.degreeSeekBar.setVisibility(View.GONE);
                this.updateLayoutMode(0);
                return;
            case R.id.btn_rotate:
                if (this.photo != null) {
                    // A 90-degree turn swaps width and height, so action() rebuilds the mask at
                    // the new shape.
                    this.photo = BitmapUntil.rotateBitmap(this.photo, 90.0f);
                    this.action();
                }
                return;
            case R.id.btn_shader:
                if (this.photo == null) {
                    return;
                }
                if (this.curFlag != FLAG_SHADER) {
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    this.degreeSeekBar.setCurrentDegrees(this.pos);
                    this.curFlag = FLAG_SHADER;
                    this.updateLayoutMode(FLAG_SHADER);
                    return;
                }
                if (this.degreeSeekBar.getVisibility() == View.GONE) {
                    this.updateLayoutMode(this.curFlag);
                    this.degreeSeekBar.setVisibility(View.VISIBLE);
                    this.degreeSeekBar.setCurrentDegrees(this.pos);
                    return;
                }
                this.degreeSeekBar.setVisibility(View.GONE);
                this.updateLayoutMode(0);
                return;
            case R.id.btn_style:
                // Linear mode shows rotate and hides radius, because only the oval mask reads
                // radius.
                this.isLinear = !this.isLinear;
                if (this.isLinear) {
                    this.lRotate.setVisibility(View.VISIBLE);
                    this.lRadius.setVisibility(View.GONE);
                    this.lStyle.setLayout("Linear", R.drawable.ic_contrast);
                } else {
                    this.lRotate.setVisibility(View.GONE);
                    this.lRadius.setVisibility(View.VISIBLE);
                    this.lStyle.setLayout("Oval", R.drawable.ic_move_out);
                }
                // action() needs photo, paint and entity, which exist only once a photo has
                // loaded.
                if (this.photo != null) {
                    this.action();
                }
        }
    }

    /**
     * Rebuilds the masked photo from the photo field, radius, pos and isLinear, then hands it to
     * the entity.
     * Needs update() to have set paint and entity first.
     */
    private void action() {
        Bitmap bitmap;
        if (!this.isLinear) {
            // The oval mask starts on a square whose side is the shorter photo side; for example,
            // 1200x800 gives 800x800.
            int size = this.photo.getWidth();
            if (this.photo.getHeight() < size) {
                size = this.photo.getHeight();
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(this.photo.getWidth(), this.photo.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Gradient stops move with pos. At pos 0 the stops are 0.05, 0.95 and 1.0. At pos 50 they
        // are 0.05, 0.45 and 0.925. Above pos 90 solidEnd stays at the first stop, so the stops
        // keep increasing.
        float solidEnd = Math.max(0.05f, 0.95f - ((float) this.pos / 100));
        float fadeEnd = 1.0f - ((float) this.pos / 100 * 3.0f / 20.0f);
        if (!this.isLinear) {
            // Centred gradient out to radius. With CLAMP, everything past the last stop stays
            // transparent.
            RadialGradient radialGradient = new RadialGradient(bitmap.getWidth() / 2, bitmap.getHeight() / 2, this.radius,
                    new int[]{0xffffffff, 0xffffffff, 0x00ffffff}, new float[]{0.05f, solidEnd, fadeEnd}, Shader.TileMode.CLAMP);
            // For a square photo, SRC_IN keeps photo pixels only where the gradient is opaque,
            // which gives a feathered circle in a single draw.
            if (this.photo.getWidth() == this.photo.getHeight()) {
                this.photoShader = new BitmapShader(this.photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                this.paint.setShader(new ComposeShader(radialGradient, this.photoShader, PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), this.paint);
                this.entity.setBitmap(bitmap);
            } else {
                // For a non-square photo, the mask is drawn alone, stretched to the photo size so
                // the circle becomes an oval, then joined with the photo by
                // BitmapUntil.combineImages.
                this.paint.setShader(radialGradient);
                canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), this.paint);
                Bitmap stretchedMask = Bitmap.createBitmap(this.photo.getWidth(), this.photo.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(stretchedMask).drawBitmap(bitmap, null, new Rect(0, 0, stretchedMask.getWidth(), stretchedMask.getHeight()), null);
                this.entity.setBitmap(BitmapUntil.combineImages(this.photo, stretchedMask, 0.0f, 0.0f));
            }
        } else {
            // A horizontal gradient across the full width, opaque at the left and fading toward
            // the right.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, bitmap.getWidth(), 0.0f,
                    new int[]{0xffffffff, 0xffffffff, 0x00ffffff}, new float[]{0.05f, solidEnd, fadeEnd}, Shader.TileMode.CLAMP);
            // The shader is rebuilt from the current photo because flip and rotate replace that
            // bitmap.
            this.photoShader = new BitmapShader(this.photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.paint.setShader(new ComposeShader(linearGradient, this.photoShader, PorterDuff.Mode.SRC_IN));
            canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), this.paint);
            this.entity.setBitmap(bitmap);
        }
        // The entity bitmap changed in place, so MotionView is asked to redraw.
        this.motionView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data or no Uri is dropped without a message.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                if (requestCode == 1) {
                    this.imBg.setImageURI(uri);
                } else {
                    try {
                        InputStream in = this.getContentResolver().openInputStream(uri);
                        // decodeStream returns null for data it cannot decode, and update() then
                        // shows the error toast.
                        Bitmap bmFinal = BitmapFactory.decodeStream(in, null, null);
                        in.close();
                        this.update(bmFinal);
                    } catch (IOException e) {
                        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void update(Bitmap bm) {
        if (bm != null) {
            this.photo = bm;
            // Only the first photo creates paint, the shader and the entity. Later photos reuse
            // the entity and keep the current radius and pos.
            if (this.paint == null) {
                this.radius = this.photo.getHeight() / 2;
                this.paint = new Paint();
                this.photoShader = new BitmapShader(this.photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The entity is sized from MotionView's current width and height.
                this.entity = new ImageEntity(new Layer(), this.photo, this.motionView.getWidth(), this.motionView.getHeight());
                this.motionView.addEntityAndPosition(this.entity);
            }
            this.action();
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Highlights only the button for the given mode; any other value clears all three.
     */
    private void updateLayoutMode(int type) {
        this.lAlpha.setChoose(type == FLAG_ALPHA);
        this.lRadius.setChoose(type == FLAG_RADIUS);
        this.lShader.setChoose(type == FLAG_SHADER);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and only onOk closes the editor.
        DialogEnd dialogEnd = new DialogEnd(this, new DialogEnd.EndResult() {

            @Override
            public void onOk() {
                BlenderActivity.this.finish();
            }


            @Override
            public void onCancel() {
            }
        });
        dialogEnd.show();
    }

    /**
     * Shown after a successful save; confirming leaves the editor, and cancelling stays to keep
     * editing.
     */
    private void showDialogSaved() {
        DialogEnd dialogEnd = new DialogEnd(this, this.getString(R.string.exit),
                this.getString(R.string.cancel), this.getString(R.string.saved),
                this.getString(R.string.save_content), new DialogEnd.EndResult() {

            @Override
            public void onOk() {
                BlenderActivity.this.finish();
            }


            @Override
            public void onCancel() {
            }
        });
        dialogEnd.show();
    }
}

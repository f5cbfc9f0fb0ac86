/*
 * Loads the photo from the launching intent's data Uri, hands it to the square view and then
 * routes every toolbar tap through onClick. Slider tools open the seek bar at the view's current
 * value and write later moves back through onProgressChanged. List tools swap one horizontal
 * RecyclerView between the light, filter and sticker adapters, whose callbacks arrive in lightPos,
 * onNumFilter and onResultSticker. Stickers and typed text both become bitmaps added as image
 * entities on the motion view. Save captures rlSquare, and back asks for confirmation before
 * finishing.
 */
package com.mirovio.faceediter.free.square;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.sticker.Layer;
import com.mirovio.faceediter.free.blend.sticker.MotionView;
import com.mirovio.faceediter.free.blend.sticker.entity.ImageEntity;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.adapter.AdapterFilter;
import com.mirovio.faceediter.free.face.adapter.AdapterLight;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.mirovio.faceediter.free.square.adapter.AdapterSticker;
import com.mirovio.faceediter.free.square.custom.SquareView;
import com.mirovio.faceediter.free.square.dialog.DialogEditText;
import com.mirovio.faceediter.free.untils.SaveUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Square editor: the cropped photo on a SquareView, stickers and text on a MotionView over it. One
 * seek bar and one list serve all tools; curTool is the id of the tool the seek bar drives.
 */
public class SquareActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        AdapterLight.LightResult, AdapterFilter.FilterResult, AdapterSticker.StickerResult, DialogEditText.EditTextResult {
    private SquareView squareView;
    private MotionView motionView;
    private RelativeLayout rlSquare;
    private SeekBar sb;
    private RecyclerView rv;
    /**
     * Names shown by adapterLight, which was built with this list; showLight refills it in place
     * so that adapter keeps reading the same list.
     */
    private ArrayList<String> arrLight;
    private AdapterLight adapterLight;
    private AdapterFilter adapterFilter;
    private AdapterSticker adapterSticker;
    /**
     * Zero means no slider tool, so onProgressChanged ignores any change.
     */
    private int curTool;
    /**
     * Current filter, reapplied by a mask change; intensity 0 leaves the photo as it is.
     */
    private int numFilter, valueFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        Bitmap bm = null;
        try {
            if (getIntent().getData() != null) {
                // decodeStream returns null for data it cannot decode, and a missing or unreadable
                // Uri throws into the catch below, so both cases end at the null check.
                bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(getIntent().getData()), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing here comes before initView, so a failed load never wires up the tools.
        if (bm == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // initView must run first because squareView is looked up only there.
        this.initView();
        this.squareView.setBmOrg(bm);
    }

    private void initView() {
        this.squareView = findViewById(R.id.square_view);
        this.motionView = findViewById(R.id.mv);
        this.rlSquare = findViewById(R.id.rl_square);
        this.sb = findViewById(R.id.sb);
        this.sb.setOnSeekBarChangeListener(this);
        this.rv = findViewById(R.id.rv);
        this.rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        this.arrLight = new ArrayList<>();
        // One light adapter serves mask, frame and spiral; showLight switches its name and
        // lightPos reads that name back to pick the branch.
        this.adapterLight = new AdapterLight(this.arrLight, "mask", this);
        this.adapterFilter = new AdapterFilter(this);
        this.adapterSticker = new AdapterSticker(this, this);
        this.adapterSticker.setName("sticker");
    }

    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // Only what is drawn inside rlSquare is captured and written.
                SaveUtils.saveView(this, this.rlSquare, "square");
                return;
            case R.id.tv_blur:
                this.showSeekBar(view.getId(), this.squareView.getBlur());
                return;
            case R.id.tv_count:
                this.showSeekBar(view.getId(), this.squareView.getCount());
                return;
            case R.id.tv_size:
                this.showSeekBar(view.getId(), this.squareView.getSizeImage());
                return;
            case R.id.tv_shadow:
                // The bar's 0 to 100 stands for the view's 0 to 7 shadow range.
                this.showSeekBar(view.getId(), (int) (this.squareView.getShadow() * 100 / 7));
                return;
            case R.id.tv_alpha:
                this.showSeekBar(view.getId(), this.squareView.getAlphaShadow());
                return;
            case R.id.tv_spiral_size:
                this.showSeekBar(view.getId(), this.squareView.getSizeSpi());
                return;
            case R.id.tv_mask:
                this.showLight("mask");
                return;
            case R.id.tv_frame:
                this.showLight("frame");
                return;
            case R.id.tv_spiral:
                this.showLight("spiral");
                return;
            case R.id.tv_filter:
                this.showList(this.adapterFilter);
                return;
            case R.id.tv_sticker:
                this.showList(this.adapterSticker);
                return;
            case R.id.tv_text:
                // The dialog opens with empty text and reports back through onResult.
                new DialogEditText(this, "", this).show();
                return;
            case R.id.tv_rotate:
                this.squareView.setRotate();
                return;
            case R.id.tv_flip:
                this.squareView.setFlip();
        }
    }

    private void showSeekBar(int tool, int value) {
        // The tool is set only after the bar is moved to the current value, so opening a slider
        // does not write that value back.
        this.curTool = 0;
        this.sb.setProgress(value);
        this.curTool = tool;
        this.rv.setVisibility(View.GONE);
        this.sb.setVisibility(View.VISIBLE);
    }

    private void showList(RecyclerView.Adapter<?> adapter) {
        // Clearing curTool means the hidden seek bar, if changed, affects no tool.
        this.curTool = 0;
        // Setting the adapter again also drops old holders, whose styling AdapterLight fixes when
        // it creates them.
        this.rv.setAdapter(adapter);
        this.sb.setVisibility(View.GONE);
        this.rv.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the shared list from an asset folder. Frame and spiral start with null, shown as
     * "none"; a spiral is a pair NAME_1.png (under the photo) and NAME_2.png (over it), listed by
     * its first file.
     */
    private void showLight(String name) {
        this.arrLight.clear();
        if (!name.equals("mask")) {
            this.arrLight.add(null);
        }
        for (String s : OtherUntil.getList(this, name)) {
            if (!name.equals("spiral") || s.endsWith("_1.png")) {
                this.arrLight.add(s);
            }
        }
        this.adapterLight.setName(name);
        this.adapterLight.setPos(-1);
        this.showList(this.adapterLight);
    }

    @Override
    public void lightPos(int pos) {
        // pos indexes arrLight, so for frame and spiral position 0 is the null none entry, while
        // mask lists have no null.
        String s = this.arrLight.get(pos);
        switch (this.adapterLight.getName()) {
            case "mask":
                // The mask receives the current filter number and strength so the filter is
                // applied again over the new mask; before any filter is picked both are 0.
                this.squareView.setBmMask(s, this.valueFilter, this.numFilter);
                break;
            case "frame":
                // A null name removes the frame; otherwise the chosen file is read from the frame
                // asset folder.
                this.squareView.setBmFrame(s == null ? null : BitmapUntil.getBitmapFromAsset(this, "frame", s));
                break;
            case "spiral":
                if (s == null) {
                    this.squareView.setSpi(null, null);
                } else {
                    this.squareView.setSpi(BitmapUntil.getBitmapFromAsset(this, "spiral", s),
                            BitmapUntil.getBitmapFromAsset(this, "spiral", s.replace("_1.png", "_2.png")));
                }
                break;
        }
    }

    /**
     * A picked filter starts at half its maximum strength, as in the face editor.
     */
    @Override
    public void onNumFilter(int num, int max) {
        this.numFilter = num;
        // Example: max 100 gives strength 50; integer division rounds odd maxima down, so max 7
        // gives 3. lightPos reuses these two values on a later mask change.
        this.valueFilter = max / 2;
        this.squareView.filter(this.numFilter, this.valueFilter);
    }

    @Override
    public void onResultSticker(String link) {
        try {
            // link is an asset path; a missing asset throws IOException and shows the toast
            // instead of adding a sticker.
            this.addEntity(BitmapFactory.decodeStream(getAssets().open(link)));
        } catch (IOException e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the text with the chosen typeface (null means the default one) into a bitmap just
     * large enough for it.
     */
    @Override
    public void onResult(String text, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(100);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: at size 100, a line measuring 250.4 px with ascent -92.8 and descent 24.4 gives
        // a bitmap of 250 + 1 = 251 by 117 + 1 = 118 pixels, since both sizes are truncated before
        // adding 1. Empty text still yields a width of 1.
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 1, (int) (fm.descent - fm.ascent) + 1, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so a baseline at -ascent puts the top of the tallest glyphs at the
        // bitmap's top edge.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        this.addEntity(bitmap);
    }

    private void addEntity(Bitmap bitmap) {
        // The entity starts centred on motionView's current width and height.
        ImageEntity entity = new ImageEntity(new Layer(), bitmap, this.motionView.getWidth() / 2, this.motionView.getHeight() / 2);
        this.motionView.addEntityAndPosition(entity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (this.curTool) {
            case R.id.tv_blur:
                this.squareView.setBlur(i);
                break;
            case R.id.tv_count:
                this.squareView.setCount(i);
                break;
            case R.id.tv_size:
                this.squareView.setSizeImage(i);
                break;
            case R.id.tv_shadow:
                // Example: progress 50 gives 350 / 100f = 3.5, and the float divisor keeps the
                // fraction. Reopening the tool maps 3.5 back to 3.5 * 100 / 7 = 50.
                this.squareView.setShadow(i * 7 / 100f);
                break;
            case R.id.tv_alpha:
                this.squareView.setAlphaShadow(i);
                break;
            case R.id.tv_spiral_size:
                this.squareView.setSizeSpi(i);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the dialog's OK ends the activity, and cancel leaves
        // editing as it was.
        new DialogEnd(this, new DialogEnd.EndResult() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                SquareActivity.this.finish();
            }
        }).show();
    }
}

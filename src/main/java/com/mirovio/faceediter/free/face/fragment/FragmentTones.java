/*
 * Paints a colour tint over chosen parts of a photo. A touch overlay reports each brush stroke as
 * a bitmap, which is scaled to image space, combined with a pre-tinted copy or with the original,
 * and layered into a tones view; the seek bar sets that view's alpha. setBm sets the default
 * colour and builds the tinted copy bmAction, and choosing a colour from the palette rebuilds it.
 * Move mode enables zooming and panning; the picker and palette modes turn it off. Done passes the
 * tones view's bitmap to the edit activity.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewTones;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.dialog.DialogValue;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.otaliastudios.zoom.ZoomLayout;

import yuku.ambilwarna.AmbilWarnaDialog;

public class FragmentTones extends BaseFragment implements SeekBar.OnSeekBarChangeListener, ViewTouch.TouchResult, ViewTones.ColorResult {

    private LayoutMode lMove,lTones,lPicker,lPalette,lEraser;
    private ZoomLayout zoomLayout;
    private ViewTones viewTones;
    private SeekBar sb;
    private Handler handler;
    private ViewTouch vTouch;

    private int color;
    private Bitmap bmAction;

    @Override
    public void setBm(Bitmap bm) {
        // The tinted copy must exist before any stroke, because tones strokes are cut from
        // bmAction; the same colour also seeds the palette swatch and the colour dialog.
        super.setBm(bm);
        color = Color.parseColor("#FFF3E3");
        bmAction = BitmapUntil.filterWithColor(bm,color);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strokes are composited on a background executor, so the redraw is sent here to run on
        // the main thread, where views may be invalidated.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                viewTones.invalidate();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tones, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zoomLayout = view.findViewById(R.id.zoom_layout);
        view.findViewById(R.id.l_size).setOnClickListener(this);
        sb = view.findViewById(R.id.sb);
        // The seek bar range 0 to 255 is the alpha passed to the tones view in onProgressChanged.
        sb.setMax(255);
        sb.setOnSeekBarChangeListener(this);

        viewTones = view.findViewById(R.id.view_tones);
        viewTones.setColorResult(this);
        viewTones.setBm(bm);

        // While this button is held, the tones layer is hidden to show the original; lifting or
        // cancelling the touch shows the layer again.
        view.findViewById(R.id.im_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        viewTones.setShow(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        viewTones.setShow(true);
                        break;
                }

                return true;
            }
        });

        lMove = view.findViewById(R.id.l_move);
        lTones = view.findViewById(R.id.l_tones);
        lPicker = view.findViewById(R.id.l_picker);
        lPalette = view.findViewById(R.id.l_palette);
        lPalette.setImage(color);
        lPalette.setChangeImage(false);
        lEraser = view.findViewById(R.id.l_eraser);
        lMove.setOnClickListener(this);
        lTones.setOnClickListener(this);
        lEraser.setOnClickListener(this);
        lPicker.setOnClickListener(this);
        lPalette.setOnClickListener(this);

        vTouch = view.findViewById(R.id.v_touch);
        vTouch.setTouchResult(this);

        // Starts in move mode, with zoom on and both the touch overlay and the seek bar hidden.
        onClick(lMove);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_done){
            ActivityEdit activityEdit = (ActivityEdit) getActivity();
            if (null != activityEdit){
                activityEdit.updateBitmap(viewTones.getBitmapTones());
                activityEdit.onBackPressed();
            }
        }else
        switch (v.getId()){
            case R.id.l_size:
                new DialogValue(getContext(),
                        vTouch.getSize(),
                        160,
                        new DialogValue.ITFDialogValue() {
                    @Override
                    public void result(int progress) {
                        vTouch.setSize(progress);
                    }
                }).show();
                break;
            case R.id.l_move:
                // Only move turns zoom back on. Tones and eraser leave the zoom state set by the
                // previous mode.
                setZoom(true);
                setColor((LayoutMode) v);
                vTouch.setVisibility(View.GONE);
                sb.setVisibility(View.GONE);
                break;
            case R.id.l_tones:
                setColor((LayoutMode) v);
                vTouch.setVisibility(View.VISIBLE);
                sb.setVisibility(View.VISIBLE);
                break;
            case R.id.l_picker:
                // The picker turns zoom off. A colour it reports arrives through pickColor with
                // pick false, so only the swatch and the stored colour change.
                setZoom(false);
                vTouch.setVisibility(View.GONE);
                sb.setVisibility(View.GONE);
                setColor((LayoutMode) v);
                break;
            case R.id.l_eraser:
                setColor((LayoutMode) v);
                vTouch.setVisibility(View.VISIBLE);
                sb.setVisibility(View.GONE);
                break;
            case R.id.l_palette:
                vTouch.setVisibility(View.GONE);
                sb.setVisibility(View.GONE);
                setColor((LayoutMode) v);

                // OK applies the colour and rebuilds the tinted copy, then switches to tones mode;
                // cancel returns to move mode.
                AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(getContext(),
                        color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        pickColor(color,true);
                        onClick(lTones);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        onClick(lMove);
                    }
                });
                ambilWarnaDialog.show();
                break;
        }
    }

    /**
     * Exactly one mode row is highlighted. onBitmapResult reads lTones and lEraser through
     * isChoose to decide how to combine each stroke.
     */
    private void setColor(LayoutMode lm){
        lMove.setChoose(lm == lMove);
        lTones.setChoose(lm == lTones);
        lPicker.setChoose(lm == lPicker);
        lPalette.setChoose(lm == lPalette);
        lEraser.setChoose(lm == lEraser);
    }

    private void setZoom(boolean zoom){
        zoomLayout.setZoomEnabled(zoom);
        zoomLayout.setFlingEnabled(zoom);
        zoomLayout.setScrollEnabled(zoom);
        viewTones.setEna(!zoom);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        viewTones.setAlphaBm(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBitmapResult(Bitmap bitmap) {
        // Strokes run one after another, each on the tones the one before left.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int h,w;
                // Finds the size the overlay covers in image pixels at zoom 1 by comparing aspect
                // ratios. For example, with bm 1000x2000 (0.5) and an overlay of 1080x1080 (1.0),
                // 0.5 < 1.0 gives h=2000 and w=2000. With bm 2000x1000 and an overlay of
                // 1080x1920, w=2000 and h=2000*1920/1080=3555.
                if ((float) bm.getWidth() /bm.getHeight() <
                        (float) bitmap.getWidth()/bitmap.getHeight()){
                    h = bm.getHeight();
                    w = (int)(((float) bm.getHeight())*bitmap.getWidth()/bitmap.getHeight());
                } else {
                    w = bm.getWidth();
                    h = (int)(((float) bm.getWidth())*bitmap.getHeight()/bitmap.getWidth());
                }

                // Zooming in shrinks the image area under the overlay, so at zoom 2 the first
                // example's patch becomes 1000x1000.
                float zoom = zoomLayout.getZoom();
                Bitmap patch = Bitmap.createScaledBitmap(bitmap,
                        (int)(w/zoom),
                        (int)(h/zoom),
                        true);

                // In tones mode, the stroke is combined with the tinted copy at the current pan;
                // in eraser mode, it is combined with the original, which paints the untinted
                // image back. In other modes, the scaled stroke is added as it is.
                if (lTones.isChoose()) {
                    patch = BitmapUntil.combineImages(bmAction,patch,zoomLayout.getPanX(),zoomLayout.getPanY());
                } else if (lEraser.isChoose()){
                    patch = BitmapUntil.combineImages( bm,patch,zoomLayout.getPanX(),zoomLayout.getPanY());
                }
                // The pan is negated so that the patch lands under the part of the image the
                // viewport currently shows.
                viewTones.addBitmap(patch,-zoomLayout.getPanX(),-zoomLayout.getPanY());
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void pickColor(int color, boolean pick) {
        // With pick false, only the stored colour and the swatch change, and bmAction keeps the
        // previous tint until a palette choice passes true.
        this.color = color;
        lPalette.setImage(color);
        if (pick){
            bmAction = BitmapUntil.filterWithColor(bm,color);
        }
    }
}

/*
 * Lets the user place the current bitmap over a backdrop taken from bundled assets or gallery
 * photos, then hands viewBackdrop.apply() back to ActivityEdit on the done control. Mode buttons
 * are all routed through onClick, which first calls setColor to set the ZoomLayout gestures, the
 * brush overlay, the seek bar and the list visibility, then runs the mode's own action. The seek
 * bar drives either rotation or zoom of the backdrop depending on its max. Strokes from ViewTouch
 * are forwarded with the current pan and zoom so they paint or erase depending on isApply.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.adapter.AdapterLight;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewBackdrop;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.dialog.DialogValue;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.LoadImageFromGallery;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;

public class FragmentBackdrop extends BaseFragment implements SeekBar.OnSeekBarChangeListener, AdapterLight.LightResult, ViewTouch.TouchResult {

    private ViewBackdrop viewBackdrop;
    private ZoomLayout zoomLayout;

    private LayoutMode lMove, lRotate, lZoom, lEraser, lApply;

    private LinearLayout llMenu, llBackdrop;

    private RecyclerView rv;
    private SeekBar sb;

    /**
     * arrShow is the list the adapter displays; resetArr refills it in place from arrBackdrop or
     * arrPhoto, so the adapter keeps the same reference.
     */
    private ArrayList<String> arrBackdrop, arrPhoto, arrShow;
    private AdapterLight adapterLight;

    private boolean isApply; //True: vẽ, false: xóa
    private ViewTouch vTouch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrBackdrop = new ArrayList<>();
        arrPhoto = new ArrayList<>();
        arrShow = new ArrayList<>();
        // Gallery paths arrive asynchronously, and arrPhoto stays empty until loadComplete runs;
        // since resetArr copies the list at click time, photos loaded after a Photo click appear
        // only on the next click.
        new LoadImageFromGallery(getContext(), new LoadImageFromGallery.ReadGalleryComplete() {
            @Override
            public void loadComplete(ArrayList<String> list) {
                arrPhoto.addAll(list);
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backdrop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Entries here are names without a slash, which lightPos resolves as asset files in the
        // backdrop folder.
        arrBackdrop.addAll(OtherUntil.getList(view.getContext(), "backdrop"));

        zoomLayout = view.findViewById(R.id.zoom_layout);
        vTouch = view.findViewById(R.id.v_touch);

        vTouch.setTouchResult(this);
        llMenu = view.findViewById(R.id.ll_menu);
        llBackdrop = view.findViewById(R.id.ll_drop);

        view.findViewById(R.id.l_back).setOnClickListener(this);
        view.findViewById(R.id.l_size).setOnClickListener(this);
        view.findViewById(R.id.l_flip).setOnClickListener(this);

        lMove = view.findViewById(R.id.l_move);
        lMove.setOnClickListener(this);

        view.findViewById(R.id.l_backdrop).setOnClickListener(this);
        view.findViewById(R.id.l_photo).setOnClickListener(this);

        lEraser = view.findViewById(R.id.l_eraser);
        lEraser.setOnClickListener(this);
        lApply = view.findViewById(R.id.l_apply);
        lApply.setOnClickListener(this);
        lZoom = view.findViewById(R.id.l_zoom);
        lZoom.setOnClickListener(this);
        lRotate = view.findViewById(R.id.l_rotate);
        lRotate.setOnClickListener(this);

        viewBackdrop = view.findViewById(R.id.view_backdrop);
        viewBackdrop.setBm(bm);

        sb = view.findViewById(R.id.sb);
        sb.setOnSeekBarChangeListener(this);

        rv = view.findViewById(R.id.rv_backdrop);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapterLight = new AdapterLight(arrShow, "backdrop", this);
        rv.setAdapter(adapterLight);

        // Shows the backdrop list and loads its first entry, which needs at least one backdrop
        // because lightPos(0) reads arrShow.get(0); setPos(0) then marks that entry after resetArr
        // cleared the selection to -1.
        resetArr(arrBackdrop);
        lightPos(0);
        adapterLight.setPos(0);
    }

    @Override
    public void onClick(View v) {
        // Handled before the cast below, because every other view routed here is treated as a
        // LayoutMode.
        if (v.getId() == R.id.im_done) {
            ActivityEdit activityEdit = (ActivityEdit) getActivity();
            if (activityEdit != null) {
                activityEdit.updateBitmap(viewBackdrop.apply());
                activityEdit.onBackPressed();
            }
            return;
        }
        // Mode state is applied first, so each case below only adds its own action.
        setColor((LayoutMode) v);
        switch (v.getId()) {
            case R.id.l_back:
                llMenu.setVisibility(View.VISIBLE);
                llBackdrop.setVisibility(View.GONE);
                break;
            case R.id.l_photo:
                llMenu.setVisibility(View.GONE);
                llBackdrop.setVisibility(View.VISIBLE);
                resetArr(arrPhoto);
                break;
            case R.id.l_backdrop:
                llMenu.setVisibility(View.GONE);
                llBackdrop.setVisibility(View.VISIBLE);
                resetArr(arrBackdrop);
                break;
            case R.id.l_flip:
                viewBackdrop.setFlip();
                break;
            case R.id.l_rotate:
                // A max of 360 is how onProgressChanged tells rotation apart from zoom, whose max
                // is 100.
                sb.setMax(360);
                sb.setProgress(viewBackdrop.getRotate());
                break;
            case R.id.l_zoom:
                sb.setMax(100);
                sb.setProgress(viewBackdrop.getZoom());
                break;
            case R.id.l_eraser:
                isApply = false;
                break;
            case R.id.l_size:
                // Choosing size first switches the mode to l_size, which hides the brush; the
                // result callback restores the previous brush mode from isApply before setting the
                // size, while cancelling leaves l_size selected with the brush hidden.
                new DialogValue(getContext(), vTouch.getSize(), 160, new DialogValue.ITFDialogValue() {
                    @Override
                    public void result(int value) {
                        if (isApply) {
                            onClick(lApply);
                        } else {
                            onClick(lEraser);
                        }
                        vTouch.setSize(value);
                    }
                }).show();
                break;
            case R.id.l_apply:
                isApply = true;
                break;
        }
    }

    private void setColor(LayoutMode layoutMode) {
        // Pan, fling and pinch zoom of the canvas are enabled only in move mode.
        zoomLayout.setScrollEnabled(layoutMode == lMove);
        zoomLayout.setFlingEnabled(layoutMode == lMove);
        zoomLayout.setZoomEnabled(layoutMode == lMove);

        if (layoutMode == lEraser || layoutMode == lApply) {
            vTouch.setVisibility(View.VISIBLE);
        } else {
            vTouch.setVisibility(View.GONE);
        }
        // The backdrop view takes its own touches only when no brush is shown and the mode is not
        // move, e.g. after rotate, zoom or flip.
        viewBackdrop.setEna(vTouch.getVisibility() == View.GONE && layoutMode != lMove);
        showOrHide(layoutMode.getId() == R.id.l_photo || layoutMode.getId() == R.id.l_backdrop);
        showSeek(layoutMode == lRotate || layoutMode == lZoom);
        lMove.setChoose(layoutMode == lMove);
        lRotate.setChoose(layoutMode == lRotate);
        lZoom.setChoose(layoutMode == lZoom);
        lEraser.setChoose(layoutMode == lEraser);
        lApply.setChoose(layoutMode == lApply);
    }

    private void showOrHide(boolean bShow) {
        if (bShow) {
            if (rv.getVisibility() == View.GONE) {
                rv.setVisibility(View.VISIBLE);
                rv.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }
        } else {
            if (rv.getVisibility() == View.VISIBLE) {
                rv.setVisibility(View.GONE);
                rv.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            }
        }
    }

    private void showSeek(boolean bShow) {
        if (bShow) {
            if (sb.getVisibility() == View.GONE) {
                sb.setVisibility(View.VISIBLE);
                sb.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }
        } else {
            if (sb.getVisibility() == View.VISIBLE) {
                sb.setVisibility(View.GONE);
                sb.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags are applied, so the setProgress calls in onClick that sync the bar to
        // getRotate or getZoom do not write the value back.
        if (b) {
            if (seekBar.getMax() == 360) {
                viewBackdrop.setRotate(i);
            } else {
                viewBackdrop.setZoom(i);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBitmapResult(Bitmap bitmap) {
        // Passing the ZoomLayout pan and zoom lets the stroke be placed on the zoomed canvas; the
        // last argument is true in eraser mode, and also before either brush mode is chosen
        // because isApply starts false.
        viewBackdrop.addBmPaint(bitmap, zoomLayout.getPanX(), zoomLayout.getPanY(), zoomLayout.getZoom(), !isApply);
    }

    @Override
    public void lightPos(int pos) {
        String s = arrShow.get(pos);
        Bitmap bitmap;
        // Names without a slash are bundled assets scaled to the screen width; anything with a
        // slash is loaded as a file path from the gallery list.
        if (!s.contains("/")) {
            Bitmap bmAsset = BitmapUntil.getBitmapFromAsset(vTouch.getContext(), "backdrop", s);
            bitmap = BitmapUntil.makeBitmap(bmAsset, getResources().getDisplayMetrics().widthPixels);
        } else {
            bitmap = OtherUntil.getBitmap(s);
        }
        if (bitmap != null) {
            viewBackdrop.setBmBackdrop(bitmap);
        } else {
            Toast.makeText(vTouch.getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetArr(ArrayList<String> arr) {
        arrShow.clear();
        arrShow.addAll(arr);
        // -1 clears the highlighted item because the list contents just changed.
        adapterLight.setPos(-1);
    }

}

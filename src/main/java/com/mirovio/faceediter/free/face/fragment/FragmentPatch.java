/*
 * Patch tool over the photo: in move mode the zoom container takes touches, and in patch mode
 * ViewPatch does. One seek bar, fixed at 0..360, sets either rotation or radius depending on
 * isRotate, which the last rotate or size tap decides. The apply button replaces the fragment's bm
 * with viewPatch.apply().
 */
package com.mirovio.faceediter.free.face.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewPatch;
import com.otaliastudios.zoom.ZoomLayout;

public class FragmentPatch extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private ViewPatch viewPatch;
    private LayoutMode lMove, lPatch;
    private ZoomLayout zoomLayout;
    private SeekBar seekBar;
    /**
     * True after a rotate tap and false after a size tap. It decides what seek bar drags change.
     */
    private boolean isRotate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPatch = view.findViewById(R.id.view_patch);
        viewPatch.setImageBitmap(bm);
        TextView tvApply=view.findViewById(R.id.tv_apply);
        tvApply.setOnClickListener(this);
        viewPatch.setView(tvApply);
        zoomLayout=view.findViewById(R.id.zoom_layout);
        seekBar=view.findViewById(R.id.sb);
        // The maximum is set only once, so size also uses the 0..360 range.
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(this);
        lMove=view.findViewById(R.id.l_move);
        lMove.setOnClickListener(this);
        lPatch=view.findViewById(R.id.l_patch);
        lPatch.setOnClickListener(this);
        view.findViewById(R.id.l_rotate).setOnClickListener(this);
        view.findViewById(R.id.l_flip).setOnClickListener(this);
        view.findViewById(R.id.l_size).setOnClickListener(this);

        onClick(lMove);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.l_move:
                setZoom(true);
                break;
            case R.id.l_patch:
                setZoom(false);
                break;
            case R.id.l_rotate:
                isRotate=true;
                // Any fraction of the rotation is dropped when it is shown on the bar.
                seekBar.setProgress((int) viewPatch.getRotate());
                seekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.l_size:
                isRotate=false;
                seekBar.setProgress(viewPatch.getRadius());
                seekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_apply:
                bm=viewPatch.apply();
                break;
            case R.id.l_flip:
                viewPatch.setFlip();
                break;
        }
    }

    /**
     * Switching between move and patch hides the seek bar and marks exactly one of the two mode
     * buttons.
     */
    private void setZoom(boolean zoom){
        zoomLayout.setScrollEnabled(zoom);
        zoomLayout.setFlingEnabled(zoom);
        zoomLayout.setZoomEnabled(zoom);
        viewPatch.setEna(!zoom);
        seekBar.setVisibility(View.GONE);
        lMove.setChoose(zoom);
        lPatch.setChoose(!zoom);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags are applied, so setProgress in onClick doesn't feed back into the view.
        if (b){
            if (isRotate){
                viewPatch.setRotate(i);
            }else {
                // The radius never drops below 10: a drag to 4 sets 10, and a drag to 11 sets 11.
                if (i>10){
                    viewPatch.setRadius(i);
                }else {
                    viewPatch.setRadius(10);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}

/*
 * Applies a chosen eye color to the bitmap shown in a ViewEye, using three modes. Move enables
 * ZoomLayout pan and zoom and disables drawing on the view, eye does the reverse, and palette
 * opens a color picker. OK in the picker stores the color and switches to eye mode, while cancel
 * falls back to move mode. The size button only reveals a seek bar that sets the drawing radius,
 * and the apply control stores viewEye.apply() in bm.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewEye;
import com.otaliastudios.zoom.ZoomLayout;

import yuku.ambilwarna.AmbilWarnaDialog;

public class FragmentEye extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private ViewEye viewEye;
    private LayoutMode lEye, lMove, lPalette;
    private ZoomLayout zoomLayout;
    private SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eye, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);

        viewEye = view.findViewById(R.id.view_eye);
        viewEye.setImageBitmap(bm);
        // The apply control is handed to the view as well as wired to onClick.
        viewEye.setView(view.findViewById(R.id.tv_apply));

        zoomLayout = view.findViewById(R.id.zoom_layout);

        view.findViewById(R.id.l_size).setOnClickListener(this);
        lMove = view.findViewById(R.id.l_move);
        lEye = view.findViewById(R.id.l_eye);
        lPalette = view.findViewById(R.id.l_palette);

        lMove.setOnClickListener(this);
        lEye.setOnClickListener(this);
        lPalette.setOnClickListener(this);
        // The palette button shows the current color from viewEye at start.
        lPalette.setImage(viewEye.getColor());
        lPalette.setChangeImage(false);

        seekBar = view.findViewById(R.id.sb);
        seekBar.setOnSeekBarChangeListener(this);

        // Puts the screen in move mode at start, with zoom on and the seek bar hidden.
        onClick(lMove);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, before the mode switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_apply:
                bm = viewEye.apply();
                break;
            case R.id.l_move:
                setColor(lMove);
                setZoom(true);
                seekBar.setVisibility(View.GONE);
                break;
            case R.id.l_eye:
                setColor(lEye);
                setZoom(false);
                seekBar.setVisibility(View.GONE);
                break;
            case R.id.l_palette:
                // Zoom settings stay as they were while the dialog is open; either dialog button
                // then sets a full mode through onClick.
                setColor(lPalette);
                seekBar.setVisibility(View.GONE);
                new AmbilWarnaDialog(getContext(), viewEye.getColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        lPalette.setImage(color);
                        viewEye.setColorEye(color);
                        onClick(lEye);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        onClick(lMove);
                    }
                }).show();
                break;
            case R.id.l_size:
                seekBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setZoom(boolean zoom) {
        zoomLayout.setScrollEnabled(zoom);
        zoomLayout.setFlingEnabled(zoom);
        zoomLayout.setZoomEnabled(zoom);
        // Drawing on the eye view is enabled exactly when canvas zoom is off.
        viewEye.setEna(!zoom);
    }

    private void setColor(LayoutMode layoutMode) {
        lMove.setChoose(layoutMode == lMove);
        lEye.setChoose(layoutMode == lEye);
        lPalette.setChoose(layoutMode == lPalette);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The radius never goes below 10; e.g. progress 4 gives 10 and 25 gives 25.
        if (i > 10) {
            viewEye.setRadius(i);
        } else {
            viewEye.setRadius(10);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

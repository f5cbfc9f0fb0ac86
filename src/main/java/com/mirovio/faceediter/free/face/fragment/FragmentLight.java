/*
 * Lays a light-effect image from the "light" asset folder over the photo and lets the user move,
 * fade, resize, rotate and flip it before baking it in. The mode buttons decide whether touches go
 * to the zoomable container or to the light view. They share one seek bar, and its maximum tells
 * onProgressChanged which property to set. Done sends viewLight.apply() to the activity and leaves
 * the screen.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.adapter.AdapterLight;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewLight;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;

public class FragmentLight extends BaseFragment implements SeekBar.OnSeekBarChangeListener, AdapterLight.LightResult {
    private ZoomLayout zoomLayout;
    private LayoutMode lMove, lSize, lRotate, lLight;
    private SeekBar sb;
    private RecyclerView rv;
    private ArrayList<String> arrLight;
    private ViewLight viewLight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lightfx, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the light while the compare button is held and shows it again on release or
        // cancel. Returning true keeps the gesture so that the up event arrives.
        view.findViewById(R.id.im_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewLight.setShow(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    viewLight.setShow(true);
                }
                return true;
            }
        });
        zoomLayout = view.findViewById(R.id.zoom_layout);
        viewLight = view.findViewById(R.id.view_light);
        viewLight.setBm(bm);
        lMove = view.findViewById(R.id.l_move);
        lLight = view.findViewById(R.id.l_light);
        lRotate = view.findViewById(R.id.l_rotate);
        lSize = view.findViewById(R.id.l_size);

        lMove.setOnClickListener(this);
        lLight.setOnClickListener(this);
        lRotate.setOnClickListener(this);
        view.findViewById(R.id.l_flip).setOnClickListener(this);
        lSize.setOnClickListener(this);

        sb = view.findViewById(R.id.sb);
        sb.setOnSeekBarChangeListener(this);

        rv = view.findViewById(R.id.rv_light);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        arrLight = new ArrayList<>();
        // The list stays empty without a context. The adapter and lightPos both read this same
        // list.
        if (getContext() != null) {
            arrLight.addAll(OtherUntil.getList(getContext(), "light"));
        }
        AdapterLight adapterLight = new AdapterLight(arrLight, "light", this);
        rv.setAdapter(adapterLight);
        // Loads the first effect and starts in move mode.
        lightPos(0);
        onClick(lMove);


    }

    @Override
    public void onClick(View view) {
        // The done button is handled before the LayoutMode cast below. Its result reaches the
        // activity before going back, so the edit is stored before this screen closes.
        if (view.getId() == R.id.im_done) {
            ActivityEdit activityEdit = (ActivityEdit) getActivity();
            if (activityEdit != null) {
                activityEdit.updateBitmap(viewLight.apply());
                activityEdit.onBackPressed();
            }
            return;
        }

        // Flip also passes through here, so after a flip no mode button is marked and the effect
        // list is hidden.
        setColor((LayoutMode) view);
        switch (view.getId()) {
            case R.id.l_move:
                setZoom(true);
                sb.setVisibility(View.GONE);
                break;
            case R.id.l_light:
                setZoom(false);
                sb.setVisibility(View.VISIBLE);
                // The maximum is set before the progress so the value is not clamped by the old
                // maximum. Otherwise an alpha of 200 set after size mode's 100 would land at 100.
                sb.setMax(255);
                sb.setProgress(viewLight.getAlphaBm());
                break;
            case R.id.l_size:
                setZoom(false);
                sb.setMax(100);
                sb.setProgress(viewLight.getZoom());
                sb.setVisibility(View.VISIBLE);
                break;
            case R.id.l_rotate:
                setZoom(false);
                sb.setVisibility(View.VISIBLE);
                sb.setMax(360);
                sb.setProgress(viewLight.getRotate());
                break;
            case R.id.l_flip:
                // Flip leaves the zoom state and the touch routing as they were.
                viewLight.setFlip();
                break;
        }
    }

    /**
     * Gives touches either to the zoom container or to the light view, never to both.
     */
    private void setZoom(boolean zoom) {
        zoomLayout.setScrollEnabled(zoom);
        zoomLayout.setFlingEnabled(zoom);
        zoomLayout.setZoomEnabled(zoom);
        viewLight.setEna(!zoom);
    }

    private void setColor(LayoutMode lm) {
        // The effect list appears only in light mode.
        showOrHide(lm == lLight);
        lMove.setChoose(lm == lMove);
        lLight.setChoose(lm == lLight);
        lRotate.setChoose(lm == lRotate);
        lSize.setChoose(lm == lSize);
    }

    private void showOrHide(boolean show) {
        if (show) {
            // Acts only on a real change, so repeated taps don't restart the fade.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags are applied, so the setProgress calls in onClick don't write the value
        // back. A maximum of 255 selects alpha, 360 selects rotation, and anything else selects
        // size.
        if (b) {
            if (seekBar.getMax() == 255) {
                viewLight.setAlphaBm(i);
            } else if (seekBar.getMax() == 360) {
                viewLight.setRotate(i);
            } else {
                viewLight.setZoom(i);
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
    public void lightPos(int pos) {
        if (getContext() != null) {
            // pos indexes arrLight, the same list the adapter was built with.
            viewLight.setBmLight(BitmapUntil.getBitmapFromAsset(getContext(), "light", arrLight.get(pos)));
        }
    }

}

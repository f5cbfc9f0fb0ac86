/*
 * Adjusts brightness, contrast, saturation and sharpness of the bitmap on an ImageGLSurfaceView
 * that runs a four-filter adjust chain. Each mode button selects the AdjustConfig at the same
 * position, and that config maps the seek bar's fraction of its max to a filter intensity for its
 * index in the chain. On done the rendered result is fetched asynchronously and stored in bm, and
 * a Handler message then closes the loading dialog and returns the bitmap to ActivityEdit.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;

import org.wysaid.view.ImageGLSurfaceView;

public class FragmentEdit extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The filter order here defines the index each AdjustConfig uses: 0 brightness, 1 contrast, 2
     * saturation, 3 sharpen, each starting at its neutral value.
     */
    protected static final String BASIC_FILTER_CONFIG = "@adjust brightness 0 " +
            "@adjust contrast 1 " +
            "@adjust saturation 1 " +
            "@adjust sharpen 0";

    AdjustConfig mActiveConfig = null;
    private ImageGLSurfaceView mImageView;
    private SeekBar sb;
    private Bitmap bmFilter;
    private LoadingDialog loadingDialog;

    /**
     * Each entry gives the index, minimum, neutral and maximum intensity, and sits at the same
     * position as its button id in idMode.
     */
    private AdjustConfig[] mAdjustConfigs = {
            new AdjustConfig(0, -1.0f, 0.0f, 1.0f),
            new AdjustConfig(1, 0.1f, 1.0f, 3.0f),
            new AdjustConfig(2, 0.0f, 1.0f, 3.0f),
            new AdjustConfig(3, -1.0f, 0.0f, 10.0f),
    };

    public void setActiveConfig(AdjustConfig config) {
        mActiveConfig = config;
        // Sets mActiveConfig first so the progress callback updates the new config; with the
        // default slider of 0.5 and a max of 100 the bar lands at 50, which maps back to the
        // neutral value.
        sb.setProgress((int) (config.sliderIntensity * sb.getMax()));
    }

    private LayoutMode[] lMode;
    private int[] idMode = {
            R.id.l_brightness, R.id.l_contrast, R.id.l_temp, R.id.l_sharpen
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lMode = new LayoutMode[idMode.length];
        for (int i = 0; i < idMode.length; i++) {
            lMode[i] = view.findViewById(idMode[i]);
            lMode[i].setOnClickListener(this);
        }
        sb = view.findViewById(R.id.sb);
        sb.setOnSeekBarChangeListener(this);

        mImageView = view.findViewById(R.id.mainImageView);
        mImageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                // Runs when the GL surface is created, loading bm and the neutral filter chain
                // there.
                mImageView.setImageBitmap(bm);
                mImageView.setFilterWithConfig(BASIC_FILTER_CONFIG);
            }
        });
        mImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
    }


    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.im_done) {
            loadingDialog.show();
            mImageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                @Override
                public void get(Bitmap bitmap) {
                    // The callback only stores the bitmap and posts a message; the Handler does
                    // the dialog and activity work on the thread whose Looper it was created with.
                    bm = bitmap;
                    handler.sendEmptyMessage(1);
                }
            });
            return;
        }

        sb.setVisibility(View.VISIBLE);
        setColor((LayoutMode) v);
    }

    /**
     * Created during field initialization, so it uses the Looper of the thread that constructs the
     * fragment; the message content is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            ActivityEdit activityEdit = (ActivityEdit) getActivity();
            if (activityEdit != null) {
                activityEdit.updateBitmap(bm);
                activityEdit.onBackPressed();
            }
            return true;
        }
    });

    private void setColor(LayoutMode layoutMode) {
        if (sb.getVisibility() == View.GONE)
            sb.setVisibility(View.VISIBLE);
        for (int i = 0; i < lMode.length; i++) {
            lMode[i].setChoose(layoutMode == lMode[i]);
            if (layoutMode == lMode[i]) {
                setActiveConfig(mAdjustConfigs[i]);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (mActiveConfig != null) {
            // Converts progress to a 0..1 fraction, e.g. 25 of 100 gives 0.25.
            float value = (float) i / seekBar.getMax();
            mActiveConfig.setIntensity(value, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    class AdjustConfig {
        public int index;
        public float sliderIntensity = 0.5f;

        public float minValue;
        public float originValue;
        public float maxValue;

        public float intensity;

        public AdjustConfig(int index, float minValue, float originValue, float maxValue) {
            this.index = index;
            this.minValue = minValue;
            this.originValue = originValue;
            this.maxValue = maxValue;

            intensity = originValue;
        }

        /**
         * Piecewise linear: 0 maps to minValue, 0.5 to originValue and 1 to maxValue. For contrast
         * (0.1, 1, 3), 0.25 gives 0.1 + 0.9 * 0.5 = 0.55, and 0.75 gives 3 + (1 - 3) * 0.5 = 2.
         */
        protected float calcIntensity(float value) {
            float val;

            if (value <= 0.0f) {
                val = minValue;
            } else if (value >= 1.0f) {
                val = maxValue;
            } else if (value <= 0.5f) {
                val = minValue + (originValue - minValue) * value * 2.0f;
            } else { // > 0.5f
                val = maxValue + (originValue - maxValue) * (1.0f - value) * 2.0f;
            }

            return val;
        }


        public void setIntensity(float value, boolean triggerRender) {
            if (mImageView != null) {
                // Keeps the slider position so setActiveConfig can restore it when this mode is
                // chosen again; nothing is stored while the view is null.
                sliderIntensity = value;
                intensity = calcIntensity(value);
                mImageView.setFilterIntensityForIndex(intensity, index, triggerRender);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageView.release();
        mImageView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageView.onResume();
    }
}

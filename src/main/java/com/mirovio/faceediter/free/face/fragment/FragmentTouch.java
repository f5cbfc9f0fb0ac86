/*
 * Applies one image filter to a photo by brushing, and brushes it back off, inside a zoomable
 * view. setData picks the effect's label, icon, strength range and filter index, and needs to run
 * before the view is created, because onViewCreated puts the label and icon on lMode. setBm passes
 * the bitmap up and keeps bmOrg from it. Choosing the mode tool renders bMode, the whole of bmOrg
 * filtered at strength posMode, on the serial executor. Every stroke from vTouch then merges
 * pixels from bMode, or from bmOrg when erasing, into bm on that same executor, and a main-thread
 * handler redraws after strokes and closes the loading dialog after filter runs.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.dialog.DialogValue;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.otaliastudios.zoom.ZoomImageView;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;

public class FragmentTouch extends BaseFragment implements SeekBar.OnSeekBarChangeListener, ViewTouch.TouchResult {
    /**
     * Shows bm, or bmOrg while the compare button is held; its zoom and pan also decide where a
     * stroke lands in onBitmapResult.
     */
    private ZoomImageView zoomLayout;
    /**
     * The three tool buttons; setColor keeps exactly one of them chosen, and onBitmapResult reads
     * that choice.
     */
    private LayoutMode lMove, lMode, lEraser;
    private SeekBar sb;
    private String text;
    /**
     * posMode is the current strength on the min..min+range scale, and loadData divides it by 100
     * for the filter intensity.
     */
    private int image, min, range, numFilter, posMode;
    /**
     * bMode stays null until the first filter run ends, and strokes made before then change
     * nothing in bm.
     */
    private Bitmap bmOrg, bMode;
    /**
     * Message 1 redraws bm after a stroke; any other message closes the loading dialog.
     */
    private Handler handler;
    private LoadingDialog loadingDialog;
    private ViewTouch vTouch;

    /**
     * Modes other than 1, 2, 4, 5 and 13 leave text, image, min, range and numFilter at their
     * defaults; range would then be 0 and the progress mapping in onClick would divide by zero.
     */
    void setData(int mode){
        switch (mode) {
            case 1:
                text = "Smooth";
                image = R.drawable.ic_smooth;
                min = 15;
                range = 20;
                numFilter = 18;
                break;
            case 2:
                text = "Glow";
                image = R.drawable.ic_glow;
                min = 15;
                range = 30;
                numFilter = 8;
                break;
            case 4:
                text = "Whiten";
                image = R.drawable.ic_whiten;
                min = 20;
                range = 50;
                numFilter = 94;
                break;
            case 13:
                text = "Defocus";
                image = R.drawable.ic_blur;
                min = 0;
                range = 100;
                numFilter = 9;
                break;
            case 5:
                text = "Details";
                image = R.drawable.ic_details;
                min = 5;
                range = 10;
                numFilter = 30;
                break;
        }
        // The strength starts at the mode's own minimum.
        posMode = min;
    }

    @Override
    public void setBm(final Bitmap bm) {
        // bmOrg is kept from the bitmap given, before any stroke touches bm, and is the source for
        // every filter run, for the eraser and for the compare button.
        super.setBm(bm);
        bmOrg = Bitmap.createBitmap(bm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(getContext());

        // Built on the main thread in onCreate, so the executor tasks post here instead of
        // touching views themselves.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    zoomLayout.setImageBitmap(bm);
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        zoomLayout = view.findViewById(R.id.zoom_layout);
        view.findViewById(R.id.l_size).setOnClickListener(this);

        sb = view.findViewById(R.id.sb);
        sb.setOnSeekBarChangeListener(this);

        zoomLayout.setImageBitmap(bm);

        // Holding this view shows bmOrg; returning true keeps the view receiving the up or cancel
        // event that switches back to bm.
        view.findViewById(R.id.im_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zoomLayout.setImageBitmap(bmOrg);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        zoomLayout.setImageBitmap(bm);
                        break;
                }
                return true;
            }
        });

        vTouch = view.findViewById(R.id.v_touch);
        // Finished strokes come back through onBitmapResult.
        vTouch.setTouchResult(this);

        lMove = view.findViewById(R.id.l_move);

        lMode = view.findViewById(R.id.l_mode);
        lMode.setLayout(text, image);

        lEraser = view.findViewById(R.id.l_eraser);

        lMove.setOnClickListener(this);
        lMode.setOnClickListener(this);
        lEraser.setOnClickListener(this);

        // Opens in the move tool, with vTouch and the bar hidden.
        onClick(lMove);
    }

    /**
     * Each run filters bmOrg rather than bm, so strengths never stack; posMode 45 gives intensity
     * 0.45. Nothing is redrawn here: the result reaches the screen only through later strokes.
     */
    private void loadData() {
        loadingDialog.show();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The image handler needs a current GL context, so the context is made current
                // before the handler is built and released after it.
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler = new CGEImageHandler();
                imageHandler.initWithBitmap(bmOrg);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[numFilter]);
                imageHandler.setFilterIntensity(posMode / 100f);
                imageHandler.processFilters();
                // bMode is replaced whole, so a stroke queued after this task on the serial
                // executor uses the new strength.
                bMode = imageHandler.getResultBitmap();
                imageHandler.release();
                sharedContext.release();
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.l_size:
                // Opens DialogValue on vTouch's current size, and the chosen value is set back on
                // vTouch.
                new DialogValue(getContext(), vTouch.getSize(), 160, new DialogValue.ITFDialogValue() {
                    @Override
                    public void result(int value) {
                        vTouch.setSize(value);
                    }
                }).show();
                break;
            case R.id.l_move:
                vTouch.setVisibility(View.GONE);
                setColor((LayoutMode) v);
                sb.setVisibility(View.GONE);
                break;
            case R.id.l_mode:
                vTouch.setVisibility(View.VISIBLE);
                setColor((LayoutMode) v);
                sb.setVisibility(View.VISIBLE);
                // Inverse of the mapping in onProgressChanged, so the bar reopens at the last
                // strength; the first time posMode is min, which gives 0.
                sb.setProgress((posMode - min) * 100 / range);

                // Only the first visit renders; later strength changes rerun the filter from
                // onStopTrackingTouch.
                if (bMode == null) {
                    loadData();
                }
                break;
            case R.id.l_eraser:
                vTouch.setVisibility(View.VISIBLE);
                setColor((LayoutMode) v);
                // Eraser only restores bmOrg pixels, so it has no strength to show.
                sb.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the flag on all three buttons, true only for v.
     */
    private void setColor(LayoutMode v) {
        lMove.setChoose(v == lMove);
        lMode.setChoose(v == lMode);
        lEraser.setChoose(v == lEraser);
    }

    @Override
    public void onBitmapResult(final Bitmap bitmap) {
        // Strokes and filter runs take turns on one serial executor, so each starts from the
        // result of the one before.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // With bMode still null the stroke is dropped, yet message 1 is still sent and bm
                // is redrawn unchanged.
                if (bMode != null) {
                    Bitmap patch;
                    int w, h;
                    float rBm = (float) bm.getWidth() / bm.getHeight();
                    float rStroke = (float) bitmap.getWidth() / bitmap.getHeight();
                    // Fits the stroke bitmap to bm while keeping its aspect ratio: with bm at
                    // 1000x2000 and a 500x500 stroke, rBm 0.5 < 1, so h = 2000 and w = 2000.
                    if (rBm < rStroke) {
                        h = bm.getHeight();
                        w = (int) (bm.getHeight() * (float) bitmap.getWidth() / bitmap.getHeight());
                    } else {
                        w = bm.getWidth();
                        h = (int) (bm.getWidth() * (float) bitmap.getHeight() / bitmap.getWidth());
                    }
                    // The fitted size is divided by the zoom: at zoom 2 the 2000x2000 stroke
                    // becomes 1000x1000.
                    patch = Bitmap.createScaledBitmap(bitmap, (int) (w / zoomLayout.getZoom()), (int) (h / zoomLayout.getZoom()), true);

                    // Mode paints from the filtered image and eraser from the original; any other
                    // choice leaves patch as the raw stroke.
                    if (lMode.isChoose()) {
                        patch = BitmapUntil.combineImages(bMode, patch, zoomLayout.getPanX(), zoomLayout.getPanY());
                    } else if (lEraser.isChoose()) {
                        patch = BitmapUntil.combineImages(bmOrg, patch, zoomLayout.getPanX(), zoomLayout.getPanY());
                    }
                    // The patch goes in at the negated pan offset, and the returned bitmap
                    // replaces bm.
                    bm = BitmapUntil.overlay(bm, patch, -zoomLayout.getPanX(), -zoomLayout.getPanY());
                }

                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..100 onto min..min+range with integer division; for Whiten (min 20,
        // range 50) progress 50 gives 20 + 2500/100 = 45.
        posMode = min + (progress * range / 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reruns the filter once, when the finger lifts, not on every progress step; strokes
        // already merged into bm keep the strength they were painted with.
        loadData();
    }
}

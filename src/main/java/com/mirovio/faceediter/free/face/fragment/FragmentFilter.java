/*
 * Applies a chosen color filter to the photo and lets the user paint that result in, or paint the
 * source back, with traced strokes. Filter runs in loadData always start from bmOrg and store
 * their output as both bmFilter and the working bm. Strokes from ViewTouch arrive in
 * onBitmapResult and are merged into bm. Both jobs run on AsyncTask's serial executor and report
 * back through a main-thread Handler, which picks the bitmap to show. The seek bar and the filter
 * list set posFilter and numFilter, which are read only when the next run starts.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.adapter.AdapterFilter;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.custom.ViewTouch;
import com.mirovio.faceediter.free.face.dialog.DialogValue;
import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.OtherUntil;
import com.otaliastudios.zoom.ZoomImageView;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;

public class FragmentFilter extends BaseFragment implements SeekBar.OnSeekBarChangeListener, ViewTouch.TouchResult, AdapterFilter.FilterResult {
    private ZoomImageView zoomLayout;
    private LayoutMode lFilter, lEraser, lApply;
    private SeekBar sb;
    /**
     * posFilter is the strength in hundredths that loadData hands to the filter. max is the scale
     * set by the adapter and stays 0 until onNumFilter runs, so until then every drag gives
     * posFilter 0.
     */
    private int posFilter = 100,max;
    private ViewTouch vTouch;
    private Bitmap bmFilter,bmOrg;
    private RecyclerView rvFilter;
    private int numFilter=0;
    private Handler handler;
    /**
     * bmOrg is the source that every filter run, the eraser and the compare button read from,
     * while bm is the image being edited.
     */
    public void setBm(Bitmap bm) {
        super.setBm(bm);
        this.bmOrg = Bitmap.createBitmap(bm);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is built in onCreate on the main thread, so background runs can post here to
        // change the view. Message 2 shows the fresh filter result, and message 1 shows the
        // working image after a stroke.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2) {
                    zoomLayout.setImageBitmap(bmFilter);
                } else if (msg.what == 1){
                    zoomLayout.setImageBitmap(bm);
                }
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zoomLayout=view.findViewById(R.id.zoom_layout);

        view.findViewById(R.id.l_size).setOnClickListener(this);

        sb=view.findViewById(R.id.sb);
        sb.setOnSeekBarChangeListener(this);

        zoomLayout.setImageBitmap(bm);
        // While the compare button is held the source image shows, and release or cancel puts the
        // working image back. Returning true keeps the gesture so that the up event arrives.
        view.findViewById(R.id.im_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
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

        lFilter = view.findViewById(R.id.l_filter);
        lEraser = view.findViewById(R.id.l_eraser);
        lApply = view.findViewById(R.id.l_apply);

        lFilter.setOnClickListener(this);
        lApply.setOnClickListener(this);
        lEraser.setOnClickListener(this);

        vTouch = view.findViewById(R.id.v_touch);
        vTouch.setTouchResult(this);
        rvFilter=view.findViewById(R.id.rv_filter);
        rvFilter.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        AdapterFilter adapterFilter=new AdapterFilter(this);
        rvFilter.setAdapter(adapterFilter);
        // The screen starts in filter mode, with the list and seek bar shown and the stroke layer
        // hidden.
        onClick(lFilter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.l_filter:
                setColor((LayoutMode) view);
                // Filter mode hides the stroke layer so touches reach the zoomable image. The two
                // paint modes below show it and hide the filter controls.
                vTouch.setVisibility(View.GONE);
                sb.setVisibility(View.VISIBLE);
                rvFilter.setVisibility(View.VISIBLE);
                break;
            case R.id.l_eraser:
            case R.id.l_apply:
                setColor((LayoutMode) view);
                vTouch.setVisibility(View.VISIBLE);
                sb.setVisibility(View.GONE);
                rvFilter.setVisibility(View.GONE);
                break;
            case R.id.l_size:
                // Opens a value dialog seeded with the current brush size and gives the picked
                // value back to the stroke layer.
                new DialogValue(getContext(), vTouch.getSize(), 160, new DialogValue.ITFDialogValue() {
                    @Override
                    public void result(int value) {
                        vTouch.setSize(value);
                    }
                }).show();
                break;
        }
    }

    private void setColor(LayoutMode lm) {
        // Exactly one of the three mode buttons ends up marked, and the apply and eraser checks in
        // onBitmapResult depend on this.
        lFilter.setChoose(lm == lFilter);
        lApply.setChoose(lm == lApply);
        lEraser.setChoose(lm == lEraser);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // Multiplying before dividing keeps precision in integer math. At progress 50 with max
        // 100, posFilter is 50, which loadData turns into intensity 0.5. With max 200 it is 100,
        // which gives intensity 1.0.
        posFilter = i*max/100;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reruns the filter only when the thumb is released, not on every step.
        loadData();
    }

    /**
     * Merges the traced stroke into the working image off the main thread, then posts message 1 to
     * show it. Strokes and filter runs take turns on one serial executor, so each starts from the
     * result of the one before.
     */
    @Override
    public void onBitmapResult(final Bitmap bitmap) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Fits the stroke bitmap's shape to the working image. With bm at 1000x2000 and a
                // 1080x1920 stroke, bm is relatively narrower, so h is 2000 and w is
                // 2000*1080/1920 = 1125.
                int w=0,h=0;
                if ((float) bm.getWidth()/bm.getHeight()<(float) bitmap.getWidth()/bitmap.getHeight()){
                    w= (int) ((float) bm.getHeight()*bitmap.getWidth()/ bitmap.getHeight());
                    h= bm.getHeight();
                }else{
                    w= bm.getWidth();
                    h= (int) ((float) bm.getWidth()*bitmap.getHeight()/ bitmap.getWidth());
                }

                // Dividing by the current zoom maps the stroke from screen size to image pixels,
                // so at zoom 2 the example becomes 562x1000.
                Bitmap bmKhoanh= Bitmap.createScaledBitmap(bitmap, (int) (w/ zoomLayout.getZoom()), (int) (h/zoomLayout.getZoom()),true);
                // In apply mode the stroke is combined with the filtered image, and in eraser mode
                // with the source, both at the current pan offset.
                if (lApply.isChoose()){
                    bmKhoanh= BitmapUntil.combineImages(bmFilter,bmKhoanh, zoomLayout.getPanX(), zoomLayout.getPanY());
                }else if (lEraser.isChoose()){
                    bmKhoanh= BitmapUntil.combineImages(bmOrg,bmKhoanh, zoomLayout.getPanX(), zoomLayout.getPanY());
                }
                // The negated pan places the piece where the visible area sits within the working
                // image.
                bm=BitmapUntil.overlay(bm,bmKhoanh, -zoomLayout.getPanX(), -zoomLayout.getPanY());
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onNumFilter(int pos, int max) {
        // posFilter is set to max/2 directly so the half-strength start still holds when
        // setProgress(50) fires no callback because progress was already 50.
        this.numFilter=pos;
        posFilter = max/2;
        // max is stored before setProgress, so a progress callback fired by that call scales by
        // the new max.
        this.max=max;
        sb.setProgress(50);
        loadData();
    }

    private void loadData(){
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // The filter engine needs a current GL context on this worker thread, so one is
                // created and made current before the image handler is built.
                SharedContext sharedContext= SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler=new CGEImageHandler();
                // Each run starts from bmOrg, so a new filter replaces the previous one instead of
                // stacking on it.
                imageHandler.initWithBitmap(bmOrg);

                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[numFilter]);

                imageHandler.setFilterIntensity(posFilter/100f);
                imageHandler.processFilters();
                bmFilter=imageHandler.getResultBitmap();
                // Replacing bm drops any strokes merged since the last run.
                bm=bmFilter;
                // The image handler is released before the context it was created in.
                imageHandler.release();
                sharedContext.release();
                handler.sendEmptyMessage(2);
            }
        });
    }


}

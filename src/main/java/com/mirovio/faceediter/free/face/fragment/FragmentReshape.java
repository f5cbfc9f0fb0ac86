/*
 * Shows a bitmap in a GL image view and lets the user warp it with finger strokes through a native
 * deform filter, then returns the warped image to the edit activity. setBm and setName must be
 * called before the view is created, because the surface callback, the title and the done path all
 * read them. Once the GL surface exists, the bitmap is loaded and a deform filter sized to its
 * pixels is attached on the GL thread. Tool rows set the deform mode, brush radius and intensity
 * that the touch listener reads, and undo, redo and reset run through the view's GL queue. Done
 * reads back the rendered bitmap and hands it to a main-thread handler, which passes it to the
 * activity and goes back.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.custom.LayoutMode;
import com.mirovio.faceediter.free.face.dialog.DialogLever;
import com.mirovio.faceediter.free.face.dialog.DialogValue;

import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;
import org.wysaid.view.ImageGLSurfaceView;

public class FragmentReshape extends Fragment implements View.OnClickListener {

    private ImageGLSurfaceView mImageView;

    private String name;
    private Bitmap bm;
    private Handler handler;

    /**
     * Index 0 must stay the reshape row, because onViewCreated selects lms[0] as the starting
     * tool; lms is filled in this same order.
     */
    private int idLm[] = new int[]{R.id.l_reshape,R.id.l_eraser,R.id.l_in,R.id.l_out,R.id.l_lever,R.id.l_reset,R.id.l_undo,
    R.id.l_redo,R.id.l_size};
    private LayoutMode lms[];

    /**
     * Must be set before onViewCreated, since surfaceCreated uses its width and height to size the
     * deform filter.
     */
    void setBm(Bitmap bm) {
        this.bm = bm;
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The done callback only stores the result and sends a message, and this handler then does
        // the activity work on the thread that created it. That is the main thread, where onCreate
        // runs.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ActivityEdit activityEdit = (ActivityEdit) getActivity();
                if (null != activityEdit){
                    // bm now holds the rendered result, which onClick stored just before sending
                    // the message.
                    activityEdit.updateBitmap(bm);
                    activityEdit.onBackPressed();
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reshape, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.im_done).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText(name);

        mImageView = view.findViewById(R.id.mainImageView);
        mImageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                mImageView.setImageBitmap(bm);

                // Creating the filter is queued to the GL thread, after the bitmap has been handed
                // to the view, because the native filter needs the GL context. Its size is the
                // bitmap's pixel size, not the view's.
                mImageView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        final int w = bm.getWidth();
                        final int h = bm.getHeight();

                        mDeformWrapper = CGEDeformFilterWrapper.create(w, h, 10.0f);
                        if(mDeformWrapper != null) {
                            // Sets the undo history to 200 steps, so each finished stroke can be
                            // stepped back through undo.
                            mDeformWrapper.setUndoSteps(200);
                            CGEImageHandler imageHandler = mImageView.getImageHandler();
                            // Attaches the native filter to the image handler, and processFilters
                            // renders once so the picture shows before any stroke.
                            imageHandler.setFilterWithAddres(mDeformWrapper.getNativeAddress());
                            imageHandler.processFilters();
                        }
                    }
                });
            }
        });
        // With aspect fit, the image may not fill the view, which is why the touch listener
        // subtracts the render viewport origin.
        mImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        mImageView.setOnTouchListener(mTouchListener);

        lms = new LayoutMode[idLm.length];
        for (int i = 0; i < idLm.length; i++) {
            lms[i] = view.findViewById(idLm[i]);
            lms[i].setOnClickListener(this);
        }
        // Highlights the reshape row at start; mDeformMode is already Forward by default, and this
        // call sets it again.
        onClick(lms[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The filter is released and nulled before the view is released. Every touch handler and
        // queued runnable checks for null, so they skip work while no filter exists.
        if(mDeformWrapper != null) {
            mDeformWrapper.release(false);
            mDeformWrapper = null;
        }
        mImageView.release();
        mImageView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageView.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_done){
            mImageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                @Override
                public void get(Bitmap bmResult) {
                    bm = bmResult;
                    handler.sendEmptyMessage(1);
                }
            });
        }else
        switch (v.getId()){
            case R.id.l_reshape:
                choose((LayoutMode) v);
                mDeformMode = DeformMode.Forward;
                break;
            case R.id.l_eraser:
                choose((LayoutMode) v);
                mDeformMode = DeformMode.Restore;
                break;
            case R.id.l_in:
                choose((LayoutMode) v);
                mDeformMode = DeformMode.Wrinkle;
                break;
            case R.id.l_out:
                choose((LayoutMode) v);
                mDeformMode = DeformMode.Bloat;
                break;
            case R.id.l_lever:
                // Maps intensity from the range 0.1 to 0.8 onto 0 to 100 for the dialog. For
                // example, the default 0.2 gives (0.1)*100/0.7 = 14.28, which truncates to 14.
                int progress = (int)((mTouchIntensity-0.1f)*100f/0.7f);
                new DialogLever(getContext(),
                        progress,
                        new DialogLever.ITFDialogLever() {
                    @Override
                    public void result(int progress) {
                        // This is the inverse mapping. For example, 14 gives 14*0.7/100+0.1 =
                        // 0.198, so the truncation above can lower the intensity slightly on each
                        // round trip.
                        mTouchIntensity = progress*0.7f/100f + 0.1f;
                    }
                }).show();
                break;
            case R.id.l_undo:
                // The work runs on the GL side through the view. A false from undo means there was
                // nothing to undo, so the toast is posted back to the UI thread; otherwise the
                // view is re-rendered.
                mImageView.flush(true, new Runnable() {
                    @Override
                    public void run() {
                        if(mDeformWrapper != null) {
                            if(!mDeformWrapper.undo())
                                mImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MsgUtil.toastMsg(getContext(), "Nothing to undo!");
                                    }
                                });
                            else
                                mImageView.requestRender();
                        }
                    }
                });
                break;
            case R.id.l_redo:
                mImageView.flush(true, new Runnable() {
                    @Override
                    public void run() {
                        if(mDeformWrapper != null) {
                            if(!mDeformWrapper.redo())
                                mImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MsgUtil.toastMsg(getContext(), "Nothing to redo!");
                                    }
                                });
                            else
                                mImageView.requestRender();
                        }
                    }
                });
                break;
            case R.id.l_reset:
                // restore() returns the filter to its undeformed state, and requestRender shows
                // the result.
                mImageView.flush(true, new Runnable() {
                    @Override
                    public void run() {

                        if(mDeformWrapper != null) {
                            mDeformWrapper.restore();
                            mImageView.requestRender();
                        }
                    }
                });
                break;
            case R.id.l_size:
                // The dialog starts at the current radius, truncated to int (150 by default), and
                // allows up to 350.
                new DialogValue(getContext(),
                        (int)mTouchRadius,
                        350,
                        new DialogValue.ITFDialogValue() {
                    @Override
                    public void result(int progress) {
                        mTouchRadius = progress;
                    }
                }).show();
                break;
        }
    }

    /**
     * Only the mode rows pass through here, so the highlight stays on the active deform mode while
     * lever, size, undo, redo and reset are tapped.
     */
    private void choose(LayoutMode lm){
        for (LayoutMode lMode : lms) {
            lMode.setChoose(lMode == lm);
        }
    }

    /**
     * These are read inside GL-side runnables at the time they run, so a change from a dialog
     * affects strokes queued after it.
     */
    private float mTouchRadius = 150.0f;
    private float mTouchIntensity = 0.2f;

    enum DeformMode {
        Restore,
        Forward,
        Bloat,
        Wrinkle
    }

    private DeformMode mDeformMode = DeformMode.Forward;
    private CGEDeformFilterWrapper mDeformWrapper;

    /**
     * Each gesture is turned into deform calls in viewport-relative coordinates. Only a gesture
     * that actually deformed pushes an undo step when the finger lifts.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        float mLastX;
        float mLastY;
        boolean mIsMoving = false;
        boolean mHasMotion = false;

        @Override
        public boolean onTouch(View v, final MotionEvent event) {

            // Returning false while no filter exists lets the touch go unhandled, for example
            // before the surface is ready or after onPause.
            if(mDeformWrapper == null)
                return false;

            // Coordinates are shifted into the render viewport, and its width and height are
            // passed along, so the filter can map touch points onto the image shown in aspect-fit
            // mode.
            final TextureRenderer.Viewport renderViewport = mImageView.getRenderViewport();
            final float w = renderViewport.width;
            final float h = renderViewport.height;
            final float x = event.getX() - renderViewport.x;
            final float y = event.getY() - renderViewport.y;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mIsMoving = true;
                    mLastX = x;
                    mLastY = y;

                    // When the history is empty, the untouched state is pushed as a baseline so
                    // that the first stroke can be undone.
                    if(!mDeformWrapper.canUndo()) {
                        mDeformWrapper.pushDeformStep();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Copies are taken because the runnable runs later, after mLastX and mLastY
                    // have moved on. Forward deform needs both ends of the segment from the
                    // previous point to this one.
                    final float lastX = mLastX;
                    final float lastY = mLastY;
                    mImageView.lazyFlush(true, new Runnable() {
                        @Override
                        public void run() {

                            if(mDeformWrapper == null) {
                                return;
                            }

                            switch (mDeformMode) {
                                case Restore:
                                    mDeformWrapper.restoreWithPoint(x, y, w, h, mTouchRadius, mTouchIntensity);
                                    break;
                                case Forward:
                                    mDeformWrapper.forwardDeform(lastX, lastY, x, y, w, h, mTouchRadius, mTouchIntensity);
                                    break;
                                case Bloat:
                                    mDeformWrapper.bloatDeform(x, y, w, h, mTouchRadius, mTouchIntensity);
                                    break;
                                case Wrinkle:
                                    mDeformWrapper.wrinkleDeform(x, y, w, h, mTouchRadius, mTouchIntensity);
                                    break;
                            }
                            // Records that this gesture changed the image; the ACTION_UP branch
                            // reads the flag to decide whether to push an undo step.
                            mHasMotion = true;
                        }
                    });

                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsMoving = false;

                    // A tap without movement leaves mHasMotion false, so it adds no undo step.
                    if (mHasMotion) {
                        mImageView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                if(mDeformWrapper != null) {
                                    mDeformWrapper.pushDeformStep();
                                    mHasMotion = false;
                                    Log.i("libCGE_java", "Init undo status...");
                                }
                            }
                        });
                    }
                    break;
            }

            // Consuming every event while the filter exists keeps the MOVE and UP events of the
            // gesture coming to this listener.
            return true;
        }
    };
}

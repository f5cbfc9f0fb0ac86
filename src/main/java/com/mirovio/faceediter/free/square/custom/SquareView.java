/*
 * Draws a square collage: a blurred copy of the photo as the background, possibly repeated as
 * nested layers, then a first overlay, a translucent shadow, the masked photo, a second overlay
 * and a frame. Bitmap work runs one task at a time on AsyncTask.SERIAL_EXECUTOR, each task with
 * its own GL SharedContext and CGEImageHandler, and ends by messaging handler, which redraws on
 * the main thread. Size, alpha and count setters only change rects or the paint and redraw at
 * once. setBmOrg has to come first, because every task reads bmOrg. setSizeImage and setShadow
 * read rectIm, which exists only after the first onDraw.
 */
package com.mirovio.faceediter.free.square.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.mirovio.faceediter.free.face.until.BitmapUntil;
import com.mirovio.faceediter.free.face.until.OtherUntil;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;

public class SquareView extends View {
    public SquareView(Context context) {
        super(context);
        init();
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rectBg=new Rect();
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shadow starts at alpha 60 of 255, which getAlphaShadow reports as 23.
        paint.setAlpha(60);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=MeasureSpec.getSize(widthMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the smaller of the offered width and height and is always square, e.g.
        // 1080x900 becomes 900x900.
        if (width>height){
            width=height;
        }
        setMeasuredDimension(width,width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rects are built once, on the first draw. rectIm covers the central half, e.g.
        // 200..600 for width 800. rectShadow grows that by shadow percent of half the width:
        // 6.2*400/100 = 24.8, cut to 24, giving 176..624.
        if (rectIm ==null){
            int border=(getWidth()/2);
            rectIm=new Rect(getWidth()/4,getWidth()/4,3*getWidth()/4,3*getWidth()/4);
            rectShadow=new Rect(getWidth()/4-(int)(shadow*border/100),getWidth()/4-(int)(shadow*border/100),3*getWidth()/4+(int)(shadow*border/100),3*getWidth()/4+(int)(shadow*border/100));
            rectSpi=new Rect(0,0,getWidth(),getWidth());
        }
        if (bmBlur !=null) {
            // The margin around the image is split into count steps, and layer i is inset by
            // border*i. With left 200 and count 3, border is 66 and the insets are 0, 66 and 132.
            // When the margin is smaller than count, border is 0 and the blur is drawn once,
            // inside the image rect.
            int border=rectIm.left/count;
            if (border==0){
                canvas.drawBitmap(bmBlur, null,rectIm, null);
            }else{
                for (int i=0;i<count;i++){
                    rectBg.set(border*i,border*i,getWidth()-border*i,getWidth()-border*i);
                    canvas.drawBitmap(bmBlur, null,rectBg, null);
                }
            }
        }
        // The draw order sets the layering: blur, first overlay, shadow with the paint's alpha,
        // image, second overlay, then the frame on top.
        if (spiBitmap1!=null){
            canvas.drawBitmap(spiBitmap1, null,rectSpi, null);
        }
        if (bmShadow!=null){
            canvas.drawBitmap(bmShadow,null,rectShadow,paint);
        }
        if (bmIm !=null){
            canvas.drawBitmap(bmIm,null,rectIm, null);
        }
        if (spiBitmap2!=null){
            canvas.drawBitmap(spiBitmap2, null,rectSpi, null);
        }
        if (bmFrame!=null){
            // The frame rect is built once and stretches the frame over the whole view.
            if (rectFrame ==null){
                rectFrame=new Rect(0,0,getWidth(),getHeight());
            }
            canvas.drawBitmap(bmFrame, null, rectFrame, null);
        }
    }
    /**
     * count is the number of blur layers and never drops below 1. blur is a 0-100 intensity.
     * shadow is the shadow margin as a percentage.
     */
    private int count=1;
    private int blur=50;
    private float shadow=6.2f;
    private Rect rectBg;
    private Rect rectSpi;
    private Rect rectIm;
    private Rect rectShadow;
    private Rect rectFrame;
    private Paint paint;

    /**
     * bmOrg is the unfiltered source for every filter run. bmIm is the filtered photo cut by
     * bmMask, and bmShadow is the blurred, padded mask.
     */
    private Bitmap bmOrg;
    private Bitmap bmIm;
    private Bitmap bmBlur;
    private Bitmap bmMask;
    private Bitmap bmShadow;
    private Bitmap bmFrame;
    private Bitmap spiBitmap1;
    private Bitmap spiBitmap2;

    /**
     * Runs on a worker thread with its own GL context; results reach the view only through
     * handler, which invalidates on the main thread. Every change to the bitmaps runs on one serial
     * executor, so each starts from the result of the one before.
     */
    private void update(){
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler = new CGEImageHandler();
                imageHandler.initWithBitmap(bmOrg);
                // EFFECT_CONFIGS[9] is the same entry setBlur uses for bmBlur. Intensity 0.5
                // matches the blur field's default of 50.
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[9]);
                imageHandler.setFilterIntensity(0.5f);
                imageHandler.processFilters();
                bmBlur = imageHandler.getResultBitmap();

                // The default mask is read from the assets folder "mask", and createBmI combines
                // the photo with it.
                bmMask=BitmapUntil.getBitmapFromAsset(getContext(),"mask","aaaa.png");
                bmIm =BitmapUntil.createBmI(bmOrg,bmMask);
                // The mask is padded by 20 px on each side so the blur can spread past its edges.
                // Both sides use the mask width, e.g. a 500 px mask gives a 540x540 bitmap.
                Bitmap bitmapBorder = Bitmap.createBitmap(bmMask.getWidth()+40, bmMask.getWidth()+40, bmMask.getConfig());
                Canvas canvas=new Canvas(bitmapBorder);
                canvas.drawBitmap(bmMask,20,20,null);
                imageHandler.initWithBitmap(bitmapBorder);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[9]);
                imageHandler.setFilterIntensity(0.2f);
                imageHandler.processFilters();
                bmShadow = imageHandler.getResultBitmap();
                // One handler serves both passes, re-initialised with the padded mask, and is
                // released only after the second pass.
                imageHandler.release();
                sharedContext.release();
                // handleMessage ignores the message value, so any message just triggers a redraw.
                handler.sendEmptyMessage(1);
            }
        });

    }
    /**
     * The effect is applied again to bmOrg, not to the current bmIm, so filters replace one
     * another rather than stack. The current bmMask is reused, so update or setBmMask must have
     * run before.
     */
    public void filter(final int numFilter, final int valueFilter){
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler = new CGEImageHandler();
                imageHandler.initWithBitmap(bmOrg);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[numFilter]);
                // valueFilter is a percentage turned into a 0 to 1 intensity, e.g. 50 gives 0.5.
                imageHandler.setFilterIntensity(valueFilter/100f);
                imageHandler.processFilters();
                bmIm=BitmapUntil.createBmI(imageHandler.getResultBitmap(),bmMask);
                imageHandler.release();
                sharedContext.release();
                handler.sendEmptyMessage(1);
            }
        });
    }
    /**
     * A Handler with no Looper argument binds to the thread that creates it, so invalidate runs on
     * the thread that built the view.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            invalidate();
            return true;
        }
    });
    //cai dat anh goc
    public void setBmOrg(Bitmap bm){
        // A new photo reruns the whole pipeline. That resets the mask to the default asset and the
        // blur to intensity 0.5, whatever the blur field holds.
        bmOrg=bm;
    update();
    }

    /** Set width for image
     * @param size: percentage of view width
     * */
    public void setSizeImage(int size) {
        // The size is clamped to 20-100 percent of the width. For width 800 and size 50, s is 400
        // and rectIm is 200..600. The shadow then grows by 6.2*400/100 = 24 px on each side.
        if (size<20){
            size=20;
        }else if (size>100){
            size=100;
        }
        int s=getWidth()*size/100;
        rectIm.set(getWidth()/2-s/2,getWidth()/2-s/2 ,getWidth()/2+s/2,getWidth()/2+s/2 );
        rectShadow.set(getWidth()/2-s/2-(int)(shadow*s/100),getWidth()/2-s/2-(int)(shadow*s/100) ,getWidth()/2+s/2+(int)(shadow*s/100),getWidth()/2+s/2+(int)(shadow*s/100) );
        invalidate();
    }
    public void setSizeSpi(int size) {
        if (size<20){
            size=20;
        }else if (size>100){
            size=100;
        }
        int s=getWidth()*size/100;
        // The overlay square is centred like the image, with the same clamping.
        rectSpi.set(getWidth()/2-s/2,getWidth()/2-s/2 ,getWidth()/2+s/2,getWidth()/2+s/2 );
        invalidate();
    }
    public int getSizeSpi(){
        // This reverses setSizeSpi, but integer division can read back lower. For width 801 and
        // size 33, the side is 264 and the result is 32.
        return ((rectSpi.right-rectSpi.left)*100)/getWidth();
    }
    /** Set number of repeated background blur layers
     * */
    public void setCount(int count) {
        // The input is divided by ten, so 35 gives 3 layers and 0-9 gives 1. getCount returns 30
        // for an input of 35.
        count=count/10;
        if (this.count !=count){
            this.count = count;
            if (count<1){
                this.count =1;
            }
            invalidate();
        }
    }
    /** Set  Blur for canvas background*/
    public void setBlur(int blur) {
        this.blur = blur;
        if (blur<0){
            this.blur =0;
        }else if (blur>100){
            this.blur =100;
        }
        // The task reads this.blur when it runs, not when it is queued. Quick repeated calls can
        // therefore all use the latest value.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler = new CGEImageHandler();
                imageHandler.initWithBitmap(bmOrg);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[9]);
                imageHandler.setFilterIntensity(SquareView.this.blur/100f);
                imageHandler.processFilters();
                bmBlur = imageHandler.getResultBitmap();
                imageHandler.release();
                sharedContext.release();
                handler.sendEmptyMessage(1);
            }
        });
    }
    //cai dat khung
    public void setBmFrame(Bitmap bmFrame) {
        this.bmFrame = bmFrame;
        invalidate();
    }

    /** Set mask shape for image and reapply filter*/
    public void setBmMask(final String name, final int valueFilter, final int numFilter) {
        // This works like update with a chosen mask and filter, so the photo keeps its filter
        // across a mask change. bmBlur is left as it is.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                CGEImageHandler imageHandler = new CGEImageHandler();
                imageHandler.initWithBitmap(bmOrg);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[numFilter]);
                imageHandler.setFilterIntensity(valueFilter/100f);
                imageHandler.processFilters();
                bmMask=BitmapUntil.getBitmapFromAsset(getContext(),"mask",name);
                bmIm =BitmapUntil.createBmI(imageHandler.getResultBitmap(),bmMask);
                Bitmap bitmapBorder = Bitmap.createBitmap(bmMask.getWidth()+40, bmMask.getWidth()+40, bmMask.getConfig());
                Canvas canvas=new Canvas(bitmapBorder);
                canvas.drawBitmap(bmMask,20,20,null);
                imageHandler.initWithBitmap(bitmapBorder);
                imageHandler.setFilterWithConfig(OtherUntil.EFFECT_CONFIGS[9]);
                imageHandler.setFilterIntensity(0.2f);
                imageHandler.processFilters();
                bmShadow = imageHandler.getResultBitmap();
                imageHandler.release();
                sharedContext.release();
                handler.sendEmptyMessage(1);
            }
        });
    }

    /** Set thickness for image border
     * @param shadow:border thickness
     * */
    public void setShadow(float shadow) {
        // The shadow is clamped to 0-7 percent of the current image side, e.g. a 400 px side with
        // shadow 5 gives a 20 px margin. The vertical edges reuse rectIm.left and right, so rectIm
        // must be square.
        this.shadow = shadow;
        if (shadow<0){
            this.shadow =0;
        }else if (shadow>7){
            this.shadow=7;
        }
        int s =rectIm.right-rectIm.left;
        rectShadow=new Rect(rectIm.left-(int)(this.shadow *s/100),rectIm.left-(int)(this.shadow *s/100),rectIm.right+(int)(this.shadow *s/100),rectIm.right+(int)(this.shadow *s/100));
        invalidate();
    }


    //set shadow alpha in percent
    public void setAlphaShadow(int alshadow) {
        if (alshadow<0){
            alshadow=0;
        }else if (alshadow>100){
            alshadow=100;
        }
        // A percentage becomes a 0-255 alpha, e.g. 50 gives 127, which getAlphaShadow reads back
        // as 49.
        alshadow=(255*alshadow)/100;
        paint.setAlpha(alshadow);
        invalidate();
    }
    //setting quay ảnh
    public void setRotate() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Each call turns every stored bitmap another 90 degrees. Queuing on the serial
                // executor makes it run after any pending filter task. The frame and overlays are
                // not turned.
                bmOrg= BitmapUntil.rotateBitmap(bmOrg,90);
                bmIm =BitmapUntil.rotateBitmap(bmIm,90);
                bmShadow=BitmapUntil.rotateBitmap(bmShadow,90);
                bmMask=BitmapUntil.rotateBitmap(bmMask,90);
                bmBlur=BitmapUntil.rotateBitmap(bmBlur,90);
                handler.sendEmptyMessage(1);
            }
        });

    }

    public void setSpi(Bitmap b1, Bitmap b2) {
        this.spiBitmap1=b1;
        this.spiBitmap2=b2;
        invalidate();
    }

    //setting lật ảnh
    public void setFlip() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only the photo, mask, image, shadow and blur bitmaps are flipped. The frame and
                // overlays stay as they are.
                bmOrg= BitmapUntil.flipBitmap(bmOrg,false);
                bmMask=BitmapUntil.flipBitmap(bmMask,false);
                bmIm =BitmapUntil.flipBitmap(bmIm,false);
                bmShadow=BitmapUntil.flipBitmap(bmShadow,false);
                bmBlur=BitmapUntil.flipBitmap(bmBlur,false);
                handler.sendEmptyMessage(1);
            }
        });
    }
    //get size
    public int getSizeImage(){
        // This reports the image side as a percentage of the width, with the same rounding down as
        // getSizeSpi.
        return ((rectIm.right-rectIm.left)*100)/getWidth();
    }

    public float getShadow() {
        return shadow;
    }
    public int getAlphaShadow(){
        return (paint.getAlpha()*100)/255;
    }
    public int getCount() {
        return count*10;
    }
    public int getBlur() {
        return blur;
    }
}

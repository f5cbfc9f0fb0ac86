/*
 * A vertical, centered LinearLayout that builds an icon above a one-line label and acts as a
 * selectable mode button. XML attributes give the starting text, text size and image. setChoose
 * switches the label to the chosen or default color, and it also tints the icon the same way
 * unless setChangeImage(false) was called first.
 */
package com.mirovio.faceediter.free.face.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;

public class LayoutMode extends LinearLayout {
    private ImageView im;
    private TextView tv;
    private boolean shouldChange;
    private boolean choose;
    private int textSize = 11;
    private String text;
    private Drawable image;

    /**
     * The attributes are read and the TypedArray is recycled before init runs, because init uses
     * text, textSize and image while it builds the child views.
     */
    public LayoutMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutMode);
        // The text size in sp falls back to 11 when unset.
        textSize = a.getInt(R.styleable.LayoutMode_lm_size, 11);
        text = a.getString(R.styleable.LayoutMode_lm_text);
        image = a.getDrawable(R.styleable.LayoutMode_lm_image);
        a.recycle();
        init();
    }

    public LayoutMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutMode);
        text = a.getString(R.styleable.LayoutMode_lm_text);
        textSize = a.getInt(R.styleable.LayoutMode_lm_size, 11);
        image = a.getDrawable(R.styleable.LayoutMode_lm_image);
        a.recycle();
        init();
    }

    /**
     * This constructor reads no attributes, so the label and icon start empty and the text size
     * stays at its initial 11 sp.
     */
    public LayoutMode(Context context) {
        super(context);
        init();
    }

    /**
     * The image view is added before the text view, so in vertical orientation the icon sits above
     * the label. The same mar dimension is used for the icon's padding and for the label's top
     * margin.
     */
    private void init() {
        shouldChange = true;
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        int mar = (int) getResources().getDimension(R.dimen.mar_mode);
        im = new ImageView(getContext());
        im.setPadding(mar, mar, mar, mar);
        int size = (int) getResources().getDimension(R.dimen.size_image);
        LayoutParams lim = new LayoutParams(size, size);
        addView(im, lim);
        tv = new TextView(getContext());
        tv.setTextColor(getResources().getColor(R.color.c_default));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setSingleLine();
        LayoutParams ltv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ltv.setMargins(0, mar, 0, 0);
        addView(tv, ltv);
        if (text != null)
            tv.setText(text);
        if (image != null)
            im.setImageDrawable(image);

    }

    /**
     * Replaces the label and icon at run time, overriding any values that came from XML.
     */
    public void setLayout(String text, int img) {
        tv.setText(text);
        im.setImageResource(img);
    }

    /**
     * The label color always follows the chosen state. The icon is tinted only while shouldChange
     * is true, so an icon left tinted earlier keeps its tint after tinting is turned off.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
        if (choose) {
            if (shouldChange) {
                setImage(getResources().getColor(R.color.c_choose));
            }
            tv.setTextColor(getResources().getColor(R.color.c_choose));
        } else {
            if (shouldChange) {
                setImage(getResources().getColor(R.color.c_default));
            }
            tv.setTextColor(getResources().getColor(R.color.c_default));
        }
    }

    /**
     * Takes effect only on later setChoose calls and does not clear a color filter that is already
     * set.
     */
    public void setChangeImage(boolean change) {
        shouldChange = change;
    }

    /**
     * ImageView.setColorFilter(int) tints the icon in SRC_ATOP mode, so the drawable's transparent
     * areas stay transparent.
     */
    public void setImage(int color) {
        im.setColorFilter(color);
    }

    public boolean isChoose() {
        return choose;
    }
}

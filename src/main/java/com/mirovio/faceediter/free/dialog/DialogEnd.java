package com.mirovio.faceediter.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;

/**
 * Two-button confirmation dialog that cannot be dismissed by back or outside taps, so the user
 * always picks one of the two actions.
 */
public class DialogEnd extends Dialog {
    private final String tvOk;
    private final String tvCancel;
    private final String tvTitle;
    private final String tvContent;
    private final EndResult endResult;

    public DialogEnd(Context context, String tvOk, String tvCancel, String tvTitle, String tvContent, EndResult endResult) {
        super(context, R.style.Theme_Dialog);
        this.tvOk = tvOk;
        this.tvCancel = tvCancel;
        this.tvTitle = tvTitle;
        this.tvContent = tvContent;
        this.endResult = endResult;
        setCancelable(false);
    }

    /**
     * Defaults to the exit-confirmation texts.
     */
    public DialogEnd(Context context, EndResult endResult) {
        super(context, R.style.Theme_Dialog);
        tvOk = context.getString(R.string.ok);
        tvCancel = context.getString(R.string.cancel);
        tvTitle = context.getString(R.string.exit);
        tvContent = context.getString(R.string.content_exit);
        this.endResult = endResult;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_end);
        ((TextView) findViewById(R.id.tv_title)).setText(tvTitle);
        ((TextView) findViewById(R.id.tv_content)).setText(tvContent);
        TextView tvOk = findViewById(R.id.tv_ok);
        tvOk.setText(this.tvOk);
        TextView tvCan = findViewById(R.id.tv_cancel);
        tvCan.setText(this.tvCancel);
        tvOk.setOnClickListener(this::onClick);
        tvCan.setOnClickListener(this::onClick);

    }

    /**
     * The dialog is cancelled before the callback runs, so a callback that finishes the activity
     * does not leave the dialog showing.
     */
    private void onClick(View view) {
        cancel();
        if (view.getId() == R.id.tv_cancel) {
            endResult.onCancel();
        } else if (view.getId() == R.id.tv_ok) {
            endResult.onOk();
        }
    }

    /**
     * Exactly one of these methods is called per dialog, matching the button tapped.
     */
    public interface EndResult {
        void onCancel();

        void onOk();
    }
}

/*
 * Two-button confirmation dialog showing a title, a message and button labels given by the caller
 * or, in the short constructor, the app's exit-confirmation strings. It cannot be dismissed except
 * through its buttons, and each button click closes it and then calls the matching EndResult
 * method.
 */
package com.mirovio.faceediter.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;

public class DialogEnd extends Dialog {
    private final String okText;
    private final String cancelText;
    private final String titleText;
    private final String contentText;
    private final EndResult endResult;

    public DialogEnd(Context context, String okText, String cancelText, String titleText, String contentText, EndResult endResult) {
        super(context, R.style.Theme_Dialog);
        this.okText = okText;
        this.cancelText = cancelText;
        this.titleText = titleText;
        this.contentText = contentText;
        this.endResult = endResult;
        // Non-cancelable, so neither the back key nor an outside touch closes it; the only way out
        // is a button, which always reaches EndResult.
        setCancelable(false);
    }

    public DialogEnd(Context context, EndResult endResult) {
        super(context, R.style.Theme_Dialog);
        okText = context.getString(R.string.ok);
        cancelText = context.getString(R.string.cancel);
        titleText = context.getString(R.string.exit);
        contentText = context.getString(R.string.content_exit);
        this.endResult = endResult;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_end);
        ((TextView) findViewById(R.id.tv_title)).setText(titleText);
        ((TextView) findViewById(R.id.tv_content)).setText(contentText);
        TextView tvOk = findViewById(R.id.tv_ok);
        tvOk.setText(okText);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setText(cancelText);
        // Both buttons share one handler and are told apart by view id.
        tvOk.setOnClickListener(this::onClick);
        tvCancel.setOnClickListener(this::onClick);

    }

    private void onClick(View view) {
        // The dialog is closed before the callback runs, so an onOk that finishes the hosting
        // activity does not leave this dialog still showing.
        cancel();
        if (view.getId() == R.id.tv_cancel) {
            endResult.onCancel();
        } else if (view.getId() == R.id.tv_ok) {
            endResult.onOk();
        }
    }

    public interface EndResult {
        void onCancel();

        void onOk();
    }
}

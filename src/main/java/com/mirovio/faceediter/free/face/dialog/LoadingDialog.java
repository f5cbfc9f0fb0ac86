package com.mirovio.faceediter.free.face.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;

/**
 * Busy indicator with a line of text; it cannot be dismissed by the user, only by the code that
 * showed it (cancel or dismiss).
 */
public class LoadingDialog extends Dialog {
    private TextView tvText;
    private String text;

    public LoadingDialog(Context context) {
        super(context);
        // Shown until showWithText sets other text.
        this.text = context.getString(R.string.face_loading);
        // The back key and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvText = findViewById(R.id.tv_loading);
        tvText.setText(text);
    }

    public void showWithText(String text) {
        this.text = text;
        // Before the first show the view does not exist yet; onCreate then picks the text up.
        if (tvText != null) {
            tvText.setText(text);
        }
        show();
    }
}

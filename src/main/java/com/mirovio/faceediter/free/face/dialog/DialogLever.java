/*
 * Shows a seek bar from 0 to 100 starting at the given value, mirrors the value as text while the
 * bar moves, and on done passes the value to the callback; either button closes the dialog.
 */
package com.mirovio.faceediter.free.face.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;

/**
 * Strength picker from 0 to 100 on the same layout as DialogValue; done reports the value, cancel
 * drops it.
 */
public class DialogLever extends Dialog implements View.OnClickListener {

    private TextView tvValue;

    private int value;
    private ITFDialogLever itfDialogLever;

    public DialogLever(Context context, int start, ITFDialogLever itfDialogLever) {
        super(context);
        this.value = start;
        this.itfDialogLever = itfDialogLever;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_value);
        initView();
    }

    private void initView() {
        // Both buttons share one listener, and onClick tells them apart by id.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        // The brush preview has no meaning for a strength.
        findViewById(R.id.preview).setVisibility(View.GONE);
        tvValue = findViewById(R.id.tv_value);
        TextView tvTitle = findViewById(R.id.tv_title);
        SeekBar seekBar = findViewById(R.id.sb_value);

        tvTitle.setText(R.string.face_lever);

        seekBar.setMax(100);
        // The listener is attached only after this, so the start value reaches the text through
        // the line below rather than through onProgressChanged.
        seekBar.setProgress(value);
        tvValue.setText(value + "/" + seekBar.getMax());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Taken on every change, whether the user or code moved the bar.
                value = i;
                tvValue.setText(value + "/" + seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_done) {
            itfDialogLever.result(value);
        }
        // Closes the dialog for both buttons; on done only after the result has been delivered.
        cancel();
    }

    public interface ITFDialogLever {
        void result(int progress);
    }
}

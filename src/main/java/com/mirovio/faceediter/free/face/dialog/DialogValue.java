/*
 * Shows a dialog with a seek bar for picking a size, offset so the bar's progress 0..max maps to
 * values 40..max+40, and previews the chosen value as a filled circle stroke. The value goes to
 * the ITFDialogValue callback only when the done control is clicked, and both done and cancel
 * close the dialog.
 */
package com.mirovio.faceediter.free.face.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.custom.Preview;

public class DialogValue extends Dialog implements View.OnClickListener {

    private Preview preview;
    private TextView tvValue;

    private int start = 0;
    private int max = 0;
    /**
     * Starts equal to start, so tapping done without moving the bar returns the initial value.
     */
    private int value;
    private ITFDialogValue itfDialogValue;

    public DialogValue(Context context, int start, int max, ITFDialogValue itfDialogValue) {
        super(context);
        this.start = start;
        this.max = max;
        this.value = start;
        this.itfDialogValue = itfDialogValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_value);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        preview = findViewById(R.id.preview);
        tvValue = findViewById(R.id.tv_value);
        TextView tvTitle = findViewById(R.id.tv_title);
        SeekBar seekBar = findViewById(R.id.sb_value);

        tvTitle.setText("Touch Size");

        seekBar.setMax(max);
        // The bar holds the value minus 40; e.g. start 100 with max 160 gives progress 60 and the
        // label "100/200".
        seekBar.setProgress(start - 40);

        tvValue.setText(start + "/" + (seekBar.getMax() + 40));

        preview.fillCircle(true);
        preview.setVisibility(View.VISIBLE);
        preview.setStroke(start);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Adds the 40 offset back, so progress 0 yields 40 and progress max yields max +
                // 40.
                value = i + 40;
                tvValue.setText(value + "/" + (seekBar.getMax() + 40));
                preview.setStroke(value);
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
        // Cancel also reaches here; it skips the callback but still closes the dialog.
        if (view.getId() == R.id.tv_done) {
            itfDialogValue.result(value);
        }
        cancel();
    }

    public interface ITFDialogValue {
        void result(int value);
    }
}

package com.misavo.crop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.misavo.crop.R;
import com.misavo.crop.until.RateUntil;

/**
 * Asks the user to rate the app. Rating opens the store page and is remembered, so isRate then
 * returns true; the other choice runs the callback.
 */
public class RateDialog extends Dialog {
    private final SharedPreferences preferences;
    private final RateResult rateResult;

    public RateDialog(Context context, RateResult rateResult) {
        super(context, R.style.Theme_Dialog);
        this.rateResult = rateResult;
        // Same private file as ShareSave.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.tv_rate).setOnClickListener(this::onClick);
        findViewById(R.id.tv_rate_exit).setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        // The dialog closes before the store opens or the callback runs.
        cancel();
        if (view.getId() == R.id.tv_rate) {
            // apply writes in the background but updates the in-memory value at once, so isRate
            // sees the change immediately.
            preferences.edit().putBoolean("rate", true).apply();
            RateUntil.ratePkg(getContext(), getContext().getPackageName());
        } else if (view.getId() == R.id.tv_rate_exit) {
            // Only the exit choice calls back; rating does not.
            rateResult.onExit();
        }
    }

    public boolean isRate() {
        // False until the rate button has been tapped.
        return preferences.getBoolean("rate", false);
    }

    public interface RateResult {
        void onExit();
    }
}

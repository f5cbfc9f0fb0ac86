package com.mirovio.faceediter.free.face.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;

/**
 * Base of the editor's tool screens: holds the bitmap being edited, shows the tool name in the
 * title and hands bm back to the activity when done is tapped.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected Bitmap bm;
    private String name;

    /**
     * Needs to be set before the tool screen opens. The same field is handed back on done, so a
     * tool replaces it to return its result.
     */
    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * Read only when the view is created, so a later call does not change the title.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title)).setText(name);
        // Goes through this, so a tool that overrides onClick receives the done tap too.
        view.findViewById(R.id.im_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_done) {
            // Assumes the host is ActivityEdit. When the fragment is detached getActivity is null
            // and the tap does nothing.
            ActivityEdit activityEdit = (ActivityEdit) getActivity();
            if (activityEdit != null) {
                // bm goes to the activity before the screen is left.
                activityEdit.updateBitmap(bm);
                activityEdit.onBackPressed();
            }
        }
    }
}

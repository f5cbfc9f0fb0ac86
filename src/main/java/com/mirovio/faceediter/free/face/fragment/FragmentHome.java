/*
 * Home screen of the editor: it shows the activity's current image and a horizontal tool list, and
 * opens the picked tool as a new fragment. Each tool fragment that opens gets the activity's bm
 * and the item's name before it is added. updateImage redraws from the activity's bm, and holding
 * the compare button shows the activity's bmOrg instead.
 */
package com.mirovio.faceediter.free.face.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.face.ActivityEdit;
import com.mirovio.faceediter.free.face.adapter.AdapterRcHome;

public class FragmentHome extends Fragment implements AdapterRcHome.HomeItemResult{
    private ActivityEdit activityEdit;
    private ImageView im;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityEdit, or the cast fails. It is read in onCreate, so it is set
        // before onViewCreated uses it.
        activityEdit = (ActivityEdit) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        im=view.findViewById(R.id.im);
        updateImage();
        RecyclerView rv =view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        AdapterRcHome mAdapter = new AdapterRcHome(this);
        rv.setAdapter(mAdapter);

        // Holding the button shows the activity's source image, and release or cancel redraws the
        // current one. Returning true keeps the gesture so that the up event arrives.
        view.findViewById(R.id.im_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        im.setImageBitmap(activityEdit.bmOrg);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        updateImage();
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Reads activityEdit.bm on each call, so it shows whatever bitmap the activity holds at that
     * moment.
     */
    public void updateImage(){
        im.setImageBitmap(activityEdit.bm);
    }

    @Override
    public void onItemClick(int pos, String name) {
        // The list position picks the tool. Positions 0 and 8 only show a toast, and any position
        // not listed does nothing.
        switch (pos) {
            case 0:
                Toast.makeText(getContext(), "Next version", Toast.LENGTH_SHORT).show();
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 13:
                // Five positions share one touch tool, and setData passes the position so that
                // fragment can tell which one was picked.
                FragmentTouch fragmentTouch=new FragmentTouch();
                fragmentTouch.setData(pos);
                fragmentTouch.setName(name);
                fragmentTouch.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentTouch,true);
                break;
            case 3:
                FragmentReshape fragmentReshape = new FragmentReshape();
                fragmentReshape.setName(name);
                fragmentReshape.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentReshape,true);
                break;
            case 6:
                FragmentFilter fragmentFilter=new FragmentFilter();
                fragmentFilter.setName(name);
                fragmentFilter.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentFilter,true);
                break;
            case 7:
                FragmentBackdrop fragmentBackdrop =new FragmentBackdrop();
                fragmentBackdrop.setBm(activityEdit.bm);
                fragmentBackdrop.setName(name);
                activityEdit.addFragment(fragmentBackdrop,true);
                break;
            case 8:
                Toast.makeText(getContext(), "Next version", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                FragmentTones fragmentTones =new FragmentTones();
                fragmentTones.setName(name);
                fragmentTones.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentTones,true);
                break;
            case 10:

                FragmentLight fragmentLight =new FragmentLight();
                fragmentLight.setBm(activityEdit.bm);
                fragmentLight.setName(name);
                activityEdit.addFragment(fragmentLight,true);
                break;
            case 11:
                FragmentPatch fragmentPatch =new FragmentPatch();
                fragmentPatch.setName(name);
                fragmentPatch.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentPatch,true);
                break;
            case 12:
                FragmentEdit fragmentEdit =new FragmentEdit();
                fragmentEdit.setName(name);
                fragmentEdit.setBm(activityEdit.bm);
                activityEdit.addFragment(fragmentEdit,true);
                break;
            case 14:

                FragmentEye fragmentEye =new FragmentEye();
                fragmentEye.setBm(activityEdit.bm);
                fragmentEye.setName(name);
                activityEdit.addFragment(fragmentEye,true);
                break;
        }
    }


}

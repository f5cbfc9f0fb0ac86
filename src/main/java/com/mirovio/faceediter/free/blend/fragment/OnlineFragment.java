/*
 * Presents four tabs of downloadable wallpapers, each backed by its own cached list that is filled
 * once from a JSON text file fetched over the network. Tapping a tab either shows its cache or,
 * when the cache is empty, clears the grid, shows a loading dialog and starts a GetData download.
 * The download's result goes into the cache of the tab selected when it completes. change copies a
 * list's thumbnail links into arrShow, the list the adapter displays. A tapped grid position is
 * looked up in the selected tab's cache to pass the full-size link to WallpaperActivity.
 */
package com.mirovio.faceediter.free.blend.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.blend.WallpaperActivity;
import com.mirovio.faceediter.free.blend.item.ItemWallpaper;
import com.mirovio.faceediter.free.collage.adapter.PhotoAdapter;
import com.mirovio.faceediter.free.collage.item.ItemGallery;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFragment extends Fragment implements View.OnClickListener, PhotoAdapter.PhotoResult {

    private TextView tv1, tv2, tv3, tv4;
    /**
     * View id of the selected tab; zero means no tab has been selected yet.
     */
    private int selectedTabId;
    /**
     * This is the list the adapter displays. change rebuilds it in place and it is never
     * reassigned, because the adapter holds this reference.
     */
    private ArrayList<ItemGallery> arrShow;
    /**
     * Per-tab caches in tab order. An empty list means the tab has not loaded yet, so its next
     * selection triggers a fetch.
     */
    private ArrayList<ItemWallpaper> arr1, arr2, arr3, arr4;
    private RecyclerView rv;
    private PhotoAdapter photoAdapter;
    private static final String[] DATA = {
            "https://dl.dropboxusercontent.com/s/f8tg0oid87xhy9g/w1.txt?dl=0",
            "https://dl.dropboxusercontent.com/s/bu8pfpzuxdng00j/w2.txt?dl=0",
            "https://dl.dropboxusercontent.com/s/3xywupca2j42eh2/w3.txt?dl=0",
            "https://dl.dropboxusercontent.com/s/jerdr65yh6tk3a5/w4.txt?dl=0"
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrShow = new ArrayList<>();
        arr1 = new ArrayList<>();
        arr2 = new ArrayList<>();
        arr3 = new ArrayList<>();
        arr4 = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv1 = view.findViewById(R.id.tv_1);
        tv2 = view.findViewById(R.id.tv_2);
        tv3 = view.findViewById(R.id.tv_3);
        tv4 = view.findViewById(R.id.tv_4);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);


        rv = view.findViewById(R.id.rv_gallery);
        photoAdapter = new PhotoAdapter(arrShow, this);
        photoAdapter.setCount(2);
        rv.setAdapter(photoAdapter);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));

        // Selects the first tab on every view creation. Since selectedTabId keeps its old id across
        // view recreation, a repeat of the same id returns early without refilling the grid.
        onClick(tv1);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing, so repeat taps never refetch or
        // redraw a loaded tab.
        if (selectedTabId == v.getId()) return;
        // This stays null when the tab's cache already has items; change then shows them right
        // away and no download starts.
        String link = null;
        switch (v.getId()) {
            case R.id.tv_1:
                if (arr1.size() == 0) link = DATA[0];
                else {
                    change(arr1);
                }
                break;
            case R.id.tv_2:
                if (arr2.size() == 0) link = DATA[1];
                else {
                    change(arr2);
                }
                break;
            case R.id.tv_3:
                if (arr3.size() == 0) link = DATA[2];
                else {
                    change(arr3);
                }
                break;
            case R.id.tv_4:
                if (arr4.size() == 0) link = DATA[3];
                else {
                    change(arr4);
                }
                break;
        }
        // This is set before the download starts because the callback below reads selectedTabId to
        // decide which cache receives the result.
        selectedTabId = v.getId();
        updateUi();
        if (link != null) {
            // Empties the grid so the previous tab's images aren't left on screen while the new
            // ones load.
            change(new ArrayList<>());
            new GetData(getContext()) {
                @Override
                protected void onPostExecute(ArrayList<ItemWallpaper> wallpapers) {
                    super.onPostExecute(wallpapers);
                    // loading failed: no tab stays selected, so tapping it again fetches again
                    if (wallpapers == null) {
                        selectedTabId = 0;
                        updateUi();
                        return;
                    }
                    switch (selectedTabId) {
                        case R.id.tv_1:
                            arr1.addAll(wallpapers);
                            break;
                        case R.id.tv_2:
                            arr2.addAll(wallpapers);
                            break;
                        case R.id.tv_3:
                            arr3.addAll(wallpapers);
                            break;
                        case R.id.tv_4:
                            arr4.addAll(wallpapers);
                            break;
                    }
                    // A successful but empty result leaves the cache empty, so selecting that tab
                    // later fetches again.
                    change(wallpapers);
                }
            }.execute(link);
        }
    }

    private void change(ArrayList<ItemWallpaper> arr) {
        // Each wallpaper becomes one grid item at the same index, so grid position n matches
        // element n of the tab's cache. Only the thumbnail link is used, with both numeric
        // arguments zero.
        arrShow.clear();
        for (ItemWallpaper item : arr) {
            arrShow.add(new ItemGallery(item.getLinkThums(), 0L, 0L));
        }
        photoAdapter.notifyDataSetChanged();
        rv.scrollToPosition(0);
    }

    private void updateUi() {
        // Exactly one tab is highlighted when selectedTabId matches a tab id. When it is zero
        // after a failed load, all four show the plain style.
        setTextView(tv1, selectedTabId == R.id.tv_1);
        setTextView(tv2, selectedTabId == R.id.tv_2);
        setTextView(tv3, selectedTabId == R.id.tv_3);
        setTextView(tv4, selectedTabId == R.id.tv_4);
    }

    private void setTextView(TextView tv, boolean enable) {
        if (enable) {
            tv.setBackgroundColor(Color.parseColor("#1EA9DF"));
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onItemPhotoClick(int position) {
        String path = null;
        // This relies on the grid showing the selected tab's cache in order. If no tab matches,
        // path stays null and nothing is picked.
        switch (selectedTabId) {
            case R.id.tv_1:
                path = arr1.get(position).getLinkLarge();
                break;
            case R.id.tv_2:
                path = arr2.get(position).getLinkLarge();
                break;
            case R.id.tv_3:
                path = arr3.get(position).getLinkLarge();
                break;
            case R.id.tv_4:
                path = arr4.get(position).getLinkLarge();
                break;
        }
        WallpaperActivity activity = (WallpaperActivity) getActivity();
        if (activity != null && path != null)
            activity.onPick(null, path);
    }

    /**
     * Downloads on a background thread and returns the parsed wallpapers, or null on any failure.
     * The loading dialog stays up from construction until completion.
     */
    @SuppressLint("StaticFieldLeak")
    class GetData extends AsyncTask<String, Void, ArrayList<ItemWallpaper>> {

        private final LoadingDialog loadingDialog;

        /**
         * The dialog is shown at construction, on the calling UI thread, before execute is called.
         */
        GetData(Context context) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }

        @Override
        protected ArrayList<ItemWallpaper> doInBackground(String... params) {
            ArrayList<ItemWallpaper> arr = new ArrayList<>();
            try {
                URL url = new URL(params[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String result = "";
                String line;
                // readLine strips each line terminator, so the lines are joined with nothing
                // between them; for example, the lines {"arr": and []} become {"arr":[]}.
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                // Expects an object whose "arr" array holds objects, each with string fields
                // "large" and "thum". For example, {"arr":[{"large":"L","thum":"T"}]} yields one
                // ItemWallpaper(L, T).
                JSONObject object = new JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("arr");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String large = item.getString("large");
                    // Both links get the same host-prefix substitution, so links in either form
                    // end up in the form DATA uses.
                    large = large.replace("https://www.dropbox.com/s/", "https://dl.dropboxusercontent.com/s/");
                    String thums = item.getString("thum");
                    thums = thums.replace("https://www.dropbox.com/s/", "https://dl.dropboxusercontent.com/s/");
                    arr.add(new ItemWallpaper(large, thums));
                }
                return arr;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemWallpaper> wallpapers) {
            // Closes the dialog on success and failure alike. This runs before the subclass's
            // onPostExecute body, since that body calls super first.
            loadingDialog.cancel();
            super.onPostExecute(wallpapers);
        }
    }

}

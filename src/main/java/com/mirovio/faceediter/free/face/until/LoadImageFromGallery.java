/*
 * Runs a gallery photo load and reduces each returned item to its path before calling the
 * callback.
 */
package com.mirovio.faceediter.free.face.until;

import android.content.Context;

import com.mirovio.faceediter.free.collage.item.ItemGallery;
import com.mirovio.faceediter.free.collage.untils.GetPhoto;

import java.util.ArrayList;

/**
 * Paths of the gallery's photos, newest first, read off the main thread by GetPhoto and handed to
 * the callback on the main thread.
 */
public class LoadImageFromGallery {
    private final Context context;
    private final ReadGalleryComplete readGalleryComplete;

    public LoadImageFromGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        this.context = context;
        this.readGalleryComplete = readGalleryComplete;
    }

    /**
     * Each call starts a fresh load and leads to its own callback call; nothing is cached between
     * calls.
     */
    public void execute() {
        new GetPhoto() {
            @Override
            protected void onPostExecute(ArrayList<ItemGallery> itemGalleries) {
                super.onPostExecute(itemGalleries);
                ArrayList<String> list = new ArrayList<>();
                // One path per item in GetPhoto's order, so any repeated item gives a repeated
                // path.
                for (ItemGallery itemGallery : itemGalleries) {
                    list.add(itemGallery.getPath());
                }
                // The callback receives a list built here for this call, which it may keep or
                // change.
                readGalleryComplete.loadComplete(list);
            }
        }.execute(context);
    }

    public interface ReadGalleryComplete {
        void loadComplete(ArrayList<String> list);
    }
}

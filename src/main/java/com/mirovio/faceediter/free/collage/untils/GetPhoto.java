/*
 * Lists every image in the device's external media store as an ItemGallery holding its file path,
 * date added and date modified, on a background thread, newest modification first. The query
 * itself sorts ascending by modification date, but the explicit sort afterwards decides the final
 * order; a null cursor yields an empty list.
 */
package com.mirovio.faceediter.free.collage.untils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.mirovio.faceediter.free.collage.item.ItemGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetPhoto extends AsyncTask<Context, Void, ArrayList<ItemGallery>> {
    private ArrayList<ItemGallery> getAllPhoto(Context context) {
        ArrayList<ItemGallery> list = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED},
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String link = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    list.add(new ItemGallery(link, dateAdded, dateModified));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Descending comparator: items modified at 200 and 100 come out 200 first; equal dates
        // compare as 0, and since Collections.sort is stable they keep the query's order.
        Collections.sort(list, new Comparator<ItemGallery>() {
            public int compare(ItemGallery o1, ItemGallery o2) {
                long v1 = o1.getDateModified();
                long v2 = o2.getDateModified();
                return (v1 > v2) ? -1 : ((v1 == v2) ? 0 : 1);
            }
        });

        return list;
    }

    @Override
    protected ArrayList<ItemGallery> doInBackground(Context... contexts) {
        // The first context passed to execute is required, since it supplies the content resolver
        // for the query.
        return getAllPhoto(contexts[0]);
    }
}

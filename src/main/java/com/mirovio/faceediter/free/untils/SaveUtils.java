package com.mirovio.faceediter.free.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes finished pictures to shared storage.
 */
public class SaveUtils {

    /**
     * Writes bm as Pictures/folder/name in the given format (name gets the format's extension when
     * it has none) and tells the media scanner, so the gallery lists it as mimeType.
     *
     * @throws IOException when the folder can't be made or the file can't be written
     */
    public static void saveBitmap(Context context, Bitmap bm, Bitmap.CompressFormat format,
                                  String mimeType, String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not make " + dir);
        }
        if (!name.contains(".")) {
            name += format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        }
        File file = new File(dir, name);
        try (OutputStream os = new FileOutputStream(file)) {
            if (!bm.compress(format, 100, os)) {
                throw new IOException("Can not write " + file);
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}

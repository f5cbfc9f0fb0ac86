package com.mirovio.faceediter.free.untils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.mirovio.faceediter.free.R;
import com.mirovio.faceediter.free.dialog.DialogEnd;
import com.mirovio.faceediter.free.face.dialog.LoadingDialog;
import com.mirovio.faceediter.free.face.until.BitmapUntil;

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
        // An existing folder passes; mkdirs is tried only when the folder is missing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not make " + dir);
        }
        // Any dot counts as an extension: "square123" becomes "square123.jpg" and "a.b" stays as
        // it is. Formats other than JPEG and PNG get ".webp".
        if (!name.contains(".")) {
            name += format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        }
        File file = new File(dir, name);
        // The stream is closed whether compress succeeds, fails or throws.
        try (OutputStream os = new FileOutputStream(file)) {
            if (!bm.compress(format, 100, os)) {
                throw new IOException("Can not write " + file);
            }
        }
        // The file is scanned only after the stream is closed, so the scanner sees the whole file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    /**
     * Save of the square and collage screens: captures view on the main thread, writes it as
     * Pictures/app name/prefix + time .jpg on a worker behind the loading dialog, then shows the
     * saved dialog (OK leaves the screen) or an "Error" toast.
     */
    public static void saveView(Activity activity, View view, String prefix) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showWithText("Saving...");
        // The view is drawn into a bitmap here on the main thread; only the file write goes to the
        // worker.
        Bitmap bitmap = BitmapUntil.loadBitmapFromView(view);
        // Dialogs and toasts must run on the main thread, so the outcome is posted back through
        // this handler.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean saved;
            try {
                saveBitmap(activity, bitmap, Bitmap.CompressFormat.JPEG, "image/jpeg",
                        activity.getString(R.string.app_name), prefix + System.currentTimeMillis());
                saved = true;
            } catch (IOException e) {
                saved = false;
            }
            // A final copy is needed because the lambda can't capture saved, which is assigned
            // twice.
            boolean ok = saved;
            handler.post(() -> {
                loadingDialog.cancel();
                if (ok) {
                    new DialogEnd(activity,
                            activity.getString(R.string.exit),
                            activity.getString(R.string.cancel),
                            activity.getString(R.string.saved),
                            activity.getString(R.string.save_content),
                            new DialogEnd.EndResult() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onOk() {
                                    activity.finish();
                                }
                            }).show();
                } else {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }
}

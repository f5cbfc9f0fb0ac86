package com.mirovio.faceediter.free.untils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirovio.faceediter.free.R;

import java.io.File;

/**
 * Save folder, photo picking and the gallery read permission for the home screen.
 */
public class OtherUntils {

    /**
     * The folder the editors save into: Pictures/&lt;app name&gt; on shared storage, as SaveUtils
     * writes it.
     */
    public static String getPathSave(Context context) {
        // Built the same way as the folder saveView passes to saveBitmap, so both name one
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name)).getAbsolutePath();
    }

    /**
     * Opens the system image picker; the chosen image's Uri comes back as the data of
     * onActivityResult with this request code.
     */
    public static void pickPhoto(Activity activity, int request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted.
        intent.setType("image/*");
        activity.startActivityForResult(intent, request);
    }

    /**
     * True when the gallery may be read (READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE
     * before); otherwise asks for it and returns false, so the caller acts on a later tap.
     */
    public static boolean checkPer(Activity activity) {
        // TIRAMISU is API 33, where READ_EXTERNAL_STORAGE no longer grants reading images.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1; the answer reaches the activity's onRequestPermissionsResult, not this
        // method.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}

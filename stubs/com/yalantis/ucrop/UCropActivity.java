/*
 * Stand-in for the uCrop library (com.yalantis.ucrop; the served 2.2.0 needs the old support
 * library, which cannot sit beside androidx): its crop screen, replaced by an activity that crops
 * at once and finishes. It decodes the source (file: and content: uris through the content
 * resolver, http(s): uris through java.net.URL), centre-crops it to the aspect ratio when one is
 * given, scales it to fit the max size when one is given, writes a JPEG to the destination (a
 * file: uri straight to its file, others through the content resolver) and
 * returns RESULT_OK with the output uri; on any failure it returns RESULT_CANCELED.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bm = crop(decode(source),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            try (OutputStream out = "file".equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath())
                    : getContentResolver().openOutputStream(destination)) {
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG not written");
            }
            // Only the output uri is returned; uCrop also adds the crop's aspect ratio, size and
            // offset.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            Log.e("UCropActivity", "crop failed: " + source, e);
            // uCrop reports a failure as UCrop.RESULT_ERROR with the error attached; this stub
            // gives RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        String scheme = source.getScheme();
        boolean remote = "http".equals(scheme) || "https".equals(scheme);
        try (InputStream in = remote ? new URL(source.toString()).openStream()
                : getContentResolver().openInputStream(source)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            if (bm == null) throw new IOException("Cannot decode " + source);
            return bm;
        }
    }

    private static Bitmap crop(Bitmap bm, float ratioX, float ratioY, int maxW, int maxH) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // The largest centred rectangle of the asked ratio.
            float ratio = ratioX / ratioY;
            int cropW = Math.min(w, Math.round(h * ratio));
            int cropH = Math.min(h, Math.round(cropW / ratio));
            bm = Bitmap.createBitmap(bm, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            w = cropW;
            h = cropH;
        }
        if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
            float scale = Math.min((float) maxW / w, (float) maxH / h);
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return bm;
    }
}

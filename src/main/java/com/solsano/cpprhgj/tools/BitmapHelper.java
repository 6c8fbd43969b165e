package com.solsano.cpprhgj.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks a picture before it is sent. */
public class BitmapHelper {
    private static final int MAX_SIDE = 1000;

    /** The picture in file, scaled down by powers of two until its longer side is at most 1000 px. */
    public static Bitmap revisionImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** The bitmap as a JPEG in the app's cache folder; null when it cannot be written. */
    public static File saveBitmap2file(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "img" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}

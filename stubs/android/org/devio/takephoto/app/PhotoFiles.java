// Stand-in part of TakePhoto (org.devio.takephoto): the bitmap work behind a take (turn upright, crop, compress to JPEG).
package org.devio.takephoto.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class PhotoFiles {
    private static final int MAX_SIDE = 2048;

    private PhotoFiles() {
    }

    static void copy(InputStream in, File to) throws IOException {
        try (InputStream is = in; OutputStream os = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }

    /** Writes src turned upright (when correct) and cropped (when crop is given) to dst; src may be dst. */
    static void prepare(File src, File dst, CropOptions crop, boolean correct) throws IOException {
        int degrees = correct ? rotation(src) : 0;
        if (crop == null && degrees == 0) {
            return;
        }
        Bitmap bitmap = decode(src, MAX_SIDE);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        if (crop != null) {
            bitmap = crop(bitmap, crop.getAspectX(), crop.getAspectY());
        }
        dst.getParentFile().mkdirs();
        write(jpeg(bitmap, 100), dst);
    }

    /** Returns a JPEG no larger than the config allows, or null when src already fits it. */
    static File compress(File src, CompressConfig config, File dir) throws IOException {
        BitmapFactory.Options bounds = bounds(src);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (src.length() <= config.getMaxSize() && side <= config.getMaxPixel()) {
            return null;
        }
        Bitmap bitmap = decode(src, config.getMaxPixel());
        float scale = config.getMaxPixel() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int quality = 90;
        byte[] data = jpeg(bitmap, quality);
        while (data.length > config.getMaxSize() && quality > 10) {
            quality -= 10;
            data = jpeg(bitmap, quality);
        }
        dir.mkdirs();
        File out = File.createTempFile("compress_", ".jpg", dir);
        write(data, out);
        return out;
    }

    /**
     * The crop here is automatic: it keeps the largest centred area with the given aspect, whereas
     * TakePhoto lets the user choose the area on a crop screen. For example, 4000x3000 at 1:1
     * keeps 3000x3000 starting at x 500.
     */
    private static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int cw = w;
        int ch = h;
        if ((long) w * aspectY > (long) h * aspectX) {
            cw = (int) ((long) h * aspectX / aspectY);
        } else {
            ch = (int) ((long) w * aspectY / aspectX);
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
    }

    private static int rotation(File file) throws IOException {
        switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /** Decodes with the largest power-of-two sampling that keeps the longest side at least minSide. */
    private static Bitmap decode(File file, int minSide) throws IOException {
        BitmapFactory.Options bounds = bounds(file);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= minSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static void write(byte[] data, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
    }
}

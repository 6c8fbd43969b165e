/*
 * Copies a picture from a URL into the public Pictures folder on its own thread. It then has the
 * media scanner index the file and signals the caller's handler.
 */
package com.solsano.cpprhgj.Utils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Saves a picture (an http or file URL) to the phone's Pictures folder, where the gallery finds it. */
public class DownloadImage {

    /** Sends what 601 to the handler once the picture is saved. */
    public static void loadImage(final String url, final Activity activity, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The millisecond time in the name makes each save a new file rather than
                // overwriting an old one.
                File file = new File(dir, "mlgj_" + System.currentTimeMillis() + ".jpg");
                // Both streams close when the block ends, on success or failure.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // On any failure the toast is shown and no message reaches the handler.
                    ToastUtil.show("保存失败");
                    return;
                }
                MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
                // The message is sent from this worker thread, and the handler delivers it on its
                // own looper.
                handler.sendEmptyMessage(601);
            }
        }).start();
    }
}

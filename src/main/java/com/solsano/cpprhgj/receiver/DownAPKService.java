/*
 * Runs a one-shot download on its own thread. onStartCommand reads the messenger and URL extras
 * and sets running. The worker then streams the HTTP body into update.apk in the app's external
 * files folder, sending a 999 progress message after each buffer. When the stream ends it sends
 * 998 and opens the installer on the file. On any exception it deletes the partial file and still
 * sends 998, so 998 only means the download is over. In every case the connection is closed,
 * running is cleared and the service stops itself.
 */
package com.solsano.cpprhgj.receiver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk named by the "apk_url" extra, reports progress to the "messenger" extra
 * (999 with arg1 bytes done and arg2 bytes in all, 998 when it ends, also when it fails) and opens
 * the installer once the whole apk is in.
 */
public class DownAPKService extends Service {
    /**
     * True from onStartCommand until the worker thread has finished its cleanup; volatile because
     * it is written on that thread and may be read from others.
     */
    public static volatile boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Messenger messenger = intent.getParcelableExtra("messenger");
        final String url = intent.getStringExtra("apk_url");
        // Set on the main thread before the worker exists, so it is already true for the whole
        // download.
        running = true;
        new Thread() {
            @Override
            public void run() {
                File apk = new File(getExternalFilesDir(null), "update.apk");
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length. The progress message then uses
                    // the bytes done as the total, e.g. 16384 of 16384 after two full buffers, so
                    // progress reads as complete throughout.
                    int total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int done = 0;
                    int n;
                    // read returns -1 at end of stream; the > 0 test also stops on a read of 0
                    // bytes.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        send(messenger, Message.obtain(null, 999, done, total > 0 ? total : done));
                    }
                    // Closed here so every byte is flushed to the file before the installer is
                    // pointed at it.
                    out.close();
                    in.close();
                    send(messenger, Message.obtain(null, 998));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Needed because startActivity is called with a Service context rather than an
                    // Activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partial apk is removed rather than left for a later install.
                    apk.delete();
                    send(messenger, Message.obtain(null, 998));
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                running = false;
                stopSelf();
            }
        }.start();
        // If the process is killed mid-download, the system does not restart the service, so that
        // download is not resumed.
        return START_NOT_STICKY;
    }

    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(Messenger messenger, Message msg) {
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores strings in files under the app's cache directory, each with an expiry time. put writes
 * the expiry in milliseconds, then a newline, then the value. getAsString reads the whole file and
 * compares that first line with the clock. Once the time has passed it deletes the file and
 * returns null; otherwise it returns what follows the newline.
 */
package com.solsano.cpprhgj;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** A small file cache: each key one file, its first line the time it expires. */
public class ACache {
    private File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value, int saveTime) {
        // saveTime is in seconds, and the 1000L makes the product a long, so 86400 becomes
        // 86,400,000 ms without int overflow.
        long until = System.currentTimeMillis() + saveTime * 1000L;
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write((until + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            // The buffer is sized to the whole file, and read may return fewer bytes than asked,
            // hence the loop that keeps filling from offset n.
            byte[] data = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            try {
                int n = 0;
                while (n < data.length) {
                    n += in.read(data, n, data.length - n);
                }
            } finally {
                in.close();
            }
            String s = new String(data, "UTF-8");
            int nl = s.indexOf('\n');
            // The text before the first newline is the expiry written by put.
            if (Long.parseLong(s.substring(0, nl)) < System.currentTimeMillis()) {
                f.delete();
                return null;
            }
            return s.substring(nl + 1);
        } catch (IOException e) {
            return null;
        }
    }
}

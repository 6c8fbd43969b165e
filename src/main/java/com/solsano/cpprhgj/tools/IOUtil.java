/*
 * Small stream helpers: read a stream fully into bytes, close several streams while skipping nulls
 * and failures, write a buffer to a file, and create a file.
 */
package com.solsano.cpprhgj.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    static final String TAG = "IOUtil";

    /**
     * Reads all data from the stream and closes it.
     */

    public static byte[] readStream(InputStream inputStream) {

        // Stays null if reading fails, so callers get null rather than a partial array.
        byte[] bytes = null;

        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[1024];

        int len = 0;

        try {
            bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }


            bytes = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            // Both streams are closed whether or not reading succeeded, so the caller's stream
            // cannot be reused.
            close(bos, inputStream);
        }

        return bytes;

    }

    public static void close(Closeable... closeable) {
        // Each close is tried on its own; an IOException is printed and the rest are still closed.
        for (Closeable acloseable : closeable) {
            if (acloseable != null) {
                try {
                    acloseable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void writeTo(ByteArrayOutputStream bos, File file){
        FileOutputStream out = null;
        try {
            // false truncates an existing file; a write failure is rethrown unchecked after the
            // stream is closed.
            out = new FileOutputStream(file,false);
            bos.writeTo(out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            close(out);
        }

    }
    public static void  createNewFile(File file){
        try {
            // A false result, meaning the file already existed, is ignored.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fixed cache folder for pictures under the external storage root, ending in a slash.
 */
package com.solsano.cpprhgj.httptools;

import android.os.Environment;

public class SDCardUtils {
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/cpprhgj/cache/";
}

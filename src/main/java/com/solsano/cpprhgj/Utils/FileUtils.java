package com.solsano.cpprhgj.Utils;

import java.io.File;

public class FileUtils {

    /** The file at base + name when it is on the device (a clip already fetched), else null. */
    public static File setFile(String base, String name) {
        File file = new File(base + name);
        return file.exists() ? file : null;
    }
}

package com.solsano.cpprhgj.entity;

import java.io.Serializable;

/** A picture picked from the phone's albums. */
public class ImageItem implements Serializable {
    private String sourcePath;

    public ImageItem(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }
}

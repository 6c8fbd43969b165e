package com.solsano.cpprhgj.entity;

import android.graphics.Bitmap;

import java.io.File;

/** One attachment tile of a report: type "1" image, "2" video, "3" voice; time is a voice clip's seconds. */
public class Type {
    private Bitmap bm;
    private String type;
    private File file;
    private String time;

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

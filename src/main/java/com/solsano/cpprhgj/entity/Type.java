package com.solsano.cpprhgj.entity;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One attachment tile of a report or an order: type "1" image, "2" video, "3" voice; time is a voice clip's
 * seconds; filepath is what the tile shows (a picture, a video's thumbnail), path the clip it plays.
 */
public class Type {
    private Bitmap bm;
    private String type;
    private File file;
    private String time;
    private String filepath;
    private String path;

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

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: images are loaded by Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

public class BitmapUtils {
    private final Context context;
    private final String diskCachePath;
    private final int memoryCacheSize;
    private final int diskCacheSize;
    private int defaultReadTimeout;
    private boolean diskCacheEnabled = true;
    private long defaultCacheExpiry;
    private MD5FileNameGenerator fileNameGenerator;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.context = context;
        this.diskCachePath = diskCachePath;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
    }

    public BitmapUtils configDefaultReadTimeout(int readTimeout) {
        defaultReadTimeout = readTimeout;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultCacheExpiry(long cacheExpiry) {
        defaultCacheExpiry = cacheExpiry;
        return this;
    }

    public BitmapUtils configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
        fileNameGenerator = generator;
        return this;
    }

    public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
        Glide.with(context).load(uri)
                .diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                .into(container);
    }
}

package com.solsano.cpprhgj.Utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads a picture from the server into an image view. */
public class ImageUtils {

    /** path is a full URL or one under base; res shows while loading, on failure and when path is empty. */
    public static void setImages(String base, String path, ImageView view, int res) {
        if (TextUtils.isEmpty(path)) {
            view.setImageResource(res);
            return;
        }
        String url = path.startsWith("http") || base == null ? path : base + path;
        Glide.with(view.getContext()).load(url).placeholder(res).error(res).into(view);
    }
}

package com.solsano.cpprhgj.adapter;

import android.content.Context;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;

import java.util.List;

/** The pictures of a complaint and of its reply: the same tiles as ImageAdapter2. */
public class ImageAdapter3 extends ImageAdapter2 {

    public ImageAdapter3(List<String> data, Context context, SharePreferenceUtil scache) {
        super(data, context, scache);
    }
}

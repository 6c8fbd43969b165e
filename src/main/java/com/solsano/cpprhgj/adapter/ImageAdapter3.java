package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;

import java.util.ArrayList;

/** A grid of pictures loaded from their URLs. */
public class ImageAdapter3 extends BaseAdapter {
    private ArrayList<String> urls;
    private Context context;

    public ImageAdapter3(ArrayList<String> urls, Context context, SharePreferenceUtil Scache) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(urls.get(position), iv);
        return iv;
    }
}

/*
 * Builds grid cells for a list of picture URLs. Each cell is an ImageView created in code rather
 * than inflated, and ImageLoader loads the URL into it. Construction goes through
 * LinkedListAdapter, so the list can be replaced or edited in place and the grid redraws.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;

import java.util.List;

/** The pictures of an order row (URLs), as square tiles of a grid. */
public class ImageAdapter2 extends LinkedListAdapter<String> {

    public ImageAdapter2(List<String> data, Context context, SharePreferenceUtil scache) {
        super(data, context, scache);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            // 72 dp converted to pixels; on a screen of density 2.0 the tile is 144 by 144 pixels.
            int side = (int) (72 * context.getResources().getDisplayMetrics().density);
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(side, side));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(data.get(position), image);
        return image;
    }
}

/*
 * Shows pictures in a RecyclerView as square ImageViews loaded by ImageLoader. The adapter keeps
 * the caller's list of ImagesBean items and its own list of URL strings. Only the URL list drives
 * getItemCount and binding, so the row stays empty until updataImage copies the URLs across.
 * updataImage sends no change notice, so a redraw needs a separate notify call.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.cpprhgj.entity.WorkerOrderBean;

import java.util.ArrayList;
import java.util.List;

/** The live order's pictures in a row; updataImage takes the urls from the list the caller refilled. */
public class ImageRecycler extends RecyclerView.Adapter<ImageRecycler.Holder> {
    private Context context;
    private List<WorkerOrderBean.ReturnDataBean.IvvJsonBean.ImagesBean> images;
    private List<String> urls = new ArrayList<>();

    public ImageRecycler(Context context, List<WorkerOrderBean.ReturnDataBean.IvvJsonBean.ImagesBean> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Rebuilds urls from images in order. Clearing first stops repeated calls from doubling the
     * row.
     */
    public void updataImage() {
        urls.clear();
        for (WorkerOrderBean.ReturnDataBean.IvvJsonBean.ImagesBean image : images) {
            urls.add(image.getImages());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 80 dp in pixels; at density 3.0 the tile is 240 pixels square, with a 24-pixel right
        // margin (size / 10, integer division).
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView iv = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 10;
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(iv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position indexes urls, not images, so the two lists can differ in length until
        // updataImage runs again.
        ImageLoader.getInstance().displayImage(urls.get(position), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView iv) {
            super(iv);
        }
    }
}

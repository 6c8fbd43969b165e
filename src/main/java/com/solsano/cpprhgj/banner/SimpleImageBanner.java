/*
 * Fills a BaseBanner with BannerItem data held in the base class's mDatas. Each page is an
 * ImageView built in code, whose picture ImageLoader loads from imgUrl, and the title bar text is
 * set from the same item's title.
 */
package com.solsano.cpprhgj.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The home banner: each page is the ad's picture, the bar shows its title. */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context) {
        super(context);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        // CENTER_CROP fills the page and trims the overflow, so pictures of any shape cover the
        // banner.
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(mDatas.get(position).imgUrl, iv);
        return iv;
    }

    @Override
    public void onTitleSelect(TextView tv, int position) {
        tv.setText(mDatas.get(position).title);
    }
}

/*
 * Pages a ViewPager over prebuilt BaseHomeNews pages, using each page's mRootView as the page view
 * and the matching datas entry as the tab title. The page count comes from the title array, so
 * pagers must hold at least as many entries. Root views are added to the container on
 * instantiation and removed on destroy, and each view doubles as its page's key.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.cpprhgj.tabdetail.BaseHomeNews;

import java.util.List;

public class TodayAdapter extends PagerAdapter {
    private String[] datas;
    private List<BaseHomeNews> pagers;
    private Context context;

    public TodayAdapter(Context activity, String[] datas, List<BaseHomeNews> pagers) {
        this.context = activity;
        this.pagers = pagers;
        this.datas = datas;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return datas[position];
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // The returned key is the view itself, which isViewFromObject compares by identity. A view
        // can have only one parent, so destroyItem must have removed it before the same page is
        // instantiated again.
        view.addView(pagers.get(position).mRootView);
        return pagers.get(position).mRootView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}

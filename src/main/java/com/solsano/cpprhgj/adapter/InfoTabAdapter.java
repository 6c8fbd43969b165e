/*
 * Pages a ViewPager over ready-made views. Each BaseNews contributes its mRootView, which is added
 * to the pager when the page is created and removed when it is destroyed. The page title comes
 * from the titles list at the same index.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.cpprhgj.tabdetail.BaseNews;

import java.util.ArrayList;
import java.util.List;

/** The message centre's pages: one building each, titled with its number. */
public class InfoTabAdapter extends PagerAdapter {
    private List<String> titles;
    private ArrayList<BaseNews> pagers;

    public InfoTabAdapter(Context context, List<String> titles, ArrayList<BaseNews> pagers) {
        this.titles = titles;
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as pagers, because the page count comes from
        // pagers alone.
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pagers.get(position).mRootView;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

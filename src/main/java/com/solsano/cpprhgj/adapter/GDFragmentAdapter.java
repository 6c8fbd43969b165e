package com.solsano.cpprhgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The order tabs' pages: the pager marks the shown page with setUserVisibleHint(true). */
public class GDFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public GDFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

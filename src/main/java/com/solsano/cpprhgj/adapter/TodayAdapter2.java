/*
 * A FragmentPagerAdapter whose count is zero, so a pager given this adapter shows no pages.
 */
package com.solsano.cpprhgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TodayAdapter2 extends FragmentPagerAdapter {

    public TodayAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}

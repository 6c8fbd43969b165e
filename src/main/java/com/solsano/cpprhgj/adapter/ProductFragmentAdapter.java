/*
 * Feeds a ViewPager fragments from a list by position. FragmentPagerAdapter calls getItem only for
 * pages it has not already added, so changes to the list reach only pages not yet created.
 */
package com.solsano.cpprhgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments, in list order. */
public class ProductFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ProductFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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

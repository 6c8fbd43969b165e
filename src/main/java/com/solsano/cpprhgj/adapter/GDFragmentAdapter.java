package com.solsano.cpprhgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** The order tabs' pages: the pager marks the shown page with setUserVisibleHint(true). */
public class GDFragmentAdapter extends ProductFragmentAdapter {

    public GDFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}

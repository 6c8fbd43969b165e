/*
 * Feeds a ViewPager four fragment pages built once in the three-argument constructor, returning
 * each page and its title from tabText by the same index.
 */
package com.solsano.cpprhgj.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solsano.cpprhgj.fragment.ManagerFragment;
import com.solsano.cpprhgj.fragment.ManagerFragment1;
import com.solsano.cpprhgj.fragment.ManagerFragment2;
import com.solsano.cpprhgj.fragment.ManagerFragment3;

import java.util.ArrayList;
import java.util.List;

public class MainTabPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Tab titles in page order; their count sets getCount, so it must equal the number of
	 * fragments added.
	 */
	private String[] tabText={"快递","送水","家政","维修"};
	private Context context;
	private ViewPager pager;
	private FragmentManager fm;
	private List<Fragment> fragments=new ArrayList<Fragment>();

	/**
	 * Adds no fragments, so getItem has no page to return after this constructor.
	 */
	public MainTabPagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	public MainTabPagerAdapter(android.support.v4.app.FragmentManager fm,Context context,ViewPager pager) {
		super(fm);
		this.context=context;
		this.pager=pager;
		// Order must match tabText, since getItem and getPageTitle share the index.
		fragments.add(new ManagerFragment1());
		fragments.add(new ManagerFragment());
		fragments.add(new ManagerFragment2());//家政
		fragments.add(new ManagerFragment3());//维修
		
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabText[position];
	}

	@Override
	public int getCount() {
		return tabText.length;
	}

}

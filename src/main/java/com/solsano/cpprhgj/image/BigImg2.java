/*
 * Reads the picture list and the start index from the intent and serves one ImageDetailFragment1
 * per entry through a state-saving pager adapter. It keeps a 1-based "n/total" label in step with
 * the page.
 */
package com.solsano.cpprhgj.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.fragment.ImageDetailFragment1;

import java.util.ArrayList;

/** Full-screen viewer of the pictures in "list" (file paths or URLs), one page each, opened at "select". */
public class BigImg2 extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_img);
        // The "list" extra must be present, since getCount and both label updates read its size.
        final ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        final TextView indicator = (TextView) findViewById(R.id.big_img_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.big_img_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String uri = list.get(position).startsWith("/") ? "file://" + list.get(position) : list.get(position);
                return ImageDetailFragment1.newInstance(uri, uri);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + list.size());
            }
        });
        int select = getIntent().getIntExtra("select", 0);
        // Set here because onPageSelected does not fire when the pager stays on page 0; select 2
        // of 5 pictures shows "3/5".
        indicator.setText((select + 1) + "/" + list.size());
        pager.setCurrentItem(select);
    }
}

/*
 * Shows the manager services page: a header titled 管家服务 ('housekeeper service') with a back area
 * that closes the page. Below it is a ViewPager whose pages come from MainTabPagerAdapter, with a
 * TabPageIndicator bound to it as the tab strip.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.MainTabPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/** The manager services: express, water, housekeeping and repair orders, one tab each. */
public class ManagerServiceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_service);
        // This is a FragmentActivity, not a BaseActivity, so the header's title, icon and click
        // area are set by hand.
        RelativeLayout header = (RelativeLayout) findViewById(R.id.manager_service_header);
        ((TextView) header.findViewById(R.id.headerview_middle_textview)).setText("管家服务");
        ((ImageView) header.findViewById(R.id.headerview_left_imageview1)).setImageResource(R.drawable.left);
        header.findViewById(R.id.rel1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The pager gets its adapter before the indicator is bound, because the indicator builds
        // its tabs from that adapter.
        pager.setAdapter(new MainTabPagerAdapter(getSupportFragmentManager(), this, pager));
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }
}

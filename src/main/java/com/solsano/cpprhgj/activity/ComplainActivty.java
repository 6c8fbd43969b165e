/*
 * Hosts the feedback list as three tabs in a ViewPager linked to a TabPageIndicator. The screen
 * title is set to complaint or consultation from the "complainandconsult" shared-preference value.
 * onCreate tints the status bar on Lollipop and later, binds the views, and calls initData.
 * initData creates one ConresultFragment per entry in titleData. It installs TodayAdapter2, which
 * serves those prebuilt fragments and labels from the two parallel collections, and then attaches
 * the indicator. The left back image finishes the screen.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.entity.FeedbackBean;
import com.solsano.cpprhgj.fragment.ConresultFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ComplainActivty extends BaseActivity2 implements View.OnClickListener {

    private TabPageIndicator indicator;
    private ViewPager viewpager;
    private ImageView ivLeftBack;
    private Context context;
    private TextView tvTitle;
    private SharePreferenceUtil SpUtil;
    /**
     * The order here fixes both the tab label and the index passed to the fragment at that
     * position. The array length sets the number of tabs.
     */
    private String[] titleData = {"全部", "未回复", "已回复"};
    private List<FeedbackBean.ReturnDataBean.FeedbackListBean> datas = new ArrayList<>();
    List<ConresultFragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_activty);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("FFFFFFFFFFF       ", "FFFFFFFFFFFFFFFFFFFFFFF");
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.titlecolor));
        }
        context = this;
        SpUtil = new SharePreferenceUtil(this);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewpager = (ViewPager) findViewById(R.id.pager);
        ivLeftBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeftBack.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // If the stored value is neither "complain" nor "consult", including when it is missing,
        // the title keeps its text from the layout.
        if (SpUtil.getString("complainandconsult", "").equals("complain")) {
            tvTitle.setText("投诉");
        } else if (SpUtil.getString("complainandconsult", "").equals("consult")) {
            tvTitle.setText("咨询");
        }

        fragmentList = new ArrayList<>();
        for (int i = 0; i < titleData.length; i++) {
            // Each fragment receives its tab index, 0 to 2, matching the label at the same
            // position in titleData.
            fragmentList.add(new ConresultFragment(i));
        }

        // ViewPager treats limits below 1 as 1, so the neighbouring page is still created ahead of
        // time.
        viewpager.setOffscreenPageLimit(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        viewpager.setAdapter(new TodayAdapter2(fragmentManager));
        // The indicator builds its tabs from the pager's adapter titles, so the adapter must be
        // set before this call.
        indicator.setViewPager(viewpager);

        // The listener is set on the indicator because the indicator forwards the pager's page
        // events. All three callbacks are empty, so page changes trigger no extra work here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the fragments already built in fragmentList instead of creating new ones. Its count
     * comes from fragmentList and its titles from titleData, so both must stay the same length. If
     * they differ, getPageTitle fails on an out-of-range index.
     */
    class TodayAdapter2 extends FragmentPagerAdapter {

        public TodayAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleData[position];
        }
    }

}

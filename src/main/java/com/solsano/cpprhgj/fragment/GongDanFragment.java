/*
 * Hosts five ChirdlistFragment pages of work orders, one for each state "0" to "4", in a ViewPager
 * under a row of tabs. It keeps the tab indicator and a pending-orders red dot in step with those
 * pages. Tab clicks, page swipes and setPage all lead into setVisible, which shows one indicator
 * and hides the other four. The red dot starts from an OrderStateDao query for state "0" when the
 * view is created. After that, the 待处理 page drives it through the UpDataRedHot callbacks show and
 * miss, which also forward to an optional GUpdateRedHot listener set through setGUpDateRedHot.
 */
package com.solsano.cpprhgj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.GDFragmentAdapter;
import com.solsano.cpprhgj.dao.OrderStateDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class GongDanFragment extends Fragment implements View.OnClickListener, ChirdlistFragment.UpDataRedHot {

    private View mInflate;
    private ViewPager mViewPager;
    private String mFrom;
    private OrderStateDao orderDao;
    /**
     * Pending-orders dot; only show and miss change its visibility.
     */
    private ImageView mRedHot;
    /**
     * Optional outer listener. It stays null until setGUpDateRedHot is called, and show and miss
     * skip it while it is null.
     */
    private GUpdateRedHot mGUpdateRedHot;
    private TextView tvwan;
    private TextView tvxiao;
    private TextView tvshu;
    private TextView tvzhong;
    private TextView tvwei;
    /**
     * Tab containers in page order wei, zhong, shu, wan, xiao (pages 0 to 4); each one sends its
     * click to onClick.
     */
    LinearLayout lilwei;
    LinearLayout lilzhong;
    LinearLayout lilshu;
    LinearLayout lilwan;
    LinearLayout lilxiao;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the arguments that newInstance sets; with only the bare constructor,
        // getArguments() returns null here.
        mFrom = getArguments().getString("from");
        super.onCreate(savedInstanceState);
    }

    public void setGUpDateRedHot( GUpdateRedHot mGUpdateRedHot) {
        this.mGUpdateRedHot = mGUpdateRedHot;
    }

    /**
     * Factory for this fragment: the title travels as the "from" argument, so it survives when the
     * system recreates the fragment through the empty constructor.
     */
    public static GongDanFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("from",title);
        GongDanFragment fragment = new GongDanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public GongDanFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       mInflate = inflater.inflate(R.layout.fragment_gong_dan, container, false);
        mViewPager = (ViewPager) mInflate.findViewById(R.id.viewPager);
        tvwei = (TextView) mInflate.findViewById(R.id.work_frafment_tv_wei);
        tvzhong = (TextView) mInflate.findViewById(R.id.work_frafment_tv_zhong);
        tvshu = (TextView) mInflate.findViewById(R.id.work_frafment_tv_shu);
        tvwan = (TextView) mInflate.findViewById(R.id.work_frafment_tv_wan);
        tvxiao = (TextView) mInflate.findViewById(R.id.work_frafment_tv_xiao);
        lilwei  = (LinearLayout) mInflate.findViewById(R.id.work_fragment_wei);
        lilzhong  = (LinearLayout) mInflate.findViewById(R.id.work_fragment_zhong);
        lilshu  = (LinearLayout) mInflate.findViewById(R.id.work_fragment_shu);
        lilwan  = (LinearLayout) mInflate.findViewById(R.id.work_fragment_wan);
        lilxiao  = (LinearLayout) mInflate.findViewById(R.id.work_fragment_xiao);


        mRedHot = (ImageView) mInflate.findViewById(R.id.iv_pedding_red_dot);
        // If the DAO is null or the query throws SQLException, neither show nor miss runs, and the
        // dot keeps the visibility given in the layout.
        orderDao = OrderStateDao.getInstance(getContext());
        if (orderDao != null) {
            try {
                // Any stored order in state "0" shows the dot, and an empty result hides it. A
                // listener set before this point receives the matching gshow or gmiss.
                if (orderDao.getByorderState("0").size()>0){
                    show();
                }else {
                    miss();
                }
            } catch (SQLException e) {
            }
        }

        lilwei.setOnClickListener(this);
        lilzhong.setOnClickListener(this);
        lilshu.setOnClickListener(this);
        lilwan.setOnClickListener(this);
        lilxiao.setOnClickListener(this);

        List<Fragment> fragmentList = new ArrayList<>();

        // List order fixes each page index, 0 未处理 through 4 已完成, matching the tab ids in onClick
        // and the cases in setVisible.
        fragmentList.add(ChirdlistFragment.newInstance("未处理","0"));
        ChirdlistFragment instance = ChirdlistFragment.newInstance("待处理","1");
        // Only the 待处理 page is given this fragment as its red-dot callback; the other four pages
        // get none from here.
        instance.setShowRedHot(this);
        fragmentList.add(instance);
        fragmentList.add(ChirdlistFragment.newInstance("处理中","2"));
        fragmentList.add(ChirdlistFragment.newInstance("已处理","3"));
        fragmentList.add(ChirdlistFragment.newInstance("已完成","4"));

        // The child fragment manager makes this fragment, rather than the activity, the owner of
        // the pages.
        GDFragmentAdapter fragmentAdapter = new GDFragmentAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setVisible(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 5 exceeds the 4 neighbours a five-page pager can have, so every page stays
        // alive once created and is not rebuilt when tabs switch.
        mViewPager.setOffscreenPageLimit(5);

        return mInflate;

    }

    /**
     * Positions outside 0 to 4 leave all indicators unchanged. INVISIBLE keeps each hidden
     * indicator's space, so the tab row does not shift.
     */
    public void setVisible(int position) {
        if (position==0){
            tvwei.setVisibility(View.VISIBLE);
            tvzhong.setVisibility(View.INVISIBLE);
            tvshu.setVisibility(View.INVISIBLE);
            tvwan.setVisibility(View.INVISIBLE);
            tvxiao.setVisibility(View.INVISIBLE);

        }else if (position==1){
            tvwei.setVisibility(View.INVISIBLE);
            tvzhong.setVisibility(View.VISIBLE);
            tvshu.setVisibility(View.INVISIBLE);
            tvwan.setVisibility(View.INVISIBLE);
            tvxiao.setVisibility(View.INVISIBLE);
        }else if (position==2){
            tvwei.setVisibility(View.INVISIBLE);
            tvzhong.setVisibility(View.INVISIBLE);
            tvshu.setVisibility(View.VISIBLE);
            tvwan.setVisibility(View.INVISIBLE);
            tvxiao.setVisibility(View.INVISIBLE);
        } else if (position==3){
            tvwei.setVisibility(View.INVISIBLE);
            tvzhong.setVisibility(View.INVISIBLE);
            tvshu.setVisibility(View.INVISIBLE);
            tvwan.setVisibility(View.VISIBLE);
            tvxiao.setVisibility(View.INVISIBLE);
        } else if (position==4){
            tvwei.setVisibility(View.INVISIBLE);
            tvzhong.setVisibility(View.INVISIBLE);
            tvshu.setVisibility(View.INVISIBLE);
            tvwan.setVisibility(View.INVISIBLE);
            tvxiao.setVisibility(View.VISIBLE);
        } 
    }

    /** Shows the page of one order state (0 未处理 … 4 已完成), as its tab does. */
    public void setPage(int position) {
        // ViewPager clamps an out-of-range position to a real page, but setVisible then leaves the
        // indicators as they were.
        mViewPager.setCurrentItem(position);
        setVisible(position);
    }

    @Override
    public void onClick(View view) {
        // Each tab moves the pager and then updates the indicator itself, because onPageSelected
        // does not fire when the tapped tab is already the current page.
        switch (view.getId()){
            case R.id.work_fragment_wei:
                mViewPager.setCurrentItem(0);
                setVisible(0);
                break;
            case R.id.work_fragment_zhong:
                mViewPager.setCurrentItem(1);
                setVisible(1);
                break;
            case R.id.work_fragment_shu:
                mViewPager.setCurrentItem(2);
                setVisible(2);
                break;
            case R.id.work_fragment_wan:
                mViewPager.setCurrentItem(3);
                setVisible(3);
                break;
            case R.id.work_fragment_xiao:
                mViewPager.setCurrentItem(4);
                setVisible(4);
                break;
        }
    }


    /**
     * Called by the 待处理 page through UpDataRedHot and by the initial check in onCreateView.
     */
    @Override
    public void show() {
        mRedHot.setVisibility(View.VISIBLE);
        if (mGUpdateRedHot != null) {
            mGUpdateRedHot.gshow();
        }
    }

    @Override
    public void miss() {
        mRedHot.setVisibility(View.GONE);
        if (mGUpdateRedHot != null) {
            mGUpdateRedHot.gmiss();
        }
    }


    /**
     * Outer hook for the same red-dot state: gshow and gmiss are called one for one with show and
     * miss, so a host can mirror the dot.
     */
    interface GUpdateRedHot {

        void gshow();
        void gmiss();

    }

}

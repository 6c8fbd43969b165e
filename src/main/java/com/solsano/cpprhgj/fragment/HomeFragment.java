/*
 * Home screen fragment that shows server-supplied counters, a notice title and an ad banner, lets
 * the user switch the current community, and routes taps on its tiles to other screens or tabs.
 * Home data is requested through Futil.xutils with this fragment's handler and code -33. The JSON
 * is cached in ACache for 48 hours and read back from the cache when the device is offline.
 * Switching a community stores the chosen ids in SpUtil, asks Encrypt.GetSaveToken for a token
 * (code -1108), posts change_mycommunity with it (code -66), and reloads the home data. The flag
 * field is shared state that tells the -33 branch whether its message carries fresh JSON or must
 * read the cache.
 */
package com.solsano.cpprhgj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.AddressListActivity;
import com.solsano.cpprhgj.activity.AptitudeActivity;
import com.solsano.cpprhgj.activity.AssignWorkActivity;
import com.solsano.cpprhgj.activity.AttendanceActivity;
import com.solsano.cpprhgj.activity.CallerActivity;
import com.solsano.cpprhgj.activity.ComplainActivty;
import com.solsano.cpprhgj.activity.FeeScaleActivity;
import com.solsano.cpprhgj.activity.InfoNoticeActivity;
import com.solsano.cpprhgj.activity.ManagerServiceActivity;
import com.solsano.cpprhgj.activity.OwnerAuditActivity;
import com.solsano.cpprhgj.activity.PatrolActivity;
import com.solsano.cpprhgj.activity.QingNianHuiActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.SearchInformationActivity;
import com.solsano.cpprhgj.activity.TitleInformationActivity;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.banner.BannerItem;
import com.solsano.cpprhgj.banner.SimpleImageBanner;
import com.solsano.cpprhgj.bean.HomeBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.lingling.activity.DengLieBiaoActivity;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingLieBiaoActivity;
import com.solsano.cpprhgj.view.GestureSwipeRefreshLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Banner that shows the ads built from the latest home response; it is filled only when that
     * response has at least one ad.
     */
    private SimpleImageBanner mHomeViepager;
    ListViewAdapter adapter;
    ListView lv;
    View views;
    /**
     * False until the first list tap has built the confirmation popup through showPopwindow; after
     * that the same menuWindow is shown again.
     */
    boolean isShow;
    /**
     * Row of Communitys picked in the list, read by the dialog_yes branch; -1 means no row has
     * been picked yet.
     */
    int location = -1;
    CommunityDao Cdao;
    /**
     * The same list object is handed to ListViewAdapter, so onResume refills it in place rather
     * than replacing it, and the adapter sees the change.
     */
    List<Community> Communitys = new ArrayList<>();
    LinearLayout comm_show;
    LinearLayout touch;
    Context context;
    RelativeLayout header;
    Intent intent;
    private RelativeLayout tvZxing;
    private TextView tvUndistribudOrder;
    private TextView tvComplain;
    private TextView tvConsult;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and its first views are
     * bound only once.
     */
    View view;
    private LinearLayout llInfoNotice;
    /**
     * True while a network request for home data is in flight, so the next -33 message is taken as
     * fresh JSON to cache; false makes that branch read the cached copy.
     */
    private boolean flag = false;
    private TextView tvNoticeTitle;
    /**
     * Ads of the last successful home response; the banner click listener indexes into it, so it
     * must match the list given to the banner.
     */
    private ArrayList<BannerItem> mList;
    GestureSwipeRefreshLayout pull;
    private RelativeLayout rlAddressBook;
    private ACache aCache;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment, and UI updates in handleMessage happen there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            String s;
            // Result of the home request, or an empty message sent from onResume when offline with
            // a cached copy.
            if (msg.what == -33) {
                if (flag) {
                    json = msg.obj.toString();
                    // The raw response is cached under "home_data" for 60 * 60 * 48 = 172800
                    // seconds, that is 48 hours, and flag is cleared so later messages without a
                    // fresh reply read the cache.
                    aCache.put("home_data", json, 60 * 60 * 48);
                    flag = false;
                } else {
                    // Offline path: the message is empty and msg.obj is null, so the JSON comes
                    // only from the cache that onResume has already checked.
                    json = aCache.getAsString("home_data");
                }
                s = Futil.judge(json, context);
                // Only a judge result of "1" is treated as usable data; any other value stops the
                // refresh spinner and shows a data error toast.
                if (s.equals("1")) {
                    Gson gson = new Gson();
                    HomeBean homeBean = gson.fromJson(json, HomeBean.class);
                    // The three counts are stored as strings by appending "", for example a count
                    // of 3 becomes "3", so other screens can read them through SpUtil.
                    SpUtil.setString("repair_nums",
                            homeBean.getReturn_data().getRepari_data().getRepair_nums() + "");
                    SpUtil.setString("complaint_nums",
                            homeBean.getReturn_data().getRepari_data().getComplaint_nums() + "");
                    SpUtil.setString("feedback_nums",
                            homeBean.getReturn_data().getRepari_data().getFeedback_nums() + "");

                    tvNoticeTitle.setText(homeBean.getReturn_data().getNotice().getMsg_name());

                    tvUndistribudOrder.setText(homeBean.getReturn_data().getRepari_data().getRepair_nums() + "");
                    tvComplain.setText(homeBean.getReturn_data().getRepari_data().getComplaint_nums() + "");
                    tvConsult.setText(homeBean.getReturn_data().getRepari_data().getFeedback_nums() + "");

                    List<HomeBean.ReturnDataBean.AdListBean> ad_list = homeBean.getReturn_data().getAd_list();
                    // A new list is built on each response rather than reusing the old one, so the
                    // banner and its click listener both index the same latest items.
                    mList = new ArrayList<>();
                    for (int i = 0; i < ad_list.size(); i++) {
                        BannerItem mBannerItem = new BannerItem();
                        mBannerItem.imgUrl = ad_list.get(i).getImg_url();
                        mBannerItem.title = ad_list.get(i).getAd_name();
                        mBannerItem.setAd_url(ad_list.get(i).getAd_url());
                        mBannerItem.setOpen_type(ad_list.get(i).getOpen_type());
                        mList.add(mBannerItem);
                    }

                    // An empty ad list leaves the banner as it was, so ads from an earlier
                    // response stay on screen.
                    if (mList.size() > 0) {
                        sib_simple_usage(mList);
                    }

                    // The pull-to-refresh spinner is stopped on both the success branch and the
                    // error branch.
                    pull.setRefreshing(false);
                } else {
                    pull.setRefreshing(false);
                    Futil.showToast(context, "数据异常");
                }

            } else if (msg.what == -1108) {
                // Reply to Encrypt.GetSaveToken; only state 1 goes on to the community switch, and
                // a missing key throws into the catch, so no switch is sent.
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        String save_token = jsonObject.getJSONObject("return_data").getString("save_token");
                        SwitchCommunity(save_token);
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == -66) {
                // Reply to change_mycommunity; it is only logged, and the home data is reloaded
                // separately by the caller of the switch.
                JSONObject jsonObject = (JSONObject) msg.obj;
                Log.d("this is switch", "" + jsonObject);
                jsonObject.optString("state").equals("1");
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the request for the home data of the community and property saved in SpUtil; unset
     * ids are sent as empty strings. Encrypt.AddMap is given the api name, the module "service",
     * the action "home" and the user and session ids.
     */
    private void HomeDataXuitls() {
        HashMap<String, String> params = new HashMap<>();
        Encrypt.AddMap(params, "mlgj_api", "service", "home",
                SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        params.put("property_id", SpUtil.getString("property_id", ""));
        params.put("community_id", SpUtil.getString("community_id", ""));
        Futil.xutils(Command.TextUrl, params, handler, -33);
    }

    /**
     * Sends change_mycommunity only when the network is up and a community_id is saved; otherwise
     * it returns with no message and no toast. It reads the ids that dialog_yes has just stored,
     * so it must run after them.
     */
    private void SwitchCommunity(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            Encrypt.AddMap(params, "mlgj_api", "user", "change_mycommunity",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            if (!"".equals(SpUtil.getString("community_id", ""))) {
                if (!"".equals(SpUtil.getString("community_id", ""))) {
                    params.put("community_id", SpUtil.getString("community_id", ""));
                    params.put("property_id", SpUtil.getString("property_id", ""));
                    params.put("save_token", save_token);
                    Futil.xutils(Command.TextUrl, params, handler, -66);
                }
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cache is fetched on every call, before onResume checks it, so the offline path
        // always has an instance to read.
        aCache = ACache.get(getActivity());
        if (view == null) {
            // The save token is requested only the first time the view is built; its reply leads
            // through -1108 to SwitchCommunity with the ids saved in SpUtil.
            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1108);
            view = mInflater.inflate(R.layout.home_fragment_main, container, false);
            mHomeViepager = (SimpleImageBanner) view.findViewById(R.id.vp_homeviewpager);
            tvZxing = (RelativeLayout) view.findViewById(R.id.tv_zxing);

            rlAddressBook = (RelativeLayout) view.findViewById(R.id.rl_address_book);
            tvUndistribudOrder = (TextView) view.findViewById(R.id.tv_undistributed_order);
            tvComplain = (TextView) view.findViewById(R.id.tv_complain_today);

            tvNoticeTitle = (TextView) view.findViewById(R.id.tv_notice_title);
            tvConsult = (TextView) view.findViewById(R.id.tv_consult_today);
            llInfoNotice = (LinearLayout) view.findViewById(R.id.home_fragment_lil2);
            view.findViewById(R.id.rl_manager_service).setOnClickListener(this);
            llInfoNotice.setOnClickListener(this);
            tvZxing.setOnClickListener(this);
            view.findViewById(R.id.deng).setOnClickListener(this);
        }
        // A View can have only one parent, so the kept view is detached from its old container
        // before it is returned; adding it again while attached would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // setupview runs on every call, so the adapter, the popup layout and the list listeners
        // are rebuilt each time the same view is returned.
        setupview(view);
        return view;
    }


    /**
     * Shows the ad banner.
     */
    private void sib_simple_usage(ArrayList<BannerItem> list) {
        // Fluent chain: sets the selection animation, then the items, then starts auto-scrolling,
        // each time a non-empty ad list arrives.
        mHomeViepager.setSelectAnimClass(ZoomInEnter.class).setSource(list).startScroll();

        mHomeViepager.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // The position is checked against mList before use, so a click that outruns a list
                // change is ignored instead of throwing.
                if (mList != null && mList.size() > position) {
                    BannerItem bannerItem = mList.get(position);
                    // Ads with an empty ad_url are not clickable through to a detail screen.
                    if (TextUtils.isEmpty(bannerItem.getAd_url())) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), TitleInformationActivity.class);
                    // The whole BannerItem goes in one extra, so it has to fit one of the
                    // Serializable or Parcelable putExtra overloads.
                    intent.putExtra("date", bannerItem);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the database on every resume, so communities added elsewhere
        // show up when the user returns here.
        Cdao = new CommunityDao(activity);
        try {
            Communitys.clear();
            Communitys.addAll(Cdao.queryAll());
            // adapter is created in setupview, which onCreateView runs before the first onResume,
            // so it is not null here.
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Header and tile listeners are set on each resume; setOnClickListener replaces the
        // earlier listener, so repeating it adds no duplicates.
        setHeader();
        setListener();
        // Online: fetch fresh data with flag set. Offline with a cached copy: clear flag and post
        // an empty -33 message. Offline with no cache: only a network error toast.
        if (Futil.isNetworkConnected()) {
            flag = true;
            HomeDataXuitls();
        } else {
            if (aCache != null && aCache.getAsString("home_data") != null) {
                flag = false;
                handler.sendEmptyMessage(-33);
            } else {
                Futil.showToast(context, "网络异常");
            }
        }
    }

    public void setupview(View view) {
        context = getActivity();
        header = (RelativeLayout) view.findViewById(R.id.home_fragment_lil1);
        pull = (GestureSwipeRefreshLayout) view.findViewById(R.id.home_fragment_pull);
        pull.setOnRefreshListener(new GestureSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh always goes to the network and marks the reply for caching.
                flag = true;
                HomeDataXuitls();
            }
        });
        // Layout of the confirmation popup; its two buttons go to onClick, where dialog_cancle and
        // dialog_yes close it.
        views = mInflater.inflate(R.layout.dialog_cancle, null);
        views.findViewById(R.id.dialog_cancle).setOnClickListener(this);
        views.findViewById(R.id.dialog_yes).setOnClickListener(this);
        lv = (ListView) view.findViewById(R.id.list);
        comm_show = (LinearLayout) view.findViewById(R.id.comm_show);
        touch = (LinearLayout) view.findViewById(R.id.touch);
        adapter = new ListViewAdapter(Communitys);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first tap builds the popup from views; later taps show the existing
                // menuWindow again.
                if (isShow) {
                    menuWindow.show();
                } else {
                    showPopwindow(views);
                    isShow = true;
                }
                // The row is remembered for the dialog_yes branch, which switches to
                // Communitys.get(location).
                location = position;
            }
        });
        touch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the touch area only closes the community panel; when the panel is hidden
                // it does nothing.
                if (comm_show.isShown()) {
                    setMiddleImage(header, R.drawable.xia);
                    activity.main_lil.setVisibility(View.VISIBLE);
                    comm_show.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setHeader() {
        // "管家" is the title until a community name has been saved.
        String communityName = SpUtil.getString("community_name", "管家");
        setMiddleTextview(header, communityName);
        setMiddleLinLayout(header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the community panel: opening it hides activity.main_lil and sets the up
                // arrow, and closing it reverses both.
                if (!comm_show.isShown()) {
                    setMiddleImage(header, R.drawable.shang);
                    activity.main_lil.setVisibility(View.GONE);
                    comm_show.setVisibility(View.VISIBLE);
                } else {
                    setMiddleImage(header, R.drawable.xia);
                    activity.main_lil.setVisibility(View.VISIBLE);
                    comm_show.setVisibility(View.GONE);
                }
            }
        }, true);
        setRightImageView(header, R.drawable.icon_n_02zxing_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header icon opens VisitorWalkActivity, marked through the "from" extra
                // as started from the scan action.
                Intent intent = new Intent(context, VisitorWalkActivity.class);
                intent.putExtra("from", "扫一扫");
                startActivity(intent);
            }
        }, true);
    }

    /**
     * Binds the tiles of the main view to this fragment's onClick; view is the kept root, so the
     * ids are looked up in the same layout each time.
     */
    public void setListener() {
        //设置监听
        rlAddressBook.setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_kaoq).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_baos).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_xunc).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_gongd).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_chax).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_paig).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_chaob).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_fuw).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_rel_fangk).setOnClickListener(this);
        view.findViewById(R.id.home_fragment_lil3).setOnClickListener(this);
        view.findViewById(R.id.toushu).setOnClickListener(this);
        view.findViewById(R.id.zixun).setOnClickListener(this);
        view.findViewById(R.id.rl_owner_audit).setOnClickListener(this);
        view.findViewById(R.id.rl_work_paring_charge).setOnClickListener(this);
        view.findViewById(R.id.rl_fee_scale).setOnClickListener(this);
    }

    /**
     * Adapter for the community picker; it keeps the list it is given, which is Communitys, so
     * changes to that list show after notifyDataSetChanged.
     */
    public class ListViewAdapter extends BaseAdapter {
        List<Community> list;

        public ListViewAdapter(List<Community> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads of the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            // View holder: the name TextView is looked up once per new row view and then read from
            // the tag when a row is recycled.
            if (convertView == null) {
                hoder = new ViewHoder();
                convertView = LayoutInflater.from(context).inflate(R.layout.comm_item, null);
                hoder.xiaoqu = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            hoder.xiaoqu.setText(list.get(position).getCommunity_name());
            return convertView;
        }

        class ViewHoder {
            TextView xiaoqu;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each bound view id to an activity, a tab of the host activity or the popup
        // buttons; ids with no case do nothing.
        switch (v.getId()) {
            case R.id.rl_fee_scale:
                Intent intentFeeScale = new Intent(activity, FeeScaleActivity.class);
                activity.startActivity(intentFeeScale);
                break;
            case R.id.rl_owner_audit:
                Intent intentOA = new Intent(activity, OwnerAuditActivity.class);
                activity.startActivity(intentOA);
                break;
            case R.id.rl_work_paring_charge:
                startActivity(new Intent(activity, ShenQingLieBiaoActivity.class));
                break;
            case R.id.deng:
                Intent intentqm = new Intent();
                intentqm.setClass(activity, DengLieBiaoActivity.class);
                activity.startActivity(intentqm);
                break;
            // Started from the host activity with request code 1, so the result goes to the
            // activity's onActivityResult, which hands it on to its fragments.
            case R.id.tv_zxing:
                Intent intent = new Intent();
                intent.setClass(activity, LLKActivity.class);
                // CLEAR_TOP removes activities above an existing LLKActivity instance in the task,
                // so that instance comes to the top instead of a second one being stacked on it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 1);

                break;
            case R.id.rl_manager_service:
                Intent intentm = new Intent(activity, ManagerServiceActivity.class);
                activity.startActivity(intentm);
                break;

            case R.id.rl_address_book:
                startActivity(new Intent(context, AddressListActivity.class));
                break;
            case R.id.home_fragment_rel_kaoq://考勤
                Intent intentkaoq = new Intent(activity, AttendanceActivity.class);
                activity.startActivity(intentkaoq);
                break;
            case R.id.home_fragment_rel_baos://报修
                Intent intentbaox = new Intent(activity, RepairsActivity.class);
                intentbaox.putExtra("flag", true);
                activity.startActivity(intentbaox);
                break;
            // Patrol passes its own tile id to SelectTab, while the work order tile and
            // home_fragment_lil3 pass mian_lil2.
            case R.id.home_fragment_rel_xunc://巡查
                activity.SelectTab(R.id.home_fragment_rel_xunc);
                break;
            case R.id.home_fragment_rel_gongd://工单
                activity.SelectTab(R.id.mian_lil2);
                break;
            case R.id.home_fragment_rel_chax://查询
                Intent intentChax = new Intent(activity, SearchInformationActivity.class);
                activity.startActivity(intentChax);
                break;
            case R.id.home_fragment_rel_paig://派工
                Intent intentpg = new Intent(activity, AssignWorkActivity.class);
                activity.startActivity(intentpg);
                break;
            case R.id.home_fragment_rel_chaob://证件采集
                Intent intentchar = new Intent(activity, AptitudeActivity.class);
                activity.startActivity(intentchar);
                break;
            case R.id.home_fragment_rel_fuw://青年汇帮
                Intent intentfuw = new Intent(activity, QingNianHuiActivity.class);
                activity.startActivity(intentfuw);
                break;
            case R.id.home_fragment_rel_fangk://访客申请
                Intent intentfangk = new Intent(activity, CallerActivity.class);
                activity.startActivity(intentfangk);
                break;
            case R.id.home_fragment_lil2:
                startActivity(new Intent(context, InfoNoticeActivity.class));
                break;
            case R.id.home_fragment_lil3:
                activity.SelectTab(R.id.mian_lil2);
                // After switching to the work order tab, a broadcast with location 0 is sent that
                // only receivers holding the named permission can get.
                Intent intent2 = new Intent("com.solsano.application.AppcationHome");
                intent2.putExtra("location", 0);
                activity.sendBroadcast(intent2, "com.solsano.cpprhgj.permission.SolsaNoReceiver");
                break;
            case R.id.toushu:
                // Complain and consult open the same activity; the mode is passed through the
                // "complainandconsult" key in SpUtil, not through the intent.
                SpUtil.setString("complainandconsult", "complain");
                startActivity(new Intent(context, ComplainActivty.class));
                break;
            case R.id.zixun:
                SpUtil.setString("complainandconsult", "consult");
                startActivity(new Intent(context, ComplainActivty.class));
                break;
            case R.id.dialog_cancle:
                // The popup is closed only if it is showing, so a second tap on a closed popup
                // does nothing.
                if (menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
                break;
            case R.id.dialog_yes:
                if (menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
                // With no row picked, the user is asked to pick again and nothing is stored.
                if (location == -1) {
                    ToastUtil.show("请重新选择");
                    return;
                }
                // A community without a property_id or community_id cannot be used, so the switch
                // stops here, before any value is stored.
                if (TextUtils.isEmpty(Communitys.get(location).getProperty_id()) || TextUtils.isEmpty(Communitys.get(location).getCommunity_id())) {
                    Futil.showToast(context, "此小区暂未开通");
                    return;
                }
                // The four values are saved before the token request below, because its reply
                // leads to SwitchCommunity, which reads community_id and property_id from SpUtil.
                SpUtil.setString("community_id", Communitys.get(location).getCommunity_id());
                SpUtil.setString("community_name", Communitys.get(location).getCommunity_name());
                SpUtil.setString("property_id", Communitys.get(location).getProperty_id());
                SpUtil.setString("property_name", Communitys.get(location).getProperty_full_name());
                Log.d("this is propertyid", SpUtil.getString("property_id", ""));
                // The panel is closed the same way as in the touch and header handlers, and
                // main_lil is shown again.
                if (comm_show.isShown()) {
                    setMiddleImage(header, R.drawable.xia);
                    activity.main_lil.setVisibility(View.VISIBLE);
                    comm_show.setVisibility(View.GONE);
                }
                ToastUtil.show("切换成功");
                // A new save token is requested; its -1108 reply sends change_mycommunity for the
                // community just saved.
                Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1108);
                // "昌平保障房管家" here is only the fallback; the name was saved a few lines above.
                setMiddleTextview(header, SpUtil.getString("community_name", "昌平保障房管家"));
                // The home data for the new community is fetched and marked for caching, so it
                // replaces the copy cached for the old community.
                flag = true;
                HomeDataXuitls();
        }
    }
}

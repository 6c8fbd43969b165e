/*
 * Drives a worker's home screen: it loads the home data, shows the banner, lets the worker pick a
 * community from a drop-down list and toggles an on-duty state. Every server reply comes back
 * through the one Handler, keyed by msg.what. Several actions first request a save token and then
 * act on the token reply: -1101 sends the busy or idle state, -10000 posts the position, and -1108
 * switches the community. While on duty, message 1 fires every 5 seconds; each tick restarts
 * location and posts the last fix. State shared across callbacks: the static flag, biaozhi, flags
 * and lat/lng.
 */
package com.solsano.cpprhgj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.transform.ZoomOutSlideTransformer;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.AddressListActivity;
import com.solsano.cpprhgj.activity.AttendanceActivity;
import com.solsano.cpprhgj.activity.CallerActivity;
import com.solsano.cpprhgj.activity.FeeScaleActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.TitleInformationActivity;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.banner.BannerItem;
import com.solsano.cpprhgj.banner.SimpleImageBanner;
import com.solsano.cpprhgj.bean.HomeBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.NotifyDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.httptools.AppcationHome;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingLieBiaoActivity;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工人首页
 *
 */
public class WorkerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * True while the worker is on duty. Because it is static, every instance shares it and it
     * outlives the view. onResume restarts the 5-second loop only when it is true, and its value
     * is also copied to the "isStart" preference.
     */
    public static boolean flag = true;
    private PullToRefreshScrollView pull;
    private View view;
    private RelativeLayout rlManagerService;
    /**
     * 业主认证
     */
    private RelativeLayout rlOwnerAudit;
    /**
     * 临时车收费
     */
    private RelativeLayout rlWorkParingCharge;
    /**
     * 收费标准
     */
    private RelativeLayout rlFeeScale;
    private TextView tvOrderCount;
    private TextView tvOrderPrice;
    private RelativeLayout rel1;
    private View views;
    private LinearLayout comm_show;
    private LinearLayout touch;
    private ListView lv;
    private ListAdapter adapter;
    private RelativeLayout rel3;
    private ImageView headerviewMiddleIv;
    private ImageView headerviewLeftImageview1;
    private LinearLayout headerviewMiddleLil1;
    private TextView headerviewMiddleTextview;
    private ImageView headerviewLeftImageview;
    private ACache aCache;
    private ImageView headerviewRightTextview;
    private TextView tvZxing;
    private TextView tvRepaird;
    List<Community> Communitys = new ArrayList<Community>();
    private Context mContext;
    private LocationClient client;
    private MyLocationListener mBdLocationListener;
    private TextView tvWorking;
    /**
     * 百度地图广播接收者
     */
    private BaiduMapReceiver receiver;
    private TextView tvTime;
    /**
     * Index into Communitys of the row tapped last. It stays -1 until a row is tapped, and the
     * confirm button refuses to switch while it is -1.
     */
    private int location = -1;
    private ImageView imageView;
    /**
     * 接单动画
     */
    private Animation operatingAnim;
    private TextView tvAnimation;
    /**
     * Stays false until showPopwindow has built the confirmation popup once. After that, a tap
     * only calls menuWindow.show() again.
     */
    private boolean isShow;
    private RelativeLayout header;//头部布局

    private SimpleImageBanner mHomeViepager;
    /**
     * One-shot marker. It is set to "biaozhi" before a duty toggle and cleared once the -1101
     * reply has sent a state change, so a later -1101 reply with no new toggle sends nothing.
     */
    private String biaozhi = null;
    /**
     * Set by pull-to-refresh and by a community switch, so that the next -33 reply replaces the
     * cached home data instead of being passed over for it.
     */
    private boolean flags = false;
    /**
     * Last usable fix as decimal text, written by MyLocationListener. Both stay null until the
     * first fix, and PositionXutils sends nothing until both are set.
     */
    private String lat = null;
    private String lng = null;
    private NotifyDao Ndao;
    private CommunityDao Cdao;
    public AppcationHome myapp;

    /**
     * Banner items from the last parsed home reply. The banner click handler reads this field to
     * find the tapped item.
     */
    private ArrayList<BannerItem> mList;

    /**
     * Each hide or show change, in either direction, registers the location listener with the
     * client again, provided both exist.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (client != null) {
            MyLocationListener mBdLocationListener = this.mBdLocationListener;
            if (mBdLocationListener != null) {
                client.registerLocationListener(mBdLocationListener);
            }
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * 切换小区
     *
     * @param save_token
     */
    private void SwitchCommunity(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            Encrypt.AddMap(params, "mlgj_api", "user", "change_mycommunity",
                    SpUtil.getString("user_id", ""),
                    SpUtil.getString("session_rndid", ""));
            if (!"".equals(SpUtil.getString("community_id", "")) && !"".equals(SpUtil.getString("community_id", ""))) {
                params.put("community_id", SpUtil.getString("community_id", ""));
                params.put("property_id", SpUtil.getString("property_id", ""));
                params.put("save_token", save_token);
                Futil.xutils(Command.TextUrl, params, handler, -66);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        aCache = ACache.get(getActivity());
        myapp = AppcationUtils.getInstance().getAppcationHome();
        Ndao = new NotifyDao(activity);
        Cdao = new CommunityDao(activity);
        try {
            Communitys.clear();
            Communitys.addAll(Cdao.queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Choosing the source. Online with a cache: -33 is posted with no payload, and the handler
        // reads the cache because flags is false. Online without a cache: the home request is
        // sent. Offline without a cache: only a toast appears.
        if (Futil.isNetworkConnected()) {
            if (aCache != null && aCache.getAsString("home_data") != null) {
                handler.sendEmptyMessage(-33);
            } else {
                HomeDataXuitls();
            }
        } else {
            if (aCache == null || aCache.getAsString("home_data") == null) {
                Futil.showToast(mContext, "网络异常");
            } else {
                handler.sendEmptyMessage(-33);
            }
        }
        // The view is inflated and wired only once; later calls return the same view. On first
        // creation, the -1108 token request makes the server switch to the stored community.
        if (view == null) {
            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1108);
            // Must run before any message 1 is handled, since the tick uses client and
            // mBdLocationListener.
            initLocation();
            view = inflater.inflate(R.layout.fragment_worker, container, false);
            header = (RelativeLayout) view.findViewById(R.id.home_fragment_lil1);
            comm_show = (LinearLayout) view.findViewById(R.id.comm_show);
            rel1 = (RelativeLayout) view.findViewById(R.id.rel1);
            tvOrderCount = (TextView) view.findViewById(R.id.tv_order_count);
            tvOrderPrice = (TextView) view.findViewById(R.id.tv_order_price);
            headerviewLeftImageview = (ImageView) view.findViewById(R.id.headerview_left_imageview);
            headerviewLeftImageview1 = (ImageView) view.findViewById(R.id.headerview_left_imageview1);
            headerviewMiddleLil1 = (LinearLayout) view.findViewById(R.id.headerview_middle_lil1);
            headerviewMiddleTextview = (TextView) view.findViewById(R.id.headerview_middle_textview);
            headerviewMiddleIv = (ImageView) view.findViewById(R.id.headerview_middle_iv);
            view.findViewById(R.id.home_fragment_rel_gongd).setOnClickListener(this);
            view.findViewById(R.id.home_fragment_rel_kaoq).setOnClickListener(this);
            view.findViewById(R.id.home_fragment_rel_baos).setOnClickListener(this);
            view.findViewById(R.id.rl_address_book).setOnClickListener(this);
            pull = (PullToRefreshScrollView) view.findViewById(R.id.home_fragment_pull);
            pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    flags = true;
                    HomeDataXuitls();
                }
            });
            mHomeViepager = (SimpleImageBanner) view.findViewById(R.id.vp_homeviewpager);
            rlManagerService = (RelativeLayout) view.findViewById(R.id.rl_manager_service);
            rlOwnerAudit = (RelativeLayout) view.findViewById(R.id.rl_owner_audit);
            rlWorkParingCharge = (RelativeLayout) view.findViewById(R.id.rl_work_paring_charge);
            rlFeeScale = (RelativeLayout) view.findViewById(R.id.rl_fee_scale);
            rlFeeScale.setOnClickListener(this);
            rlManagerService.setOnClickListener(this);
            rlWorkParingCharge.setOnClickListener(this);
            rlOwnerAudit.setOnClickListener(this);
            rel3 = (RelativeLayout) view.findViewById(R.id.rel3);
            lv = (ListView) view.findViewById(R.id.list);
            touch = (LinearLayout) view.findViewById(R.id.touch);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            tvWorking = (TextView) view.findViewById(R.id.tv_working);
            headerviewRightTextview = (ImageView) view.findViewById(R.id.headerview_right_textview);
            tvZxing = (TextView) view.findViewById(R.id.tv_zxing);
            tvRepaird = (TextView) view.findViewById(R.id.tv_repaird);
            tvAnimation = (TextView) view.findViewById(R.id.tv_animation);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            final long date = System.currentTimeMillis();
            final Date d1 = new Date(date);
            // The weekday (EEEE) is written in the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
            String cDate = format.format(d1);
            tvTime.setText(cDate);
            adapter = new ListViewAdapter(Communitys);
            lv.setAdapter(adapter);
            // Remembers the tapped row and shows the confirmation popup. The popup is built from
            // views on the first tap and reused after that.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isShow) {
                        menuWindow.show();
                    } else {
                        showPopwindow(views);
                        isShow = true;
                    }
                    location = position;
                }
            });
            // Tapping the touch area closes the open drop-down, restores the down arrow and shows
            // the bottom bar again.
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (comm_show.isShown()) {
                        setMiddleImage(header, R.drawable.xia);
                        activity.main_lil.setVisibility(View.VISIBLE);
                        comm_show.setVisibility(View.GONE);
                    }
                }
            });

            tvZxing.setOnClickListener(this);
            tvRepaird.setOnClickListener(this);
            tvWorking.setOnClickListener(this);
        }
        // Inflated again on every onCreateView, even when the view is reused. Its two buttons
        // route to onClick as dialog_cancle and dialog_yes.
        views = mInflater.inflate(R.layout.dialog_cancle, null);
        views.findViewById(R.id.dialog_cancle).setOnClickListener(this);
        views.findViewById(R.id.dialog_yes).setOnClickListener(this);
        return view;
    }

    /**
     * The title shows the stored community name, or "管家" when none is stored. A tap toggles the
     * drop-down against the activity's bottom bar main_lil and swaps the arrow image.
     */
    public void setHeader() {
        setMiddleTextview(header, SpUtil.getString("community_name", "管家"));
        setMiddleLinLayout(header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeader();
        // Pending ticks are removed first so a second resume cannot start a second 5-second chain.
        // Resuming off duty leaves the loop stopped.
        if (flag && client != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The rotating icon animation is loaded here, and then duty is started automatically. Each
        // time the host activity is created, a 繁忙 state is therefore sent.
        super.onActivityCreated(savedInstanceState);
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.accept_order_animation);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            // Opening at work does what the tap that starts work does: the 繁忙 state and the
            // position loop.
            biaozhi = "biaozhi";
            startWork();
        }
    }


    /**
     * Posts the "home" request with the stored property and community ids. The reply is handled
     * under -33.
     */
    private void HomeDataXuitls() {

        HashMap<String, String> params = new HashMap<>();
        Encrypt.AddMap(params, "mlgj_api", "service", "home",
                SpUtil.getString("user_id", ""),
                SpUtil.getString("session_rndid", ""));
        params.put("property_id", SpUtil.getString("property_id", ""));
        params.put("community_id", SpUtil.getString("community_id", ""));
        Futil.xutils(Command.TextUrl, params, handler, -33);

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home_fragment_rel_gongd:
                activity.SelectTab(R.id.mian_lil2);
                break;
            case R.id.home_fragment_rel_kaoq:
                intent = new Intent(activity, AttendanceActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.home_fragment_rel_baos:
                intent = new Intent(activity, RepairsActivity.class);
                intent.putExtra("flag", true);
                activity.startActivity(intent);
                break;
            case R.id.rl_address_book:
                startActivity(new Intent(activity, AddressListActivity.class));
                break;
            case R.id.rl_manager_service:
                intent = new Intent(activity, VisitorWalkActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.rl_owner_audit:
                intent = new Intent(activity, LLKActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.rl_work_paring_charge:// 临时车收费
                startActivity(new Intent(activity, ShenQingLieBiaoActivity.class));
                break;
            case R.id.rl_fee_scale:// 收费标准
                intent = new Intent(activity, FeeScaleActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.dialog_cancle:
                if (menuWindow.isShowing())
                    menuWindow.dismiss();
                break;
            // Confirm: copies the chosen row into preferences, closes the drop-down, updates the
            // title and sets flags so the coming home reply replaces the cache.
            case R.id.dialog_yes:
                if (menuWindow.isShowing())
                    menuWindow.dismiss();
                if (location == -1) {
                    ToastUtil.show("请重新选择");
                } else if (TextUtils.isEmpty(Communitys.get(location).getProperty_id()) || TextUtils.isEmpty(Communitys.get(location).getCommunity_id())) {
                    // A community without a property_id or community_id cannot be used, so nothing
                    // is stored.
                    Futil.showToast(getActivity(), "此小区暂未开通");
                } else {
                    SpUtil.setString("community_id", Communitys.get(location).getCommunity_id());
                    SpUtil.setString("community_name", Communitys.get(location).getCommunity_name());
                    SpUtil.setString("property_id", Communitys.get(location).getProperty_id());
                    SpUtil.setString("property_name", Communitys.get(location).getProperty_full_name());
                    Log.d("this is propertyid", SpUtil.getString("property_id", ""));
                    if (comm_show.isShown()) {
                        setMiddleImage(header, R.drawable.xia);
                        activity.main_lil.setVisibility(View.VISIBLE);
                        comm_show.setVisibility(View.GONE);
                    }
                    ToastUtil.show("切换成功");

                    // The token reply, -1108, leads to SwitchCommunity, which reads the ids stored
                    // just above.
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1108);
                    setMiddleTextview(header, SpUtil.getString("community_name", "昌平保障房管家"));
                    flags = true;
                    HomeDataXuitls();
                }
                break;
            case R.id.tv_zxing:
                intent = new Intent();
                intent.setClass(activity, CallerActivity.class);
                // The activity is started for a result through the host activity with request code
                // 1, so the result goes to the activity rather than this fragment.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 1);
                break;
            case R.id.tv_repaird:
                intent = new Intent(activity, RepairsActivity.class);
                intent.putExtra("flag", true);
                activity.startActivity(intent);
                break;
            // Going off duty: flag turns false, the icon stops, the listener is removed and every
            // pending handler message is dropped, including ticks and queued replies. The token
            // request is sent only after that clearing, so its -1101 reply is still handled and
            // sends 空闲.
            case R.id.tv_working:
                biaozhi = "biaozhi";
                if (flag) {
                    flag = false;
                    SpUtil.setBoolean("isStart", flag);
                    tvWorking.setText("开工");
                    imageView.clearAnimation();
                    tvWorking.setBackgroundResource(R.drawable.friocn_1x05);
                    handler.removeMessages(1);
                    client.unRegisterLocationListener(mBdLocationListener);
                    handler.removeMessages(-10000);
                    handler.removeMessages(-1101);
                    handler.removeCallbacksAndMessages(null);
                    if (Futil.isNetworkConnected()) {
                        Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1101);
                    }
                } else {
                    startWork();
                }
                break;
        }
    }

    /** Starts work: the 繁忙 state (when biaozhi is set), the turning icon and the position loop. */
    private void startWork() {
        if (Futil.isNetworkConnected()) {
            // Its -1101 reply arrives later through the handler. By then flag is already true, so
            // the reply sends 繁忙.
            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -1101);
        }
        flag = true;
        SpUtil.setBoolean("isStart", flag);
        imageView.startAnimation(operatingAnim);
        tvWorking.setBackgroundResource(R.drawable.friocn_1x13);
        tvWorking.setText("收工");
        // Schedules the first tick; each tick then schedules the next.
        handler.sendEmptyMessageDelayed(1, 5 * 1000);
    }


    /**
     * Single sink for timers and every network reply. For most codes msg.obj is cast to
     * JSONObject; the -33 branch uses its text instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tick: registers the listener, starts location (the listener stops it after a fix),
            // schedules the next tick and requests a token under -10000. That reply posts whatever
            // lat/lng hold when it arrives, which may be a fix from an earlier tick.
            if (msg.what == 1) {
                client.registerLocationListener(mBdLocationListener);
                client.start();
                handler.sendEmptyMessageDelayed(1, 5 * 1000);
                if (Futil.isNetworkConnected()) {
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                }
            } else if (msg.what == -10000) {
                // 保存TOken成功
                JSONObject job = (JSONObject) msg.obj;
                try {
                    if (job.getString("state").equals("1")) {
                        String str = job.getJSONObject("return_data").getString("save_token");
                        PositionXutils(str);
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            } else if (msg.what == -38) {
                /*刷新位置*/
                JSONObject job = (JSONObject) msg.obj;
                try {
                    if (job.getInt("state") == 1) {
                        JSONObject r = job.getJSONObject("return_data");
                        String total_nums = r.getString("total_nums");
                        String total_cost = r.getString("total_cost");
                        tvOrderCount.setText(total_nums);
                        tvOrderPrice.setText(total_cost);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (msg.what == -39) {
                /*改变状态*/
                JSONObject obj = (JSONObject) msg.obj;
                Log.d("this is change state", obj.toString());
                try {
                    obj.getInt("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -1101) {
                /*改变状态*/
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getInt("state") == 1) {
                        String save_token = obj.getJSONObject("return_data").getString("save_token");
                        if (flag && "biaozhi".equals(biaozhi)) {
                            changeStateXutils("繁忙", save_token);
                            biaozhi = null;
                        } else if (!flag && "biaozhi".equals(biaozhi)) {
                            changeStateXutils("空闲", save_token);
                            biaozhi = null;
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } else if (msg.what == -1108) {
                /*切换小区*/
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getInt("state") == 1) {
                        String save_token = obj.getJSONObject("return_data").getString("save_token");
                        SwitchCommunity(save_token);
                    }
                } catch (Exception e) {

                }

            } else if (msg.what == -66) {
                /*切换小区*/
                JSONObject obj = (JSONObject) msg.obj;
                Log.d("this is switch", obj + "");


            } else if (msg.what == -33) {
                // Example: after a pull, flags is true and the device is online, so the reply is
                // used, cached and flags is reset. A later empty -33 post with a cache present
                // reads the cache and leaves it untouched.
                String str = "";
                boolean fresh = false;
                // Only a pull-to-refresh (flags true) with the network up overwrites the cache
                // with a successful reply. flags is reset so the next load reads the cache again.
                if (flags && Futil.isNetworkConnected()) {
                    str = msg.obj.toString();
                    fresh = true;
                    flags = false;
                } else {
                    // When nothing is cached yet, the reply is shown and stored if successful.
                    if (aCache.getAsString("home_data") == null) {
                        str = msg.obj.toString();
                        fresh = true;
                    } else {
                        str = aCache.getAsString("home_data");
                    }
                }
                // Only a result of "1" is parsed. Fresh text is cached for 2 * 86400 = 172800
                // seconds.
                if (Futil.judge(str, mContext).equals("1")) {
                    if (fresh) {
                        aCache.put("home_data", str, 2 * 86400);
                    }
                    Gson gson = new Gson();
                    HomeBean mHomeBean = gson.fromJson(str, HomeBean.class);
                    // The three counts from the reply's repair section are stored as text in
                    // preferences.
                    SpUtil.setString("repair_nums", mHomeBean.getReturn_data().getRepari_data().getRepair_nums() + "");
                    SpUtil.setString("complaint_nums", mHomeBean.getReturn_data().getRepari_data().getComplaint_nums() + "");
                    SpUtil.setString("feedback_nums", mHomeBean.getReturn_data().getRepari_data().getFeedback_nums() + "");

                    List<HomeBean.ReturnDataBean.AdListBean> ad_list = mHomeBean.getReturn_data().getAd_list();
                    mList = new ArrayList<>();

                    // Each ad becomes a banner item with image, title, link and open type. The
                    // banner is started only when at least one ad exists.
                    for (int i = 0; i < ad_list.size(); i++) {
                        BannerItem mBannerItem = new BannerItem();
                        mBannerItem.imgUrl = ad_list.get(i).getImg_url();
                        mBannerItem.title = ad_list.get(i).getAd_name();
                        mBannerItem.setAd_url(ad_list.get(i).getAd_url());
                        mBannerItem.setOpen_type(ad_list.get(i).getOpen_type());
                        mList.add(mBannerItem);

                    }
                    if ((mList.size()) > 0) {
                        sib_simple_usage(mList);
                    }
                    // The refresh indicator is closed on both the success path and the failure
                    // path.
                    pull.onRefreshComplete();
                } else {
                    pull.onRefreshComplete();
                    Futil.showToast(mContext, "数据异常");
                }


            }
            super.handleMessage(msg);
        }
    };


    /**
     * 初始化百度定位监听
     */
    public void initLocation() {
        receiver = new BaiduMapReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        iFilter.addAction("error_code");
        mContext.registerReceiver(receiver, iFilter);
        client = myapp.client;
        mBdLocationListener = new MyLocationListener();
    }

    /**
     * 改变状态
     *
     * @param stateValue
     * @param save_token
     */
    private void changeStateXutils(String stateValue, String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            Encrypt.AddMap(params, "mlgj_api", "user", "change_state",
                    SpUtil.getString("user_id", ""),
                    SpUtil.getString("session_rndid", ""));
            params.put("state", stateValue);
            params.put("save_token", save_token);
            Futil.xutils(Command.TextUrl, params, handler, -39);
        }
    }

    /**
     * 刷新位置
     *
     * @param save_token
     */
    private void PositionXutils(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            Encrypt.AddMap(params, "mlgj_api", "user", "refresh_position",
                    SpUtil.getString("user_id", ""),
                    SpUtil.getString("session_rndid", ""));

            if (lat != null && lng != null) {
                params.put("subd[lat]", lat);
                params.put("subd[lng]", lng);
                params.put("save_token", save_token);
                Futil.xutils(Command.TextUrl, params, handler, -38);
            }
        }
    }

    /**
     * 实现BDLocationListener接口
     * 百度定位回调接口
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            final int int_errorcode = location.getLocType();
            if (int_errorcode == BDLocation.TypeGpsLocation
                    || int_errorcode == BDLocation.TypeOffLineLocation
                    || int_errorcode == BDLocation.TypeNetWorkLocation) {
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
                client.stop();
            }

        }

    }

    /**
     * 百度地图广播接收者
     */
    private class BaiduMapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(context, "百度地图key有问题，请检查..", Toast.LENGTH_SHORT).show();
            } else if (s.equals("network error")) {

                Toast.makeText(context, "网络有问题，请稍后重试！", Toast.LENGTH_SHORT).show();

            } else if (s.equals("error_code")) {

                Toast.makeText(context, "网络有问题，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Both unregistrations use the same objects that were registered, so the receiver and the
        // listener are released with the fragment.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (client != null && mBdLocationListener != null) {
            client.unRegisterLocationListener(mBdLocationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) clears every pending message, which stops the loop in
        // the background; onResume restarts it if flag is still true.
        handler.removeMessages(1);
        handler.removeMessages(-10000);
        handler.removeCallbacksAndMessages(null);
    }

    //简单使用
    private void sib_simple_usage(ArrayList<BannerItem> mList) {

        mHomeViepager
                .setSelectAnimClass(ZoomInEnter.class)
                .setSource(mList)
                .setTransformerClass(ZoomOutSlideTransformer.class)
                .startScroll();
        mHomeViepager.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                if (WorkerFragment.this.mList != null && WorkerFragment.this.mList.size() > position) {
                    BannerItem mBannerItem = WorkerFragment.this.mList.get(position);
                    if (TextUtils.isEmpty(mBannerItem.getAd_url())) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), TitleInformationActivity.class);
                    intent.putExtra("date", mBannerItem);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Wraps the list it is given by reference, here Communitys, so its rows follow that list's
     * contents. The id of each row is its position.
     */
    public class ListViewAdapter extends BaseAdapter {
        List<Community> list;

        public ListViewAdapter(List<Community> list) {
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
            return position;
        }

        /**
         * Rows are reused through the holder stored in the view tag; each row shows only the
         * community name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                hoder = new ViewHoder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_item, null);
                hoder.xiaoqu = ((TextView) convertView.findViewById(R.id.name));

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

}

/*
 * Hosts two child list fragments, JieDanFragment and GongDanFragment, in one container and
 * switches between them from a two-button RadioGroup by showing one and hiding the other, so each
 * child keeps its state while hidden. The view is inflated and wired once in onCreateView, which
 * must run before any broadcast or EventBus event arrives, because both handlers touch rbWordOrder
 * and mGongDanFragment. A red-dot badge is mirrored on this fragment and on MainActivity's tab:
 * GongDanFragment drives it through gshow and gmiss, and onResume sets it from the count of stored
 * orders in state "0". A broadcast carrying a "location" page and a sticky BaoXiuBean event both
 * switch to the GongDanFragment tab.
 */
package com.solsano.cpprhgj.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.bean.BaoXiuBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.WorkerOrderBean;
import com.solsano.cpprhgj.httptools.AppcationHome;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkFragment extends BaseFragment implements GongDanFragment.GUpdateRedHot {

    private RadioGroup rgGroupOrder;
    private RadioButton rbSpeechOrder;
    private RadioButton rbWordOrder;
    /**
     * Child manager that owns both list fragments; it is set in setupview and used by every
     * transaction, by the permission forwarding and by onHiddenChanged.
     */
    private FragmentManager mChildFragmentManager;
    /**
     * Both children are created once in setupview and kept in these fields, so later switches only
     * show or hide them instead of adding new instances.
     */
    private JieDanFragment mJieDanFragment;
    private GongDanFragment mGongDanFragment;

    private WorkerOrderBean.ReturnDataBean returnDataBean;
    private String serviceTime;
    private TextView textView9;
    private TextView tvPhone;
    private LinearLayout llRemarks;
    private TextView tvVillageName;
    private TextView tvPublicArea;
    private TextView tvTimePop;
    private LinearLayout llNameNumbere;
    private TextView tvRepairder;

    private TextView tvContent;


    private PopupWindow pop;
    private String repairdWho;
    private View view;
    private LocationClient client;

    private TextView tvMute;
    private TextView tvRemarks;
    private TextView tvRepairdType;
    private TextView tvAddress;
    private ImageView ivPopClose;
    private TextView tvAcceptOrder;
    private TextView tvNoAcceptOrder;
    private TextView tvAdmeasureOrder;
    public OrderStateDao orderDao;
    Context context;
    RelativeLayout header;
    private EditText edtRemarks;
    private ImageView iv;
    private Spinner spAttenant;
    public AppcationHome myapp;
    /**
     * Backs the attendant spinner in showAllocateDialog; a spinner position indexes this same
     * list.
     */
    public List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
    /**
     * Both coordinates stay null until assigned, and PositionXutils posts nothing while either is
     * null.
     */
    private String lat = null;
    private String lng = null;

    int start_num1 = 0;
    int start_num2 = 0;
    int start_num3 = 0;
    int start_num4 = 0;
    int start_num5 = 0;
    private List<WorkerOrderBean.ReturnDataBean> mReturn_data;
    private int mA;
    private String repair_id;
    private View popView;

    /**
     * Because view is cached, inflation, findView and setupview run only on the first call, and
     * later calls return the same view. The EventBus and broadcast registrations below happen on
     * every call and are undone in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取订单状态数据库
        orderDao = OrderStateDao.getInstance(myapp = AppcationUtils.getInstance().getAppcationHome());
        // 加载布局
        if (view == null) {

            view = mInflater.inflate(R.layout.work_fragment, container, false);
            context = getActivity();

            findView(view);

            setupview(view);
        }
        // Registering delivers any sticky BaoXiuBean that was already posted straight to
        // onMessageEvent, so the fragment opens on the work-order tab if such an event came first.
        EventBus.getDefault().register(this);
        // The permission string limits which senders can deliver this broadcast to pageReceiver.
        getActivity().registerReceiver(pageReceiver, new IntentFilter("com.solsano.application.AppcationHome"),
                "com.solsano.cpprhgj.permission.SolsaNoReceiver", null);
        return view;
    }
    /**
     * 获取工单接口
     */
    private void getOrderXutils() {
        // When offline, nothing is sent and nothing is reported. Otherwise the map starts with the
        // "repair"/"get_news_order" pair and the stored user_id and session_rndid, then gets role
        // and community_id, each falling back to "" when not stored.
        if (!Futil.isNetworkConnected()) {

        } else {


            HashMap<String,String> subds= new HashMap<String,String>();

            Encrypt.AddMap(subds, "mlgj_api", "repair", "get_news_order", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            subds.put("role",SpUtil.getString("role", ""));
            subds.put("community_id",SpUtil.getString("community_id", ""));

            Futil.xutils(Command.TextUrl, subds,new Handler(), -42);
        }
    }
    /**
     * 报修人
     */
    private void xutilsRepairedWho() {

        // TextUtils.isEmpty covers both null and "", so with no stored property_id the request is
        // skipped, as it is when offline.
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (!Futil.isNetworkConnected()) {
            } else {
                HashMap<String,String> subds= new HashMap<String,String>();

                Encrypt.AddMap(subds, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                subds.put("property_id", SpUtil.getString("property_id", ""));
                subds.put("community_id",SpUtil.getString("community_id",""));

                Futil.xutils(Command.TextUrl, subds, new Handler(),-28);
            }
        }
    }


    /**
     * Results are passed to every non-null child, so a request made from inside JieDanFragment or
     * GongDanFragment reaches the fragment that asked. getFragments may return null when no child
     * was ever added.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<Fragment> fragments = mChildFragmentManager.getFragments();

        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Both children are added and hidden in one transaction, then chageFragment shows
     * JieDanFragment in a second one. Since both fields are set by then, chageFragment takes its
     * show/hide branch rather than adding.
     */
    public void setupview(View view) {
        mChildFragmentManager = getChildFragmentManager();
        mRedHot = view.findViewById(R.id.iv_rb_red_dot);




        FragmentTransaction beginTransaction = mChildFragmentManager.beginTransaction();
        //手机听单
        beginTransaction.add(R.id.fragment, mJieDanFragment = JieDanFragment.newInstance("语音"));
        beginTransaction.hide(mJieDanFragment);
        //工单电话
        mGongDanFragment = GongDanFragment.newInstance("工单");
        // GongDanFragment reports unread orders through this callback into gshow and gmiss.
        mGongDanFragment.setGUpDateRedHot(this);
        beginTransaction.add(R.id.fragment, mGongDanFragment);
        beginTransaction.hide(mGongDanFragment);
        beginTransaction.commit();
        chageFragment(R.id.rb_speech_order);

        rgGroupOrder = view.findViewById(R.id.rg_group_order);
        rbSpeechOrder = view.findViewById(R.id.rb_speech_order);
        rbWordOrder = view.findViewById(R.id.rb_word_order);
        // The listener is attached after this call, so checking the speech button here does not
        // run chageFragment a second time.
        rbSpeechOrder.setChecked(true);
        rgGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                chageFragment(id);
            }
        });

    }


    /**
     * For rb_word_order, GongDanFragment is shown and JieDanFragment hidden; rb_speech_order does
     * the reverse. A missing child is added instead of being shown. Any other id leaves the
     * transaction uncommitted, so nothing changes.
     */
    private void chageFragment(int id) {
        FragmentTransaction beginTransaction = mChildFragmentManager.beginTransaction();
        switch (id) {
            case R.id.rb_speech_order: {
                if (mJieDanFragment == null) {
                    //手机听单
                    beginTransaction.add(R.id.fragment, mJieDanFragment = JieDanFragment.newInstance("语音"));

                } else {
                    beginTransaction.show(mJieDanFragment);
                }
                if (mGongDanFragment != null) {
                    beginTransaction.hide(mGongDanFragment);
                }
                beginTransaction.commit();
                break;
            }
            case R.id.rb_word_order: {
                if (mGongDanFragment == null) {
                    //工单
                    beginTransaction.add(R.id.fragment, mGongDanFragment = GongDanFragment.newInstance("工单"));

                } else {
                    beginTransaction.show(mGongDanFragment);
                }
                if (mJieDanFragment != null) {
                    beginTransaction.hide(mJieDanFragment);
                }
                beginTransaction.commit();
                break;
            }

        }
    }

    private void findView(View view) {
        // The header must be found before setHeader runs, since setHeader passes it an empty
        // middle text.
        header = (RelativeLayout) view.findViewById(R.id.work_fragment_lil1);
        setHeader();

    }
    /**
     * 派单更新位置
     *
     * @param token
     */
    private void PositionXutils(String token) {

        // The request goes out only when online and when both lat and lng are non-null; the token
        // passed in is sent as save_token alongside them.
        if (!Futil.isNetworkConnected()) {

        } else {
            HashMap<String,String> subds= new HashMap<String,String>();

            Encrypt.AddMap(subds, "mlgj_api", "user", "refresh_position", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));

             if (lat != null && lng != null) {
                subds.put("subd[lat]", lat);
                subds.put("subd[lng]", lng);
                 subds.put("save_token",token);
                 Futil.xutils(Command.TextUrl, subds, new Handler(),-38);

            }


        }

    }

    /**
     * Shows both the MainActivity tab dot and this fragment's own dot. mRedHot is checked because
     * the callback may come before setupview has found the view.
     */
    @Override
    public void gshow() {
        MainActivity.instance.ivRbRedotD.setVisibility(View.VISIBLE);
        if (mRedHot != null) mRedHot.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both dots, the reverse of gshow.
     */
    @Override
    public void gmiss() {
        MainActivity.instance.ivRbRedotD.setVisibility(View.GONE);
        if (mRedHot != null) mRedHot.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();



    }


    @Override
    public void onResume() {
        super.onResume();

        // Any stored order in state "0" turns both dots on, and none turns them off; a
        // SQLException leaves them as they were. mRedHot is used unchecked here because
        // onCreateView, which sets it, runs before onResume.
        try {
            if (orderDao != null && orderDao.getByorderState("0").size() > 0) {
                MainActivity.instance.ivRbRedotD.setVisibility(View.VISIBLE);
                mRedHot.setVisibility(View.VISIBLE);
            } else {
                MainActivity.instance.ivRbRedotD.setVisibility(View.GONE);
                mRedHot.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * This fragment's own red dot, found in setupview and null before that.
     */
    private View mRedHot;

    /**
     * 设置页头
     */
    public void setHeader() {

        // 设置中间
        setMiddleTextview(header, "");
    }


    /**
     * 派单弹窗
     */

    private void showAllocateDialog() {
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view =  View.inflate(context, R.layout.popupwindow_home, null);//窗口布局
        LinearLayout ll_allRoot = (LinearLayout) view.findViewById(R.id.ll_allRoot);
        iv = (ImageView) view.findViewById(R.id.dispatch_work_iv_cancle);
        spAttenant = (Spinner) view.findViewById(R.id.sp_attendant);
        edtRemarks = (EditText) view.findViewById(R.id.dispatch_work_et_beizhu);
        Button btnSure = (Button) view.findViewById(R.id.dispatch_work_btn_yes);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, return_data);
                spAttenant.setAdapter(spinnerAdapter);
                spinnerAdapter.notifyDataSetChanged();
                spAttenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected position indexes return_data, the same list given to the
                        // adapter, so repairdWho holds that attendant's user_id.
                        repairdWho = return_data.get(position).getUser_id();
                        Log.d("ssssssssss"+"    ", "" + repairdWho);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }


    private void acceptOrderXutils(String FToken) {


        HashMap<String,String> subds= new HashMap<String,String>();


         if (("RND").equals(returnDataBean.getAllot_type())) {

            Encrypt.AddMap(subds, "mlgj_api", "repair", "grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            subds.put("property_id", SpUtil.getString("property_id", ""));
        } else {
            Encrypt.AddMap(subds, "mlgj_api", "repair", "receive", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));

        }
        subds.put("save_token",FToken);
        subds.put("repair_id", repair_id);



    }



    private void changeStateXutils(String id, String FToken) {
        if (!Futil.isNetworkConnected()) {

        } else {
            HashMap<String,String> subds= new HashMap<String,String>();

            Encrypt.AddMap(subds, "mlgj_api", "user", "change_state", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));

            subds.put("state", id);

             subds.put("save_token", FToken);



        }


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 广播
     */

    /** The home's and the Me tab's order rows: the order lists, at the page of "location". */
    private BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        // Checking rbWordOrder fires the group listener, which shows GongDanFragment. setPage then
        // gets the "location" extra, or 0 when the intent has none.
        @Override
        public void onReceive(Context c, Intent intent) {
            rbWordOrder.setChecked(true);
            mGongDanFragment.setPage(intent.getIntExtra("location", 0));
        }
    };

    /**
     * Delivered on the main thread, as the radio and fragment calls need, and sticky, so an event
     * posted before registration still arrives; priority 3 puts this subscriber ahead of
     * lower-priority ones for the same event.
     */
    @Subscribe(priority = 3, sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaoXiuBean baoxiu) {
        //切换成派单页面
        rbWordOrder.setChecked(true);
        // Checking rbWordOrder already runs chageFragment through the listener and unchecks its
        // sibling in the group, so the work-order child is shown by that and then again by the
        // direct call below.
        rbSpeechOrder.setChecked(false);
        chageFragment(R.id.rb_word_order);
    }



    @Override
    public void onDestroy() {

        super.onDestroy();
        // Undoes the two registrations made in onCreateView.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(pageReceiver);
    }

    /**
     * Hiding this fragment does not call onHiddenChanged on its children, so each non-null child
     * is told here, including the one already hidden inside this fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        List<Fragment> fragments = mChildFragmentManager.getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onHiddenChanged(hidden);
            }
        }
        super.onHiddenChanged(hidden);
    }
}

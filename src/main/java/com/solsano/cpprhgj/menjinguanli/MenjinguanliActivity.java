/*
 * Shows the community's door devices as a paged list, with a search box that fills a second list
 * and switches the adapter between the two. Every server call builds a parameter map and passes it
 * to Futil.xutils with a negative code, and mHandler's cases handle the JSON reply for that code.
 * mNum and mNum1 are the page indexes of the full and search lists, and mSearchTv decides which of
 * the two a refresh or load-more uses. Each row offers remote open, reboot, a QR code popup or
 * Bluetooth open. Bluetooth results come back through onOpenState rather than the handler.
 */
package com.solsano.cpprhgj.menjinguanli;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.lingling.blesdk.BleOper;
import com.solsano.cpprhgj.lingling.encoding.EncodingHandler;
import com.solsano.cpprhgj.lingling.interfaceutil.OpenCallBack;
import com.solsano.cpprhgj.menjinguanli.adapter.GuanLiAdapter;
import com.solsano.cpprhgj.menjinguanli.bean.GuanLiBean;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the refresh-layout delegate, the adapter's row-action listener and the Bluetooth open
 * callback, so all three kinds of event land in this activity.
 */
public class MenjinguanliActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,GuanLiAdapter.ItemClick,OpenCallBack {
    private BGARefreshLayout mRefreshLayout;
    private EditText mSearch;
    private GuanLiAdapter mAdapter;
    private MyDialog mMyDialog;
    /**
     * Zero-based page index of the full list; the request offset is mNum*10, so page 3 asks from
     * record 30.
     */
    private int mNum;
    /**
     * Page index of the search results, used the same way as mNum but reset on every keystroke.
     */
    private int mNum1;
    /**
     * Trimmed search text; null or empty means browse mode, which refresh and load-more check to
     * pick a branch.
     */
    private String mSearchTv;
    private BleOper mBleOper;
    /**
     * The full list and the search results; both are handed to the adapter once in onCreate, so
     * they are cleared and filled in place and never reassigned.
     */
    private ArrayList<GuanLiBean> mGuanLiBeen,mCacheGuanLiBeen;

    /**
     * Created while the activity is constructed, so its messages are handled on that thread's
     * looper. Each case matches a code passed to Futil.xutils, and message.obj is read as the
     * reply JSONObject.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case -238:
                    //获取门锁列表==============================
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    JSONObject jsonObject = (JSONObject) message.obj;
                    // Page 0 means a fresh refresh, so old rows are dropped before the new page is
                    // appended; later pages just add to the end.
                    if (mNum == 0) {
                        mGuanLiBeen.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // "state" equal to "1" means success and return_data holds the rows; on any
                    // other state return_data is shown as the message instead.
                    if (jsonObject.optString("state").equals("1")) {
                        List<GuanLiBean> guanLiBeens = GuanLiBean.arrayGuanLiBeanFromData(jsonObject.optString("return_data"));
                        if (guanLiBeens != null) {
                            mGuanLiBeen.addAll(guanLiBeens);
                            // Points the adapter back at the full list, in case a search had been
                            // shown.
                            mAdapter.setSreach(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show("" + jsonObject.optString("return_data"));
                    }
                    break;
                case -239:
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    JSONObject jsonObject1 = (JSONObject) message.obj;
                    // Same clear-then-append rule as the full list, keyed on the search page
                    // index.
                    if (mNum1 == 0) {
                        mCacheGuanLiBeen.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    if (jsonObject1.optString("state").equals("1")) {
                        List<GuanLiBean> guanLiBeens = GuanLiBean.arrayGuanLiBeanFromData(jsonObject1.optString("return_data"));
                        if (guanLiBeens != null) {
                            mCacheGuanLiBeen.addAll(guanLiBeens);
                        // Makes the adapter show the search list once results arrive.
                        mAdapter.setSreach(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    } else {
                        ToastUtil.show("" + jsonObject1.optString("return_data"));
                    }
                    break;
                // Reboot and remote-open replies only close the progress dialog opened on confirm
                // and show the server's return_data text.
                case -241:
                    mMyDialog.dismiss();
                    JSONObject jsonObject3 = (JSONObject) message.obj;
                    ToastUtil.show(""+jsonObject3.optString("return_data"));
                    break;
                case -240:
                    mMyDialog.dismiss();
                    JSONObject jsonObject2 = (JSONObject) message.obj;
                    ToastUtil.show(""+jsonObject2.optString("return_data"));
                    break;
            }
            return false;
        }
    });

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A refresh restarts from page 0 of whichever list is active, the search list when text is
        // present.
        if (TextUtils.isEmpty(mSearchTv)) {
            mNum = 0;
            getData();
        } else {
            mNum1 = 0;
            getSearchData(mSearchTv);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

        // The page index is raised before the request and lowered again if it could not be sent.
        // For example, mNum 2 becomes 3, and offline it goes back to 2. Returning false tells the
        // layout that no load started.
        if (TextUtils.isEmpty(mSearchTv)) {
            mNum++;
            boolean dat = getData();
            if (!dat) {
                mNum--;
            }
            return dat;
        } else {
            mNum1++;
            boolean dat1 = getSearchData(mSearchTv);
            if (!dat1) {
                mNum1--;
            }
            return dat1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry even though the search field exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_menjinguanli);
        mBleOper = new BleOper(MenjinguanliActivity.this);
        mBleOper.setmOpenCallBack(this);
        // The progress dialog ignores taps outside it but can still be cancelled with the back
        // key.
        mMyDialog = DialogUtils.GetDialog(MenjinguanliActivity.this);
        mMyDialog.setCanceledOnTouchOutside(false);
        mMyDialog.setCancelable(true);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSearch = (EditText) findViewById(R.id.search);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refresh);
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(MenjinguanliActivity.this, true);
        mRefreshLayout.setRefreshViewHolder(viewHolder);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search key only hides the keyboard; searching already happens as
                // the text changes.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    TextUtils.isEmpty(textView.getText().toString().trim());
                    MenjinguanliActivity.this.hideSystemKeyBoard(textView);
                    return true;
                }
                return false;
            }
        });
        /**当文本字段发生改变的时候，相应Emdittext输入框内容的相应变化*/
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("chage", "beforeTextChanged: =" + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("chage", "onTextChanged: =" + charSequence);
                // Every change sends a new search from page 0. Clearing the text switches the
                // adapter back to the full list without fetching it again.
                mSearchTv = charSequence.toString().trim();
                if (!TextUtils.isEmpty(mSearchTv)) {
                    mNum1 = 0;
                    getSearchData(mSearchTv);
                } else {
                    mAdapter.setSreach(false);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The lists and adapter must exist before beginRefreshing below, because the handler
        // writes into both lists and notifies the adapter.
        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MenjinguanliActivity.this, LinearLayoutManager.VERTICAL,false));
        mGuanLiBeen=new ArrayList<>();
        mCacheGuanLiBeen=new ArrayList<>();
        mAdapter=new GuanLiAdapter(MenjinguanliActivity.this,mGuanLiBeen,mCacheGuanLiBeen);
        mAdapter.setSreach(false);
        mAdapter.setItemClick(MenjinguanliActivity.this);
        recyclerView.setAdapter(mAdapter);
        // Starts the first load through the delegate; with no search text it calls getData at page
        // 0.
        mRefreshLayout.beginRefreshing();
    }


    /**
     * 获取门锁列表
     */
    public boolean getData() {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "sde", "sde_list");
            map.put("user_id", SharedPreUtils.getString("user_id", MenjinguanliActivity.this));
            map.put("community_id", SharedPreUtils.getString("community_id", MenjinguanliActivity.this));
            map.put("start_num", mNum*10 + "");
            map.put("per_pager_nums", "10");
            map.put("session_key", SharedPreUtils.getString("session_rndid", MenjinguanliActivity.this));
            Futil.xutils(Command.TextUrl, map, mHandler, -238);
        } else {
            ToastUtil.show("请检查网络");
            mRefreshLayout.endRefreshing();
            return false;
        }
        return true;
    }

    /**
     * 门锁搜索
     */
    public boolean getSearchData(String key) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "sde", "ssearch");
            map.put("user_id", SharedPreUtils.getString("user_id", MenjinguanliActivity.this));
            /**社区I D **/
            map.put("community_id", SharedPreUtils.getString("community_id", MenjinguanliActivity.this));
            /** 搜索关键词 **/
            map.put("key_word", key);
            map.put("start_num", mNum1*10 + "");
            map.put("per_pager_nums", "10");
            map.put("session_key", SharedPreUtils.getString("session_rndid", MenjinguanliActivity.this));
            Futil.xutils(Command.TextUrl, map, mHandler, -239);
        } else {
            ToastUtil.show("请检查网络");
            mRefreshLayout.endRefreshing();
            return false;
        }
        return true;
    }

    /**
     * 远程开门
     */
    public boolean yuancheng(GuanLiBean guanLiBean) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "sde", "admin_net_open_door");
            map.put("user_id", SharedPreUtils.getString("user_id", MenjinguanliActivity.this));
            /**社区I D **/
            map.put("community_id", SharedPreUtils.getString("community_id", MenjinguanliActivity.this));
            map.put("device_sncode", guanLiBean.getDevice_sncode());
            map.put("smd_opwd", guanLiBean.getSmd_opwd());
            map.put("session_key", SharedPreUtils.getString("session_rndid", MenjinguanliActivity.this));
            Futil.xutils(Command.TextUrl, map, mHandler, -240);
        } else {
            ToastUtil.show("请检查网络");
            return false;
        }
        return true;
    }

    /**
     * 设备重启
     */
    public boolean chongqi(GuanLiBean guanLiBean) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "sde", "admin_net_reboot");
            map.put("user_id", SharedPreUtils.getString("user_id", MenjinguanliActivity.this));
            /**社区I D **/
            map.put("community_id", SharedPreUtils.getString("community_id", MenjinguanliActivity.this));
            /* 设备sn码**/
            map.put("device_sncode", guanLiBean.getDevice_sncode());
            map.put("smd_opwd", guanLiBean.getSmd_opwd());
            map.put("session_key", SharedPreUtils.getString("session_rndid", MenjinguanliActivity.this));
            Futil.xutils(Command.TextUrl, map, mHandler, -241);
        } else {
            ToastUtil.show("请检查网络");
            return false;
        }
        return true;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSystemKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the whole window's alpha; the popup dims it to 0.5 and its dismiss listener restores it
     * to 1.
     */
    public void backgroundAlpha(float progress){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=progress;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a wrap-content popup holding the device's QR code and shows it centred over the
     * content view. The screen stays dimmed until the popup is dismissed.
     */
    private void showPopupWindow(GuanLiBean guanLiBean) {
        View popupWindow = LayoutInflater.from(MenjinguanliActivity.this).inflate(R.layout.erweimaitem, null);
        final PopupWindow window = new PopupWindow(
                popupWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView imgTest = (ImageView) popupWindow.findViewById(R.id.img_erweima);
        shengcheng(guanLiBean,imgTest);
        //设置并响应点击事件
        window.setTouchable(true);
        window.setFocusable(true);
        // On older platform versions a PopupWindow needs a background drawable before outside
        // touches or back will dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);//设置屏幕透明度
        //动画效果
        window.setAnimationStyle(R.style.PopupAnimation);

        // Only logs touches; returning false lets the popup handle them as usual.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopupTouch", "onTouch : ");
                return false;
            }
        });

        window.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        // The listener restores full opacity whenever the popup closes, whatever closed it.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 生成二维码
     * @param guanLiBean
     * @param imgTest
     */
    private void shengcheng(GuanLiBean guanLiBean, ImageView imgTest) {
        Bitmap mLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        int width = 200;
        Bitmap mBitmap = EncodingHandler.enCodeStringWithLogo(guanLiBean.getOwner_qrc(),MenjinguanliActivity.this,mLogo, width);
        if (mBitmap != null) {
            imgTest.setImageBitmap(mBitmap);
        }

    }

    @Override
    public void onClick(final GuanLiBean guanLiBean,GuanLiAdapter.Type type) {
        switch (type){
            case YUANCHENG:
                new AlertDialog.Builder(MenjinguanliActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // yuancheng returns false when offline, so no progress dialog is left
                        // spinning without a request.
                        if (yuancheng(guanLiBean)) {
                            mMyDialog.show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setTitle("提示:").setMessage("确定远程开门吗?").show();
                break;
            case CHONGQI:
                new AlertDialog.Builder(MenjinguanliActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (chongqi(guanLiBean)) {
                            mMyDialog.show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setTitle("提示:").setMessage("确定重启设备吗?").show();
                break;
            case ERWAIMA:
                    // Only devices whose Is_QRC flag is exactly "Y" get the popup; any other value
                    // shows a not-supported toast.
                    if (guanLiBean.getIs_QRC().equals("Y")) {
                        showPopupWindow(guanLiBean);
                    } else {
                        ToastUtil.show("此设备不支持二维码开门");
                    }

                break;
            case LANYA:
                new AlertDialog.Builder(MenjinguanliActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Skips the request while a Bluetooth open is still running, so taps
                        // cannot stack. The progress dialog is closed later in openstate.
                        if (mBleOper !=null && guanLiBean!=null && !mBleOper.isOpenIng()) {
                            mBleOper.openDoor(guanLiBean.getBluetooth_mac(), guanLiBean.getSdkKey());
                            mMyDialog.show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setTitle("提示:").setMessage("确定蓝牙开门吗?").show();
                break;
        }
    }

    /**
     * 蓝牙开门
     * @param state
     * @param code
     */
    @Override
    public void onOpenState(final int state,final String code) {
        if (Thread.currentThread().getName().equals("main")) {
            openstate(state, code);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openstate(state, code);
                }
            });
        }
    }

    /**
     * Any state other than 6 closes the progress dialog; at 6 it stays open. Either way the code
     * text is shown to the user.
     */
    private void openstate(int state, String code) {
        if (state != 6) {
            mMyDialog.dismiss();
        }
        ToastUtil.show(code);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

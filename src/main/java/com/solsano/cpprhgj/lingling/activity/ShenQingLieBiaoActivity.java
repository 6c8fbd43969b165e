/*
 * Shows the user's application records as a list that the server sends in pages of ten. The list
 * opens on offset 0, and a pull-to-refresh starts again from 0. When scrolling stops on the last
 * row, the next page is requested. Three flags gate paging: tag is false while a request is in
 * flight, haveshuju says whether more pages may exist, and tagdong records whether the last scroll
 * moved. Each reply comes back through mHandler with code -172 and is appended to mFriends, a list
 * the adapter shares. Tapping a row opens FenPeiYaoShiActivity, and an OK result from it marks
 * that row's status "Y".
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.bean.ShenQingBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.lingling.adapter.YaoShiLieBiaoRecyclerViewAdapter;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back button and for row taps from the adapter.
 */
public class ShenQingLieBiaoActivity extends BaseActivity2 implements View.OnClickListener,YaoShiLieBiaoRecyclerViewAdapter.OnclickListNer{
    private ImageView mBack;
    private RecyclerView mLookmeList;
    private Context mContext;
    private MyDialog mDialog;
    private LinearLayout mmisi;
    private CommunitDao mDao;
    private int start_num;
    /**
     * The adapter gets this list in setData, so it must be created in initView first, and it must
     * be changed in place and never replaced.
     */
    private ArrayList<ShenQingBean.ReturnDataBean> mFriends;
    private boolean tag=true;
    private boolean tagdong=true;
    private boolean haveshuju=true;
    private YaoShiLieBiaoRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mShuaXin;
    private LinearLayoutManager mManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_lie_biao);
        mContext=this;
        initView();
        setData();
        setShuaxin();
        //初始化获取数据
        start_num=0;
        // This starts the spinner for the first load. The matching setRefreshing(false) is in
        // mHandler or in the offline branch of getData.
        mShuaXin.setRefreshing(true);
        getData("0");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setData() {
        mAdapter=new YaoShiLieBiaoRecyclerViewAdapter(this,mFriends);
        mAdapter.setOnclickListNer(this);
        mLookmeList.setAdapter(mAdapter);

        mManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mLookmeList.setLayoutManager(mManager);


    }

    private void setShuaxin() {

        //设置刷新
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting tag false blocks scroll-triggered loads until the reply arrives. The
                // list is cleared and redrawn before the request so no old rows remain.
                tag=false;
                haveshuju=true;
                mFriends.clear();
                mAdapter.notifyDataSetChanged();
                start_num=0;
                getData(String.valueOf(start_num));
            }
        });

        //设置滑动监听
        mLookmeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动到底部时加载更多
                if(tagdong&&haveshuju&&tag){
                    if(newState== RecyclerView.SCROLL_STATE_IDLE){

                       int lastVisible= mManager.findLastVisibleItemPosition();
                        // The next page is wanted only when the final row is visible. For example,
                        // with 25 rows loaded, position 24 must be on screen.
                        if(lastVisible==mFriends.size()-1){
                            //可以刷新数据
                            tag=false;
                            // The offset grows by the page size of 10 sent as per_pager_nums, so
                            // it goes 0, 10, 20 and so on.
                            start_num+=10;
                            mShuaXin.setRefreshing(true);
                            getData(String.valueOf(start_num));
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with dy 0 after a layout pass. That case
                // counts as no movement, so a relayout alone cannot trigger a page load.
                if(dy==0){
                    tagdong=false;

                }else {
                    tagdong=true;
                }
            }
        });
    }


    /**
     * numBer is the record offset as a string. The request map is started by Encrypt.setMap, and
     * the reply is sent to mHandler with code -172.
     */
    public void getData(String numBer){
        if(Futil.isNetworkConnected()){
            //发送请求
            HashMap<String, String> stringStringHashMap=new HashMap<>();
            Encrypt.setMap(stringStringHashMap, "mlgj_api", "sde", "apply_list");
            stringStringHashMap.put("user_id", SharedPreUtils.getString("user_id",this));
            stringStringHashMap.put("community_id", SpUtil.getString("community_id",""));
            stringStringHashMap.put("start_num",numBer);
            stringStringHashMap.put("per_pager_nums","10");
            stringStringHashMap.put("session_key", SharedPreUtils.getString("session_rndid",this));
            Futil.xutils(Command.TextUrl,stringStringHashMap,mHandler,-172);

        }else {
            ToastUtil.show("请检查网络");
            // When offline, paging stops until the next refresh and the spinner is cleared. The
            // offset is rolled back one page (20 becomes 10) so the same page is asked for again
            // later.
            haveshuju=false;
            tag=true;
            mShuaXin.setRefreshing(false);
            if(start_num!=0){
                start_num-=10;
            }
        }
    }
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                if(msg.what==-172){
                    JSONObject jsonObject= (JSONObject) msg.obj;
                    // The flags and the spinner are reset before parsing, so a malformed reply
                    // still unlocks paging.
                    tag=true;
                    haveshuju=true;
                    mShuaXin.setRefreshing(false);
                    try {
                        String jsonid = jsonObject.getString("state");
                        if(!TextUtils.isEmpty(jsonid)&&jsonid.equals("1")){
                            JSONArray jsonArray = jsonObject.getJSONArray("return_data");
                            if(jsonArray.length()>0){
                                //有数据
                                if(mmisi.getVisibility()==View.VISIBLE){
                                    mmisi.setVisibility(View.GONE);
                                }
                            }else {
                                // An empty page after the first one means the end was reached. The
                                // offset steps back (30 becomes 20), and haveshuju is cleared so
                                // scrolling stops asking; a refresh sets it again.
                                if(start_num>0){
                                    start_num-=10;
                                    ToastUtil.show("没有更多数据");
                                    haveshuju=false;
                                }else {
                                    start_num=0;
                                }
                            }
                            // The whole reply is parsed again into ShenQingBean, and its rows are
                            // appended in server order.
                            ShenQingBean shenQingBean = ShenQingBean.objectFromData(jsonObject.toString());
                            List<ShenQingBean.ReturnDataBean> return_data = shenQingBean.getReturn_data();
                            mFriends.addAll(return_data);
                            mAdapter.notifyDataSetChanged();
                            mDialog.dismiss();
                        }else {
                            // A state other than "1" shows the empty-state layout mmisi and stops
                            // further paging.
                            haveshuju=false;
                            mDialog.dismiss();
                            if(mmisi.getVisibility()==View.GONE){
                                mmisi.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private void initView() {
        mDao=new CommunitDao(mContext);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFriends = new ArrayList<>();
        mDialog = DialogUtils.GetDialog(this);
        mLookmeList = (RecyclerView) findViewById(R.id.qingqiu_liebiao);
        mmisi = (LinearLayout) findViewById(R.id.ll_misi);
        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        mShuaXin.setColorSchemeColors(Color.GREEN ,Color.RED,Color.BLUE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void itemClick(int postion) {
        // The row's apkey_id and its position go to the next screen. The position comes back in
        // onActivityResult under request code 100.
        Intent intent=new Intent(context,FenPeiYaoShiActivity.class);
        intent.putExtra("apkey_id",mFriends.get(postion).getApkey_id());
        intent.putExtra("pos",postion);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            if(requestCode==100){
              // A missing "pos" extra reads as -1, and the list is then left unchanged. Otherwise
              // only that row's status is switched to "Y" and the list is redrawn.
              int pos=  data.getIntExtra("pos",-1);
              if(pos!=-1){
                  ShenQingBean.ReturnDataBean signByDate = mFriends.get(pos);
                  signByDate.setStatus("Y");
                  mFriends.set(pos,signByDate);
                  mAdapter.notifyDataSetChanged();
              }
            }
        }
    }
}

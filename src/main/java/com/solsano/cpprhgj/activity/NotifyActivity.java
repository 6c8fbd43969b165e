/*
 * Shows the user's notifications, which are kept in a local table through NotifyDao and refreshed
 * from the server ten at a time. Background threads send a request whose reply reaches mHandler as
 * message -13. The handler stores each entry whose msg_id is not yet in the table, then gives the
 * adapter every stored row. Pull-down asks for the first page again, and pull-up asks for the next
 * page by the starts counter. Tapping a row marks it read in the table and the adapter, then opens
 * its details.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.NotifyAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.NotifyDao;
import com.solsano.cpprhgj.entity.Notify;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    PullToRefreshListView lvNotify;
    NotifyAdapter adapter;
    /**
     * Rows read from the table in initList and handed to the adapter; onItemClick looks up the
     * tapped entry here by position.
     */
    LinkedList<Notify> notifys;
    NotifyThread thread;
    Intent intent;
    RelativeLayout header;
    NotifyDao Ndao;
    NotifyThread Lastthread;
    /**
     * Read from the intent extra "flag", default 0; it decides where the back arrow goes.
     */
    int flag=0;
    /**
     * Created during construction on the main thread, so replies and worker messages are handled
     * there. what 0 and 1 only show a toast, -13 carries the reply JSON, and 2 ends the
     * pull-to-refresh animation.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 无网络
                    ToastUtil.show("无网络，请检查手机网络...");
                    break;
                case 1://服务器忙
                    ToastUtil.show("服务器繁忙，请稍候重试...");
                    break;
                case -13: // 通知
                    JSONObject notifyjson = (JSONObject) msg.obj;
                    try {
                        // state 1 means return_data is an array of entries; any other state puts a
                        // message string in return_data, which is shown as a toast below.
                        if (notifyjson.getInt("state") == 1) {//返回成功
                            JSONArray return_data = notifyjson.getJSONArray("return_data");
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject json = return_data.getJSONObject(i);
                                Notify Obj = new Notify();
                                Obj.setMsg_id(json.getString("msg_id"));
                                Obj.setMsg_name(json.getString("msg_name"));
                                Obj.setMsg_content(json.getString("msg_content"));
                                Obj.setPost_time(json.getString("post_time"));
                                Obj.setHits(json.getString("hits"));
                                Obj.setH5_url(json.getString("h5_url"));
                                // New entries start unread; entries already stored are skipped
                                // below, so their saved read flag is kept.
                                Obj.setReaded("0");
                                // The table is read again for every entry, so an msg_id that
                                // appears twice in one reply is stored once: the first copy is
                                // added, and IsAdd then finds it when the second copy arrives.
                                if (Ndao.queryAll().size() == 0){
                                    Ndao.add(Obj);
                                }else {
                                    if (IsAdd(Ndao.queryAll(),Obj)){
                                        Ndao.add(Obj);
                                    }
                                }

                            }
                            // The adapter gets the whole table, not just this page, so earlier
                            // pages and read flags stay in the list.
                            adapter.addAllClear(Ndao.queryAll());
                        } else {
                            ToastUtil.show(notifyjson.getString("return_data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Sent right after a refresh thread starts, so the indicator closes before the
                    // reply arrives.
                    lvNotify.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_main);
        // The DAO must exist before initList and before any reply reaches the handler.
        Ndao = NotifyDao.getInstance(this);
        // 1 makes the back arrow simply close this screen; 0 routes to login or main instead.
        flag=getIntent().getIntExtra("flag",0);
        header=(RelativeLayout)findViewById(R.id.information_notify_header);
        lvNotify = (PullToRefreshListView) findViewById(R.id.information_notify_list);
        lvNotify.setOnItemClickListener(this);
        setHeader();
        // The adapter is created before the first request so that message -13 has an adapter to
        // fill.
        initList();
        thread = new NotifyThread();
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取消息列表，并且设置适配器
     */
    private void initList(){
        try {
            notifys = new LinkedList<>(Ndao.queryAll());
            adapter = new NotifyAdapter(notifys, this,Scache);
            // BOTH enables pull-down (first page again) and pull-up (next page) through Rsfresh.
            lvNotify.setMode(PullToRefreshBase.Mode.BOTH);
            lvNotify.setOnRefreshListener(new Rsfresh());
            lvNotify.setAdapter(adapter);
        }catch (SQLException e){
            e.printStackTrace();
        }

    }
    /**
     * 设置头布局
     */
    public void setHeader() {

        //设置头
        setMiddleTextview(header, "消息通知");
        setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag 1 just closes this screen. flag 0 opens login when no UserInfo is saved,
                // otherwise the main screen, and then closes this one. Any other value does
                // nothing.
                if (flag==1){
                    finish();
                }else if (flag==0){
                    if( TextUtils.isEmpty(SpUtil.getString("UserInfo", null))){//取出sp里面的用户信息，若为空则表示此时无用户信息，跳到登陆界面
                        intent = new Intent(NotifyActivity.this, LoginActivity.class);
                    }else{
                        intent = new Intent(NotifyActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, true);
    }
    /**
     * 判断是否添加传来的值
     * @param list
     * @param notify
     * @return
     */
    public boolean IsAdd(List<Notify>list,Notify notify){
        // Returns false if any stored entry shares the msg_id, otherwise true; an empty list gives
        // true. The loop keeps scanning after a match.
        boolean s=true;
        for (int i=0;i<list.size();i++){
            if (list.get(i).getMsg_id().equals(notify.getMsg_id())){
               s=false;
            }
        }
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l){
        try {
            // position is one higher than the index in notifys, so tapping position 1 opens
            // notifys.get(0).
            Notify notify = notifys.get(position-1);
            // The entry is removed and put back at the same index so the row redraws with readed
            // set to 1. That flag is also saved to the table before the details screen opens.
            adapter.reMove(notify);
            notify.setReaded("1");
            Ndao.update(notify);
            adapter.addOne(position-1,notify);

            Intent intent = new Intent(this,NotifyInformationActivity.class);
            intent.putExtra("notify",notify);
            startActivity(intent);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    private class Rsfresh implements PullToRefreshBase.OnRefreshListener2<ListView>{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            new NotifyThread().start();
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Counts pull-ups and is not reset by pull-down; after two pull-ups the request starts
            // at entry 20.
            starts++;
            new NotifyLastThread().start();
            mHandler.sendEmptyMessage(2);
        }
    }
    /**
     * Page counter for pull-up loads; each page holds 10 entries.
     */
    int starts=0;

    class NotifyThread extends Thread {

        @Override
        public void run() {
            // Without a network, only message 0 is posted and no request is made.
            if (Futil.isNetworkConnected() == false) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "user", "msg");
            // User id, community id and session key come from saved preferences, and are null when
            // absent.
            map.put("user_id", SpUtil.getString("user_id", null));
            map.put("community_id",SpUtil.getString("community_id", null));
            map.put("session_key", SpUtil.getString("session_rndid", null));
            // Always the first page: offset 0, 10 entries.
            map.put("start_num", "" + 0);
            map.put("per_pager_nums", "10");
            // The reply comes back to mHandler as message -13.
            Futil.xutils(Command.TextUrl, map, mHandler, -13);
            super.run();
        }
    }
    class NotifyLastThread extends  Thread{
        @Override
        public void run() {
            if (Futil.isNetworkConnected() == false) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "user", "msg");
            map.put("user_id", SpUtil.getString("user_id", null));
            map.put("community_id",SpUtil.getString("community_id", null));
            map.put("session_key", SpUtil.getString("session_rndid", null));
            // Offset is starts*10, so starts 1 asks for 10 entries from offset 10.
            map.put("start_num", "" + starts*10);
            map.put("per_pager_nums", "10");
            Futil.xutils(Command.TextUrl, map, mHandler, -13);
            super.run();
        }
    }

}

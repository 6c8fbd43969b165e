/*
 * Lists the units of a building passed in by the caller and returns the tapped unit number.
 * setupview reads community_id and bulding_id from the starting intent and sends one request. The
 * reply handler fills the list with unit numbers only while bulding_id is set and unit_number is
 * still empty. The click listener checks the same condition before returning the choice with
 * RESULT_OK.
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

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.HandLocationAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.One;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 定位
 */
public class ReportLocationActivity3 extends BaseActivity {

    ListView lv;
    RelativeLayout header;
    HandLocationAdapter adapter;
    private String community_id;
    ArrayList<One> ones = new ArrayList<One>();
    int flag = 0;
    private String bulding_id;
    /**
     * Starts as the empty string, which TextUtils.isEmpty treats like null, so the step checks
     * read it as not yet chosen; the request then sends an empty unit_number value.
     */
    private String unit_number="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_location_main);
        setupview();
        setheader();
    }

    public void setupview()
    {
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are units only in this state. The chosen name is returned under the extra
                // unit_number and the activity finishes.
                if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)) {//选择楼号没选择单元号
                        unit_number = ones.get(position).getName();
                        Intent intent = new Intent();
                        intent.putExtra("unit_number", unit_number);
                        setResult(RESULT_OK, intent);
                        finish();
                }

            }
        });
        adapter = new HandLocationAdapter(context, ones);
        lv.setAdapter(adapter);
        Intent intent = getIntent();
        community_id = intent.getStringExtra("community_id");
        // If the caller supplies no bulding_id, both the handler's unit branch and this listener's
        // branch are skipped, so the list stays empty and taps do nothing.
        bulding_id = intent.getStringExtra("bulding_id");
        xutils();
    }

    public void setheader() {
        header = (RelativeLayout) findViewById(R.id.city_main_header);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "选择单元");
    }

    /**
     * Builds the request from community_id, bulding_id and unit_number. The dialog shown here is
     * closed in the handler. Without a network only a toast appears.
     */
    public void xutils() {
        if (Futil.isNetworkConnected()) {
            show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("community_id", community_id);
            params.put("unit_number", unit_number);
            params.put("bulding_id", bulding_id);
            Encrypt.AddMap(params, "mlgj_api", "repair", "man_location", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", null));
            // The reply arrives at handler with what set to -20, matched in handleMessage.
            Futil.xutils(Command.TextUrl, params, handler, -20);
        } else {
            ToastUtil.show("无网络");
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -20) {
                String s;
                JSONObject json = (JSONObject) msg.obj;
                // Closing the dialog before parsing keeps it from staying open when the JSON
                // throws.
                dismiss();
                try {
                    if (json.getInt("state") == 1) {
                        JSONArray return_data = json.getJSONArray("return_data");
                        // Rows are cleared only on success, so a failed reply leaves the earlier
                        // list in place.
                        ones.clear();
                        if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//选择楼号没选择单元号
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                one.setName(object.getString("unit_number"));
                                ones.add(one);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // unit_number is set only by a tap, which finishes the activity at once.
                        // On a failed reply this check usually finds it empty, so only the message
                        // is shown.
                        if (!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){
                            unit_number = null;
                        }
                        // A failed reply carries a message string in return_data, shown as a
                        // toast.
                        s = json.getString("return_data");
                        ToastUtil.show(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
}

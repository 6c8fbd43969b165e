/*
 * Lets the user pick a building and then a unit within a community, and returns both names to the
 * caller. The same request is sent twice. The first call carries only community_id, and its reply
 * fills the list with buildings. After a building tap the call carries bulding_id, and its reply
 * replaces the list with unit numbers. Both the click listener and the reply handler read whether
 * bulding_id and unit_number are empty to tell which step is current, so those two fields are the
 * shared state that drives the flow.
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
public class ReportLocationActivity1 extends BaseActivity {

    ListView lv;
    RelativeLayout header;
    HandLocationAdapter adapter;
    String community_id;
    /**
     * Rows shown by the adapter. Each successful reply clears and refills them, so the same list
     * holds buildings first and units after.
     */
    ArrayList<One> ones = new ArrayList<One>();
    int flag = 0;
    String bulding_id,unit_number;
    /**
     * Result pair handed back to the caller: index 0 is the building name, index 1 the unit
     * number.
     */
    ArrayList<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_location_main);
        setupview();
        setheader();
    }

    public void setupview()
    {
        // Prefilled with two placeholders so the set(0) and set(1) calls in the click listener
        // replace entries instead of throwing IndexOutOfBoundsException on an empty list.
        for (int i = 0; i <2 ; i++) {
            results.add("0");
        }
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // First tap: nothing is picked yet, so the row is a building. Its id and name are
                // kept, the id is saved to preferences, and the list is reloaded with that
                // building's units.
                if (TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)) {
                    bulding_id = ones.get(position).getId();
                    results.set(0, ones.get(position).getName());
                    SpUtil.setString("building_id",bulding_id);
                    xutils();//获取单元号
                }else if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//楼号已选 单元号未选
                    // Second tap: the row is now a unit. Its name completes the pair, and the
                    // activity closes with RESULT_OK, sending results under the key result.
                    unit_number = ones.get(position).getName();
                    results.set(1, unit_number);
                    SpUtil.setString("unit_number",unit_number);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("result", results);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        adapter = new HandLocationAdapter(context, ones);
        lv.setAdapter(adapter);

        // community_id must be read before the first request, since it is the only filled
        // parameter on that call; unit_number and bulding_id are still null.
        Intent intent = getIntent();
        community_id = intent.getStringExtra("community_id");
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
        setMiddleTextview(header, "楼号选择");
    }

    /**
     * Builds the request from the current selection state, so what the server returns depends on
     * which of bulding_id and unit_number are set. The progress dialog shown here is closed in the
     * handler. Without a network only a toast appears and no request is sent.
     */
    public void xutils() {
        if (Futil.isNetworkConnected()) {
            show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("community_id", community_id);
            params.put("unit_number", unit_number);
            params.put("bulding_id", bulding_id);
            Encrypt.AddMap(params, "mlgj_api", "repair", "man_location", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", null));
            // The reply comes back to handler with what set to -20, the code checked there.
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
                // Closes the dialog before parsing so it goes away even when the JSON is malformed
                // and the catch block runs.
                dismiss();
                try {
                    if (json.getInt("state") == 1) {
                        JSONArray return_data = json.getJSONArray("return_data");
                        // Clearing happens only on success, so the old rows stay visible when the
                        // server reports failure.
                        ones.clear();
                        if (TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//楼号和单元号都没选择
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                one.setId(object.getString("building_id"));
                                one.setName(object.getString("building_no"));
                                ones.add(one);
                            }
                        } else if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//选择楼号没选择单元号
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                one.setName(object.getString("unit_number"));
                                ones.add(one);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the step is rolled back. If the failed request was for units,
                        // bulding_id is cleared, so the next tap on the still-shown building rows
                        // is handled as a building pick again. Example: tap building A, the unit
                        // request fails, bulding_id becomes null, and a tap on building B starts
                        // over.
                        if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){
                            bulding_id = null;
                        }else if (!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){
                            unit_number = null;
                        }
                        // On failure return_data holds a message string rather than an array, and
                        // that message is shown to the user.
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

/*
 * Lists the buildings of a community and returns the tapped building's id and name to the caller.
 * onCreate reads community_id and sends one request with no building or unit, and the reply
 * handler fills the list. A tap on a building row ends the activity with RESULT_OK. The handler
 * also maps unit and room replies, choosing among them by whether bulding_id and unit_number are
 * empty, the same fields the click listener reads.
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
public class ReportLocationActivity2 extends BaseActivity {

    ListView lv;
    RelativeLayout header;
    HandLocationAdapter adapter;
    String community_id;
    /**
     * Rows shown by the adapter, cleared and refilled from each successful reply.
     */
    ArrayList<One> ones = new ArrayList<One>();
    int flag = 0;
    String bulding_id,unit_number,room_id;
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
        // Four placeholders are added here; the click path returns separate extras rather than
        // this list.
        for (int i = 0; i <4 ; i++) {
            results.add("0");
        }
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only while both fields are empty, which is the state in which the rows are
                // buildings. It sets bulding_id, returns it together with the row name under
                // bulding_id and bulding_name, and finishes.
                if (TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)) {
                    bulding_id = ones.get(position).getId();
                    String name = ones.get(position).getName();
                    Intent intent = new Intent();
                    intent.putExtra("bulding_id",bulding_id);
                    intent.putExtra("bulding_name",name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        adapter = new HandLocationAdapter(context, ones);
        lv.setAdapter(adapter);

        Intent intent = getIntent();
        // community_id must be read before xutils runs, because the first request carries it and
        // leaves bulding_id and unit_number null.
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
        setMiddleTextview(header, "选择楼号");
    }

    /**
     * Sends the location request using the current selection fields. The dialog shown here is
     * dismissed in the handler. With no network only a toast appears and nothing is loaded.
     */
    public void xutils() {
        if (Futil.isNetworkConnected()) {
            show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("community_id", community_id);
            params.put("unit_number", unit_number);
            params.put("bulding_id", bulding_id);
            Encrypt.AddMap(params, "mlgj_api", "repair", "man_location", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", null));
            // The reply is delivered to handler with what set to -20, which handleMessage matches.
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
                // Dismissed before parsing so the dialog also closes when a JSONException is
                // thrown.
                dismiss();
                try {
                    if (json.getInt("state") == 1) {
                        JSONArray return_data = json.getJSONArray("return_data");
                        // Only a successful reply clears the rows; on failure the previous list
                        // stays on screen.
                        ones.clear();
                        if (TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//楼号和单元号都没选择
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                // Building rows keep building_id as the id, which the click
                                // listener returns, and building_no as the shown name.
                                one.setId(object.getString("building_id"));
                                one.setName(object.getString("building_no"));
                                ones.add(one);
                            }
                        } else if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){//选择楼号没选择单元号
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                // Unit rows carry only a name; their id stays unset.
                                one.setName(object.getString("unit_number"));
                                ones.add(one);
                            }
                        }else if (!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){//楼号和单元号都已选下步房间号
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject object = return_data.getJSONObject(i);
                                One one = new One();
                                // Room rows use room_id as the id and room_number as the name.
                                one.setId(object.getString("room_id"));
                                one.setName(object.getString("room_number"));
                                ones.add(one);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the most recently set selection field is cleared, stepping
                        // back one level so a later tap is read as the earlier choice.
                        if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){
                            bulding_id = null;
                        }else if (!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){
                            unit_number = null;
                        }
                        // A failed reply carries its message string in return_data, shown as a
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

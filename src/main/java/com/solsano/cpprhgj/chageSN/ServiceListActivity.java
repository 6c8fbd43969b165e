/*
 * Loads pages of records for a batch code typed by the user and shows them in a list, carrying
 * along the Bluetooth device name and address received from the scan screen. get starts a new
 * search at page 0, and a click on the position just past the last record requests the next page.
 * Both paths go through getDataList, whose response comes back to mHandler and is parsed into
 * mListDevice. Tapping a record opens DeviceControlActivity with the record's fields and the
 * device name and address.
 */
package com.solsano.cpprhgj.chageSN;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.chageSN.bean.DeviceBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceListActivity extends AppCompatActivity {

    private String mDeviceName;
    private String mDeviceAddress;
    private RecyclerView mRecyclerView;
    private DeviceAdapter2 mDeviceAdapter;
    /**
     * Shared with DeviceAdapter2, which renders straight from this list once notified.
     */
    private List<DeviceBean.ReturnDataBean> mListDevice = new ArrayList<>();
    /**
     * Page index for the current batch search: get resets it to 0 and a click past the last record
     * increments it.
     */
    private int mStaNum = 0;
    private Context mContext = this;
    private EditText mPc;
    private MyDialog mMyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyDialog = DialogUtils.GetDialog(this);
        setContentView(R.layout.activity_service_list);
        mDeviceName = getIntent().getStringExtra("DEVICE_NAME");
        mDeviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
        mPc = (EditText) findViewById(R.id.edt);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.pop_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mDeviceAdapter = new DeviceAdapter2(this, mListDevice);
        mRecyclerView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.setOnItemClickListener(new DeviceAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A click at the position equal to the list size is treated as a request for the
                // next page of the same batch.
                if (position == mListDevice.size()) {
                    final String pc = mPc.getText().toString().trim();
                    if (TextUtils.isEmpty(pc)) {
                        Toast.makeText(mContext, "请输入批次", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The page number is advanced before the request goes out, and the progress
                    // dialog is shown after it is sent.
                    mStaNum++;
                    getDataList(mStaNum, pc);
                    mMyDialog.show();
                } else {
                    // The record's codes and id travel in a nested Bundle under "date", alongside
                    // the device name and address as separate extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("community_code", mListDevice.get(position).getCommunity_code());
                    bundle.putString("device_code", mListDevice.get(position).getDevice_code());
                    bundle.putString("device_sncode", mListDevice.get(position).getDevice_sncode());
                    bundle.putString("device_id", mListDevice.get(position).getDevice_id());
                    Intent i = new Intent(ServiceListActivity.this, DeviceControlActivity.class);
                    i.putExtra("DEVICE_NAME", mDeviceName);
                    i.putExtra("DEVICE_ADDRESS", mDeviceAddress);
                    i.putExtra("date", bundle);
                    startActivityForResult(i, 101);
                }
            }
        });
    }

    private void getDataList(int pagerNum, String pc) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            // The offset is page number times page size, so page 2 sends start_num "200" with 100
            // records per page.
            map.put("start_num", pagerNum * 100 + "");
            map.put("per_pager_nums", "100");
            map.put("mbatch", pc);
            Encrypt.setMap(map, "mlgj_api", "smd", "smd_list");
            map.toString();
            // The reply is delivered to mHandler with what set to 100, which handleMessage filters
            // on.
            Futil.xutils(Command.TextUrl, map, mHandler, 100);
        } else Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // The dialog is dismissed for every reply to this request, whatever its state.
                mMyDialog.dismiss();
                JSONObject root = (JSONObject) msg.obj;
                String state = root.optString("state");
                if (state.equals("1")) {
                    DeviceBean bean = DeviceBean.objectFromData(root.toString());
                    // A reply for page 0 replaces the list, so a new search drops earlier results;
                    // later pages are appended.
                    if (mStaNum == 0)
                        mListDevice.clear();
                    mListDevice.addAll(bean.getReturn_data());
                    mDeviceAdapter.notifyDataSetChanged();
                } else if (state.equals("0")) {
                    String msg_text = root.optString("return_data");
                    Toast.makeText(mContext, msg_text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Starts a fresh search from page 0 for the typed batch code, refusing an empty or
     * whitespace-only code.
     */
    public void get(View view) {
        String pc = mPc.getText().toString().trim();
        if (TextUtils.isEmpty(pc)) {
            Toast.makeText(mContext, "请输入批次", Toast.LENGTH_SHORT).show();
            return;
        }
        mStaNum = 0;
        getDataList(mStaNum, pc);
        mMyDialog.show();
    }
}

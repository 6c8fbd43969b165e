/*
 * Scans for Bluetooth LE devices for a fixed window and lists each one found, by address, in a
 * RecyclerView. onCreate checks for LE support, obtains the adapter and makes sure Bluetooth is
 * on, then starts a scan either at once or after the enable request returns in onActivityResult.
 * scanLeDevice starts a scan and schedules its own stop on mHandler, and the scan callback appends
 * devices to mList on the UI thread. Tapping a row stops any running scan and opens
 * ServiceListActivity with that device's name and address.
 */
package com.solsano.cpprhgj.chageSN;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends AppCompatActivity {

    /**
     * The same list instance is handed to DeviceAdapter, so clears and adds made here reach the
     * view once notifyDataSetChanged is called.
     */
    private List<BluetoothDevice> mList;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from scan start until the timed stop, onPause or an item tap clears it; the item tap
     * checks it to decide whether to stop the scan.
     */
    private boolean mScanning;
    private Handler mHandler;

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Milliseconds, so each scan window lasts 3000 ms, or 3 s, before the posted runnable stops
     * it.
     */
    private static final long SCAN_PERIOD = 3000;

    private RecyclerView mRecycle;
    private DeviceAdapter mAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mButBack;

    private static final String TAG = "ScanActivity---dev---";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_devicescan);
        // Runs before any scan can start, because the refresh listener and the scan callback both
        // use mList, mAdapter and mRecycle.
        initView();
        mHandler = new Handler();
        // 检查你的设备上有没有低功耗蓝牙功能
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "该设备不支持修改", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //初始化蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // Below API 18 the adapter is never assigned, so the null check that follows shows a toast
        // and finishes the activity.
        if (Build.VERSION.SDK_INT >= 18) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "手机蓝牙出问题了", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // If the adapter still reports disabled right after this call, the system enable request
        // below is shown and the scan waits for its result.
        mBluetoothAdapter.enable();
        // 检查蓝牙是否打开
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Returning here leaves the scan unstarted; onActivityResult starts it when this
            // request code comes back with a result other than cancel.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        } else {
            initDate();
        }
    }

    private void initDate() {
        scanLeDevice(true);//自动开始扫描
    }


    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the view notified before rescanning, so only devices
                // seen in the new window are shown and no stale rows remain.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                scanLeDevice(true);
            }
        });

        mButBack = (ImageView) findViewById(R.id.back);
        mButBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecycle = (RecyclerView) findViewById(R.id.act_devicescan_recycle);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));

        // The list and adapter are created only when absent, so the adapter always wraps the same
        // mList that the scan callback fills.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new DeviceAdapter(this, mList);
            mRecycle.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position at or past the list size shows a toast asking for a refresh instead
                // of opening a device.
                if (mList.size() > position) {
                    final BluetoothDevice device = mList.get(position);
                    if (device == null) return;
                    final Intent intent = new Intent(DeviceScanActivity.this, ServiceListActivity.class);
                    intent.putExtra("DEVICE_NAME", device.getName());
                    intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                    // The scan is stopped before leaving the screen; the timed stop posted earlier
                    // still runs later and calls stopLeScan again.
                    if (mScanning) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mScanning = false;
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(DeviceScanActivity.this, "请刷新列表", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 未打开蓝牙功能自动退出
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        } else if (requestCode == REQUEST_ENABLE_BT) {
            initDate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts the scan on resume, so after a pause a new scan starts only from a
        // swipe refresh.
        scanLeDevice(false);
    }

    private void scanLeDevice(final boolean enable) {

        if (enable) {
            //开始扫描设备
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshLayout != null)
                        mRefreshLayout.setRefreshing(false);
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描设备
                }
            }, SCAN_PERIOD);// 3秒后停止扫描
            mScanning = true;
            // While the adapter is in discovery, startLeScan is skipped but mScanning is still set
            // and the timed stop still runs.
            if (!mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            //停止扫描设备
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //蓝牙扫描结果
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Logs every advertisement, repeats from the same device included.
            Log.e(TAG,"run:扫描结果 " + device.getAddress() + "\n\r" + device.getName() + "信号" + rssi + "\n\r" + scanRecord.toString());
            // Devices are kept once per address, in the order first seen; repeat advertisements
            // only refresh the view.
            // The adapter is updated on the UI thread because RecyclerView may only be touched
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean dismiss = false;
                    // Linear search by address, so each advertisement costs one pass over the
                    // current list.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getAddress().equals(device.getAddress())) {
                            dismiss = true;
                            break;
                        }
                    }
                    if (!dismiss)
                        mList.add(device);
                    // initView has already created the adapter, so this branch normally just
                    // notifies it.
                    if (mAdapter == null) {
                        mAdapter = new DeviceAdapter(DeviceScanActivity.this, mList);
                        mRecycle.setAdapter(mAdapter);
                    } else
                        mAdapter.notifyDataSetChanged();
                }
            });
        }
    };
}

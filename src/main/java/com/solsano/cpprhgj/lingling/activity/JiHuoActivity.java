/*
 * Checks that Bluetooth is on, then starts an LE scan and posts a timeout. The first advert whose
 * name equals the sn stops both and starts the write. The write's result comes back through
 * mHandler as a status line. onDestroy undoes the timeout, the scan and the GATT connection in
 * case the screen closes midway.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.chageSN.DeviceControlActivity;

/**
 * Activates the door device whose code was scanned (extra "sn"): it looks for the BLE device
 * advertising that name for 10 s and writes "激活" + sn to it. The device's protocol is not in this
 * code; the write is made as DeviceControlActivity makes its own.
 */
public class JiHuoActivity extends AppCompatActivity {
    private static final long SCAN_MS = 10000;
    private TextView mState;
    private String mSn;
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;

    /**
     * Result of the write: what 1 shows success, any other value the retry text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mState.setText(msg.what == 1 ? "激活成功" : "激活失败，请靠近设备重试");
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mAdapter.stopLeScan(mScan);
            mState.setText("未找到设备" + mSn);
        }
    };

    private final BluetoothAdapter.LeScanCallback mScan = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no name give null here, which never equals the sn.
            if (mSn.equals(device.getName())) {
                // Scan results arrive on a Bluetooth thread, so the checks and view updates move
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Several adverts can arrive before the scan stops, and the null check
                        // lets only the first one start a write.
                        if (mGatt == null) {
                            mHandler.removeCallbacks(mTimeout);
                            mAdapter.stopLeScan(mScan);
                            mState.setText("激活中");
                            // The payload is the platform's UTF-8 bytes, e.g. sn "AB12" gives 6 +
                            // 4 = 10 bytes.
                            mGatt = DeviceControlActivity.write(JiHuoActivity.this, device, ("激活" + mSn).getBytes(), mHandler);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_huo);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSn = getIntent().getStringExtra("sn");
        ((TextView) findViewById(R.id.tv_sn)).setText("设备：" + mSn);
        mState = (TextView) findViewById(R.id.state);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter no scan or timeout starts, so this text stays as the only
        // state.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            mState.setText("请打开蓝牙");
            return;
        }
        mState.setText("正在查找设备");
        mAdapter.startLeScan(mScan);
        mHandler.postDelayed(mTimeout, SCAN_MS);
    }

    @Override
    protected void onDestroy() {
        // Keeps the timeout from touching the adapter after the screen is gone.
        mHandler.removeCallbacks(mTimeout);
        if (mAdapter != null) {
            mAdapter.stopLeScan(mScan);
        }
        if (mGatt != null) {
            mGatt.close();
        }
        super.onDestroy();
    }
}

/*
 * The screen reads a device address and a Bundle of four codes from its Intent, and joins the
 * codes into one comma-separated text. On each tap of the write button it closes any earlier
 * connection, then starts write() with that text. write() does its work in GATT callbacks:
 * connect, then discover services, then write the first writable characteristic found, then report
 * the outcome. It reports by sending message 1 or 0 to the activity's Handler, which updates the
 * status text. Only message 1 sets RESULT_OK.
 */
package com.solsano.cpprhgj.chageSN;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

/**
 * Writes a batch record's codes (extra "date": community_code, device_code, device_sncode,
 * device_id) into the BLE device picked on the scan screen (DEVICE_NAME, DEVICE_ADDRESS). The
 * device's own protocol is not in this code: the codes go as one text, comma-separated, to its
 * first writable characteristic, and the device's answer to that write is the result.
 */
public class DeviceControlActivity extends AppCompatActivity {
    private TextView mState;
    /**
     * This holds the connection from the latest write attempt. It is closed before the next
     * attempt and again in onDestroy.
     */
    private BluetoothGatt mGatt;

    /**
     * The Handler is made while the activity is built on the main thread, so handleMessage runs
     * there and can touch views even though the GATT callbacks post from another thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mState.setText("写入成功");
                // RESULT_OK is set only on success, so a caller that started this for a result
                // sees RESULT_CANCELED unless a write went through.
                setResult(RESULT_OK);
            } else {
                mState.setText("写入失败，请靠近设备重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String address = getIntent().getStringExtra("DEVICE_ADDRESS");
        Bundle date = getIntent().getBundleExtra("date");
        // The codes are joined in a fixed order, so the values "C1", "D2", "SN3" and "42" become
        // "C1,D2,SN3,42".
        final String codes = date.getString("community_code") + "," + date.getString("device_code") + ","
                + date.getString("device_sncode") + "," + date.getString("device_id");
        ((TextView) findViewById(R.id.tv_device)).setText(getIntent().getStringExtra("DEVICE_NAME") + "  " + address);
        ((TextView) findViewById(R.id.tv_codes)).setText("小区编码：" + date.getString("community_code") + "\n设备编码："
                + date.getString("device_code") + "\nSN码：" + date.getString("device_sncode"));
        mState = (TextView) findViewById(R.id.state);
        findViewById(R.id.btn_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    mState.setText("请打开蓝牙");
                    return;
                }
                mState.setText("写入中");
                // Closing the old GATT first keeps repeated taps from leaving earlier connections
                // open.
                if (mGatt != null) {
                    mGatt.close();
                }
                // getBytes() with no argument encodes with the platform default charset.
                mGatt = write(DeviceControlActivity.this, adapter.getRemoteDevice(address), codes.getBytes(), mHandler);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This releases the last connection when the screen goes away.
        if (mGatt != null) {
            mGatt.close();
        }
        super.onDestroy();
    }

    /** Connects, writes value to the device's first writable characteristic, and sends handler 1 (written) or 0. */
    public static BluetoothGatt write(Context context, BluetoothDevice device, final byte[] value, final Handler handler) {
        return device.connectGatt(context, false, new BluetoothGattCallback() {
            // This guards the callback so it reports only once, even when a failed write and a
            // later state change both reach end().
            private boolean done;

            // end() sends what to the handler and disconnects, but only on its first call.
            private void end(BluetoothGatt gatt, int what) {
                if (!done) {
                    done = true;
                    handler.sendEmptyMessage(what);
                    gatt.disconnect();
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Services are discovered only after a successful connect. Any other status or
                // state, including a later disconnect, ends the attempt with 0, which the done
                // flag ignores once a result was sent.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else {
                    end(gatt, 0);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // The search walks services in the order getServices() returns them and takes the
                // first characteristic with PROPERTY_WRITE. It returns right away, so at most one
                // write is issued.
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                            c.setValue(value);
                            // writeCharacteristic returning false means the write never started
                            // and onCharacteristicWrite will not fire, so the failure is reported
                            // here.
                            if (!gatt.writeCharacteristic(c)) {
                                end(gatt, 0);
                            }
                            return;
                        }
                    }
                }
                // This is reached only when no characteristic has PROPERTY_WRITE.
                end(gatt, 0);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // The device's reply status decides the result: GATT_SUCCESS sends 1, and any
                // other status sends 0.
                end(gatt, status == BluetoothGatt.GATT_SUCCESS ? 1 : 0);
            }
        });
    }
}

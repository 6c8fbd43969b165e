/*
 * Writes a string onto a Mifare Classic card over NFC, using foreground dispatch. onCreate takes
 * key0, uuid, start_time and end_time from the launching intent and records a fixed reference
 * timestamp. onResume either asks the user to turn NFC on or enables dispatch, so a tapped tag
 * arrives in onNewIntent. A background thread then builds the payload and checksum, and writeTag
 * stores it in 16-byte blocks across sectors starting at 6, authenticating each sector with the
 * default key B. Progress and outcome are posted to mHandler as codes -4 to 1, which drive the
 * status text.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.lingling.HexUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhiKaActivity extends AppCompatActivity {
    private static final String TAG = "NFCllllllll";

    private Context mContext;
    private TextView mState;
    private String mUuid;
    private String mStart_time;
    private String mEnd_time;
    private String mKey0;
    /**
     * Reference time in milliseconds. getTimeHex2 divides it by 1000 to compare it with end_time,
     * which it treats as seconds.
     */
    private long mTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_ka);
        mContext = this;
        mState = (TextView) findViewById(R.id.state);

        Intent intent = getIntent();
        mKey0 = intent.getStringExtra("key0");
        mEnd_time = intent.getStringExtra("end_time");
        mStart_time = intent.getStringExtra("start_time");
        mUuid = intent.getStringExtra("uuid");

        // The pattern has no time zone, so the reference is parsed in the device's default zone
        // and mTimestamp depends on it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse("2017/01/01 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTimestamp = date.getTime();
        //前台调度获取nfc的Tag
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mNfcAdapter == null) {
            Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);//可在onNewIntent里获取Tag


    }

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    /**
     * 跳转设置页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is built once and reused on later resumes. It cannot be cancelled, so the
        // user must pick one of the two buttons.
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            if (mAlertDialog == null)
                mAlertDialog = new AlertDialog.Builder(mContext).setCancelable(false).setMessage("手机NFC功能未开启不能使用写卡功能,是否打开").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivityForResult(intent, 100);
                        }
                        if ((Build.VERSION.SDK_INT < 16) && (Build.VERSION.SDK_INT >= 14)) {
                            Intent intent = new Intent(Settings.ACTION_NFCSHARING_SETTINGS);
                            startActivityForResult(intent, 100);
                        }

                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                }).create();
            mAlertDialog.show();
        } else {
            // With null filters and tech lists, foreground dispatch delivers every tag type to
            // this activity. The MifareClassic check is done later in onNewIntent.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }

    }

    private AlertDialog mAlertDialog;

    @Override
    public void onBackPressed() {
        // Back is ignored while the NFC prompt is showing, so the dialog's buttons are the only
        // way out.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, requestCode + "====" + resultCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 监听到NFC Tag
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Card I/O blocks, so it runs on a new thread. All UI updates go through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] techList = tag.getTechList();
                boolean haveMifareClassic = false;
                for (String tech : techList) {
                    // Tech names are matched by substring, so any entry containing "MifareClassic"
                    // qualifies.
                    if (tech.contains("MifareClassic")) {
                        haveMifareClassic = true;
                        break;
                    }
                }
                if (!haveMifareClassic) {
                    mHandler.sendEmptyMessage(-1);
                    return;
                }

                // The payload is "@", then uuid, then a seven-character expiry field, then
                // start_time, then key0. HexUtils.getHex of that string is then appended as a
                // trailer.
                String key0 = "@" + mUuid + getTimeHex2() + mStart_time + mKey0;
                String hmac = HexUtils.getHex(key0);
                String s = key0 + hmac;
                writeTag(tag, s);
            }
        }).start();
    }

    /**
     * 获取失效时间
     */
    public String getTimeHex2() {
        String timeHex;
        // The expiry field is minutes from the reference time, as decimal text left-padded with
        // zeros. Example: end_time equal to the reference in seconds plus 6000 gives 100 minutes,
        // so the result is "0000100". Values longer than seven digits are left unpadded.
        if (!TextUtils.isEmpty(mEnd_time)) {
            if (mEnd_time.equals("long")) {
                return "9999999";
            }
            long l = Long.parseLong(mEnd_time);
            long yu = (l - (mTimestamp / 1000)) / 60;//把秒 转为 分钟
            try {
                String timehex = String.valueOf(yu);
                String hex = "";
                int length = 7 - timehex.length();
                for (int i = 0; i < length; i++) {
                    hex += "0";
                }
                hex += timehex;
                timeHex = hex;
            } catch (Exception w) {
                timeHex = Long.toHexString(new BigInteger(String.valueOf(l), 16).longValue());
            }
            return timeHex;
        }

        return "9999999";
    }

    /**
     * mA counts the 16-character chunks already written and is shared by writeTag and writeByte.
     * mI3 is the number of full chunks, and mI2 is the size of the final partial chunk, or 0 if
     * there is none.
     */
    private int mI2, mA;
    private int mI3;

    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (src == null || src.length <= 0) {
            return null;
        }

        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }

        return stringBuilder.toString();
    }

    /**
     * 把数据写入MifareClassic卡
     *
     * @param tag 标签
     * @param str 写入的数据
     */
    public synchronized void writeTag(Tag tag, String str) {
        MifareClassic mfc = MifareClassic.get(tag);
        NfcA.get(tag);
        if (mfc == null) {
            mHandler.sendEmptyMessage(-3);
            return;
        }
        mHandler.sendEmptyMessage(0);
        Log.d(TAG, "writeTag: 获取ID=" + HexUtils.getIcCardValue(tag.getId()));
        // The last block of each sector is its trailer, so one block fewer is usable. Example: 4
        // blocks give 48 characters per sector. A 70-character string gives mI3=4 and mI2=6, so
        // z=2 sectors (6 and 7) hold 3 and 2 chunks.
        int mBlock = mfc.getBlockCountInSector(6);//每个区的块数
        int length = ((mBlock - 1) * 16);//每区可写入的长度
        int len = str.length();
        mI2 = len % 16;//不足16位的余数
        mI3 = len / 16;//完整的16位块数
        int sisi = len % length;
        int z = len / length;
        if (sisi != 0) {
            z = z + 1;
        }
        try {
            mA = 0;
            for (int i = 0; i < z; i++) {
                int contiin = 6;
                // Each sector gets its own connect and authenticate in writeByte.
                writeByte(str, mfc, contiin + i, mBlock, mI2 == 0);
            }
            // Done only when every chunk went in; a sector that refused key B took none.
            mHandler.sendEmptyMessage(mA == mI3 + (mI2 == 0 ? 0 : 1) ? 1 : -3);//结束
        } catch (IOException e) {

            // An IOException from connect or a block write, such as a tag moved away, is reported
            // as -2 rather than -3.
            mHandler.sendEmptyMessage(-2);
        } finally {
            try {
                mfc.close();

            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * @param str         要写入的字符串
     * @param mfc         卡片
     * @param descriptor  扇区索引
     * @param block       每个扇区的块数
     * @param hermp       数据长度是否为16的整数倍
     * @throws IOException 写出异常
     */
    private void writeByte(String str, MifareClassic mfc, int descriptor, int block, boolean hermp) throws IOException {
        boolean isconnected;
        try {
            mfc.connect();
            isconnected = true;
        } catch (IllegalStateException e) {
            mfc.close();
            mHandler.sendEmptyMessage(-3);
            return;
        }
        if (isconnected) {
            // If key B fails, nothing is written in this sector and mA does not move, so the final
            // check in writeTag reports -3.
            boolean authB = mfc.authenticateSectorWithKeyB(descriptor, MifareClassic.KEY_DEFAULT);
            if (authB) {
                for (int i = mfc.sectorToBlock(descriptor); i < mfc.sectorToBlock(descriptor) + block; i++) {//第  i  块索引
                    // Skips the trailer, the block whose index plus one is a multiple of the
                    // sector's block count. Example: sector 6 spans blocks 24–27, and 27 is
                    // skipped.
                    if ((i + 1) % block != 0) {//i不是最后一块
                        if (hermp) {
                            // Stops once every chunk is written, so spare blocks after the payload
                            // are left untouched.
                            if (mA == mI3) {
                                return;
                            }
                        } else {

                            if (mA == mI3 + 1) {
                                return;
                            }
                        }

                        if (hermp) {
                            String substring = str.substring(mA * 16, (mA + 1) * 16);
                            mfc.writeBlock(i, substring.getBytes());//填满
                        } else {

                            // The final partial chunk is padded with 'F' up to 16 characters,
                            // since a block write takes exactly 16 bytes.
                            if (mA == mI3) {
                                String s = str.substring(mA * 16, str.length());
                                String s1 = s;
                                int leng = 16 - s.length();
                                for (int k = 0; k < leng; k++) {
                                    s1 += "F";
                                }
                                mfc.writeBlock(i, s1.getBytes());
                            } else {
                                String substring = str.substring(mA * 16, (mA + 1) * 16);
                                mfc.writeBlock(i, substring.getBytes());//填满
                            }
                        }
                        mA = mA + 1;
                    }
                }
                mfc.close();
            }
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1://不支持的卡
                    ToastUtil.show("您的卡不支持写入");
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case -2://写入掉线
                    ToastUtil.show("请不要离开卡");
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case -3://写入失败
                    mState.setText("抱歉写卡失败请重试");
                    break;
                case -4:
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case 0://写卡开始
                    mState.setText("写卡中");
                    break;
                case 1://写卡结束
                    mState.setText("写卡完成");
                    // After a success, the status text returns to the tap prompt one second later,
                    // ready for another card.
                    mHandler.sendEmptyMessageDelayed(-4,1000);
                    break;
            }
        }
    };


}

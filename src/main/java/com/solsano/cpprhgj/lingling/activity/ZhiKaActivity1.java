/*
 * Writes a server-issued credential string onto a MIFARE Classic card held against the phone. The
 * launching intent supplies key0, start_time, end_time and a map of form fields. Once NFC is on,
 * foreground dispatch hands each discovered tag to onNewIntent. A worker thread then reads the
 * card UID, makes two form POSTs (one for a save token, one sending the map plus the UID forms)
 * and builds a message from the reply. writeTag and writeByte then write that message in
 * 16-character chunks from sector 6 onward, sharing their progress counters through fields. Every
 * outcome is reported to mHandler as an integer code that updates mState on the UI thread.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.lingling.HexUtils;
import com.solsano.cpprhgj.view.MyDialog;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ZhiKaActivity1  extends AppCompatActivity {
    private static final String TAG = "NFCllllllll";
    private PendingIntent mPendingIntent;
    private NfcAdapter mNfcAdapter;
    private TextView mState;
    private AlertDialog mAlertDialog;
    private Context mContext;
    private String mKey0;
    /**
     * Raw map from the intent; each key and value is cast to String when the second request is
     * built, so a non-String entry throws inside the worker thread and ends as code -5.
     */
    private HashMap mMap;
    /**
     * Milliseconds of the format's reference instant in the device time zone; getTimeHex2 divides
     * it by 1000 to compare it with end_time seconds.
     */
    private long mTimestamp;
    private String mStart_time;
    private String mEnd_time;
    private String mUuid;
    private MyDialog mMyDialog;
    private OkHttpClient mOkHttpClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_ka);
        mContext = this;
        // Shown while a tag is being processed and dismissed by the handler for any code except 0.
        mMyDialog = DialogUtils.GetDialog(this);
        mOkHttpClient = new OkHttpClient();
        mState = (TextView) findViewById(R.id.state);
        Intent intent = getIntent();
        mKey0 = intent.getStringExtra("key0");
        mEnd_time = intent.getStringExtra("end_time");
        mStart_time = intent.getStringExtra("start_time");
        mMap = (HashMap) intent.getSerializableExtra("map");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse("2017/01/01 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTimestamp = date.getTime();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter the activity finishes before mPendingIntent is set, which is why
        // onResume checks mNfcAdapter first.
        if (mNfcAdapter == null) {
            Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Targets this activity's own class, so tags caught by foreground dispatch come back
        // through onNewIntent, where EXTRA_TAG is read.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()), 0);
    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
     * while the worker posts codes: 0 writing, 1 done, -1 tag lacks MifareClassic, -2 IOException
     * while writing, -3 write failed, -4 reset prompt, -5 network or server failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "writeTag: 获取请求数据" + msg.what);
            // Code 0 comes at the start of writing, so the dialog stays up until a final code
            // arrives.
            if (msg.what != 0) {
                mMyDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    mState.setText("写卡中");
                    break;
                case 1:
                    mState.setText("写卡完成");
                    // One second after success, code -4 puts the prompt back for the next card.
                    mHandler.sendEmptyMessageDelayed(-4, 1000);
                    break;
                case -1:
                    ToastUtil.show("您的卡不支持写入");
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case -2:
                    ToastUtil.show("请不要离开卡");
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case -3:
                    mState.setText("抱歉写卡失败请重试");
                    break;
                case -4:
                    mState.setText("请把卡贴于手机背面nfc处");
                    break;
                case -5:
                 mState.setText("写卡失败请检查网络");
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                // Built once and reused on later resumes; it cannot be cancelled, so the user must
                // pick a button.
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(mContext)
                            .setCancelable(false)
                            .setMessage("手机NFC功能未开启不能使用写卡功能,是否打开")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // API 16 and up opens the NFC settings screen, 14 and 15 the
                                    // NFC sharing screen, and older versions open nothing; on
                                    // return onResume runs again and rechecks isEnabled.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                        startActivityForResult(intent, 100);// 跳转到设置页面
                                    }
                                    if (Build.VERSION.SDK_INT < 16
                                            && Build.VERSION.SDK_INT >= 14) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_NFCSHARING_SETTINGS);
                                        startActivityForResult(intent, 100);// 跳转到设置页面

                                    }
                                }
                            })
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                }
                mAlertDialog.show();
            } else {
                // Null filters and tech lists make this activity receive any tag while it is in
                // the foreground.
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the NFC prompt is visible, so the only ways out are its two
        // buttons.
        if (mAlertDialog != null&&mAlertDialog.isShowing()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, requestCode + "====" + resultCode);
    }

    /**
     * Signum 1 reads the bytes as an unsigned big-endian magnitude, e.g. {0x01, 0x02} in radix 10
     * gives "258".
     */
    public String binary(byte[] bytes, int radix){
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Captured as final so the worker thread below can use it.
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);


        // Network calls use synchronous execute and card I/O blocks, so all of it runs off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

        boolean isoad = false;
        // The tag qualifies if any tech name contains "MifareClassic"; otherwise code -1 is sent
        // and nothing is requested.
        for (String tech : tag.getTechList()) {
            if (tech.contains("MifareClassic")) {
                isoad = true;
                break;
            }
        }
        if (!isoad) {
            mHandler.sendEmptyMessage(-1);
            return;
        }
                // The UID is reversed so its last byte is most significant: UID 04 A1 B2 C3
                // becomes C3 B2 A1 04, giving deciaml "3283263748", while str keeps the original
                // order as "0x04a1b2c3".
                byte[] tagId = tag.getId();
                // 字节顺序反转后的卡号
                byte[] reversedId = new byte[tagId.length];
                int index = 0;
                for (int i = tagId.length - 1;i >= 0;i--){
                    reversedId[index] = tagId[i];
                    Log.d(TAG, "run: a="+ reversedId[index]+"---"+tagId[i]);
                    index++;
                }
                String deciaml = binary(reversedId,10);
                String str = bytesToHexString(tagId);
                Log.d(TAG, "writeTag: 获取ID="+deciaml+"---原始id="+str);
                // First request: asks for a save token, which the second request must carry.
                FormBody.Builder tokenBuilder = new FormBody.Builder();
                tokenBuilder.add("save_id", "save_id");
                tokenBuilder.add("save_id", Encrypt.getSaveString());
                tokenBuilder.add("m", "mlgj_api");
                tokenBuilder.add("f", "app_config");
                tokenBuilder.add("a", "get_save_token");
                tokenBuilder.add("app_id", Command.app_id);
                tokenBuilder.add("app_secret", Command.app_secret);
                tokenBuilder.add("access_token", Encrypt.getString("mlgj_api", "app_config", "get_save_token"));
                FormBody tokenBody = tokenBuilder.build();
                Request tokenRequest = new Request.Builder().url(Command.TextUrl).post(tokenBody).build();
                Log.d(TAG, "writeTag: 获取请求数据" + tokenRequest.toString());

                try {
                    Response tokenResponse = mOkHttpClient.newCall(tokenRequest).execute();
                    ResponseBody tokenBody1 = tokenResponse.body();
                    if (tokenBody1 != null) {
                        final String tokenResult = tokenBody1.string();
                        Log.d(TAG, "writeTag: 获取请求数据成功" + tokenResult);
                        JSONObject tokenJson = new JSONObject(tokenResult);
                        String state1 = tokenJson.getString("state");
                        String mT_Token3 = null;
                        // Only state "1" continues; any other state, a missing body or a JSON
                        // error ends in code -5.
                        if (state1.equals("1")) {
                            JSONObject jsonObject1 = tokenJson.getJSONObject("return_data");
                            mT_Token3 = jsonObject1.getString("save_token");
                            FormBody.Builder key = new FormBody.Builder();
                            // With no map the second request is never sent and the result is -5.
                            if (mMap != null) {
                                for (Object o : mMap.entrySet()) {
                                    Map.Entry entry = (Map.Entry) o;
                                    key.add((String) entry.getKey(), (String) entry.getValue());
                                }
                                // The token and both UID forms are added after the map entries
                                // under subd[...] names.
                                key.add("subd[save_token]", mT_Token3);
                                key.add("subd[nfc_sncode]", deciaml);
                                key.add("subd[nfc_sncode2]", str);
                                FormBody formBody3 = key.build();
                                Request request3 = new Request.Builder().url(Command.TextUrl).post(formBody3).build();
                                Response response3 = mOkHttpClient.newCall(request3).execute();
                                ResponseBody body1 = response3.body();
                                if (body1 != null) {
                                    String string = body1.string();
                                    Log.d(TAG, "writeTag: 获取请求数据成功钥匙" + string);
                                    JSONObject jsonObject2 = new JSONObject(string);
                                    String state2 = jsonObject2.getString("state");
                                    // State "0" also toasts the server's return_data text before
                                    // reporting -5.
                                    if (state2.equals("1")) {
                                        JSONObject jsonObject3 = jsonObject2.optJSONObject("return_data");
                                        String key_list = jsonObject3.optString("key_list");
                                        // Commas are stripped from the key list, e.g. "a1,b2"
                                        // becomes "a1b2".
                                        String replace = key_list.replace(",", "");
                                        // Layout is '@', uuid, the 7-character end code,
                                        // start_time, key0, key list and '#', followed by
                                        // HexUtils.getHex of all of that; if return_data is
                                        // absent, jsonObject3 is null and the NullPointerException
                                        // lands in the catch below as -5.
                                        String message = "@" + jsonObject3.optString("uuid") + getTimeHex2() + mStart_time + mKey0 + replace + "#";
                                        String string1 = HexUtils.getHex(message);
                                        message = message + string1;
                                        writeTag(tag, message);
                                    } else if (state2.equals("0")) {
                                        ToastUtil.show(jsonObject2.getString("return_data"));
                                        mHandler.sendEmptyMessage(-5);
                                    } else {
                                        mHandler.sendEmptyMessage(-5);
                                    }


                                } else {
                                    mHandler.sendEmptyMessage(-5);
                                }

                            } else {
                                mHandler.sendEmptyMessage(-5);
                            }


                        } else {
                            mHandler.sendEmptyMessage(-5);
                        }

                    } else {
                        mHandler.sendEmptyMessage(-5);
                    }
                } catch (Exception e) {
                    // Catches every exception from both requests, JSON parsing, getTimeHex2 and
                    // any runtime error in writeTag.
                    mHandler.sendEmptyMessage(-5);
                }


            }
        }).start();
        mMyDialog.show();


    }


    /**
     * Returns "9999999" when end_time is empty or "long"; otherwise minutes from the reference
     * instant to end_time (seconds), left-padded with zeros to 7 characters. E.g. end_time equal
     * to mTimestamp/1000 + 6000 gives 100 minutes and "0000100"; results above 7 digits are not
     * cut. A non-numeric end_time makes parseLong throw outside the inner try.
     */
    public String getTimeHex2() {
        String t;
        if (TextUtils.isEmpty(mEnd_time)){
            t = "9999999";
            return  t;
        }else {
            if (mEnd_time.equals("long")){
                t = "9999999";
                return  t;
            }else {
                long timestamp1 = Long.parseLong(mEnd_time);
                long t1 = timestamp1 - mTimestamp / 1000;
                long t2 = t1 / 60;
                try {
                    String s = String.valueOf(t2);
                    String tow = "";
                    for (int i = 0; i < (7 - s.length()); i++) {
                        tow = tow + "0";
                    }
                    tow = tow + s;
                    return tow;
                }catch (Exception e){
                    String s1 = String.valueOf(timestamp1);
                    BigInteger bigInteger = new BigInteger(s1, 16);//按十六进制解析
                    long s3 = bigInteger.longValue();
                    return  Long.toHexString(s3);
                }
                            }
        }

    }

    /**
     * Prefixes "0x" and appends two lowercase hex digits per byte, returning null for a null or
     * empty array; masking with 0x0F after the shift keeps only the high nibble of a sign-extended
     * byte, so (byte) 0xA1 yields "a1".
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            buffer[0] = Character.forDigit(
                    (src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();

    }

    //data是要写进mifare中的字符串
    public synchronized void writeTag(Tag tag, String data) {
        // get returns null for a tag without MifareClassic tech, reported as code -3.
        MifareClassic mifareClassic = MifareClassic.get(tag);
        if (mifareClassic == null) {
            mHandler.sendEmptyMessage(-3);
            return;
        }
        mHandler.sendEmptyMessage(0);
        int i=0;
        // type3 is blocks per sector and type4 the payload bytes per sector, leaving out the
        // trailer block. Sector 6 has 4 blocks on a 1K or 4K card, so type3 is 4 and type4 48.
        int type3 = mifareClassic.getBlockCountInSector(6);//每个扇区的块数
        int type4 = (type3-1)*16;//减去每个扇区中不可写入的尾块
        // Example with a 70-character message: lengthRemainder 6, lengthBlocks 4, type2 22, so
        // f_type is 2 sectors; 5 chunks go into blocks 24, 25, 26 of sector 6 and 28, 29 of sector
        // 7, the last padded with ten 'F'.
        int type1 = data.length();
        lengthRemainder = type1%16;//最后剩余写入字符串长度
        lengthBlocks = type1/16;//所有block块数
        int type2 = type1 % type4;//判断是否有剩余字节
        int f_type = type1 / type4;//写入的扇区数量
        if (type2 != 0) {
            f_type++;
        }
        try {
            // 从第6扇区开始写入
            chunkIndex = 0;
            for(i=0;i < f_type;i++){
                // The flag tells writeByte whether the message ends exactly on a chunk boundary,
                // so no padded final chunk is needed.
                writeByte(data,mifareClassic,6+i,type3,lengthRemainder==0);
            }
            // Done only when every chunk went in; a sector that refused key B took none.
            mHandler.sendEmptyMessage(chunkIndex == lengthBlocks + (lengthRemainder == 0 ? 0 : 1) ? 1 : -3);
        } catch (IOException e) {
            // An IOException from connect, authenticate or writeBlock, e.g. the card moving away,
            // is reported as -2 instead of -3.
            mHandler.sendEmptyMessage(-2);
        } finally {
            try {
                mifareClassic.close();//操作成功关闭mifareclassic，标志着当前mifareclassic不可用
            } catch (IOException e) {
            }
        }
    }
    /**
     * These hold the progress of one writeTag call, shared with writeByte.
     */
    private int lengthRemainder;
    private int lengthBlocks;
    /**
     * Index of the next 16-character chunk, and also the count already written.
     */
    private int chunkIndex;

    /**
     * Writes the chunks that fit into sector i: it connects, authenticates with key B as
     * KEY_DEFAULT and walks the sector's data blocks. If authentication fails nothing is written
     * and the counter does not advance, which writeTag detects. An IllegalStateException from
     * connect closes the tag, sends -3 and returns, and writeTag still goes on to its next sector.
     */
    private void writeByte(String data,MifareClassic mifareClassic,int i,int type3,boolean remainder8 ) throws IOException {
        try{
            mifareClassic.connect();//连接失败在下面捕获
        }catch (IllegalStateException e){
            mifareClassic.close();
            mHandler.sendEmptyMessage(-3);
            return;
        }
        boolean b = mifareClassic.authenticateSectorWithKeyB(i,MifareClassic.KEY_DEFAULT);
        if (b) {//进行密码认证，失败不可操作
                for (int j = mifareClassic.sectorToBlock(i); j < mifareClassic.sectorToBlock(i) + type3; j++) {
                    // The trailer is the last block of each sector; with 4-block sectors, sector 6
                    // spans blocks 24 to 27 and 27 is skipped because 28 % 4 == 0.
                    if ((j + 1) % type3 != 0) {
                        if (remainder8) {//判断是否刚好写满
                            // Stops once every chunk is written, so the last sector is only partly
                            // filled and later blocks keep their old contents.
                            if (chunkIndex == lengthBlocks) {//判断前面的数据是否写入完全
                                return;
                            }
                        } else {
                            if (chunkIndex == (lengthBlocks + 1)) {
                                return;
                            }
                        }

                        if (remainder8) {
                            int k = chunkIndex;
                            mifareClassic.writeBlock(j, data.substring(k * 16, (k + 1) * 16).getBytes());
                        } else {
                            int k = chunkIndex;
                            // Only the final partial chunk is padded with 'F' up to 16 characters,
                            // the size of one block.
                            if (k == lengthBlocks) {
                                String str = data.substring(k * 16, data.length());
                                int head = 16 - str.length();
                                for (int p = 0; p < head; p++)
                                    str += "F";
                                mifareClassic.writeBlock(j, str.getBytes());
                            } else {
                                mifareClassic.writeBlock(j, data.substring(k * 16, (k + 1) * 16).getBytes());
                            }
                        }
                        chunkIndex++;
                    }
                }
                // Closed after each sector so the next writeByte call can connect again.
                mifareClassic.close();//操作成功关闭mifareclassic，标志着当前mifareclassic不可用
        }
    }

}

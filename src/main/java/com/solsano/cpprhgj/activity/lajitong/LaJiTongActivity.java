/*
 * Sends the smart_dustbin QRC_forceopendoor request for the sncode passed in the launching intent,
 * with a one-character type code chosen by whichever handler fires. Each public handler taking a
 * View passes its fixed code to xUtils. xUtils adds the community id and session values from
 * SpUtil, and shows a dialog while the request runs. The server's return_data is shown as a toast.
 * Nothing is requested on create or resume.
 */
package com.solsano.cpprhgj.activity.lajitong;

import android.os.Bundle;
import android.view.View;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LaJiTongActivity extends BaseActivity {
    private MyDialog mMyDialog;
    private String mSncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lajitong_layout);
        mMyDialog = DialogUtils.GetDialog(this);
        mMyDialog.setCanceledOnTouchOutside(false);
        mSncode = getIntent().getStringExtra("sncode");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both branches toast return_data; a missing key yields optString's default rather than an
     * error. A body that isn't JSON is shown raw.
     */
    private synchronized void chageDate(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            ToastUtil.show(response);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            String return_data = jsonObject.optString("return_data");
            if (state.equals("1")) {
                /**
                 * 通知页面
                 */
                ToastUtil.show(return_data);
            } else {
                ToastUtil.show(return_data);
            }
        }

    }

    /**
     * Each call stands alone, with no paging or stale-response check. Rapid taps each send a
     * request and each produce a toast.
     */
    private void xUtils(String type) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("community_id", SpUtil.getString("community_id", ""));
            map.put("sncode", mSncode);
            map.put("rubbishType", type);
            Encrypt.AddMap(map, "mlgj_api", "smart_dustbin", "QRC_forceopendoor", SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));
            map.toString();
            Futil.xutilsXC(map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    chageDate(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.show(throwable.getMessage() + "");
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // Dismissed after success, error or cancel alike.
                    mMyDialog.dismiss();
                }
            });
            mMyDialog.show();
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * Takes a View so it matches the click-handler signature; it finishes without any request.
     */
    public void back(View v) {
        finish();
    }

    public void kehuishou(View v) {
        // Codes run from 1 to 9 across these handlers and continue with A to E below, one code per
        // handler.
        xUtils("1");
    }

    public void qitalaji(View v) {
        xUtils("2");
    }

    public void bukehuishou(View v) {
        xUtils("3");
    }

    public void chuyulaji(View v) {
        xUtils("4");
    }

    public void youhailaji(View v) {
        xUtils("5");
    }

    public void zhilei(View v) {
        xUtils("6");
    }

    public void zhiwulei(View v) {
        xUtils("7");
    }

    public void jinshulei(View v) {
        xUtils("8");
    }

    public void bolilei(View v) {
        xUtils("9");
    }


    public void suliaolei(View v) {
        xUtils("A");
    }

    public void ganlaji(View v) {
        xUtils("B");
    }

    public void pingguanlei(View v) {
        xUtils("C");
    }

    public void dianzilei(View v) {
        xUtils("D");
    }

    public void shilaji(View v) {
        xUtils("E");
    }
}

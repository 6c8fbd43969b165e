/*
 * Lets a logged-in user change their password. The header's confirm button checks connectivity and
 * the three fields, then posts change_password with MD5 hashes of the passwords. The answer
 * reaches the handler as -6. On success it opens the login screen, calls exit on myapp and
 * finishes. On failure it shows the error in the progress dialog, clears the fields and closes the
 * dialog after 3000 ms.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends BaseActivity {

	RelativeLayout header;
	EditText etLost;
	EditText etPass;
	EditText etSpass;

	Intent intent;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mian);
		setheader();
		setupview();
	}

	public void setheader() {
		header = (RelativeLayout) findViewById(R.id.change_main_header);
		setMiddleTextview(header, "修改密码");
		setLeftImageView1(header, R.drawable.left, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setRightTextView(header, "确定", new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When offline, posts what 0 so the handler shows the no-network toast; nothing is
				// sent.
				boolean netState = Futil.isNetworkConnected();
				if (!netState) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					String lost = etLost.getText().toString();
					String pass = etPass.getText().toString();
					String spass = etSpass.getText().toString();

					// Checks run in order: any empty field first, then a mismatch between new and
					// repeated password. Both checks compare plain text before hashing.
					if (TextUtils.isEmpty(lost) || TextUtils.isEmpty(pass)
							|| TextUtils.isEmpty(spass)) {
						ToastUtil.show("输入不能为空");
					} else if (!(pass.equals(spass))) {
						ToastUtil.show("密码不一致");
					} else {

						dialog.setDText("正在提交，请稍候...");
						dialog.show();// 显示进度条
						HashMap<String, String> map = new HashMap<String, String>();
						Encrypt.setMap(map, "mlgj_api", "user", "change_password");
						map.put("user_id", SpUtil.getString("user_id", null));
						map.put("session_key", SpUtil.getString("session_rndid", null));
						// Each password is sent as its MD5 hash, and user_id and session_key come
						// from the preferences read through SpUtil.
						map.put("password_old", Encrypt.MD5(lost));
						map.put("password_new", Encrypt.MD5(pass));
						map.put("password_new_confirm", Encrypt.MD5(spass));
						Futil.xutils(Command.TextUrl, map, handler, -6);

					}
				}
			}
		}, true);

	}

	public void setupview() {
		etLost = (EditText) findViewById(R.id.change_main_lostpassword);
		etPass = (EditText) findViewById(R.id.change_main_password);
		etSpass = (EditText) findViewById(R.id.change_main_spassword);

		dialog = DialogUtils.GetDialog(this);

		// SpUtil and dialog are assigned here; the confirm handler uses both.
		SpUtil = new SharePreferenceUtil(this);
	}

	Handler handler = new Handler() {
		// Overrides dispatchMessage, so these cases run before the superclass dispatch at the end,
		// which passes the message on to handleMessage.
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show("无网络，请检查手机网络...");
				break;
			case 1:
				ToastUtil.show("服务器繁忙，请稍候重试...");
				dialog.dismiss();
				break;
			case -6:
				JSONObject obj = (JSONObject) msg.obj;

				try {
					int state = obj.getInt("state");
					String returnData = obj.getString("return_data");
					// On success, the login screen is started and myapp.exit is called only if
					// myapp is non-null; then this activity finishes.
					if (state == 1) {
						dialog.dismiss();
						ToastUtil.show(returnData);
						intent = new Intent(ChangeActivity.this,
								LoginActivity.class);
						startActivity(intent);
						if ( null!=myapp) {
							myapp.exit();
						}
						finish();
					} else {
						ToastUtil.show(returnData);
						// Turns the progress dialog into an error display: the progress indicator
						// is hidden, the icon is shown and the server text is displayed. What
						// 10000 dismisses it 3000 ms later.
						dialog.setPVisibility(View.INVISIBLE);
						dialog.setIVisibility(View.VISIBLE);
						dialog.setDText(returnData);
						etLost.setText("");
						etPass.setText("");
						etSpass.setText("");
						handler.sendEmptyMessageDelayed(10000, 3000);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 10000:
				// Falls through to default, which only breaks.
				dialog.dismiss();
			default:
				break;
			}
			super.dispatchMessage(msg);

		};
	};

	@Override
	protected void onDestroy() {
		// Drops a pending delayed dismiss so it cannot run after the activity is destroyed.
		handler.removeMessages(10000);
		super.onDestroy();
	}

}

/*
 * Collects feedback text and a contact value, shows a live count of remaining characters, and
 * submits in two network steps. Submit first requests a save token through Encrypt.GetSaveToken,
 * and the reply reaches handler as -10000. On success commitFace posts the feedback with the
 * stored user and session values, and that reply returns as -67. A successful post closes the
 * screen, and the server's message is shown either way.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiActivity extends BaseActivity implements TextWatcher {
	RelativeLayout header;
	EditText edit;
	TextView tvcount;
	EditText etPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_main);
		setheader();
		setupview();
	}

	public void setheader() {
		header = (RelativeLayout) findViewById(R.id.fankui_main_header);
		setMiddleTextview(header, "意见反馈");
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setRightTextView(header, "提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; text of only spaces counts as filled.
				if (!"".equals(edit.getText().toString()) && !"".equals(etPhone.getText().toString())) {
					Encrypt.GetSaveToken(SpUtil.getString("save_id", ""), handler, -10000);
				} else {
					Futil.showMessage(context, "完善反馈信息");
				}
			}
		}, true);

	}

	public void setupview() {
		edit = (EditText) findViewById(R.id.content);
		tvcount = (TextView) findViewById(R.id.count);
		etPhone = (EditText) findViewById(R.id.et_phone);
		edit.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining is 100 minus the current length: 37 characters shows 63, and text past 100
		// characters shows a negative number.
		tvcount.setText("" + (100 - edit.getText().toString().length()));
	}

	/**
	 * Created in a field initializer on the thread that builds the activity, so handleMessage runs
	 * on that thread's looper; the codes -10000 and -67 separate the token stage from the post
	 * stage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Token reply. Only state 1 goes on to posting. Other states and parse errors show a
			// failure message.
			case -10000:
				// The cast sits outside the try, so msg.obj must be a JSONObject here.
				JSONObject jo = (JSONObject) msg.obj;
				try {
					int state = jo.getInt("state");
					if (state == 1) {
						JSONObject j = jo.getJSONObject("return_data");
						String save_token = j.getString("save_token");
						commitFace(save_token);
					} else {
						Futil.showMessage(context, "提交失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Futil.showMessage(context, "提交失败");
				}
				break;
			case -67:
				JSONObject j = (JSONObject) msg.obj;
				try {
					int state = j.getInt("state");
					if (state == 1) {
						finish();
					}
					Futil.showMessage(context, j.getString("return_data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		// Reads edit and etPhone when called, so text typed while the token request was pending is
		// what gets sent.
		private void commitFace(String save_token) {
			HashMap<String, String> map = new HashMap<>();
			Encrypt.setMap(map, "mlgj_api", "user", "feedback");
			map.put("user_id", SpUtil.getString("user_id", ""));
			map.put("session_key", SpUtil.getString("session_rndid", ""));
			map.put("save_token", save_token);
			map.put("feedback[content]", edit.getText().toString());
			map.put("feedback[contact]", etPhone.getText().toString());
			Futil.xutils(Command.TextUrl, map, handler, -67);
		}
	};
}

/*
 * Edits one text field that is reused for four kinds of value, chosen by the int extra "data" (1
 * to 4) and prefilled from the "context" extra. The state picks the header title and the input
 * hint. The save action rejects empty input, checks the number format for state 4 only, and
 * returns the text to the caller under "back" with RESULT_OK.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;

/**
 * 信息编辑页面
 */
public class EdittextActivity extends BaseActivity {
RelativeLayout header;
int state;
EditText et;
TextView tv;
String context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_dialog);
		state=getIntent().getIntExtra("data", -1);
		context=getIntent().getStringExtra("context");
		setheader();
		setupview();
	}
	public void setheader() {
		
		header=(RelativeLayout) findViewById(R.id.person_info_header);
		if (state==1) {
			setMiddleTextview(header, "昵称");
		}else if (state==2) {
			setMiddleTextview(header, "姓名");
			context=getIntent().getStringExtra("context");
		}else if (state==3){
			setMiddleTextview(header, "业主称呼");
		}else if (state==4) {
			setMiddleTextview(header, "业主电话");
		}
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setRightTextView(header, "保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check comes first, so a blank phone entry gets the empty-input toast;
				// whitespace-only text is not empty and passes.
				if (TextUtils.isEmpty(et.getText().toString())) {
					ToastUtil.show("输入不能为空");
				}else {
					Intent i=new Intent();
					String back = et.getText().toString();
					// Returning here keeps the screen open with no result set.
					if (state==4&&!Encrypt.checkPhoneNum(back)) {
						ToastUtil.show("该号码错误");
						return;
					}
					i.putExtra("back",back);
					setResult(RESULT_OK, i);
					finish();
				}
				
			}
		}, true);
		
	}
	public void setupview(){
		et =(EditText) findViewById(R.id.person_info_dialog_context);
		// With no "context" extra this is null, which setText shows as an empty field.
		et.setText(context);
		if (state==1) {
			et.setHint("请输入昵称:");
		}else if (state==2) {
			et.setHint("请输入姓名:");
		}else if (state==3){
			et.setHint("请输入业主称呼:");
		}else if (state==4) {
			et.setHint("请输入业主电话:");
		}
	}
}

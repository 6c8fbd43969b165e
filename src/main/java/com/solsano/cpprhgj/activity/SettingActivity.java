/*
 * Settings screen that opens the about, feedback and change-password screens, clears cached data,
 * and logs out after a confirmation popup. onClick is shared by the setting rows and by the yes
 * and cancel buttons of an inflated confirmation view, so popup presses reach the same switch.
 * Cache clearing and logout both empty stores through DAOs and base-class caches. A Handler delays
 * closing the clearing progress dialog, and onDestroy removes that pending work.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.dao.NotifyDao;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.dao.ProvinceDao;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	RelativeLayout header;
	LinearLayout lilChange;
	LinearLayout lilAbout;
	LinearLayout lilClear;
	LinearLayout lilFankui;
	/**
	 * Set once the quit popup has been built. Later quit presses only show menuWindows again.
	 */
	boolean isShow;
	TextView text;
	View view;
	
	Intent intent;
	NotifyDao Ndao;
	ProvinceDao Pdao;
	/**
	 * Used only for postDelayed; the dispatchMessage override adds nothing to the default
	 * behaviour.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		Ndao=new NotifyDao(SettingActivity.this);
		Pdao=new ProvinceDao(SettingActivity.this);
		setupview();
		setheader();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending two-second runnable, so it cannot dismiss the dialog or show a toast
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void setupview(){
		header=(RelativeLayout)findViewById(R.id.setting_main_header);
		lilChange=(LinearLayout)findViewById(R.id.setting_mian_change);//修改密码
		lilAbout=(LinearLayout)findViewById(R.id.setting_main_about);//关于
		lilClear=(LinearLayout)findViewById(R.id.setting_main_clear);//清除缓存
		lilFankui=(LinearLayout)findViewById(R.id.setting_main_fankui);//反馈意见
		findViewById(R.id.setting_main_pingfen).setOnClickListener(this);
		findViewById(R.id.setting_main_quit).setOnClickListener(this);
		lilFankui.setOnClickListener(this);
		lilClear.setOnClickListener(this);
		lilChange.setOnClickListener(this);
		lilAbout.setOnClickListener(this);
		
		// The confirmation view is inflated once and reused every time the quit popup is shown.
		// Its question text is set just before the popup first appears.
		view=LayoutInflater.from(context).inflate(R.layout.dialog_cancle, null);
		text=(TextView)view.findViewById(R.id.text);
		view.findViewById(R.id.dialog_yes).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancle).setOnClickListener(this);
	}
	public void setheader(){
		setMiddleTextview(header, "设置");
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancle:
			if(menuWindows.isShowing()){
				menuWindows.dismiss();
			}
			break;
		// Logout clears the stored chat password, stops push delivery and closes the main screen.
		// It also clears both base-class caches and the order-state table, then starts the login
		// screen with CLEAR_TOP and finishes this screen.
		case R.id.dialog_yes:
			if(menuWindows.isShowing()){
				menuWindows.dismiss();
			}
			SharedPreUtils.putString("chat_pwd", "", context);
			JPushInterface.stopPush(context);
			MainActivity.instance.finish();
			SpUtil.clear();
			Scache.clear();
			OrderStateDao oDao=new OrderStateDao(context);
			oDao.clear();
			intent=new Intent(SettingActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			SettingActivity.this.finish();
			break;
		case R.id.setting_main_about:
			intent=new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_main_clear:
			dialog.setPVisibility(View.VISIBLE);
			dialog.setIVisibility(View.INVISIBLE);
			dialog.setDText("正在清除缓存");
			dialog.show();
			// The clearing runs synchronously on the UI thread before the delay; the 2000 ms wait
			// only keeps the progress dialog visible before the success toast. This branch also
			// clears the notify and province tables, which logout does not.
			Scache.clear();
			oDao=new OrderStateDao(context);
			oDao.clear();
			Ndao.clear();
			Pdao.clear();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					ToastUtil.show("清除成功");
				}
			}, 2000);
			
			break;
		case R.id.setting_main_fankui:
			intent=new Intent(SettingActivity.this, FankuiActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_main_pingfen:

			break;
		case R.id.setting_main_quit:
			// The first press writes the question into the shared view and builds the popup
			// through showPopwindow1. Every later press reshows menuWindows and returns early.
			if(isShow){
				menuWindows.show();
				return;
			}
			text.setText("确定要退出吗？");
			showPopwindow1(view);
			isShow=true;
			break;
		case R.id.setting_mian_change:
			// Registers this screen with the application object, when it exists, before opening
			// the change-password screen.
			if(myapp!=null)
			myapp.addActivity(SettingActivity.this);
			intent=new Intent(SettingActivity.this,ChangeActivity.class);
			startActivity(intent);
			break;
		}
	}
}

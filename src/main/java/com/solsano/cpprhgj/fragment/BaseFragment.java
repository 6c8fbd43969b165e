/*
 * Base for fragments hosted by MainActivity. onCreate caches the activity, an inflater, two
 * SharePreferenceUtil stores, a shared MyDialog and one BadgeView, and the helper methods reuse
 * them. The header helpers take the caller's header RelativeLayout and look up fixed view ids
 * inside it to set images, text, clickability and listeners. The badge helpers point the single
 * BadgeView at a header image. show and dismiss drive the shared MyDialog, while each
 * showPopwindow method builds a fresh Dialog around a layout the caller supplies.
 */
package com.solsano.cpprhgj.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.view.BadgeView;
import com.solsano.cpprhgj.view.MyDialog;

public class BaseFragment extends Fragment {
	
	public LayoutInflater mInflater;
	public Dialog menuWindow;
	public MainActivity activity;
	public SharePreferenceUtil SpUtil;
	public SharePreferenceUtil Scache;
	public Dialog menuWindows;
	public MyDialog dialog;
	/**
	 * Single badge instance used by both setLeftBadgeView and setBadgeView, so each call passes
	 * its own target to this same object.
	 */
	BadgeView badgeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the host to be a MainActivity, or onCreate throws ClassCastException.
		activity=(MainActivity) getActivity();
		dialog = DialogUtils.GetDialog((MainActivity) getActivity());
		SpUtil = new SharePreferenceUtil(activity);
		// A second store opened under the name "mlgj_cache", separate from the one in SpUtil.
		Scache = new SharePreferenceUtil(activity, "mlgj_cache");
		
		badgeView = new BadgeView(activity);
	}
	
	/**
	 *最左边有两个按钮时候的设置 
	 * @param headerView view对象
	 * @param img 图片 R
	 * @param listener 监听器
	 * @param b 是否可以被点击
	 */
	public void setLeftImageView1(RelativeLayout headerView,int img,OnClickListener listener,boolean b){
		// Uses container rel1, the same one setLeftImageView configures, so the later of the two
		// calls decides its clickability and listener; only the image id differs.
		RelativeLayout headerview_left_img1=(RelativeLayout) headerView.findViewById(R.id.rel1);
		headerview_left_img1.setClickable(b);
		ImageView left1=(ImageView) headerView.findViewById(R.id.headerview_left_imageview1);
		left1.setImageResource(img);
		headerview_left_img1.setOnClickListener(listener);
	}
	
	/**
	 *左边一个按钮时候的设置 
	 * @param headerView view对象
	 * @param img 图片 R
	 * @param listener 监听器
	 * @param b 是否可以被点击
	 */
	public void setLeftImageView(RelativeLayout headerView,int img,OnClickListener listener,boolean b){
		RelativeLayout headerview_left_img2=(RelativeLayout) headerView.findViewById(R.id.rel1);
		headerview_left_img2.setClickable(b);
		ImageView left2=(ImageView) headerView.findViewById(R.id.headerview_left_imageview);
		left2.setImageResource(img);
		headerview_left_img2.setOnClickListener(listener);
	}
	
	/**
	 * 设置左边带提示条的按钮
	 * @param headerView
	 * @param number
	 */
	public void setLeftBadgeView(RelativeLayout headerView,int number){
		//iv_back图片可以是自己的图片，提示红点默认是该图片的中间位置
		ImageView iv_back=(ImageView) headerView.findViewById(R.id.headerview_left_imageview1);
		// Targets the image that setLeftImageView1 fills, not the one setLeftImageView fills.
		badgeView.setTargetView(iv_back);
		badgeView.setHideOnNull(true);
		badgeView.setBadgeCount(number);
	}

	/**
	 * 设置右边带提示条的按钮
	 * @param headerView
	 * @param number
	 */
	public void setBadgeView(RelativeLayout headerView,int number){
		//iv_back图片可以是自己的图片，提示红点默认是该图片的中间位置
		ImageView iv_back=(ImageView) headerView.findViewById(R.id.headerview_right_textview);
		
		// The same id that setRightImageView fills, cast to ImageView here too.
		badgeView.setTargetView(iv_back);

		//如果提示的数量为0，是否不显示
		badgeView.setHideOnNull(true);
		badgeView.setBadgeCount(number);
	}
	
	/**
	 * 设置右边按钮
	 * @param headerView
	 * @param img
	 * @param listener
	 * @param b
	 */
	public void setRightImageView(RelativeLayout headerView,int img,OnClickListener listener,boolean b){
		// Container rel3 takes the click, while the image sits under its own id inside it.
		RelativeLayout headerview_right_tv=(RelativeLayout) headerView.findViewById(R.id.rel3);
		headerview_right_tv.setClickable(b);
		ImageView right_img=(ImageView) headerView.findViewById(R.id.headerview_right_textview);
		right_img.setImageResource(img);
		headerview_right_tv.setOnClickListener(listener);
	}
	
	/**
	 *最右边有两个按钮时候的设置 
	 * @param headerView view对象
	 * @param img 图片 R
	 * @param listener 监听器
	 * @param b 是否可以被点击
	 */
	public void setRightImageView1(RelativeLayout headerView,int img,OnClickListener listener,boolean b){
		// Despite the left-named locals, this sets the second right-hand slot: container rel2 and
		// image headerview_right1_textview.
		RelativeLayout headerview_left_img1=(RelativeLayout) headerView.findViewById(R.id.rel2);
		headerview_left_img1.setClickable(b);
		ImageView left1=(ImageView) headerView.findViewById(R.id.headerview_right1_textview);
		left1.setImageResource(img);
		headerview_left_img1.setOnClickListener(listener);
	}
	
	/**
	 * 设置中间文字
	 * @param headerView
	 */
	public void setMiddleTextview(RelativeLayout headerView,String str){
		TextView headerView_middle_tv=(TextView) headerView.findViewById(R.id.headerview_middle_textview);
		headerView_middle_tv.setText(str);
	}
	
	
	/**
	 * 设置中间的图片
	 * @param headerView
	 * @param img
	 */
	public void setMiddleImage(RelativeLayout headerView,int img){
		ImageView im=(ImageView) headerView.findViewById(R.id.headerview_middle_iv);
		im.setImageResource(img);
	}
	
	public void setMiddleLinLayout(RelativeLayout headerView,OnClickListener listener,boolean b){
		LinearLayout lil=(LinearLayout) headerView.findViewById(R.id.headerview_middle_lil1);
		lil.setClickable(b);
		lil.setOnClickListener(listener);
	}
	
	public void show(String s) {
		// These settings stay on the shared dialog, so a later show() without text reuses them.
		dialog.setPVisibility(View.VISIBLE);
		dialog.setIVisibility(View.INVISIBLE);
		dialog.setDText(s);
		dialog.show();
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		// Guarded, so calling dismiss while nothing is shown does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * @param layout 弹出框
	 *  
	 */
	public void showPopwindow(View layout) {
		// Each call builds a new Dialog and overwrites menuWindow, so only the latest one can be
		// reached through the field.
		menuWindow = new Dialog(activity, R.style.dialog1);
		// Window features must be requested before setContentView, which is why this step comes
		// first.
		menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		menuWindow.setContentView(layout);
		WindowManager.LayoutParams params = menuWindow.getWindow().getAttributes();
		// Width is 70% of the display width, truncated: a 1080-pixel display gives 756.
		params.width = (int) (activity.getWindowManager()
				.getDefaultDisplay().getWidth()*0.7);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		menuWindow.getWindow().setAttributes(params);
		menuWindow.show();
	}
	
	
	/**
	 * @param layout 弹出框
	 */
	public void showPopwindow1(View layout) {
		menuWindows = new Dialog(activity, R.style.dialog3);
		menuWindows.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// Unlike showPopwindow, neither an outside touch nor Back closes this dialog, so it closes
		// only through a dismiss call on menuWindows.
		menuWindows.setCanceledOnTouchOutside(false);
				menuWindows.setCancelable(false);
		menuWindows.setContentView(layout);
		WindowManager.LayoutParams params = menuWindows.getWindow().getAttributes();
		params.width = (int) (activity.getWindowManager()
				.getDefaultDisplay().getWidth()*0.7);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		menuWindows.getWindow().setAttributes(params);
		menuWindows.show();
	}
}

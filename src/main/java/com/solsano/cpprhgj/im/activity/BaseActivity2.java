package com.solsano.cpprhgj.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.httptools.AppcationHome;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.HashMap;

/**
 * Base screen that gives subclasses the app object, a loading dialog, two preference stores,
 * helpers for a shared title bar, a token request and two popup dialogs sized from the screen
 * width. The title-bar helpers look up fixed ids inside the header layout passed in. The dialog
 * helpers work on the dialog built in onCreate, so subclasses must call super.onCreate before
 * using them. The fields are public, so subclasses read them directly.
 */
public class BaseActivity2 extends FragmentActivity {
	public AppcationHome myapp;
	public Dialog menuWindow,menuWindows;
	/**
	 * Set while the object is constructed to the activity itself; the popup helpers cast it to
	 * Activity to read the display width.
	 */
	public Context context = BaseActivity2.this;


	public MyDialog dialog;
	public SharePreferenceUtil SpUtil,Scache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.myapp = AppcationUtils.getInstance().getAppcationHome();
		dialog = DialogUtils.GetDialog(this);
		SpUtil = new SharePreferenceUtil(this);
		// Scache reads and writes a separate preference file named mlgj_cache, apart from the
		// store SpUtil uses.
		Scache = new SharePreferenceUtil(this, "mlgj_cache");
	}
	
	

	/**
	 * parent must contain rel1 and headerview_left_imageview. The listener is set after
	 * setClickable, and Android marks a view clickable when it is given a non-null listener.
	 */
	public void setLeftImageView(RelativeLayout parent, int resourseId,
			OnClickListener onClickListener, boolean b) {
		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel1);
		relative.setClickable(b);
		ImageView imageView = (ImageView) parent.findViewById(R.id.headerview_left_imageview);
		imageView.setImageResource(resourseId);
		relative.setOnClickListener(onClickListener);

	}
	/**
	 * Uses the same rel1 container as setLeftImageView, but a different image id.
	 */
	public void setLeftImageView1(RelativeLayout parent, int resourseId,
			OnClickListener onClickListener, boolean b) {
		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel1);
		relative.setClickable(b);
		ImageView imageView = (ImageView) parent.findViewById(R.id.headerview_left_imageview1);
		imageView.setImageResource(resourseId);
		relative.setOnClickListener(onClickListener);

	}

	/**
	 * headerview_right_textview is cast to ImageView here and to TextView in setRightTextView, so
	 * a given header layout works with only one of these helpers.
	 */
	public void setRightImageView(RelativeLayout parent, int resourseId,
			OnClickListener onClickListener, boolean b) {
		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel3);
		relative.setClickable(b);
		ImageView imageView = (ImageView) parent.findViewById(R.id.headerview_right_textview);
		imageView.setImageResource(resourseId);
		relative.setOnClickListener(onClickListener);

	}
	public void setRightImageView1(RelativeLayout parent, int resourseId,
			OnClickListener onClickListener, boolean b) {
		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel2);
		relative.setClickable(b);
		ImageView imageView = (ImageView) parent.findViewById(R.id.headerview_right1_textview);
		imageView.setImageResource(resourseId);
		relative.setOnClickListener(onClickListener);

	}

	public void setMiddleTextview(RelativeLayout parent, String content) {
		TextView textView = (TextView) parent.findViewById(R.id.headerview_middle_textview);
		textView.setText(content);
	}
	
	public void setRightTextView(RelativeLayout parent, String content,
			OnClickListener onClickListener,boolean b) {

		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel4);
		relative.setClickable(b);
		TextView textView = (TextView) parent.findViewById(R.id.headerview_right_textview);
		textView.setText(content);
		relative.setOnClickListener(onClickListener);
	}

	/**
	 * The text is set in both cases. flag true hides it but keeps its space (INVISIBLE); flag
	 * false also removes it from the layout (GONE).
	 */
	public void setRightTextView(RelativeLayout parent, String content,
			OnClickListener onClickListener,boolean b, boolean flag) {

		RelativeLayout relative = (RelativeLayout) parent.findViewById(R.id.rel4);
		relative.setClickable(b);
		TextView textView = (TextView) parent.findViewById(R.id.headerview_right_textview);
		textView.setText(content);
		if (flag)
			textView.setVisibility(View.INVISIBLE);
		else
			textView.setVisibility(View.GONE);

		relative.setOnClickListener(onClickListener);

	}

	/**
	 * The stored user_id is used, or Encrypt.getSaveString() when none is saved. Encrypt.SaveToken
	 * fills map before the request to Command.TextUrl reports back through handler.
	 */
	public void getSave_Token(android.os.Handler handler) {
		HashMap<String, String> map = new HashMap<>();
		Encrypt.SaveToken(map,
				SpUtil.getString("user_id", Encrypt.getSaveString()));
		Futil.xutils(Command.TextUrl, map, handler,-2);
	}

	public void dismiss() {
		// Dismisses only when the dialog is showing, so calling this twice is harmless.
		if (dialog.isShowing())
			dialog.dismiss();
	}
	/**
	 * Switches the dialog to its progress state, with the spinner shown and the icon hidden.
	 * show() without arguments reuses whatever state was set last.
	 */
	public void show(String msg) {
		dialog.setPVisibility(View.VISIBLE);
		dialog.setIVisibility(View.INVISIBLE);
		dialog.setDText(msg);
		dialog.show();
	}
	
	public void show() {
		dialog.show();
	}

	/**
	 * Switches to the icon state and updates the text but does not call show, so the message
	 * appears only if the dialog is already open. The handler closes it after 1,000 ms.
	 */
	public void error(String msg, android.os.Handler handler) {
		dialog.setPVisibility(View.INVISIBLE);
		dialog.setIVisibility(View.VISIBLE);
		dialog.setDText(msg);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 1000);

	}
	/**
	 * alaph is the fraction of screen width used: on a 1,080 px screen, 0.8 gives 864 px. Each
	 * call builds a new Dialog and replaces the menuWindow reference.
	 */
	public void showPopwindow(View view, double alaph) {
		menuWindow = new Dialog(context, R.style.dialog1);
		menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuWindow.setContentView(view);
		WindowManager.LayoutParams params = menuWindow.getWindow()
				.getAttributes();
		double width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		params.width = (int) (width * alaph);
		params.height = LayoutParams.WRAP_CONTENT;
		menuWindow.getWindow().setAttributes(params);
		menuWindow.show();
	}
	/**
	 * The width is fixed at 0.7 of the screen, so 1,080 px gives 756. Neither an outside touch nor
	 * the back key closes this dialog, so callers must dismiss menuWindows in code.
	 */
	public void showPopwindow1(View view) {
		menuWindows = new Dialog(context, R.style.dialog3);
		menuWindows.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuWindows.setCanceledOnTouchOutside(false); //点击Dialog外部区域不关闭Dialog
		menuWindows.setCancelable(false);//设置点击返回键不响应
		menuWindows.setContentView(view);
		WindowManager.LayoutParams params = menuWindows.getWindow()
				.getAttributes();
		double width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		params.width = (int) (width * 0.7);
		params.height = LayoutParams.WRAP_CONTENT;
		menuWindows.getWindow().setAttributes(params);
		menuWindows.show();
	}
	
}

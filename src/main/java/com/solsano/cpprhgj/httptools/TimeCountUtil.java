/*
 * Counts down a resend delay on a TextView. While the timer ticks, the view is not clickable and
 * shows the whole seconds left. On finish, the view becomes clickable again and its original label
 * is restored. The caller must call start().
 */
package com.solsano.cpprhgj.httptools;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountUtil extends CountDownTimer{  
	private TextView textView;  
	private Activity mActivity;
    public TimeCountUtil(Activity mActivity,TextView textView, long millisInFuture, long countDownInterval) {  
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
    	this.mActivity=mActivity;
    	this.textView=textView;
    }  
    @Override  
    public void onTick(long millisUntilFinished) {//计时过程显示  
    	// Clicking is turned off on every tick, so the view cannot be tapped again while the count
    	// runs.
    	textView.setClickable(false);
    	// Integer division drops the fraction: 59,500 ms left shows as 59.
    	textView.setText(millisUntilFinished /1000+ "秒后可重新发");   
    }  
    @Override  
    public void onFinish() {//计时完毕时触发  
    	textView.setClickable(true);
    	textView.setText("获取验证\ufffd?");
    }  
}

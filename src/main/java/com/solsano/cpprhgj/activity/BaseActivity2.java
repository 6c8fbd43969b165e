/*
 * Base activity for screens built on TakePhotoActivity from the org.devio.takephoto library.
 * onCreate chains to that class, then fetches the application object, builds the waiting dialog
 * and opens the default preference store plus one named mlgj_cache. Subclasses must call
 * super.onCreate before touching dialog, SpUtil or Scache. The header methods look up fixed ids
 * inside the root view they are given. The dialog methods either drive the one waiting dialog or
 * open a new Dialog sized from the screen width.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.devio.takephoto.app.TakePhotoActivity;

public class BaseActivity2 extends TakePhotoActivity {
    public Dialog menuWindow, menuWindows;
    public MyDialog dialog;
    /**
     * Set by the field initializer to the activity itself, which is why the popup methods can cast
     * it to Activity.
     */
    public Context context = this;
    public SharePreferenceUtil SpUtil;
    public SharePreferenceUtil Scache;
    public AppcationHome myapp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapp = AppcationUtils.getInstance().getAppcationHome();
        dialog = DialogUtils.GetDialog(this);

        SpUtil = new SharePreferenceUtil(this);
        Scache = new SharePreferenceUtil(this, "mlgj_cache");
    }

    /**
     * Puts the icon on headerview_left_imageview1 and attaches the listener to the rel1 container,
     * so taps anywhere in that container count; isVisable is applied as clickability before the
     * listener is set.
     */
    public void setLeftImageView1(RelativeLayout root, int id, OnClickListener clickListener, boolean isVisable) {
        //控制左边的布局
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel1);
        rl_left.setClickable(isVisable);
        ImageView iv_left = (ImageView) root.findViewById(R.id.headerview_left_imageview1);
        iv_left.setImageResource(id);
        rl_left.setOnClickListener(clickListener);
    }


    /**
     * Uses the same rel1 container as setLeftImageView1, but the drawable goes on
     * headerview_left_imageview.
     */
    public void setLeftImageView(RelativeLayout root, int id, OnClickListener clickListener, boolean isVisable) {
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel1);
        rl_left.setClickable(isVisable);
        ImageView iv_left = (ImageView) root.findViewById(R.id.headerview_left_imageview);
        iv_left.setImageResource(id);
        rl_left.setOnClickListener(clickListener);
    }

    public void setRightImageView(RelativeLayout root, int id, OnClickListener clickListener, boolean isVisable) {//rel3
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel3);
        rl_left.setClickable(isVisable);
        ImageView iv_left = (ImageView) root.findViewById(R.id.headerview_right_textview);
        iv_left.setImageResource(id);
        rl_left.setOnClickListener(clickListener);
    }

    public void setRightImageView1(RelativeLayout root, int id, OnClickListener clickListener, boolean isVisable) {
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel2);
        rl_left.setClickable(isVisable);
        ImageView iv_left = (ImageView) root.findViewById(R.id.headerview_right1_textview);
        iv_left.setImageResource(id);
        rl_left.setOnClickListener(clickListener);
    }

    public void setMiddleTextview(RelativeLayout root, String content) {
        TextView contenttext = (TextView) root.findViewById(R.id.headerview_middle_textview);
        contenttext.setText(content);
    }

    /**
     * isVisable both sets rel4 clickable and shows it or removes it with GONE, so passing false
     * takes the whole right-hand area out of the layout.
     */
    public void setRightTextView(RelativeLayout root, String content, OnClickListener clickListener, boolean isVisable) {
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel4);
        rl_left.setClickable(isVisable);
        if (isVisable) {
            rl_left.setVisibility(View.VISIBLE);
        } else {
            rl_left.setVisibility(View.GONE);
        }
        TextView contenttext = (TextView) root.findViewById(R.id.headerview_right_textview);
        contenttext.setText(content);
        rl_left.setOnClickListener(clickListener);
    }

    /**
     * This overload leaves rel4's visibility alone; the text is hidden in both branches, with
     * isHide choosing INVISIBLE, which keeps its space, over GONE, which collapses it.
     */
    public void setRightTextView(RelativeLayout root, String content, OnClickListener clickListener, boolean isVisable, boolean isHide) {
        RelativeLayout rl_left = (RelativeLayout) root.findViewById(R.id.rel4);
        rl_left.setClickable(isVisable);

        TextView contenttext = (TextView) root.findViewById(R.id.headerview_right_textview);
        contenttext.setText(content);

        if (isHide) {
            contenttext.setVisibility(View.INVISIBLE);
        } else {
            contenttext.setVisibility(View.GONE);
        }
        rl_left.setOnClickListener(clickListener);
    }

    /**
     * Requests a save token. Encrypt.SaveToken fills the map from the stored user_id, or from
     * Encrypt.getSaveString() when none is stored. The reply goes to the caller's handler with
     * what -2, so that handler must check for that code.
     */
    public void getSave_Token(Handler handle) {
        HashMap<String, String> map = new HashMap<String, String>();
        Encrypt.SaveToken(map, SpUtil.getString("user_id", Encrypt.getSaveString()));
        Futil.xutils(Command.TextUrl, map, handle, -2);
    }

    //DIALOG 等待框
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Sets setPVisibility to VISIBLE and setIVisibility to INVISIBLE, while error sets the
     * reverse, so the two calls switch the same MyDialog between its two layouts.
     */
    public void show(String s) {

        dialog.setPVisibility(View.VISIBLE);
        dialog.setIVisibility(View.INVISIBLE);
        dialog.setDText(s);
        dialog.show();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Does not open the dialog itself; it changes the content and posts a dismissal 1000 ms later
     * on the handler passed in, so that handler's thread must still be running then.
     */
    public void error(String s, Handler h) {
        dialog.setPVisibility(View.INVISIBLE);
        dialog.setIVisibility(View.VISIBLE);
        dialog.setDText(s);

        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();

            }
        }, 1000);
    }

    /**
     * Shows the view in a dialog whose width is the given fraction of the screen width.
     */
    public void showPopwindow(View inflater, double p) {

        // Each call creates a new Dialog and overwrites menuWindow, which then refers to the
        // latest one.
        menuWindow = new Dialog(context, R.style.dialog1);
        menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindow.setContentView(inflater);

        android.view.WindowManager.LayoutParams layoutParams = menuWindow.getWindow().getAttributes();
        // The width is truncated to an int: a 720 px screen with p 0.9 gives 648 px, and the
        // height wraps the content.
        layoutParams.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * p);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        menuWindow.getWindow().setAttributes(layoutParams);
        menuWindow.show();

    }


    /**
     * Opens a Dialog at a fixed 70 % of the screen width (504 px on a 720 px screen) that the back
     * key and outside touches cannot cancel, so the content view must offer its own way to dismiss
     * menuWindows.
     */
    public void showPopwindow1(View inflater) {

        menuWindows = new Dialog(context, R.style.dialog3);
        menuWindows.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindows.setCanceledOnTouchOutside(false);
        menuWindows.setCancelable(false);

        menuWindows.setContentView(inflater);

        android.view.WindowManager.LayoutParams layoutParams = menuWindows.getWindow().getAttributes();
        layoutParams.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        menuWindows.getWindow().setAttributes(layoutParams);
        menuWindows.show();


    }


}

/*
 * Shows one repair work order passed in the launching Intent under "work", with its images, video
 * and voice clip. When the order is open and belongs to the stored community, it also lets the
 * user complete, transfer or invalidate it. onCreate first requests the list of repair masters,
 * then reads the order and builds the header, the detail views and the media grid. Transfer and
 * invalidate share one path: the confirm button requests a save token that comes back to the
 * handler as -10000, and the flags field then routes it to the transfer request (-32) or the
 * invalidate request (-30). The same handler also receives the voice countdown ticks from
 * UpdateProgress, which drive the grid adapter's timer text.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.view.GridViewForScrollView;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.zxing.viewutils.PopwindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
*维修人，和转移点击事件
*
*
* */

public class WorkInformation2 extends BaseActivity implements OnClickListener {

    /**
     * List position from the "postion" extra, -1 when absent; it is forwarded to CompleteActivity
     * and carried in the EvenBusBean posted after a successful transfer or invalidation.
     */
    private int mPostion;
    /**
     * User id of the master picked in the transfer popup, sent as rep[repair_who] by
     * transferXutils; it stays null until a row is picked.
     */
    private String userid;
    private ImageView ivRight2;
    /**
     * Remarks field of the transfer dialog, rebound each time that dialog is opened.
     */
    private EditText dispatchWorkEtBeizhu;
    private LoadNetImageView qr_image;
    private LinearLayout workZhuanyiLilUser;
    private LinearLayout workZhuanyiLilTime;
    private RelativeLayout work_information2_lil4;

    public static WorkInformation2 instance;

    /**
     * Orders grid entries by their numeric type code, so images ("1") come before the video ("2")
     * and the voice clip ("3"); every type string must parse as an int or compare throws
     * NumberFormatException.
     */
    public class SortComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Type lhsType = (Type) lhs;
            Type rhsType = (Type) rhs;

            // With the single-digit codes getList assigns, subtraction cannot overflow; e.g. "1"
            // against "3" gives -2, so the image sorts first.
            return Integer.parseInt(lhsType.getType()) - Integer.parseInt(rhsType.getType());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_information2);
        context = this;
        // This static reference points at the most recently created instance until it is destroyed.
        instance =this;
        // The master list request is sent before the order is read because it needs only stored
        // session values; its reply fills return_data under code -28, which transferPop later
        // shows.
        xutilsRepairedWho();
        // wk must be set before setheader and setupview, both of which dereference it; a missing
        // extra leaves it null and those calls throw.
        wk = (Work) getIntent().getSerializableExtra("work");
        mPostion = getIntent().getIntExtra("postion", -1);
        setheader();
        setupview();
        setListener();
    }

    /**
     * Binds the views, fills them from wk, sizes the QR code and finally builds the media grid
     * through getList; status, true name and is_op are dereferenced directly, so the order must
     * carry them.
     */
    public void setupview() {

        work_information2_lil4 = (RelativeLayout) findViewById(R.id.work_information2_lil4);
        tvRepairdName = (TextView) findViewById(R.id.tv_repaird_name);
        tvRepairdPhone = (TextView) findViewById(R.id.tv_repaird_phone);
        ivshow = (ImageView) findViewById(R.id.work_information_iv_show);
        qr_image = (LoadNetImageView) findViewById(R.id.qr_image);
        lilshow = (RelativeLayout) findViewById(R.id.work_information_lil_show);
        relshow = (RelativeLayout) findViewById(R.id.work_information_lil_show1);
        icon = (ImageView) findViewById(R.id.work_information_user_iv);
        repair_no = (TextView) findViewById(R.id.work_information2_bianhao);
        repair_status = (TextView) findViewById(R.id.repair_status);
        user_name = (TextView) findViewById(R.id.work_information_user_name);
        user_address = (TextView) findViewById(R.id.work_information_user_address);
        serving_time = (TextView) findViewById(R.id.serving_time);
        description = (TextView) findViewById(R.id.description);
        repair_time = (TextView) findViewById(R.id.repair_time);
        xian = (ImageView) findViewById(R.id.show_xian);
        llRepairdHidden = (LinearLayout) findViewById(R.id.ll_repaird_hidden);
        tvPublicArea = (TextView) findViewById(R.id.tv_public_area);
        show_stus = (ImageView) findViewById(R.id.show_stus);
        gv = (GridViewForScrollView) findViewById(R.id.gridview);
        tvRepairdMasterName = (TextView) findViewById(R.id.tv_repair_master_name);
        tvRepairdMasterPhone = (TextView) findViewById(R.id.tv_repair_master_phone);
        tvState = (TextView) findViewById(R.id.tv_state);
        ivRight2 = (ImageView) findViewById(R.id.work_information_zhixing_iv_show);
        xian1 = (ImageView) findViewById(R.id.xian1);
        tvPostTime = (TextView) findViewById(R.id.tv_post_time);

        Glide.with(this).load(wk.getAvatar()).into(icon);
        // A status of "已无效" is shown in the state label as "已取消", while the repair_status view
        // below still shows the raw status.
        if (wk.getRepair_status().equals("已无效")) {
            tvState.setText("已取消");
        }else {
            tvState.setText(wk.getRepair_status());
        }
        repair_no.setText(wk.getRepair_no());
        repair_status.setText(wk.getRepair_status());

        String nameStr;
        // Falls back to the nickname only when the real name is empty; the customer line joins
        // name and phone with no separator.
        if (wk.getTrue_name().length() > 0) {
            nameStr = wk.getTrue_name();
        } else {
            nameStr = wk.getNick_name();
        }
        user_name.setText(nameStr + wk.getMobile_phone());
        user_address.setText(wk.getRoom_address());
        serving_time.setText(wk.getPost_time());
        description.setText(wk.getDescription());
        tvPostTime.setText(wk.getPost_time());
        tvRepairdMasterName.setText(nameStr);
        tvRepairdMasterPhone.setText(wk.getMobile_phone());
        // When repair_time holds the literal "预约" value, the appointed serving_time is shown
        // instead.
        if ("预约".equals(wk.getRepair_time())) {
            repair_time.setText(wk.getServing_time());
        }else {
            repair_time.setText(wk.getRepair_time());
        }
        tvRepairdName.setText(wk.getRepair_master_name());
        tvRepairdPhone.setText(wk.getRepair_master_phone());
        ImageLoader.getInstance().displayImage(wk.getRepair_qrcode(),qr_image);
        // The QR image is made square at 60% of the screen width; on a 1080 px wide screen that is
        // (int)(1080 * 0.6) = 648 px per side.
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = qr_image.getLayoutParams();
        lp.height = (int) (displayWidth * 0.6);
        lp.width = (int) (displayWidth * 0.6);
        qr_image.setLayoutParams(lp);
        // An is_op of "P" shows the public-area label and hides the lil4 section; any other value
        // keeps the layout defaults.
        if (wk.getIs_op().equals("P")) {
            tvPublicArea.setVisibility(View.VISIBLE);
            work_information2_lil4.setVisibility(View.GONE);
        }

        TextView position = (TextView) findViewById(R.id.position);
        position.setText(wk.getPosition());

        // getList must run after gv is bound above, since it attaches the adapter to it.
        getList();

    }

    /**
     * Wires the two section arrows to onClick and the media grid to a per-type action: image
     * viewer, fullscreen video popup, or voice play/stop toggle.
     */
    public void setListener() {
        ivshow.setOnClickListener(this);
        ivRight2.setOnClickListener(this);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Grid positions match indices in the image list built below only because getList
                // sorts all type "1" entries to the front; e.g. with three images, tapping the
                // second passes select 1 and its path is pict.get(1).
                if (types.get(position).getType().equals("1")) {
                    ArrayList<String> pict = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        if (types.get(i).getType().equals("1")) {
                            pict.add(types.get(i).getFilepath());
                        }
                    }
                    startActivity(new Intent(context, BigImg3.class).putExtra("select", position).putStringArrayListExtra("list", pict));
                } else if (types.get(position).getType().equals("2")) {
                    View contentView2 = View.inflate(WorkInformation2.this,
                            R.layout.popwindow, null);
                    // A full-screen, focusable popup with a translucent dark background hosts the
                    // video player.
                    final PopupWindow pw1 = new PopupWindow(contentView2,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, true);
                    // 设置具体的属性
                    pw1.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                    pw1.setFocusable(true);
                    pw1.setAnimationStyle(R.style.PopupAnimation);
                    // Any touch reaching the popup's root dismisses it; returning false leaves the
                    // event unconsumed.
                    contentView2.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (pw1.isShowing()) {
                                pw1.dismiss();
                            }
                            return false;
                        }
                    });
                    final JCVideoPlayerStandard video = (JCVideoPlayerStandard) contentView2.findViewById(R.id.custom_videoplayer_standard);
                    // The player gets the item's remote path, not the File that getList may have
                    // attached.
                    video.setUp(
                            types.get(position).getPath(),
                            JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
                    Log.d("TTTTT    ", Scache.getString("app_video_url", "") + types.get(position).getPath());
                    // Releasing the player on dismiss stops playback however the popup closes:
                    // back button, touch or system.
                    pw1.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            video.release();
                        }
                    });
                    video.getBackButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pw1.isShowing()) {
                                pw1.dismiss();
                            }
                        }
                    });
                    pw1.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else if (types.get(position).getType().equals("3")) {
                    // playState chooses between starting and stopping; a tap while playing always
                    // stops and releases rather than pausing.
                    if (!playState) {
                        mediaPlayer = new MediaPlayer();
                        // The source is wk.getVoice(), the same value stored in the item's path.
                        String u = wk.getVoice();
                        try {
                            mediaPlayer.setDataSource(u);
                            // prepare() is synchronous, so the UI thread waits until the source is
                            // ready before start().
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            playState = true;
                            // The countdown runs for the recorded duration in whole seconds;
                            // parseInt throws NumberFormatException for a non-numeric voice time,
                            // which is not among the caught exceptions.
                            updateProgress = new UpdateProgress(Integer.parseInt(types.get(position).getTime()));
                            updateProgress.start();
                            // On natural end the adapter goes back to showing the full duration
                            // (flag false), and both the player and the countdown thread are
                            // released.
                            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    adapter.setflag(0, false);
                                    if (playState) {
                                        playState = false;
                                    }
                                    releaseVoice();
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            // Each setup failure releases the partly built player so the next tap
                            // starts from scratch, then reports that playback failed.
                            e.printStackTrace();
                            releaseVoice();
                            Futil.showToast(context, "播放失败");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            releaseVoice();
                            Futil.showToast(context, "播放失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            releaseVoice();
                            Futil.showToast(context, "播放失败");
                        }
                    } else {
                        // Stopping resets the label to the full duration before releasing the
                        // player.
                        adapter.setflag(0, false);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            playState = false;
                        } else {
                            playState = false;
                        }
                        releaseVoice();
                    }
                }
            }
        });
    }

    /**
     * Builds the header: back button, title and, only for orders whose status is not "已处理" and
     * whose community_id equals the stored one, a "..." menu offering complete, transfer,
     * invalidate and close; it reads wk, so onCreate must set it first.
     */
    public void setheader() {
        header = (RelativeLayout) findViewById(R.id.work_information2_lil1);
        setLeftImageView1(header, R.drawable.left, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "工单详情");
        if (wk.getRepair_status().equals("已处理")) {
        }else {
            // With no stored community_id the default "No" is compared instead.
            if (SpUtil.getString("community_id", "No").equals(wk.getCommunity_id())) {
                setRightTextView(header, "... ", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
                        View contentView = View.inflate(context, R.layout.operation_dialog, null);
                        dialog.setContentView(contentView);
                        dialog.show();
                        // Touching anywhere on the menu's root view dismisses it and consumes the
                        // touch.
                        contentView.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                dialog.dismiss();
                                return true;
                            }
                        });
                        contentView.findViewById(R.id.operation_main_complete)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // CompleteActivity receives only the list position, not
                                        // the order itself.
                                        Intent intent = new Intent(context, CompleteActivity.class);
                                        intent.putExtra("postion", mPostion);
                                        context.startActivity(intent);
                                    }
                                });

                        contentView.findViewById(R.id.operation_main_transfer)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // true marks the coming save-token reply for the transfer
                                        // request; the invalidate button sets it false.
                                        flags = true;

                                        dialog.dismiss();
                                        final Dialog dialog1 = new Dialog(context, R.style.dialog);
                                        View contentView = View.inflate(context, R.layout.work_zhuanyi, null);
                                        dialog1.setContentView(contentView);
                                        LayoutParams lp = dialog1.getWindow().getAttributes();
                                        Display d = ((Activity) WorkInformation2.this.context).getWindowManager()
                                                .getDefaultDisplay();
                                        // The transfer dialog takes 80% of the screen width and
                                        // wraps its height; on a 1080 px wide screen that is 864
                                        // px.
                                        lp.width = (int) (d.getWidth() * 0.8);
                                        lp.height = LayoutParams.WRAP_CONTENT;
                                        dialog1.getWindow().setAttributes(lp);
                                        dialog1.show();
                                        // Outside touches do not close this dialog; only the
                                        // cancel icon or a passing confirm does.
                                        dialog1.setCanceledOnTouchOutside(false);
                                        contentView.findViewById(R.id.work_zhuanyi_iv_cancle)
                                                .setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog1.dismiss();
                                                    }
                                                });
                                        contentView.findViewById(R.id.dispatch_work_btn_yes)
                                                .setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Confirm needs a picked master and a connection;
                                                        // only then is the dialog closed and a save token
                                                        // requested, whose reply arrives as -10000.
                                                        if (tvTransfer.getText().toString().equals("")) {
                                                            Futil.showToast(context, "请选择维修师傅");
                                                        } else if (Futil.isNetworkConnected()) {
                                                            dialog1.dismiss();
                                                            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);

                                                        } else {
                                                            Futil.showToast(context, "网络似乎有问题...");
                                                        }
                                                    }
                                                });

                                        // These fields are rebound each time the dialog opens, so
                                        // transferXutils reads the dialog that was confirmed last.
                                        workZhuanyiLilUser = (LinearLayout) contentView.findViewById(R.id.work_zhuanyi_lil_user);
                                        tvTransfer = (TextView) contentView.findViewById(R.id.tv_transfer);
                                        workZhuanyiLilTime = (LinearLayout) contentView.findViewById(R.id.work_zhuanyi_lil_time);
                                        tvAppoitment = (TextView) contentView.findViewById(R.id.tv_appoitment);
                                        dispatchWorkEtBeizhu = (EditText) contentView.findViewById(R.id.dispatch_work_et_beizhu);

                                        workZhuanyiLilUser.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The popup is rebuilt from return_data on every
                                                // tap; if the -28 reply has not arrived or did not
                                                // pass, the list is empty.
                                                transferPop();
                                                PopwindowUtils.popwindow.showAsDropDown(workZhuanyiLilUser, 0, 0, 1);
                                            }
                                        });

                                        workZhuanyiLilTime.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Request code 5; onActivityResult fills
                                                // tvAppoitment with the returned time.
                                                startActivityForResult(new Intent(context, TimeSelectActivity.class), 5);
                                            }
                                        });

                                    }
                                });
                        contentView.findViewById(R.id.operation_main_nullity)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // false routes the save-token reply to editInvalidXutils.
                                        flags = false;

                                        dialog.dismiss();
                                        final Dialog dialog1 = new Dialog(context, R.style.dialog);
                                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        View contentView = View.inflate(context, R.layout.dispatch_work_cancle, null);
                                        iv = (ImageView) contentView.findViewById(R.id.dispatch_work_iv_cancle);
                                        edtRemarks = (EditText) contentView.findViewById(R.id.dispatch_work_et_beizhu);
                                        Button btnYes = (Button) contentView.findViewById(R.id.dispatch_work_btn_yes);
                                        dialog1.setContentView(contentView);
                                        LayoutParams lp = dialog1.getWindow().getAttributes();
                                        Display d = ((Activity) WorkInformation2.this.context).getWindowManager()
                                                .getDefaultDisplay();
                                        lp.width = (int) (d.getWidth() * 0.8);
                                        // Sized to 80% of the display width and 40% of its height;
                                        // on a 1080 x 1920 screen that is 864 x 768 px.
                                        lp.height = (int) (d.getHeight() * 0.4);
                                        dialog1.getWindow().setAttributes(lp);
                                        dialog1.show();
                                        btnYes.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Without a connection the tap does nothing and the
                                                // dialog stays open; with one the token request is
                                                // sent and the dialog closes.
                                                if (Futil.isNetworkConnected()) {
                                                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),
                                                            handler, -10000);
                                                    dialog1.dismiss();
                                                }
                                            }
                                        });
                                        iv.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog1.dismiss();
                                            }
                                        });
                                    }
                                });
                        // Closes the menu without any action.
                        contentView.findViewById(R.id.operation_main_nullity_cancle)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                    }

                }, true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 5 is acted on, whatever the requestCode; data is then read without a
        // null check, so a return with that code must carry an Intent with a "time" extra.
        if (resultCode == 5) {
            tvAppoitment.setText(data.getStringExtra("time"));
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing first stops the countdown thread and frees the player, so no new tick is sent
        // after the activity is gone.
        releaseVoice();
        // The identity check keeps an older instance being destroyed from clearing the reference
        // to a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Teardown for voice playback: it interrupts the countdown thread (its sleep then throws and
     * run returns), releases the player and resets playState; both fields are null-checked, so it
     * can run when nothing is playing.
     */
    private void releaseVoice() {
        if (updateProgress != null) {
            updateProgress.interrupt();
            updateProgress = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = false;
    }

    @Override
    public void onClick(View v) {
        // Each arrow toggles its section; isShown also reports false when an ancestor is hidden,
        // in which case a tap makes the section visible.
        switch (v.getId()) {
            case R.id.work_information_iv_show:
                if (lilshow.isShown()) {
                    ivshow.setImageResource(R.drawable.sysicon_n_36_2x);
                    lilshow.setVisibility(View.GONE);
                } else {
                    ivshow.setImageResource(R.drawable.sysicon_n_39_2x);
                    lilshow.setVisibility(View.VISIBLE);
                }

                break;
            // The divider xian1 is toggled together with this section.
            case R.id.work_information_zhixing_iv_show:
                if (relshow.isShown()) {
                    ivRight2.setImageResource(R.drawable.sysicon_n_36_2x);
                    relshow.setVisibility(View.GONE);
                    xian1.setVisibility(View.GONE);
                } else {
                    ivRight2.setImageResource(R.drawable.sysicon_n_39_2x);
                    relshow.setVisibility(View.VISIBLE);
                    xian1.setVisibility(View.VISIBLE);
                }
                break;
        }
    }



    // 选择时间对话框
    private void timeSelect() {
        // Shows a full date-and-time picker starting at the current time, with non-cyclic wheels,
        // and cancelable.
        TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
            }
        });
        pvTime.show();

    }

    //POPWINDOW选择
    private View popView;
    /**
     * Bound in setupview; shows the order's post time, the same value placed in serving_time.
     */
    private TextView tvPostTime;

    /**
     * Builds the master-picker popup through PopwindowUtils and fills it from return_data; the
     * caller shows it under the user row right after, and picking a row closes it, shows the
     * master's name in tvTransfer and keeps the id in userid for transferXutils.
     */
    public void transferPop() {
        popView = PopwindowUtils.popwindow(R.layout.pop_transfer);
        ListView lv = (ListView) popView.findViewById(R.id.lv_transfer);

        // This local adapter shadows the grid adapter field of the same name.
        SpinnerAdapter adapter = new SpinnerAdapter(context, return_data);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopwindowUtils.popwindow.dismiss();
                tvTransfer.setText(return_data.get(position).getTure_name());
                userid = return_data.get(position).getUser_id();
            }
        });

    }

    /**
     * Grid adapter created in getList; the handler and the voice listeners call setflag on it, so
     * it must exist before they run.
     */
    GridAdapter adapter;

    /**
     * Flattens the order's media into types: one type "1" entry per image URL, at most one video
     * entry ("2") with its thumbnail as filepath and URL as path, and at most one voice entry
     * ("3") with its duration, then sorts and binds them to the grid.
     */
    public void getList() {
        // getImages() must be non-null; an empty list adds no image entries.
        if (wk.getImages().size() > 0) {
            for (int i = 0; i < wk.getImages().size(); i++) {
                Type type = new Type();
                type.setFilepath(wk.getImages().get(i));
                type.setType("1");
                types.add(type);
            }
        }

        if (!TextUtils.isEmpty(wk.getVideo())) {
            Type type = new Type();
            type.setFilepath(wk.getVideo_im());
            type.setType("2");
            type.setPath(wk.getVideo());
            // The File is resolved against the cached app_video_url base; a null result just
            // leaves the entry without a file.
            File file = FileUtils
                    .setFile(Scache.getString("app_video_url",""),wk.getVideo());
            if (file != null) {
                type.setFile(file);
            }

            types.add(type);
        }
        if (!TextUtils.isEmpty(wk.getVoice())) {
            Type type = new Type();
            type.setTime(wk.getVoice_time());
            type.setType("3");
            type.setPath(wk.getVoice());
            File file = FileUtils
                    .setFile(Scache.getString("app_voice_url",""),wk.getVoice());
            if (file != null) {
                type.setFile(file);
            }
            types.add(type);
        }
        // Collections.sort is stable, so images keep the order the server gave.
        Collections.sort(types, comp);
        adapter = new GridAdapter(context, types);

        gv.setAdapter(adapter);

    }
    private Context context;
    ImageView icon, show_stus, xian, xian1;
    TextView user_address, user_name, repair_time, serving_time, repair_status,
            description, repair_no;
    RelativeLayout header;
    /**
     * true after Transfer, false after Invalidate; decides where the -10000 save-token reply goes.
     */
    private boolean flags;
    Comparator comp = new SortComparator();
    MediaPlayer mediaPlayer;
    private UpdateProgress updateProgress;
    /**
     * true from a successful start until stop, completion or releaseVoice.
     */
    boolean playState;
    /**
     * Media entries for the grid, handed by reference to GridAdapter, so the adapter reads this
     * same list.
     */
    List<Type> types = new ArrayList<>();
    Work wk;
    GridViewForScrollView gv;
    ImageView ivshow;
    RelativeLayout lilshow, relshow;
    private ImageView iv;
    private EditText edtRemarks;
    private LinearLayout llRepairdHidden;
    private TextView tvPublicArea;
    private TextView tvRepairdMasterName;
    private TextView tvRepairdMasterPhone;
    private TextView tvState;
    private TextView tvAppoitment;
    private TextView tvTransfer;
    private TextView tvRepairdName;
    private TextView tvRepairdPhone;

    /**
     * Renders the media cells: images and the video thumbnail through ImageLoader, the video with
     * the ivs overlay shown, and the voice entry as a duration label; flag and time form one
     * countdown state shared by all cells.
     */
    public class GridAdapter extends BaseAdapter {
        boolean flag;
        private LayoutInflater inflater;
        List<Type> types;

        public GridAdapter(Context context, List<Type> types) {
            inflater = LayoutInflater.from(context);
            this.types = types;
        }

        /**
         * With flag true the voice cell shows time as the remaining seconds; with false it shows
         * the recorded duration, and each call redraws the grid.
         */
        public void setflag(int time, boolean flag) {
            this.flag = flag;
            this.time = time;
            notifyDataSetChanged();
        }

        public int getCount() {
            return types.size();
        }

        public Object getItem(int position) {
            return types.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        int time;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.photo_item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (LoadNetImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.show = (LinearLayout) convertView
                        .findViewById(R.id.show);
                holder.stbo = (ImageView) convertView.findViewById(R.id.stbo);
                holder.time = (TextView) convertView
                        .findViewById(R.id.luyin_time);
                holder.ivs = (ImageView) convertView.findViewById(R.id.item_grida_images);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            if (types.get(position).getType().equals("1")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(), holder.image);
            } else if (types.get(position).getType().equals("2")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(),holder.image);
            } else if (types.get(position).getType().equals("3")) {
                // The voice cell hides the image and shows the duration row; the label first shows
                // the recorded length, e.g. "12''" for a time of 12.
                holder.image.setImageBitmap(types.get(position).getBm());
                holder.image.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                holder.show.setVisibility(View.VISIBLE);
                Log.d("this is speech time", types.get(position).getTime()
                        + ":::" + time);
                holder.time.setText(types.get(position).getTime() + "''");

                // A negative time, which the handler passes along with network reply codes such as
                // -28, is replaced by the recorded duration, so the label never shows a negative
                // count.
                if (time < 0) {
                    time = Integer.parseInt(types.get(position)
                            .getTime());
                }
                // While counting, the label is overwritten with the remaining seconds.
                if (flag) {

                    holder.time.setText(time + "''");
                }
            }
            return convertView;
        }

        public class ViewHolder {
            LoadNetImageView image;
            public ImageView stbo,ivs;
            RelativeLayout lil;
            LinearLayout show;
            TextView time;
        }
    }

    /**
     * Countdown thread: every 900 ms it posts the remaining seconds as the message code, so for
     * time 3 it sends 2, 1, 0; these codes are never negative, so they do not clash with the
     * negative network codes.
     */
    private class UpdateProgress extends Thread {
        int time;

        public UpdateProgress(int time) {
            this.time = time;
        }

        public void run() {
            for (int i = 0; i < time; i++) {
                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                handler.sendEmptyMessage(time - i - 1);
            }
        }

    }

    /**
     * Repair masters from the -28 reply, empty until a reply passes; a reply that does not pass
     * keeps the previous list.
     */
    private List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
    /**
     * Created with the activity, so it runs on the main looper; every message, network reply or
     * countdown tick first calls setflag with its code, then the code picks the branch: -28 master
     * list, -10000 save token, -32 transfer result, -30 invalidate result.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            adapter.setflag(msg.what, true);
            if (msg.what == -28) {
                String json = msg.obj.toString();
                // The reply is parsed only when Futil.judge yields "1".
                String judge = Futil.judge(json, context);
                if (judge.equals("1")) {
                    Gson gson = new Gson();
                    RepairdMasterBean bean = gson.fromJson(json, RepairdMasterBean.class);
                    return_data = bean.getReturn_data();
                }
            } else if (msg.what == -10000) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Only state "1" yields a token; any other state or a missing key ends the
                    // flow, since JSONException is only printed.
                    if (json.getString("state").equals("1")) {
                        String token = json.getJSONObject("return_data").getString("save_token");
                        if (flags) {
                            transferXutils(token);
                        } else {
                            editInvalidXutils(token);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -32) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.getString("state").equals("1")) {

                        // Both outcomes toast the server's return_data text; only success sets the
                        // SpUtil marker, posts the transfer event and closes.
                        Futil.showToast(context, json.getString("return_data"));
                        SpUtil.setString("workInformation2", "workInformation2");
                        EventBus.getDefault().post(new EvenBusBean(mPostion, "完成转移"));
                        finish();

                    } else {
                        Futil.showToast(context, json.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -30) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.getString("state").equals("1")) {
                        Futil.showToast(context, json.getString("return_data"));
                        SpUtil.setString("workInformation2", "workInformation2");
                        // The invalidate event is posted only when a list position was passed in;
                        // on success the activity finishes either way.
                        if (mPostion != -1) {
                            EventBus.getDefault().post(new EvenBusBean(mPostion, "完成无效"));
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Sends the transfer (type "S") to Command.TextUrl with the picked master, appointment text
     * and remarks, and the reply comes back as -32; if no master is shown, only the toast appears
     * and the token goes unused.
     */
    private void transferXutils(String token) {
        HashMap<String, String> map = new HashMap<String, String>();
        // AddMap receives the api, module and action names plus the stored user and session ids.
        Encrypt.AddMap(map, "mlgj_api", "repair", "accept",
                SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        map.put("property_id", SpUtil.getString("property_id", ""));
        map.put("community_id", SpUtil.getString("community_id", ""));
        //savetoken
        map.put("save_token", token);
        if (tvTransfer.getText().toString().equals("")) {
            Futil.showToast(context, "请选择维修师傅");
        } else {
            map.put("rep[repair_who]", userid);
            map.put("type", "S");
            map.put("rep[repair_id]", wk.getRepair_id());
            // The appointment text is sent as shown, empty when no time was picked.
            map.put("rep[appointed_time]", tvAppoitment.getText().toString());
            map.put("rep[remarks]", dispatchWorkEtBeizhu.getText().toString());
            Futil.xutils(Command.TextUrl, map, handler, -32);
        }
    }
    //接收维修人
    private void xutilsRepairedWho() {
        // Skipped without a stored property_id or network, which leaves return_data empty.
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> map = new HashMap<String, String>();
                Encrypt.AddMap(map, "mlgj_api", "repair", "repair_who",
                        SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                map.put("property_id", SpUtil.getString("property_id", ""));
                map.put("community_id", SpUtil.getString("community_id", ""));
                Futil.xutils(Command.TextUrl, map, handler, -28);
            }
        }
    }
    //无效传保存量
    private void editInvalidXutils(String token) {
        // Without network no request is sent and the activity stays open.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "edit_invalid",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("property_id", SpUtil.getString("property_id", ""));
            map.put("community_id", SpUtil.getString("community_id", ""));
            map.put("save_token", token);
            map.put("rep[repair_id]", wk.getRepair_id());
            // edtRemarks belongs to the invalidate dialog, so this runs only after that dialog has
            // been opened.
            map.put("rep[work_remarks]", edtRemarks.getText().toString());
            Futil.xutils(Command.TextUrl, map, handler, -30);
        }
    }
}

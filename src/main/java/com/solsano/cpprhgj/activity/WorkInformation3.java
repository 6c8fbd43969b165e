/*
 * Shows one repair work order, a Work object passed in the launching Intent under "work", as a
 * read-only detail screen. onCreate binds and fills every view from that Work in setupview, then
 * sets the title bar, then attaches click listeners. setupview must come first, because it also
 * calls getList, which builds the adapter that the listeners and the handler use. Attachments
 * become one sorted list of Type items in a grid: images open a full-screen viewer, a video plays
 * in a popup, and a voice clip plays through MediaPlayer. While the clip plays, a UpdateProgress
 * thread counts down seconds through the main-thread handler into the adapter.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.view.GridViewForScrollView;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkInformation3 extends BaseActivity implements View.OnClickListener {
    Work wk;
    TextView repair_no;
    TextView user_name;
    TextView user_address;
    TextView serving_time;
    TextView description;
    TextView repair_time;
    RelativeLayout header;
    RelativeLayout lilshow, relshow1, relshow2, relshow3;
    ImageView icon, xian, ivshow, zhixing_iv_show;
    ImageView show_stus;
    ImageView iv3, iv4;
    ImageView xian1;
    private ImageView ivExcuteState;
    /**
     * 执行过程下部分
     */
    private ImageView ivExcuteStateBottom;
    private ImageView ivExcuteStateBlow;
    TextView tv1;
    TextView tv2;
    GridViewForScrollView gv;
    List<Type> types = new ArrayList<Type>();
    GridAdapter adapter;
    boolean playState;
    MediaPlayer mediaPlayer;
    private UpdateProgress updateProgress;
    private ImageView mQian;
    private RelativeLayout work_information2_lil4;
    private LoadNetImageView qr_image;
    private LinearLayout rl_hidden;
    private LinearLayout rl_hidden2, rl_hidden3;
    //维修状态
    private TextView tv_state;
    //手续费
    private TextView tv_poundage;
    //网上支付费用
    private TextView tvNetFree;
    //维修师傅信息
    private LinearLayout llRepairdHidden;
    //维修师傅名字
    private RelativeLayout rlRepairdName;
    //维修师傅
    private RelativeLayout rlRepairdPhone;
    //进出门时间
    private RelativeLayout rlRepairdTime;
    //材料费
    private TextView tv_material_cost;
    //商户费
    private TextView tv_merchant_fee;
    //进门时间
    private TextView tv_home_time;
    //出门时间
    private TextView tv_household_time;
    //完工时间
    private TextView tv_makespan;
    //验收状态
    private TextView tv_check;
    //满意度
    private TextView tv_satisfied;
    //服务质量
    private TextView tv_service_quality;
    //其他意见
    private TextView tv_other_idea;
    //反馈内容
    private TextView tv_reply_content;
    //验收时间
    private TextView tvAcceptTime;
    //网上支付
    private RelativeLayout rlOnlineNet;
    //原水师傅
    private TextView tvRepairName;
    // 原水师傅电话
    private TextView tvRepairPhone;
    //验收布局(公共区域隐藏)
    private TextView tvPublicArea;
    //执行师傅的处理结果
    private TextView tvRemarks;
    TextView tvLineBlack;
    TextView tvLineBlack2,tvLineBlack_3;
    //发单时间
    private TextView tvPostTime;
    //维修师傅名字
    private TextView tvRepairdMasterName;
    //维修师傅的电话
    //repair_master_phone
    private TextView tvRepairdMasterPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_information3);
        // The whole screen reads from this Work, so a launch without a "work" extra leaves it null
        // and setupview fails on its first use.
        wk = (Work) getIntent().getSerializableExtra("work");
        setupview();
        setheader();
        setListener();
    }

    /**
     * Looks up every view once and stores it in a field, then fills it from wk. Visibility is set
     * by fixed rules: the order status, whether the order is a public-area one, and the "cancle"
     * preference value. getList runs at the end, so the grid adapter exists once this returns.
     */
    public void setupview() {
        mQian = (ImageView) findViewById(R.id.qianming_icon);

        work_information2_lil4 = (RelativeLayout) findViewById(R.id.work_information2_lil4);
        qr_image = findViewById(R.id.qr_image);
        rl_hidden = findViewById(R.id.tv_hidden);
        rl_hidden2 = findViewById(R.id.rl_hidden2);
        rl_hidden3 = findViewById(R.id.rl_hidden3);
        rlRepairdName = findViewById(R.id.rl_repaird_name);
        rlRepairdPhone = findViewById(R.id.rl_repaird_phone);
        rlRepairdTime = findViewById(R.id.rl_repaird_time);
        tv_state = findViewById(R.id.tv_state);
        tv_poundage = findViewById(R.id.tv_poundage);
        tvNetFree = findViewById(R.id.tv_net_free);
        llRepairdHidden = findViewById(R.id.ll_repaird_hidden);
        tv_material_cost = findViewById(R.id.tv_material_cost);
        tv_merchant_fee = findViewById(R.id.tv_merchant_fee);
        tv_home_time = findViewById(R.id.tv_home_time);
        tv_household_time = findViewById(R.id.tv_household_time);
        tv_makespan = findViewById(R.id.tv_makespan);
        tvAcceptTime = findViewById(R.id.tv_accept_time);
        rlOnlineNet = findViewById(R.id.rl_online_net);
        tvRepairName = findViewById(R.id.tv_repaird_name);
        tvRepairPhone = findViewById(R.id.tv_repaird_phone);
        //验收信息
        tvPublicArea = findViewById(R.id.tv_public_area);

        tv_check = findViewById(R.id.tv_check);
        tv_satisfied = findViewById(R.id.tv_satisfied);
        tv_service_quality = findViewById(R.id.tv_service_quality);
        tv_other_idea = findViewById(R.id.tv_other_idea);
        tv_reply_content = findViewById(R.id.tv_reply_content);

        tvPostTime = findViewById(R.id.tv_post_time);
        //物业维修师傅的名字
        tvRepairdMasterName = findViewById(R.id.tv_repair_master_name);
        tvRepairdMasterPhone = findViewById(R.id.tv_repair_master_phone);


        ivshow = (ImageView) findViewById(R.id.work_information_iv_show);
        lilshow = (RelativeLayout) findViewById(R.id.work_information_lil_show);
        relshow1 = (RelativeLayout) findViewById(R.id.work_information_zhixing_lil_show);
        relshow2 = (RelativeLayout) findViewById(R.id.work_information_yanshou_lil_show);
        relshow3 = (RelativeLayout) findViewById(R.id.work_information_fankui_lil_show);

        tvLineBlack = (TextView) findViewById(R.id.tv_line_black);
        tvLineBlack2 = (TextView) findViewById(R.id.tv_line_black2);
        tvLineBlack_3 = (TextView) findViewById(R.id.tv_line_black_3);
        zhixing_iv_show = (ImageView) findViewById(R.id.work_information_zhixing_iv_show);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        ivExcuteState = findViewById(R.id.iv_excute_state);

        ivExcuteStateBlow = findViewById(R.id.iv_excute_blow);
        ivExcuteStateBottom = findViewById(R.id.iv_excute_bottom);

        xian1 = (ImageView) findViewById(R.id.xian1);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        icon = (ImageView) findViewById(R.id.work_information_user_iv);
        repair_no = (TextView) findViewById(R.id.work_information2_bianhao);
        user_name = (TextView) findViewById(R.id.work_information_user_name);
        user_address = (TextView) findViewById(R.id.work_information_user_address);
        serving_time = (TextView) findViewById(R.id.serving_time);
        description = (TextView) findViewById(R.id.description);
        repair_time = (TextView) findViewById(R.id.repair_time);
        xian = (ImageView) findViewById(R.id.show_xian);
        show_stus = (ImageView) findViewById(R.id.show_stus);
        gv = (GridViewForScrollView) findViewById(R.id.gridview);
        tvRemarks = (TextView) findViewById(R.id.tv_remarks);

        // Glide loads the signature image from wk.getAutograph(), caching it on disk and scaling
        // it to fit mQian.
        Glide.with(context).load(wk.getAutograph()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().fitCenter().into(mQian);
        ImageLoader.getInstance().displayImage(wk.getAvatar(), icon);
        repair_no.setText(wk.getRepair_no());
        String name = "";
        // An empty true name falls back to the nickname; the chosen name is then joined straight
        // onto the phone number with no separator.
        if (!("".equals(wk.getTrue_name()))) {
            name = wk.getTrue_name();
        } else {
            name = wk.getNick_name();
        }
        user_name.setText(name + wk.getMobile_phone());
        user_address.setText(wk.getRoom_address());
        serving_time.setText(wk.getPost_time());
        //发单时间
        tvPostTime.setText(wk.getPost_time());

        //维护师傅
        tvRepairdMasterName.setText(name);
        tvRepairdMasterPhone.setText(wk.getMobile_phone());

        // An empty description removes its view with GONE, so it takes no space, instead of
        // showing a blank line.
        if (!wk.getDescription().isEmpty()) {
            description.setText(wk.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        String repair_time1 = wk.getRepair_time();
        // When the repair time field holds the appointment marker "预约", the agreed serving time is
        // shown in its place; any other value is shown as it is.
        if ("预约".equals(repair_time1)) {
            repair_time.setText(wk.getServing_time());
        } else {
            repair_time.setText(wk.getRepair_time());
        }
        //原水师傅
        tvRepairName.setText(wk.getRepair_master_name());
        tvRepairPhone.setText(wk.getRepair_master_phone());

        //二维码图片
        ImageLoader.getInstance().displayImage(wk.getRepair_qrcode(), qr_image);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = qr_image.getLayoutParams();

        // The QR code is made square at 60% of the screen width, truncated to an int; for example
        // 1080 px wide gives 648 x 648 px.
        params.width = params.height = (int) (width * 0.6);
        qr_image.setLayoutParams(params);

        // Orders whose Is_op is "P" are public-area orders: the lil4 block is hidden and the
        // public-area label is shown instead.
        if (wk.getIs_op().equals("P")) {
            //公共区域
            work_information2_lil4.setVisibility(View.GONE);
            tvPublicArea.setVisibility(View.VISIBLE);
        }
        TextView postiton = (TextView) findViewById(R.id.position);
        postiton.setText(wk.getPosition());

        // The status "已无效" (invalid) is shown to the user as "已取消" (cancelled); every other status
        // is shown unchanged.
        if (wk.getRepair_status().equals("已无效")) {
            tv_state.setText("已取消");
        } else {
            tv_state.setText(wk.getRepair_status());
        }

        //执行过程皮信息
        tvRemarks.setText(wk.getRemarks());
        //验收信息
        tvAcceptTime.setText(wk.getPost_time());
        tvNetFree.setText(wk.getOnline_pay_cost() + " 元");
        tv_poundage.setText(wk.getService_charge() + " 元");
        tv_merchant_fee.setText(wk.getMaterial_fee() + " 元");
        tv_material_cost.setText(wk.getOwner_cost() + " 元");
        tv_home_time.setText(wk.getCome_in_time());
        tv_household_time.setText(wk.getCome_out_time());
        tv_makespan.setText(wk.getFinished_time());
        tv_check.setText("已验收");
        tv_satisfied.setText(wk.getSatisfied());
        tv_service_quality.setText(wk.getService_quality());
        tv_other_idea.setText(wk.getContents());
        // When the saved "cancle" preference equals "cancle" and the order is invalid or
        // cancelled, the repair-master rows and the lower execution-state images are hidden. In
        // every other case those rows are made visible, and the rl_hidden2 block shows unless the
        // status is "已处理" (processed).
        if (SpUtil.getString("cancle", "").equals("cancle") && (wk.getRepair_status().equals("已无效") || wk.getRepair_status().equals("已取消"))) {
            //无数据
            rl_hidden.setVisibility(View.GONE);
            rlRepairdName.setVisibility(View.GONE);
            rlRepairdTime.setVisibility(View.GONE);
            rlRepairdPhone.setVisibility(View.GONE);
            //无数据
            ivExcuteStateBottom.setVisibility(View.GONE);
            ivExcuteStateBlow.setVisibility(View.GONE);
        } else {
            if ("已处理".equals(wk.getRepair_status())) {

                rl_hidden2.setVisibility(View.GONE);
            } else {
                rl_hidden2.setVisibility(View.VISIBLE);
            }


            rl_hidden.setVisibility(View.VISIBLE);
            rlRepairdName.setVisibility(View.VISIBLE);
            rlRepairdTime.setVisibility(View.VISIBLE);
            rlRepairdPhone.setVisibility(View.VISIBLE);

        }

        // The value "cancle4" is checked after the block above, so its settings override it. It
        // shows the hidden blocks and separators, swaps the execution-state image, hides the
        // online-payment row and fills the feedback reply.
        if (SpUtil.getString("cancle", "").equals("cancle4")) {
            if ("已处理".equals(wk.getRepair_status())) {

                rl_hidden2.setVisibility(View.GONE);
            } else {
                rl_hidden2.setVisibility(View.VISIBLE);
            }
            rl_hidden.setVisibility(View.VISIBLE);

            rl_hidden3.setVisibility(View.VISIBLE);
            //分割线
            tvLineBlack.setVisibility(View.VISIBLE);
            tvLineBlack2.setVisibility(View.VISIBLE);
            ivExcuteState.setImageResource(R.drawable.mlgj_1x40);
            //验收已验收状态隐藏
            rlOnlineNet.setVisibility(View.GONE);

            //反馈内容
            if (wk.getAcceptances() != null && !wk.getAcceptances().isEmpty()) {
                // Only the first acceptance record is read. An empty reply shows a default
                // thank-you text, and a null or empty acceptance list leaves the reply view as the
                // layout defines it.
                if (wk.getAcceptances().get(0).getReply_content().equals("")) {
                    tv_reply_content.setText("谢谢您的反馈!");
                } else {
                    tv_reply_content.setText(wk.getAcceptances().get(0).getReply_content());
                }
            }

        }
        //维修任务
        getList();
    }

    // 如果Handler是在主线程中初始化时，那么默认是与主线程绑定。
    Handler handler = new Handler() {
        // Handles countdown ticks: what is the number of seconds left and obj is the thread that
        // sent it.
        public void handleMessage(Message msg) {
            // Messages count only if they come from the current UpdateProgress. After stopVoice
            // nulls it, or a new thread replaces it, ticks still queued from an old thread fail
            // this identity check and cannot change the shown time.
            if (msg.obj == updateProgress) {
                adapter.setflag(msg.what, true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Clears all voice playback state and can be called more than once: each step checks for null
     * first, so a second call does nothing more.
     */
    private void stopVoice() {
        if (updateProgress != null) {
            // Interrupting wakes the countdown thread out of sleep; run then catches
            // InterruptedException and returns, so no more ticks are sent.
            updateProgress.interrupt();
            updateProgress = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = false;
    }

    /**
     * Called on any playback error. It resets the voice cell to its recorded length, releases the
     * player and thread, and shows a short failure toast.
     */
    private void voiceFailed() {
        adapter.setflag(0, false);
        stopVoice();
        Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires the four section toggles to onClick and the grid to an item handler. The handler
     * branches on the Type code of the tapped item: "1" image, "2" video, "3" voice.
     */
    public void setListener() {
        ivshow.setOnClickListener(this);
        zhixing_iv_show.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (types.get(position).getType().equals("1")) {
                    // Collects only the image paths, in grid order. Images have the smallest code
                    // and sort first, so the grid position is also the index in this list; for
                    // example, tapping position 2 opens the third image.
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        if (types.get(i).getType().equals("1")) {
                            list.add(types.get(i).getFilepath());
                        }
                    }
                    startActivity(new Intent(context, BigImg3.class).putExtra("select", position).putStringArrayListExtra("list", list));

                } else if (types.get(position).getType().equals("2")) {

                    // The video plays in a popup that fills the screen and can take focus. It has
                    // a translucent dark background and the PopupAnimation style.
                    View v = View.inflate(WorkInformation3.this, R.layout.popwindow, null);
                    final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                    popupWindow.setFocusable(true);
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);

                    // Any touch on the popup's root view dismisses it. Returning false lets the
                    // touch go on to the player's own controls.
                    v.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            return false;
                        }
                    });


                    final JCVideoPlayerStandard video = (JCVideoPlayerStandard) v.findViewById(R.id.custom_videoplayer_standard);
                    // The player is given the item's path, the video URL stored in getList, and
                    // opens in full-screen mode with an empty title.
                    video.setUp(types.get(position).getPath(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");


                    Log.d("TTTTT    ", Scache.getString("app_video_url", "") + types.get(position).getPath());
                    // Releasing the player on dismiss stops playback however the popup closes: by
                    // a touch, the back button or focus loss.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            video.release();
                        }
                    });

                    video.getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                        }
                    });
                    // Shown centred over the tapped grid cell's window.
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else if (types.get(position).getType().equals("3")) {

                    // playState makes each tap on the voice cell a toggle: when idle the tap
                    // starts playback, while playing it stops and cleans up.
                    if (!playState) {
                        // A new MediaPlayer is created for each play; stopVoice releases it
                        // afterwards, so the object is never reused.
                        mediaPlayer = new MediaPlayer();
                        String url = wk.getVoice();
                        try {
                            mediaPlayer.setDataSource(url);
                            // The clip length comes from the Type item's time string, set from
                            // wk.getVoice_time() in getList, and is parsed here as whole seconds
                            // to drive the countdown.
                            final int voiceTime = Integer.parseInt(types.get(position).getTime());
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    // The countdown thread starts only once playback has really
                                    // begun, so the shown seconds follow the audio and not the
                                    // moment of the tap.
                                    updateProgress = new UpdateProgress(voiceTime);
                                    updateProgress.start();
                                }
                            });
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener for it.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    voiceFailed();
                                    return true;
                                }
                            });
                            // prepareAsync() returns at once; playback and the countdown start
                            // once the source is ready.
                            mediaPlayer.prepareAsync();
                            // Set right after prepareAsync, before the clip is ready, so a second
                            // tap during preparation goes to the stop branch.
                            playState = true;
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // On natural completion the cell shows the recorded length
                                    // again and all playback state is released.
                                    adapter.setflag(0, false);
                                    if (playState) {
                                        playState = false;
                                    }
                                    stopVoice();

                                }

                            });

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            voiceFailed();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            voiceFailed();
                        } catch (IOException e) {
                            e.printStackTrace();
                            voiceFailed();
                        }

                    } else {
                        // Stop branch: resets the cell text, stops the player if audio is playing,
                        // then releases everything through stopVoice.
                        adapter.setflag(0, false);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            playState = false;
                        } else {
                            playState = false;
                        }
                        stopVoice();
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player and thread are released first. Then any ticks still queued are removed, so no
        // message reaches the adapter after the activity is gone.
        stopVoice();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sets up the title bar with a back arrow that finishes this activity, and the title "工单详情"
     * (work order details).
     */
    public void setheader() {
        header = (RelativeLayout) findViewById(R.id.work_information3_lil1);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        }, true);
        setMiddleTextview(header, "工单详情");
    }

    @Override
    public void onClick(View v) {
        // Each arrow toggles its section. isShown is true only when the section and all its
        // parents are visible, and the arrow icon is swapped to match the new state.
        switch (v.getId()) {
            case R.id.work_information_iv_show:
                if (lilshow.isShown()) {
                    ivshow.setImageResource(R.drawable.sysicon_n_36_2x);
                    lilshow.setVisibility(View.GONE);

                } else {
                    lilshow.setVisibility(View.VISIBLE);
                    ivshow.setImageResource(R.drawable.sysicon_n_39_2x);
                }
                break;
            case R.id.work_information_zhixing_iv_show:
                // tv1 is set to VISIBLE in both branches, so only the section and its icon change.
                if (relshow1.isShown()) {

                    zhixing_iv_show.setImageResource(R.drawable.sysicon_n_36_2x);
                    relshow1.setVisibility(View.GONE);
                    tv1.setVisibility(View.VISIBLE);
                } else {
                    relshow1.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.VISIBLE);
                    zhixing_iv_show.setImageResource(R.drawable.sysicon_n_39_2x);
                }
                break;
            case R.id.iv3:
                if (relshow2.isShown()) {

                    iv3.setImageResource(R.drawable.sysicon_n_36_2x);
                    relshow2.setVisibility(View.GONE);
                    tv2.setVisibility(View.VISIBLE);
                    // The separator line below the acceptance section follows that section's
                    // visibility.
                    tvLineBlack2.setVisibility(View.GONE);

                } else {
                    iv3.setImageResource(R.drawable.sysicon_n_39_2x);
                    relshow2.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    tvLineBlack2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv4:
                if (relshow3.isShown()) {

                    iv4.setImageResource(R.drawable.sysicon_n_36_2x);
                    relshow3.setVisibility(View.GONE);

                    // xian1 is set to GONE in both branches; only the feedback section and its
                    // separator toggle.
                    xian1.setVisibility(View.GONE);
                    tvLineBlack_3.setVisibility(View.GONE);
                } else {
                    iv4.setImageResource(R.drawable.sysicon_n_39_2x);
                    relshow3.setVisibility(View.VISIBLE);
                    xian1.setVisibility(View.GONE);
                    tvLineBlack_3.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Builds the grid data from wk into the types list: each image as code "1", the video as "2"
     * and the voice clip as "3". It then sorts the list and attaches a new GridAdapter. It adds
     * without clearing first, so it is meant to run once per screen.
     */
    public void getList() {
        // Each image URL becomes its own item; an empty image list adds nothing here.
        if (wk.getImages().size() > 0) {
            for (int i = 0; i < wk.getImages().size(); i++) {
                Type t = new Type();

                t.setFilepath(wk.getImages().get(i));
                t.setType("1");
                types.add(t);
            }
        }
        //视频
        if (!TextUtils.isEmpty(wk.getVideo())) {
            // The video item keeps the thumbnail URL in filepath, which the grid displays, and the
            // video URL in path, which the player uses.
            Type t3 = new Type();
            t3.setFilepath(wk.getVideo_im());
            t3.setType("2");
            t3.setPath(wk.getVideo());
            // FileUtils.setFile is given the video directory from the "app_video_url" cache entry
            // and the video URL; a non-null result is attached to the item.
            File file = FileUtils.setFile(Scache.getString("app_video_url", ""), wk.getVideo());
            if (file != null) {
                t3.setFile(file);
            }

            types.add(t3);
        }

//        语音
        if (!TextUtils.isEmpty(wk.getVoice())) {
            // The voice item keeps its length text in time for the grid label, and the audio URL
            // in path.
            Type t4 = new Type();

            t4.setTime(wk.getVoice_time());
            t4.setType("3");
            t4.setPath(wk.getVoice());
            File file = FileUtils.setFile(Scache.getString("app_voice_url", ""), wk.getVoice());
            if (file != null) {
                t4.setFile(file);
            }

            types.add(t4);
        }


        //排序好
        Collections.sort(types, comp);
        // The adapter gets the same list object as this activity, so the grid and the click
        // handler both index the same sorted items.
        adapter = new GridAdapter(context, types);
        gv.setAdapter(adapter);
    }

    /**
     * A raw Comparator is used, so the cast to Type inside compare is checked only at run time.
     */
    Comparator comp = new SortComparator();

    /**
     * Orders items by their numeric type code, ascending.
     */
    public class SortComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Type p1 = (Type) lhs;
            Type p2 = (Type) rhs;
            // Subtracting the parsed codes gives a negative, zero or positive result; with codes 1
            // to 3 this cannot overflow. Collections.sort is stable, so images with equal codes
            // keep their original order.
            return Integer.parseInt(p1.getType()) - Integer.parseInt(p2.getType());
        }
    }

    /**
     * Renders each Type in one grid cell. flag and time carry the live countdown for the single
     * voice cell.
     */
    public class GridAdapter extends BaseAdapter {

        List<Type> types;
        private LayoutInflater inflater;
        boolean flag;
        int time;

        /**
         * While flag is true, the voice cell shows time in place of its recorded length.
         * notifyDataSetChanged redraws the grid, so this must run on the main thread, and the
         * handler makes sure of that.
         */
        public void setflag(int time, boolean flag) {
            this.flag = flag;
            this.time = time;
            this.notifyDataSetChanged();
        }

        public GridAdapter(Context context, List<Type> list) {
            this.inflater = LayoutInflater.from(context);
            this.types = list;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when one is passed in and reads its holder from the tag. It then
         * sets visibility for every part the cell type uses, because a recycled cell may still
         * hold the settings of another type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.photo_item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (LoadNetImageView) convertView.findViewById(R.id.item_grida_image);
                holder.show = (LinearLayout) convertView.findViewById(R.id.show);
                holder.stbo = (ImageView) convertView.findViewById(R.id.stbo);
                holder.time = (TextView) convertView.findViewById(R.id.luyin_time);
                holder.ivs = (ImageView) convertView.findViewById(R.id.item_grida_images);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Images show only the picture. Videos show the thumbnail plus the play overlay ivs.
            // Voice hides the picture and shows the duration block.
            if (types.get(position).getType().equals("1")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(), holder.image);
            } else if (types.get(position).getType().equals("2")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(), holder.image);
            } else if (types.get(position).getType().equals("3")) {
                holder.image.setImageBitmap(types.get(position).getBm());
                holder.image.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                holder.show.setVisibility(View.VISIBLE);
                // The duration is written as seconds followed by two apostrophes; for example "12"
                // gives 12''.
                holder.time.setText(types.get(position).getTime() + "''");
                // During playback the countdown value replaces the recorded length; for example a
                // 5-second clip counts 4'', 3'' and so on.
                if (flag) {
                    holder.time.setText(time + "''");
                }
            }

            return convertView;
        }


        /**
         * Holds the cell's child views so getView looks them up only once per inflated cell.
         */
        public class ViewHolder {
            LoadNetImageView image;
            LinearLayout show;
            RelativeLayout lil;
            public ImageView stbo;
            TextView time;
            public ImageView ivs;

        }

    }

    /**
     * Background countdown for voice playback. It sends each tick through handler and tags it with
     * itself, so handleMessage can tell whether it is still the current thread.
     */
    private class UpdateProgress extends Thread {
        int time = 0;

        public UpdateProgress(int time) {
            this.time = time;
        }

        /**
         * Counts down from the recorded voice length, posting the remaining seconds to the handler
         * once per 1000 ms tick. For time = 3 it sends 2, 1, 0 at about 1 s, 2 s and 3 s. A
         * time of 0 or less sends nothing.
         */
        public void run() {
            for (int i = 0; i < time; i++) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                int tt = time - i - 1;
                // tt becomes the message's what and this thread its obj. obtainMessage takes a
                // Message from the global pool and sendToTarget posts it to the main thread.
                handler.obtainMessage(tt, this).sendToTarget();

            }
        }
    }
}

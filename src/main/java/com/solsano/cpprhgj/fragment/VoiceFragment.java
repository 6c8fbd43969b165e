/*
 * Records a voice clip of at most 60 seconds while a button is held, then lets the user play it
 * back or discard it. A touch listener on the record button sends press, move and release to
 * start, more and end. start creates an AudioRecorder and posts a once-a-second handler message
 * that counts time down from 60. Either end or a finger drift of more than 20 pixels stops the
 * recording. A kept clip is published through the static filevideo and voiceTime fields, and
 * setPlay toggles MediaPlayer playback of that file. Recording state lives in static fields, so
 * every instance of the class shares it.
 */
package com.solsano.cpprhgj.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.view.RippleLayout;
import com.solsano.record.audio.AudioRecorder;

import java.io.File;
import java.io.IOException;

public class VoiceFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Button ivVoice;
    private ImageView ivDelete, ivPlay;
    private TextView tvPrompt;
    private RippleLayout rippleLayout;
    private ImageView ivLeft, ivRight;
    /**
     * Holds one of RECORD_NO, RECORD_ING or RECODE_ED. Because it is static, it outlives this
     * fragment instance and its view.
     */
    private static int RECODE_STATE = 0;// 录音的状态
    private static int RECORD_NO = 0;// 不在录音
    private static int RECORD_ING = 1;// 正在录音
    private static int RECODE_ED = 2;// 完成录音
    private boolean playState;
    private TextView tvTime;
    /**
     * Seconds remaining. start resets it to 60 and each handler tick lowers it by one, so the
     * elapsed seconds are 60 - time.
     */
    private int time=60;
    /**
     * While true, each tick posts the next one. Stopping a recording clears it, so the countdown
     * chain ends after the current message.
     */
    private boolean tag;
    /**
     * Elapsed seconds as a string, for example "15" when the recording stops at time 45. It is set
     * only when a clip is kept.
     */
    public static String voiceTime;//录音时长
    /**
     * The press coordinates saved by start, which more compares against to detect drift.
     */
    private float lastY;
    private float lastX;
    /**
     * Path of the last kept recording. It stays null until a clip is kept, and delete resets it to
     * null.
     */
    public static File filevideo = null;// 暂存--录音文件
    private AudioRecorder audioRecorder;
    private AlertDialog mAlertDialog;
    /**
     * On each what==1 message it decrements time, updates the label and alternates both side
     * images by parity. It ends the recording at zero and posts the next tick one second later
     * while tag is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1)
            {
                time--;
                tvTime.setText(time+"s");
                if(time%2==0)
                {
                    ivLeft.setImageResource(R.drawable.icon_a_103);
                    ivRight.setImageResource(R.drawable.icon_a_103);
                }else {
                    ivLeft.setImageResource(R.drawable.icon_a_102);
                    ivRight.setImageResource(R.drawable.icon_a_102);
                }
                // At time 0, end() clears tag, so the check below schedules no further tick.
                if(time<=0)end();
                if(tag)handler.sendEmptyMessageDelayed(1,1000);
            }
            super.handleMessage(msg);
        }
    };
    private MediaPlayer mediaPlayer = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and cached, so initView and addListener run only once per
        // fragment instance.
        if(view==null)
        {
            view=inflater.inflate(R.layout.voice_fragment,null);
            initView();
            addListener();
        }
        // A cached view can still be attached to its previous parent. Detaching it lets the
        // container add it again without the error for a child that already has a parent.
        ViewGroup vg = (ViewGroup) view.getParent();
        if(vg != null){
            vg.removeView(view);
        }
        return view;
    }

    private void addListener() {
        ivPlay.setOnClickListener(this);ivDelete.setOnClickListener(this);
        // When RECORD_AUDIO is held, a press starts, a release ends and a move checks for drift.
        // Without it, any touch instead requests the permission with code 112, and nothing is
        // recorded for that gesture.
        ivVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String[] strings = {Manifest.permission.RECORD_AUDIO};
                if (hasPermissions(getContext(), strings)) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            start(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            end();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            more(event);
                            break;

                    }
                } else {
                    requestPermissions(strings, 112);
                }
                // Returning false passes each event on to the Button's own touch handling after
                // this listener has run.
                return false;
            }
        });
    }
    //申请权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 112. On denial it shows a toast when the system would still
        // show a rationale. Otherwise, meaning the user chose not to be asked again, it offers a
        // dialog that opens this app's settings page.
        if (requestCode == 112) {
            if (grantResults.length != 0 && grantResults[0] !=
                    PackageManager.PERMISSION_GRANTED) {//判断是否勾选禁止后不再询问
                String permission = permissions[0];
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)){
                    Toast.makeText(getContext(), "请授予麦克风权限后使用", Toast.LENGTH_LONG).show();} else {
                    // The dialog is built once and reused, and the isShowing check keeps repeated
                    // denials from showing it twice.
                    if (mAlertDialog==null) {
                        mAlertDialog = new AlertDialog.Builder(getContext()).setMessage("跳转权限设置,授予麦克风权限").setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system details screen for this package, where
                                        // the permission can be granted by hand.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                    }
                    if (!mAlertDialog.isShowing()) {
                        mAlertDialog.show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 判断是否有某些权限
     *
     * @param context      上下文
     * @param permissions  权限名称
     * @return             true 拥有所有申请的权限  false 没有全部申请的权限
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 (M), or when context or permissions is null, the method returns true.
        // Otherwise it returns false at the first permission that is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * While recording, a move of more than 20 pixels from the press point on either axis stops the
     * recording. The outcome matches end(), except that the path is read before the recorder
     * stops.
     */
    private void more(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        float disY = Math.abs(y - lastY);
        float disX = Math.abs(x - lastX);
        Log.v("TAG", "x=" + disX + "--y=" + disY);

        // The non-short-circuit | evaluates both comparisons but gives the same result as ||. For
        // example, a press at (100,100) followed by a move to (100,125) gives disY 25, which stops
        // the recording.
        if ((disX > 20 | disY > 20)&& RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            tag=false;
            Log.d("TAG",time+"--");
            tvPrompt.setText("按 住 说 话");
            rippleLayout.stopRippleAnimation();
            // time >= 59 means at most one tick has passed. The clip is then discarded: the
            // controls are hidden, the label is reset and the recorder is stopped, while filevideo
            // keeps its earlier value.
            if(time>=59)
            {
                showWarnToast("时间太短  录音失败");
                ivDelete.setVisibility(View.INVISIBLE);
                ivPlay.setVisibility(View.INVISIBLE);
                tvTime.setText("60s");
                try {
                    audioRecorder.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                filevideo=audioRecorder.getPath();
                // For example, stopping at time 42 gives "18".
                voiceTime=60-time+"";
                ivPlay.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                try {
                    audioRecorder.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Acts only on an active recording. A release after more() has already stopped it, or a second
     * call, therefore does nothing.
     */
    private void end() {
        long time3 = System.currentTimeMillis();
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            tag=false;
            Log.d("TAG",time+"--");
            tvPrompt.setText("按 住 说 话");
            rippleLayout.stopRippleAnimation();
            if(time>=59)
            {
                showWarnToast("时间太短  录音失败");
                ivDelete.setVisibility(View.INVISIBLE);
                ivPlay.setVisibility(View.INVISIBLE);
                tvTime.setText("60s");
                try {
                    audioRecorder.stop();
                } catch (Exception e) {
                }

            }else {
                try {
                    audioRecorder.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the countdown reached zero, this gives "60".
                voiceTime=60-time+"";
                filevideo=audioRecorder.getPath();
                ivPlay.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * The press point is saved on every press, even during a recording. A new recording starts
     * only when none is running, and each recording gets a new AudioRecorder named after the
     * current time in milliseconds.
     */
    private void start(MotionEvent event) {
        long time2 = System.currentTimeMillis();
        lastY = event.getY();
        lastX = event.getX();
        if (RECODE_STATE != RECORD_ING) {
            RECODE_STATE = RECORD_ING;
            time = 60;
            tag=true;
            tvPrompt.setText("松 开 停 止");
            ivLeft.setImageResource(R.drawable.icon_a_102);
            ivRight.setImageResource(R.drawable.icon_a_102);
            rippleLayout.startRippleAnimation();
            String name=System.currentTimeMillis()+"";
            audioRecorder=new AudioRecorder(name);
            // If starting fails, state and UI go back to idle and no tick is posted.
            try {
                audioRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                RECODE_STATE = RECORD_NO;
                tag=false;
                tvPrompt.setText("按 住 说 话");
                rippleLayout.stopRippleAnimation();
                return;
            }
            // Clearing pending ticks first stops a leftover message from an earlier recording from
            // running a second countdown alongside the new one.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,1000);
        }
    }

    private void initView() {
        tvTime=(TextView)view.findViewById(R.id.tv_time);
        ivLeft=(ImageView)view.findViewById(R.id.iv_left);
        ivRight=(ImageView)view.findViewById(R.id.iv_right);
        ivVoice=(Button)view.findViewById(R.id.iv_voice);
        ivDelete=(ImageView)view.findViewById(R.id.iv_delete);
        ivPlay=(ImageView)view.findViewById(R.id.iv_play);
        tvPrompt=(TextView)view.findViewById(R.id.tv_prompt);
        rippleLayout=(RippleLayout)view.findViewById(R.id.ripple_layout);
        // Play and delete stay hidden until a clip is kept.
        ivDelete.setVisibility(View.INVISIBLE);
        ivPlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Clears filevideo and restores the idle side images, hidden controls and 60s label.
            // voiceTime keeps its last value.
            case R.id.iv_delete:
                filevideo=null;
                ivDelete.setVisibility(View.INVISIBLE);
                ivPlay.setVisibility(View.INVISIBLE);
                tvTime.setText("60s");
                ivLeft.setImageResource(R.drawable.icon_n_102);
                ivRight.setImageResource(R.drawable.icon_n_102);
                break;
            case R.id.iv_play:
                setPlay();
                break;
        }
    }
    @Override
    public void onDestroy() {
        // Stops the countdown. If a recording is still running, it resets the shared state to idle
        // and stops the recorder, so the static state does not stay RECORD_ING for a later
        // instance.
        handler.removeMessages(1);
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECORD_NO;
            tag=false;
            try {
                audioRecorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
    void showWarnToast(String txt1) {
        // Builds a toast with a custom view, an image above white centered text on a drawable
        // background, shown at the screen center.
        Toast toast = new Toast(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);
        ImageView imageCodeProject = new ImageView(getActivity());
        imageCodeProject
                .setImageResource(R.drawable.voice_to_short);
        TextView tv = new TextView(getActivity());
        String text = txt1;
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(imageCodeProject);
        linearLayout.addView(tv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.bg);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Toggles playback. playState decides the branch: when idle, it releases any earlier player
     * and plays filevideo from the start; when playing, it stops playback and restores the idle
     * icon.
     */
    private void setPlay() {
        if (!playState) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            String url = filevideo.toString();
            try {
                mediaPlayer.setDataSource(url);
                // prepare() runs synchronously here. If any step throws IOException, playState
                // stays false and the icon is unchanged.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = true;
                ivPlay.setImageResource(R.drawable.bxd_119);
                // When the clip finishes on its own, this returns the icon and playState to idle,
                // so the next tap starts playback again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playState) {
                            ivPlay.setImageResource(R.drawable.icon_n_106);
                            playState = false;
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // playState can still be true while the player is not playing. In that case only the
            // flag and icon are reset, without calling stop().
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
            } else {
                playState = false;
            }
            ivPlay.setImageResource(R.drawable.icon_n_106);
        }
    }
}

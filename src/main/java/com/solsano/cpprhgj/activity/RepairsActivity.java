/*
 * Lets a user file a repair report: pick a category and a parent class, set a location from a
 * picker or a scanned code, optionally fill in report-for-resident details, and attach voice,
 * written text and images, or video on three pager pages. A submit tap validates the form, asks
 * for a save token, and the handler runs the multipart upload once the token reply arrives. All
 * network replies return through mHandler, keyed by the what codes -10000 (token), -1002 (upload)
 * and -133 (scan lookup). Content is read from static fields on the fragments, which are cleared
 * on success and again when the screen opens. Picker results arrive in onActivityResult, which
 * stores room and address in preferences that the upload reads later.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.TimeDialog;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.ProductFragmentAdapter;
import com.solsano.cpprhgj.bean.BaoXiuBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.fragment.VoiceFragment;
import com.solsano.cpprhgj.fragment.videoFragment;
import com.solsano.cpprhgj.fragment.writtenWordsFragment;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.cpprhgj.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairsActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout tellButton;
    private Button nextButton;
    private ImageView ivWater;
    private ImageView ivElectric;
    private ImageView ivGas;
    private ImageView ivLock;
    private ImageView ivOther;
    /**
     * Code "1" to "5" for the chosen category icon. It starts at "1", which matches the
     * setSort_class(1) call in initView, and each category tap changes both together.
     */
    private String sort_class = "1";
    /**
     * "2" after a tap on rr_left and "1" after a tap on rr_right. The initial images set in
     * initView mark the right option as chosen, which matches the default "1".
     */
    private String parent_class = "1";
    /**
     * Copied from tv_starttime on each submit tap. xUtils1 and CreateCache call equals on it, so
     * they need a submit to have run first.
     */
    private String time;
    private RelativeLayout rrTime;
    private ImageView ivVillage;
    private ImageView ivCode;
    /**
     * Read from preferences in onCreate and sent with every upload.
     */
    private String property_id;
    /**
     * Also read in onCreate, then handed to the location picker. A successful scan lookup (-133)
     * replaces it with the scanned place's community.
     */
    private String community_id;
    /**
     * Set by the 101 and 200 results. In the shown code only CreateCache reads this field; the
     * upload reads the preference instead.
     */
    private String room_id;
    /**
     * Stays "0" unless a scan lookup succeeds. A room chosen through the 101 or 200 results sets
     * it back to "0".
     */
    private String fac_id = "0";
    private TextView tvAddress;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private ImageView ivVoice;
    private ImageView ivWrite;
    private ImageView ivVideo;
    private NoScrollViewPager viewpager;
    private Button weixiuButton;
    private ImageView imageLeft;
    private ImageView imageRight;
    private TextView tv_chenghu;
    private TextView tv_dianhua;
    private TextView tv_starttime;
    private LinearLayout lilShow;
    private ImageView ivZichuli;
    private ImageView ivDaike;
    /**
     * Flipped on every tap of the report-for-resident toggle, after the branch has been chosen. It
     * starts false, so the first tap shows the panel.
     */
    private boolean daike;
    /**
     * Starts true. Like daike, it flips after the branch has been chosen.
     */
    private boolean zichuli=true;
    private Intent intent;
    private SharePreferenceUtil SpUtils;
    private MyDialog dialog1;
    private writtenWordsFragment written;
    private CommunitDao Cdao;
    /**
     * Sent as-is as repair[is_self].
     */
    private String is_self="Y";
    /**
     * Decides both the submit validation and which name and contact go into the upload.
     */
    private String is_help="N";
    private RelativeLayout rrRoot;
    private ScrollView scrollViewRoot;
    private Activity context;
    /**
     * Holds the scroll target for the written page. 0 means it has not been measured yet.
     */
    private int writeScrollOffset = 0;
    RelativeLayout viewById;
    /**
     * Result code for the code-scan screen. The picker screens use the literals 101, 200, 201 and
     * 202.
     */
    private static final int SCANNING_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs);
        // Must be set before initView, which reads the saved address preference through context.
        context=this;
        SpUtils=new SharePreferenceUtil(this);
        // One dialog serves the whole submit flow. It is shown on submit and dismissed by the
        // handler on success or on a failed token.
        dialog1 = DialogUtils.GetDialog(this);
        initView();
        addListener();
        initViewPager();
        // Read after the views and pager are built. Both values are sent with each upload.
        community_id = SpUtils.getString("community_id", "");
        property_id = SpUtils.getString("property_id", "");
    }

    /**
     * 初始化PageView
     */
    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        // A new report starts without the voice or video of one left unsent.
        VoiceFragment.filevideo = null;
        videoFragment.videoFile = null;
        videoFragment.video_path = null;
        // Page order gives voice index 0, written index 1 and video index 2. setLine and the
        // rr_voice, rr_write and rr_video taps depend on these indexes.
        VoiceFragment voiceFragment = new VoiceFragment();
        writtenWordsFragment wirteFragment = new writtenWordsFragment();
        videoFragment video = new videoFragment();
        fragments.add(voiceFragment);
        fragments.add(wirteFragment);
        fragments.add(video);

        ProductFragmentAdapter productFragmentAdapter = new ProductFragmentAdapter(fragmentManager, fragments);

        viewpager.setAdapter(productFragmentAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addListener() {
        ivWater.setOnClickListener(this);
        ivElectric.setOnClickListener(this);
        ivGas.setOnClickListener(this);
        ivLock.setOnClickListener(this);
        ivOther.setOnClickListener(this);
        rrTime.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        tellButton.setOnClickListener(this);
        weixiuButton.setOnClickListener(this);
        ivCode.setOnClickListener(this);
        ivVillage.setOnClickListener(this);
        tv_chenghu.setOnClickListener(this);
        tv_dianhua.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rr_video).setOnClickListener(this);
        findViewById(R.id.rr_write).setOnClickListener(this);
        findViewById(R.id.rr_voice).setOnClickListener(this);
        findViewById(R.id.rr_right).setOnClickListener(this);
        findViewById(R.id.rr_left).setOnClickListener(this);
        findViewById(R.id.tv_Repair).setOnClickListener(this);
        ivZichuli.setOnClickListener(this);
        ivDaike.setOnClickListener(this);
        // Swiping or a programmatic setCurrentItem both move the underline to the selected page.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                setLine(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    /**
     * 初始化初始View
     */
    private void initView() {
        ivZichuli = (ImageView) findViewById(R.id.report_main_zichuli);
        ivDaike = (ImageView) findViewById(R.id.report_main_daike);
        lilShow = (LinearLayout) findViewById(R.id.report_main_show1);
        tv_chenghu = (TextView) findViewById(R.id.tv_chenghu);
        tv_dianhua = (TextView) findViewById(R.id.tv_dianhua);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        ivWater = (ImageView) findViewById(R.id.iv_water);
        ivElectric = (ImageView) findViewById(R.id.iv_electric);
        ivGas = (ImageView) findViewById(R.id.iv_gas);
        ivLock = (ImageView) findViewById(R.id.iv_Lock);
        ivOther = (ImageView) findViewById(R.id.iv_other);
        rrTime = (RelativeLayout) findViewById(R.id.rr_time);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        nextButton = (Button) findViewById(R.id.next_button);
        tellButton = (LinearLayout) findViewById(R.id.tell_button);
        weixiuButton = (Button) findViewById(R.id.weixiu_button);
        ivVillage = (ImageView) findViewById(R.id.iv_village);
        ivCode = (ImageView) findViewById(R.id.iv_code);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        ivWrite = (ImageView) findViewById(R.id.iv_write);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        imageLeft = (ImageView) findViewById(R.id.image_left);
        imageRight = (ImageView) findViewById(R.id.image_right);
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // These calls make the first tab highlight match page 0 and make the category highlight
        // match the default sort_class "1".
        setLine(0);
        setSort_class(1);
        // Restores the last location saved by a picker, so it carries over between reports. Submit
        // needs this text to be non-empty.
        tvAddress.setText(SharedPreUtils.getString("repaird_address", context));
        imageLeft.setImageResource(R.drawable.ios2_013);
        imageRight.setImageResource(R.drawable.wd2x_20);
        scrollViewRoot = (ScrollView) findViewById(R.id.scroll_view_root);
        rrRoot = (RelativeLayout) findViewById(R.id.rr_root);
        // Points to the same view as the rr_write tap target. The rr_write case measures its
        // position.
        viewById = (RelativeLayout) findViewById(R.id.rr_write);
    }

    //设置下划线
    private void setLine(int i) {
        // Marks one of the three tabs as selected and resets the other two. Values outside 0 to 2
        // change nothing.
        switch (i) {
            case 0:
                line1.setBackgroundResource(R.color.solsano);
                line2.setBackgroundResource(R.color.backgroud_audit);
                line3.setBackgroundResource(R.color.backgroud_audit);
                ivVoice.setSelected(true);
                ivWrite.setSelected(false);
                ivVideo.setSelected(false);
                break;
            case 1:
                line2.setBackgroundResource(R.color.solsano);
                line1.setBackgroundResource(R.color.backgroud_audit);
                line3.setBackgroundResource(R.color.backgroud_audit);
                ivVoice.setSelected(false);
                ivWrite.setSelected(true);
                ivVideo.setSelected(false);
                break;

            case 2:
                line3.setBackgroundResource(R.color.solsano);
                line1.setBackgroundResource(R.color.backgroud_audit);
                line2.setBackgroundResource(R.color.backgroud_audit);
                ivVoice.setSelected(false);
                ivWrite.setSelected(false);
                ivVideo.setSelected(true);
                break;
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each category case sets the string code and the icon highlight together, so the sent
            // value matches what the user sees.
            case R.id.iv_water:
                sort_class = "1";
                setSort_class(1);
                break;

            case R.id.iv_electric:
                sort_class = "2";
                setSort_class(2);
                break;

            case R.id.iv_gas:
                sort_class = "3";
                setSort_class(3);
                break;

            case R.id.iv_Lock:
                sort_class = "4";
                setSort_class(4);
                break;

            case R.id.iv_other:
                sort_class = "5";
                setSort_class(5);
                break;
            case R.id.iv_village:
                // The chosen location returns as request 200. onActivityResult builds the address
                // text and room from it.
                startActivityForResult(new Intent(this,ReportLocationActivity.class).putExtra("community_id",community_id) ,
                        200);
                break;
            case R.id.iv_code:
                // This local variable shadows the intent field. The scanner's text returns under
                // the "result" extra for SCANNING_REQUEST_CODE.
                Intent intent = new Intent(context, VisitorWalkActivity.class);
                intent.putExtra("id",520);
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
                break;
            case R.id.tv_starttime:
                // The dialog gets tv_starttime itself. Submit reads that view's text as the repair
                // time.
                new TimeDialog(context,tv_starttime).show();
                break;
            case R.id.tv_chenghu:
                // Requests 201 and 202 return the edited text under the "back" extra.
                // onActivityResult writes it into the name or phone view.
                this.intent = new Intent(this, EdittextActivity.class);
                this.intent.putExtra("data",3);
                startActivityForResult(this.intent,201);
                break;

            case R.id.tv_dianhua:
                this.intent = new Intent(this, EdittextActivity.class);
                this.intent.putExtra("data",4);
                // Only the phone editor gets the current text as a starting value. The name editor
                // starts without one.
                this.intent.putExtra("context",tv_dianhua.getText().toString());
                startActivityForResult(this.intent,202);
                break;
            case R.id.tv_Repair:
            case R.id.next_button:
                // Captured before validation so it is ready when the token reply later calls
                // xUtils1.
                time = tv_starttime.getText().toString();
                File filevideo = VoiceFragment.filevideo;
                List<File> files = new ArrayList<>();
                if (filevideo != null) {
                    files.add(filevideo);
                }
                File videoFile = videoFragment.videoFile;
                List<File> videoFiles = new ArrayList<>();
                if (videoFile != null) {
                    videoFiles.add(videoFile);
                }
                // The written page exposes itself through a static field. images may be null,
                // which the content check below allows, and written is used again in the handler.
                written = writtenWordsFragment.writtenFragment;
                List<File> images = written.images;
                String content = written.content;
                Log.d("FFFFFFF    ",tv_starttime.getText().toString()+"   fffff   "+tv_chenghu.getText().toString()+"fffff"+
                        tv_dianhua.getText().toString()+"fffff");
                // Without report-for-resident only a location is needed. Otherwise time, name and
                // phone must all be filled before the location is checked.
                if (is_help.equals("N")){
                    if (tvAddress.getText().toString().isEmpty()){
                        Futil.showToast(context,"还没有报事定位哟");
                        return;
                    }
                }else {
                    if (tv_starttime.getText().toString().equals("")||
                            tv_chenghu.getText().toString().equals("")||
                            tv_dianhua.getText().toString().equals("")){
                        Futil.showToast(context,"请完善代客报事信息");
                        return;
                    }
                    if (tvAddress.getText().toString().isEmpty()){
                        Futil.showToast(context,"还没有报事定位哟");
                        return;
                    }
                }
                // Submit passes if at least one kind of content is present. For example, text
                // alone with no voice, video or images is enough.
                if (files.size()==0&&videoFiles.size()==0&&(images==null||images.size()==0)&&TextUtils.isEmpty(content)){
                    ToastUtil.show("请选择你需要的报修内容！");
                    return;
                }
                //在此处获取token
                    Encrypt.GetSaveToken(SharedPreUtils.getString("user_id", "", context),mHandler, -10000);
                    dialog1.show();
                break;
            case R.id.weixiu_button:

                break;
            case R.id.tell_button:

                break;
            case R.id.rr_time:

                break;
            // daike starts false, so the first tap shows the resident fields and sets is_help to
            // "Y". The next tap hides them and sets "N".
            case R.id.report_main_daike://代客报事
                if (daike){//消失
                    ivDaike.setImageResource(R.drawable.mlgj_1x62);
                    lilShow.setVisibility(View.GONE);
                    is_help="N";
                }else {//显示
                    ivDaike.setImageResource(R.drawable.mlgj_1x63);
                    lilShow.setVisibility(View.VISIBLE);
                    is_help="Y";
                }
                daike = !daike;
                break;
            // The branch is chosen before the flag flips. With zichuli starting true, the first
            // tap takes the else branch and is_self stays "Y". The second tap sets "N", and after
            // that the two alternate.
            case R.id.report_main_zichuli://自处理
                if (!zichuli){
                    ivZichuli.setImageResource(R.drawable.mlgj_1x62);
                    is_self="N";
                }else {
                    ivZichuli.setImageResource(R.drawable.mlgj_1x63);
                    is_self="Y";
                }
                zichuli = !zichuli;
                break;
            case R.id.rr_left:
                parent_class="2";
                imageLeft.setImageResource(R.drawable.wd2x_20);
                imageRight.setImageResource(R.drawable.ios2_013);
                break;
            case R.id.rr_right:
                imageLeft.setImageResource(R.drawable.ios2_013);
                imageRight.setImageResource(R.drawable.wd2x_20);
                parent_class="1";
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rr_voice:
                viewpager.setCurrentItem(0);
                // Voice and video jump to the top of the page. Written scrolls to a measured
                // offset instead.
                scrollViewRoot.fullScroll(ScrollView.FOCUS_UP);
                break;
            case R.id.rr_write:
                // The offset is measured on the first tap only, once layout has given the views
                // real positions, and then reused.
                if (writeScrollOffset == 0) {
                    //状态栏高度
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusHeight= frame.top;
                    int[] location0 = new int[2];
                    viewById.getLocationInWindow(location0);
                    int height = viewById.getHeight();
                    int[] location1 = new int[2];
                    rrRoot.getLocationInWindow(location1);
                    // Example: rr_write top at 900, root top at 100, height 60 and status bar 50
                    // give an offset of 900-100-60-50 = 690. If the result is 0, the next tap
                    // measures again.
                    writeScrollOffset = location0[1]-location1[1]- height - statusHeight;
                }
                viewpager.setCurrentItem(1);
                scrollViewRoot.scrollTo(0, writeScrollOffset);
                break;
            case R.id.rr_video:
                viewpager.setCurrentItem(2);
                scrollViewRoot.fullScroll(ScrollView.FOCUS_UP);
                break;
        }
    }

    /**
     * 根据传递进来的数字来选择 分类
     *
     * @param i 选择哪个分类
     */
    private void setSort_class(int i) {
        // Marks one category icon as selected and clears the others. Values outside 1 to 5 change
        // nothing.
        switch (i) {
            case 1:
                ivWater.setSelected(true);
                ivElectric.setSelected(false);
                ivGas.setSelected(false);
                ivLock.setSelected(false);
                ivOther.setSelected(false);
                break;
            case 2:
                ivWater.setSelected(false);
                ivElectric.setSelected(true);
                ivGas.setSelected(false);
                ivLock.setSelected(false);
                ivOther.setSelected(false);
                break;
            case 3:
                ivWater.setSelected(false);
                ivElectric.setSelected(false);
                ivGas.setSelected(true);
                ivLock.setSelected(false);
                ivOther.setSelected(false);
                break;
            case 4:
                ivWater.setSelected(false);
                ivElectric.setSelected(false);
                ivGas.setSelected(false);
                ivLock.setSelected(true);
                ivOther.setSelected(false);
                break;
            case 5:
                ivWater.setSelected(false);
                ivElectric.setSelected(false);
                ivGas.setSelected(false);
                ivLock.setSelected(false);
                ivOther.setSelected(true);
                break;
        }
    }

    //上传
    public void xUtils1(List<File> files, List<File> imagefiles, List<File> videofiles, String description) {
        if (Futil.isNetworkConnected()) {
            String s = SharedPreUtils.getString("save_token", "", context);
            // With no stored token, this requests one and returns. The -10000 reply stores the
            // token and calls this method again.
            if (TextUtils.isEmpty(s)){
                Encrypt.GetSaveToken(SharedPreUtils.getString("user_id", "", context),mHandler, -10000);
                return;
            }
            HashMap map = new HashMap<>();
            // Encrypt.setMap receives the map together with the api, module and action names for
            // the repair request.
            Encrypt.setMap(map,"mlgj_api", "repair", "do_repair");

            map.put("user_id", SpUtils.getString("user_id", ""));
            map.put("session_key", SpUtils.getString("session_rndid", ""));
            map.put("save_token", SharedPreUtils.getString("save_token", "", context));
            map.put("repair[is_self]", is_self);
            map.put("repair[is_help]", is_help);
            map.put("repair[property_id]", property_id);
            map.put("repair[community_id]", community_id);
            // The room sent comes from preferences, which onActivityResult updates for requests
            // 101 and 200, not from the room_id field; a scanned place code clears it (-133).
            String room_id = SharedPreUtils.getString("room_id", context);
            map.put("repair[room_id]", room_id);
            map.put("repair[fac_id]", fac_id);
            map.put("repair[parent_class]", parent_class);
            map.put("repair[sort_class]", sort_class);
            // Without report-for-resident the logged-in nickname, tagged as admin, and the stored
            // phone are used. Report-for-resident takes time, name and phone from the form, and
            // sends serving_time only for an appointment.
            if (is_help.equals("N")){
                map.put("repair[name]", SharedPreUtils.getString("nick_name", context)+"(管理员)");
                map.put("repair[contact]", SharedPreUtils.getString("mobile_phone", "", context));
            }else {
                // Only the exact text "尽快" is sent as an immediate repair. Any other time text
                // becomes an appointment, with that text sent as serving_time.
                if (time.equals("尽快")) {
                    map.put("repair[repair_time]", "尽快");
                } else {
                    map.put("repair[repair_time]", "预约");
                    map.put("repair[serving_time]", time);
                }
                map.put("repair[name]", tv_chenghu.getText().toString());
                map.put("repair[contact]", tv_dianhua.getText().toString());
            }
            map.put("repair[position]", tvAddress.getText().toString());
            // The recording length is sent only when a voice file is attached.
            if (files.size() > 0) {
                map.put("voice_time[0]", VoiceFragment.voiceTime);
            }
            // A null description leaves the key out entirely rather than sending an empty value.
            if (description != null){
                map.put("repair[description]", description);
            }
            Log.d("TAG", map.toString());
            // video_path is also sent. It is the same path that CreateCache stores as the video
            // image.
            Futil.xutilsFiles(Command.TextUrl, files, imagefiles, videofiles, videoFragment.video_path, map, mHandler, -1002);
            dialog1.show();
        } else {
            ToastUtil.show("无网络");
        }

    }

    /**
     * Builds a placeholder Work with status "上传中", repair_id "cache" and empty fee and time
     * fields. It saves the Work as JSON under "UpdateRepairsCache", replacing any earlier entry.
     */
    private void CreateCache(List<File> files, List<File> imagefiles, List<File> videofiles, String description) {
        Work work = new Work();
        work.setPaid_time("");
        work.setSort_class(sort_class);
        work.setParent_class(parent_class);
        // Both the spaced and unspaced forms of "尽快" are stored as "尽快". Any other text is kept as
        // the serving time.
        if (time.equals("尽快") | time.equals("尽 快")) {
            work.setServing_time("尽快");
        }else {
            work.setServing_time(time);
        }
        work.setRepair_id("cache");//没有返回id
        work.setRepair_status("上传中");
        work.setRepair_time(time);
        work.setRepair_no("上传中");
        work.setPay_type("");
        work.setDescription(description);
        work.setPaid_fee("");
        work.setIs_op("W");
        work.setRoom_id(room_id);
        work.setIs_paid("N");
        work.setCancel_reason("");
        if (files.size() > 0) {
            // The voice is stored as the list's toString. For example, one file /a/v.amr becomes
            // "[/a/v.amr]".
            work.setVoice(files.toString());
            work.setVoice_time(VoiceFragment.voiceTime);
        }
        // Image paths are stored as strings. A null or empty image list gives an empty list rather
        // than null.
        List<String> list = new ArrayList<>();
        if (imagefiles != null && imagefiles.size() > 0) {
            for (int i = 0; i < imagefiles.size(); i++) {
                File file = imagefiles.get(i);
                list.add(file.toString());
            }
        }
        // The cast holds because list was created as an ArrayList just above.
        work.setImages((ArrayList<String>) list);
        if (videofiles.size() > 0) {
            work.setVideo(videofiles.get(0).toString());
            work.setVideo_img(videoFragment.video_path);
        }else {
            work.setVideo("");
            work.setVideo_img("");
        }
        work.setCome_in_time("");
        work.setCome_out_time("");
        work.setService_charge("");
        work.setTotal_cost("");
        work.setRepair_master_name("");
        work.setFinished_time("");
        work.setMaterial_fee("");
        work.setOwner_cost("");

        String json = new Gson().toJson(work);
        SharedPreUtils.putString("UpdateRepairsCache", json, context);
        Log.d("TAG", "s1==" + json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen room goes into both the field and the preference read by xUtils1. fac_id is
        // reset so the upload no longer carries an earlier scanned facility.
        if ((requestCode == 101) && (resultCode == RESULT_OK)) {
            String extra = data.getStringExtra("room_id");
            room_id = extra;
            SharedPreUtils.putString("room_id", extra, context);
            fac_id = "0";
        } else if (resultCode == RESULT_OK && requestCode == SCANNING_REQUEST_CODE) {
            // An empty or missing scan result is ignored. Otherwise the code is resolved to a
            // place, and the reply returns as -133.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.d("TAG==", String.valueOf(scanResult));
            if (scanResult != null && !scanResult.isEmpty()) {
                GetAddress(scanResult);
            }
        } else if ((requestCode == 200) && (resultCode == RESULT_OK)) {
            // The list needs at least four entries: two address parts, a unit, and the room id.
            // For example, ["A","2","301","88"] shows "A2单元301" and sets room 88.
            ArrayList<String> extra = data.getExtras().getStringArrayList("result");
            SharedPreUtils.putString("repaird_address", extra.get(0) + extra.get(1) + "单元" + extra.get(2), context);
            tvAddress.setText(extra.get(0) + extra.get(1) + "单元" + extra.get(2));
            room_id = extra.get(3);
            SharedPreUtils.putString("room_id",extra.get(3) , context);
            fac_id = "0";
        }else if (requestCode == 201 && resultCode == RESULT_OK){
            String back = data.getStringExtra("back");
            tv_chenghu.setText(back);
        }else if (requestCode == 202 && resultCode == RESULT_OK){
            String back = data.getStringExtra("back");
            tv_dianhua.setText(back);
        }

        // The parent runs after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the scanned code as location_no along with the user session. The handler's -133 branch
     * applies the reply.
     */
    private void GetAddress(String location_no) {
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map,"mlgj_api", "repair", "QRC_location");
        map.put("user_id", SpUtils.getString("user_id", ""));
        map.put("session_key", SpUtils.getString("session_rndid", ""));
        map.put("location_no", location_no);
        Futil.xutils(Command.TextUrl, map,mHandler ,-133);
    }



    /**
     * The handler is created when the activity is built, on the main thread, so it uses that
     * thread's looper and handleMessage can touch views. msg.obj is expected to be the parsed
     * JSONObject reply.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1002) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // state is read as an int and compared as text. 1 means success, 4 leads to a
                    // new token, and 0 means failure. Any other value, or a JSONException, leaves
                    // the dialog showing.
                    String state = json.getInt("state") + "";
                    if (state.equals("1")) {
                        Log.d("SSSSS     ", json.toString());
                        // These static fields outlive this activity; they are reset here and when
                        // the next report screen starts.
                        VoiceFragment.filevideo=null;
                        videoFragment.videoFile=null;
                        written.images=null;
                        dialog1.dismiss();
                        // A sticky post stays available to a subscriber that registers after this
                        // screen has finished.
                        EventBus.getDefault().postSticky(new BaoXiuBean());
                        finish();
                        ToastUtil.show("报修成功");
                    } else if (state.equals("4")){
                        // A state of 4 requests a fresh token. Its -10000 reply repeats the upload
                        // with the current fragment content.
                        Encrypt.GetSaveToken(SharedPreUtils.getString("user_id", "", context),mHandler, -10000);
                    }else if (state.equals("0")){
                        dialog1.dismiss();
                        Futil.showToast(context, "报修失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -10000){
                JSONObject json = (JSONObject) msg.obj;
                try {
                    String state = json.getInt("state") + "";
                    if (state.equals("1")){
                        // The token must be stored before xUtils1 runs. xUtils1 reads it from
                        // preferences and would otherwise request another one.
                        SharedPreUtils.putString("save_token",json.getJSONObject("return_data").getString("save_token"),context);
                        //保存token
                        File videoFile1 = VoiceFragment.filevideo;
                        List<File> files = new ArrayList<>();
                        if (videoFile1 != null) {
                            files.add(videoFile1);
                        }
                        File videoFile = videoFragment.videoFile;
                        List<File> videoFiles = new ArrayList<>();
                        if (videoFile != null) {
                            videoFiles.add(videoFile);
                        }
                        List<File> images = written.images;
                        String content = written.content;
                        xUtils1(files,images,videoFiles,content);
                    }else {
                        dialog1.dismiss();
                        ToastUtil.show("获取token失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.what == -133) {//获取地址
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Unlike the other replies, state here is read as a string. On success the
                    // scanned place replaces community_id, the shown address and the room.
                    String state = json.getString("state");
                    if (state.equals("1")) {//二维码对应的地址
                        JSONObject jsonObject = json.getJSONObject("return_data");
                        fac_id = jsonObject.getString("fac_id");
                        SharedPreUtils.putString("room_id", "", context);
                        community_id = jsonObject.getString("community_id");
                        String fac_location = jsonObject.getString("fac_location");
                        tvAddress.setText(fac_location);
                    }else {//失败的原因
                        Futil.showToast(context,json.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The parent's handleMessage runs after every branch, including the unhandled what
            // codes.
            super.handleMessage(msg);
        }

    };


}

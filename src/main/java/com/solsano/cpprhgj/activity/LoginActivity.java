/*
 * Runs the login screen. It enables the login button once the phone and password fields are long
 * enough and requires both agreement checkboxes. It then posts a login request whose reply comes
 * back through mHandler. mHandler also receives save-token replies, no-network and server-busy
 * notices, keyboard scrolling messages and download progress from DownAPKService. A successful
 * reply is unpacked into SpUtil preferences and the CommunityDao table before MainActivity
 * replaces this task. A reply with state 3, or a success that carries upgrade_info, opens the
 * dialog built by update(), whose install button starts the APK download service.
 */
package com.solsano.cpprhgj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.modificator.waterwave_progress.WaterWaveProgress;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.dao.TingDanDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.receiver.DownAPKService;
import com.solsano.cpprhgj.view.InputMethodLayout;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clicks and to text changes on both credential fields, so one onClick switch
 * and one afterTextChanged serve every view registered below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
    /**
     * Local store of the user's communities; emptied in onCreate and refilled from a successful
     * login reply.
     */
    CommunityDao Cdao;
    EditText etUsername, etPassword;
    TextView tvRegsiter, tvLostPasswrod;
    Button btnLogin;
    ImageView ivRember, icon1;
    InputMethodLayout layout;
    String token;
    String username;
    String password;
    /**
     * Mirrors the stored remember preference: set true in onCreate when it is on, and flipped each
     * time the remember control is tapped.
     */
    boolean flag;
    Gson gson;
    Intent intent;
    View view;
    RelativeLayout relcon, relshow;
    LinearLayout lilshow;
    private ScrollView mSco;
    /**
     * Preferences file named login holding the remember switch and, while it is on, the saved
     * username and password.
     */
    SharePreferenceUtil Spucache;
    /**
     * Privacy-policy and user-agreement checkboxes; a login click is refused until both are
     * checked.
     */
    private CheckBox mYinsic;
    private CheckBox mXieyic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        Cdao = new CommunityDao(this);
        // Clears the TingDanDao store each time the login screen is created, so nothing from an
        // earlier session is left in it.
        TingDanDao.getInstance(this).clear();
        TingDanDao.getInstance(this).clear();
        Spucache = new SharePreferenceUtil(this, "login");
        etUsername = (EditText) findViewById(R.id.et_login_username);
        // Both fields share this activity as watcher, so an edit to either one re-checks the pair
        // in afterTextChanged.
        etUsername.addTextChangedListener(this);
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // (focus, cursor, keyboard).
        etUsername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        mYinsic = (CheckBox) findViewById(R.id.yinsic);
        mXieyic = (CheckBox) findViewById(R.id.xieyic);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        etPassword.addTextChangedListener(this);
        tvLostPasswrod = (TextView) findViewById(R.id.login_mian_lostpassword);
        tvLostPasswrod.setOnClickListener(this);
        tvRegsiter = (TextView) findViewById(R.id.login_main_regsiter);
        tvRegsiter.setOnClickListener(this);
        ivRember = (ImageView) findViewById(R.id.login_main_iv);
        relcon = (RelativeLayout) findViewById(R.id.login_main_iv_con);
        relcon.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.login_mian_btn);
        icon1 = (ImageView) findViewById(R.id.iv_icon1);
        lilshow = (LinearLayout) findViewById(R.id.login_main_show);
        mSco = (ScrollView) findViewById(R.id.sco);
        btnLogin.setOnClickListener(this);
        // Starts disabled; afterTextChanged enables it once the input lengths qualify.
        btnLogin.setEnabled(false);
        layout = (InputMethodLayout) findViewById(R.id.login_main_layout);
        view = findViewById(R.id.login_mian_btn_back);
        //键盘状态变化时调整滚动位置
        layout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Keyboard state -3 is routed to message 1000 and -2 to message 2000, so the
                // actual scrolling is done by those mHandler cases.
                switch (state) {
                    case -3:
                        mHandler.obtainMessage(1000).sendToTarget();
                        break;

                    case -2:
                        mHandler.obtainMessage(2000).sendToTarget();
                        break;
                }
            }
        });

        // Restores saved credentials only when remember was on. Filling the fields fires
        // afterTextChanged, which can enable the login button straight away.
        if (Spucache.getBoolean("remember", false)) {
            ivRember.setImageResource(R.drawable.jizhu);
            etUsername.setText(Spucache.getString("username", null));
            etPassword.setText(Spucache.getString("password", null));
            flag = true;
        }

        gson = new Gson();

        // Clears the general shared preferences and the community table, so a new login starts
        // from empty local state.
        SharedPreUtils.clear(this);
        Cdao.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.login_main_iv_con:

                // Turning remember off also deletes the stored username and password. Turning it
                // on only sets the switch; login() writes the credentials on the next attempt.
                if (flag) {
                    ivRember.setImageResource(R.drawable.quxiao);
                    Spucache.setBoolean("remember", false);
                    Spucache.remove("username");
                    Spucache.remove("password");
                } else {
                    ivRember.setImageResource(R.drawable.jizhu);
                    Spucache.setBoolean("remember", true);
                }
                // Flipped after the branch so it matches the remember value just written.
                flag = !flag;
                break;

            case R.id.login_main_regsiter:
                intent = new Intent(this, RegActivity.class);
                startActivity(intent);
                break;
            case R.id.login_mian_btn:
                // Each unchecked agreement box gets its own toast and ends the click before
                // login() runs.
                if (!mYinsic.isChecked()) {
                    ToastUtil.show("请勾选并同意《昌平保障房管家隐私政策》");
                    return;
                }
                if (!mXieyic.isChecked()) {
                    ToastUtil.show("请勾选并同意《昌平保障房管家用户协议》");
                    return;
                }
                // login() declares throws Exception; any failure is only logged here.
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.login_mian_lostpassword:
                intent = new Intent(LoginActivity.this, ResetActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Enables login only when the username has at least 11 characters and the password at least
     * one. For example, a 10-character username leaves the button disabled whatever the password.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if ((etUsername.getText().toString().length() >= 11) && (etPassword.getText().toString().length() >= 1)) {
            view.setVisibility(View.GONE);
            btnLogin.setEnabled(true);
        } else {
            view.setVisibility(View.GONE);
            btnLogin.setEnabled(false);
        }
    }

    private TextView mXinXi;
    private LinearLayout mNeiRong;
    private Dialog updateDialog;

    /**
     * Fills the given dialog with the update layout, shows it and returns the same instance.
     * villageName becomes the title text, and url is handed to DownAPKService when the user
     * installs. update_content and is_force are read from SpUtil, so the caller must store them
     * first, as both handler paths do.
     */
    public Dialog update(final Dialog dialogexit, String villageName, final String url, Context context) {
        // Neither back nor an outside tap closes the dialog; only its buttons can.
        dialogexit.setCanceledOnTouchOutside(false);
        dialogexit.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tongyong2, null);
        view.setBackgroundColor(0x99999999);
        //设置对话框中的布局
        dialogexit.setContentView(view);
        Window dialogWindow = dialogexit.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        mTv_exit = (TextView) view.findViewById(R.id.tv_exit);
        mTv_queding = (TextView) view.findViewById(R.id.tv_njoinvillage);
        mProgress = (WaterWaveProgress) view.findViewById(R.id.waterWaveProgress1);

        /**
         * 设置灰色线
         */
        mViewById = view.findViewById(R.id.xian);
        mProgress.setShowProgress(true);
        // The wave progress stays hidden until a download starts; the release-notes area is shown
        // in its place.
        if (mProgress.getVisibility() == View.VISIBLE) {
            mProgress.setVisibility(View.GONE);
        }
        mNeiRong = (LinearLayout) view.findViewById(R.id.ll_NeiRong);
        mXinXi = (TextView) view.findViewById(R.id.tv_xinxi);
        if (mNeiRong.getVisibility() == View.GONE) {
            mNeiRong.setVisibility(View.VISIBLE);
            String update_content = SpUtil.getString("update_content", "");
            mXinXi.setText(update_content);
        }
        mXinXi.setText(SpUtil.getString("update_content", ""));
        mTv_exit.setText("以后再说");
        mTv_queding.setText("立即安装");

        // A forced update (is_force equal to Y) hides the later button and its divider, leaving
        // install as the only control.
        if (SpUtil.getString("is_force", "N").equals("Y")) {
            mTv_exit.setVisibility(View.GONE);
            mViewById.setVisibility(View.GONE);
        } else {
            mTv_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogexit.dismiss();
                }
            });
        }

        mTv_queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button has two roles. Before a download it starts one; once
                // relabelled to the background-download text, a second tap just dismisses the
                // dialog.
                if (mTv_queding.getText().toString().equals("后台下载")) {
                    dialogexit.dismiss();
                } else {
                    // Starts DownAPKService only if Futil reports it is not already running;
                    // otherwise a toast says a download is in progress. The Messenger wraps
                    // mHandler, giving the service a channel to this activity, whose cases 999 and
                    // 998 handle progress and dismissal.
                    if (!Futil.isServiceRunning()) {
                        // isdown is set here and deleted again in onPause.
                        SpUtil.setString("isdown", "Y");
                        Intent updataIntent = new Intent(getApplicationContext(), DownAPKService.class);
                        updataIntent.putExtra("messenger", new Messenger(mHandler));
                        updataIntent.putExtra("apk_url", url);
                        Log.d("this is downservice", "this is downservice" + url);
                        context.startService(updataIntent);
                        // Swaps the release notes for the animated progress view and removes the
                        // later button and divider, leaving only progress and the relabelled
                        // button.
                        if (mProgress.getVisibility() == View.GONE) {
                            mProgress.setVisibility(View.VISIBLE);
                            mProgress.animateWave();
                        }
                        if (mNeiRong.getVisibility() == View.VISIBLE) {
                            mNeiRong.setVisibility(View.GONE);
                        }
                        mTv_exit.setVisibility(View.GONE);
                        mViewById.setVisibility(View.GONE);
                        mTv_queding.setText("后台下载");
                    } else {
                        ToastUtil.show("下载中请稍后...");
                    }
                }
            }
        });
        TextView viewById = (TextView) view.findViewById(R.id.tv_villagename);
        viewById.setText(villageName);
        getWindowManager().getDefaultDisplay();
        // Sizes the dialog window to its content instead of the full screen.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogexit.show();
        return dialogexit;
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main looper and
     * every case below may touch views directly. Message codes: 0 means no network, 1 server busy,
     * -2 save-token reply, -3 login reply, 998 and 999 update dialog close and download progress,
     * 1000 and 2000 keyboard scrolling.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the update dialog if it is showing.
                case 998:
                    if (updateDialog.isShowing() && updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    break;
                case -2:
                    // msg.obj is the JSON reply; the save_token string nested under return_data is
                    // kept in SpUtil, and a malformed reply is only logged.
                    JSONObject resp2 = (JSONObject) msg.obj;
                    try {
                        SpUtil.setString("save_token", resp2.getJSONObject("return_data").getString("save_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1000:
                    //被弹出(弹出键盘)
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mSco.scrollTo(0, mSco.getHeight());          //改变滚动条的位置
                        }
                    }, 300);
                    break;
                case 999:
                    // arg1 is the current amount and arg2 the maximum. For example, 512 of 2048
                    // gives 0.25 * 100 = 25 percent. Float division keeps the fraction from
                    // truncating to 0 before the multiply. A max of 0 gives Infinity or NaN, which
                    // the int cast turns into Integer.MAX_VALUE or 0.
                    int current = msg.arg1;
                    int max = msg.arg2;
                    int progress = (int) ((float) current / (float) max * 100);
                    // mProgress is null until update() has run, so progress that arrives earlier
                    // is ignored.
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    }
                    break;
                case 2000:
                    mSco.scrollTo(0, 0);          //改变滚动条的位置
                    break;
                case -3:
                    // Login reply: state 1 is success, state 0 a rejection whose return_data is
                    // the message, and state 3 shows only the update dialog.
                    JSONObject resp = (JSONObject) msg.obj;
                    try {
                        int state = resp.getInt("state");
                        String return_data = resp.getString("return_data");
                        if (state == 1) {
                            dialog.dismiss();
                            // Upgrade info is optional on success. Any exception here, including a
                            // missing upgrade_info, is swallowed, so login goes on without the
                            // dialog.
                            try {
                                JSONObject upgrade_info = resp.getJSONObject("upgrade_info");

                                String url = upgrade_info.getString("url");
                                String is_force = upgrade_info.getString("is_force");

                                // Literal backslash-n sequences in the server text become real
                                // line breaks before update() shows them.
                                SpUtil.setString("update_content", upgrade_info.getString("update_content").replace("\\n", "\n"));

                                SpUtil.setString("is_force", upgrade_info.getString("is_force"));

                                updateDialog = new Dialog(LoginActivity.this, R.style.selectdialog);
                                update(updateDialog, "发现新版本", url, context);
                            } catch (Exception e) {

                            }
                            // return_data arrives as a JSON string, so it is parsed again.
                            // user_info is stored raw under UserInfo and is also read field by
                            // field below.
                            JSONObject resp1 = new JSONObject(return_data);
                            String user_info = resp1.getString("user_info");

                            SpUtil.setString("UserInfo", user_info);

                            JSONObject UserInfo = resp1.getJSONObject("user_info");

                            SpUtil.setString("jpush_tag", UserInfo.getString("jpush_tag"));

                            SpUtil.setString("pro_code", UserInfo.getString("pro_code"));

                            // Chat credentials use optString, so a missing key gives an empty
                            // string instead of throwing. If either is empty, the user is told
                            // chat is unavailable.
                            String user_name = UserInfo.optString("chat_account");
                            SpUtil.setString("chat_account", user_name);

                            String password = UserInfo.optString("chat_pwd");
                            SpUtil.setString("chat_pwd", password);

                            SpUtil.setString("nick_name", UserInfo.getString("nick_name"));
                            SpUtil.setString("ture_name", UserInfo.getString("ture_name"));

                            String namestring = UserInfo.getString("ture_name");
                            String nickname = UserInfo.getString("nick_name");
                            SpUtil.setString("loadingInfo", "loadingInfo");
                            if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password)) {
                                String avatar = (String) Futil.getValue2(LoginActivity.this.context, "avatar", 2);
                                String username = SharedPreUtils.getString("chat_account", context);
                                String psw = SharedPreUtils.getString("chat_pwd", context);

                            } else {
                                ToastUtil.show("该用户不能聊天");
                            }
                            // These use getString, so any missing key throws JSONException. The
                            // outer catch then logs it and dismisses the dialog, and the screen
                            // stays on login.
                            SpUtil.setString("user_id", UserInfo.getString("user_id"));
                            SpUtil.setString("session_rndid", UserInfo.getString("session_rndid"));
                            SpUtil.setString("mobile_phone", UserInfo.getString("mobile_phone"));
                            SpUtil.setString("department_id", UserInfo.getString("department_id"));
                            SpUtil.setString("money", UserInfo.getString("money"));
                            SpUtil.setString("app_avatar_url", UserInfo.getString("app_avatar_url"));
                            SpUtil.setString("avatar", UserInfo.getString("avatar"));
                            SpUtil.setString("last_login_time", UserInfo.getString("last_login_time"));
                            SpUtil.setString("sex", UserInfo.getString("sex"));
                            SpUtil.setString("birthday", UserInfo.getString("birthday"));
                            SpUtil.setString("role_name", UserInfo.getString("role_name"));
                            SpUtil.setString("role", UserInfo.getString("role"));
                            JSONArray my_community = null;
                            // my_community is optional. A missing or non-array value leaves it
                            // null, which the community branch treats like an empty list.
                            try {
                                my_community = UserInfo.getJSONArray("my_community");
                            } catch (Exception e) {

                            }
                            // Cached order states are compared with the phone just logged in; if
                            // the stored phone differs, the cache is cleared.
                            if (new OrderStateDao(LoginActivity.this.context).getCount() > 0) {
                                if (!SpUtil.getString("mobile_phone", "").equals(new OrderStateDao(LoginActivity.this.context).getMobilePhone())) {
                                    new OrderStateDao(LoginActivity.this.context).clear();
                                }
                            }
                            // The community table is cleared first either way, then refilled in
                            // reply order. is_autograph is taken from the first entry only. For
                            // example, a reply with two communities adds both rows and stores the
                            // first entry's is_autograph.
                            if (my_community == null || my_community.length() <= 0) {
                                Cdao.clear();
                            } else {
                                Cdao.clear();
                                for (int i = 0; i < my_community.length(); i++) {
                                    Community c = new Community();
                                    JSONObject object = my_community.getJSONObject(i);
                                    c.setCommunity_id(object.getString("community_id"));
                                    c.setCommunity_name(object.getString("community_name"));
                                    c.setProperty_id(object.getString("property_id"));
                                    c.setProperty_full_name(object.getString("property_full_name"));
                                    c.setCity_id(object.optString("city_id"));
                                    Cdao.add(c);
                                    if (i == 0) {
                                        SpUtil.setString("is_autograph", object.optString("is_autograph"));
                                    }
                                }
                            }
                            // A previously chosen community_id is kept. Only when none is stored
                            // does the first row of the refreshed table become the current
                            // community, property id and property name.
                            if (TextUtils.isEmpty(SpUtil.getString("community_id", "")) && !Cdao.queryAll().isEmpty()) {
                                SpUtil.setString("community_id", Cdao.queryAll().get(0).getCommunity_id());
                                SpUtil.setString("community_name", Cdao.queryAll().get(0).getCommunity_name());
                                SpUtil.setString("property_id", Cdao.queryAll().get(0).getProperty_id());
                                SpUtil.setString("property_name", Cdao.queryAll().get(0).getProperty_full_name());
                            }
                            // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh
                            // task, so back cannot return to the login screen.
                            final Intent intent = new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // If the update dialog is open, navigation waits for its dismissal;
                            // otherwise MainActivity starts right away.
                            if (updateDialog != null && updateDialog.isShowing()) {
                                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                startActivity(intent);
                                finish();
                            }
                        } else if (state == 0) {
                            // Rejection: the password is cleared and the dialog shows the server
                            // message. Its visibility pair is reversed from login(), and the
                            // dialog closes after 3000 ms.
                            etPassword.setText("");
                            dialog.setDText(return_data);
                            dialog.setPVisibility(View.INVISIBLE);
                            dialog.setIVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 3000);
                        } else if (state == 3) {
                            // State 3 does not log in: it stores the upgrade text and force flag,
                            // then shows the update dialog and stays on this screen.
                            dialog.dismiss();
                            JSONObject upgrade_info = resp.getJSONObject("upgrade_info");

                            String url = upgrade_info.getString("url");
                            String is_force = upgrade_info.getString("is_force");

                            SpUtil.setString("update_content", upgrade_info.getString("update_content").replace("\\n", "\n"));
                            Log.d("this is content", upgrade_info.getString("update_content").replace("\\n", "sss\n") + "====" + upgrade_info.getString("update_content"));

                            SpUtil.setString("is_force", upgrade_info.getString("is_force"));

                            updateDialog = new Dialog(LoginActivity.this, R.style.selectdialog);
                            update(updateDialog, "发现新版本", url, context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;

                // Server-busy signal: closes the progress dialog so the user can try again.
                case 1:
                    dialog.dismiss();
                    ToastUtil.show("服务器繁忙，请稍候重试...");
                    break;
                // Sent by login() and connNetwork() before any request is made, so there is no
                // progress dialog to close.
                case 0:
                    ToastUtil.show("无网络，请检查手机网络...");
                    break;
                default:
                    break;
            }
        }
    };
    private TextView mTv_exit;
    private TextView mTv_queding;
    private WaterWaveProgress mProgress;
    private View mViewById;

    /**
     * Requests a save token from the app_config endpoint; mHandler case -2 stores the reply's
     * save_token. Like login(), it posts message 0 and stops when there is no connection.
     */
    public void connNetwork() {
        if (!Futil.isNetworkConnected()) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Command.app_id);
        map.put("app_secret", Command.app_secret);
        map.put("m", "mlgj_api");
        map.put("f", "app_config");
        map.put("a", "get_save_token");
        map.put("access_token", Encrypt.getString("mlgj_api", "app_config", "get_save_token"));
        map.put("save_id", Encrypt.getSaveString());
        Futil.xutils(Command.TextUrl, map, mHandler, -2);
    }

    /**
     * The button is enabled only from 11 username characters and this rejects more than 11, so
     * only an 11-character username reaches the request.
     */
    public void login() throws Exception {
        if (!Futil.isNetworkConnected()) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
            return;
        }
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();
        if (username.length() > 11) {
            ToastUtil.show("输入手机号码错误");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空");
        } else {
            // Shows the progress dialog before the request; mHandler cases -3 and 1 close it
            // later.
            dialog.setDText("正在登录");
            dialog.setPVisibility(View.VISIBLE);
            dialog.setIVisibility(View.INVISIBLE);
            dialog.show();
            // With remember on, the entered username and password are written on each attempt so
            // the fields refill next time; with it off, both entries are set to null.
            if (Spucache.getBoolean("remember", false)) {
                Spucache.setString("username", username);
                Spucache.setString("password", password);
            } else {
                Spucache.setString("username", null);
                Spucache.setString("password", null);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("app_id", Command.app_id);
            map.put("app_secret", Command.app_secret);
            map.put("m", "mlgj_api");
            map.put("f", "login");
            map.put("a", "do_lgoin");
            map.put("access_token", Encrypt.getString("mlgj_api", "login", "do_lgoin"));
            map.put("mobile_phone", username);
            // Only the Encrypt.MD5 result of the password is sent. access_token is built by
            // Encrypt from the same module, file and action names as the m, f and a entries.
            map.put("password", Encrypt.MD5(password));
            map.put("push_token", token);
            map.toString();
            // The what value -3 ties this request to the login case in mHandler.
            Futil.xutils(Command.TextUrl, map, mHandler, -3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the isdown flag that the install button sets.
        SpUtil.deleteString("isdown");
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute needs. Opens
     * ProtocolActivity with flag 1, while xieyi passes 0.
     */
    public void yinsi(View view) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("flag", "1");
        startActivity(intent);
    }

    /**
     * Same as yinsi but with flag 0.
     */
    public void xieyi(View view) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("flag", "0");
        startActivity(intent);
    }
}

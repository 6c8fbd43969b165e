/*
 * Exercises the settings screen opened from the Me tab as ADMIN. It covers password change against
 * the server, the about page with its update offer, dial link and protocol links, cache clearing,
 * feedback and sign-out, plus the download service's failure report. settings() and changeForm()
 * build each screen from the intent the previous one started, so every step follows the app's own
 * navigation. toast() idles the main looper first so toasts posted there are shown before they are
 * read.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.HomeTest.main;
import static com.solsano.cpprhgj.HomeTest.started;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.AboutActivity;
import com.solsano.cpprhgj.activity.ChangeActivity;
import com.solsano.cpprhgj.activity.FankuiActivity;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.ProtocolActivity;
import com.solsano.cpprhgj.activity.SettingActivity;
import com.solsano.cpprhgj.receiver.DownAPKService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings (SettingActivity, from the Me tab) and the screens they open. */
public class SettingsTest extends AppTestBase {

    static SettingActivity settings() {
        MainActivity m = main(ADMIN);
        MeTest.me(m).findViewById(R.id.me_fragment_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    private static ChangeActivity changeForm(SettingActivity s, String old, String now, String again) {
        click(s, R.id.setting_mian_change);
        ChangeActivity c = Robolectric.buildActivity(ChangeActivity.class, started(s, ChangeActivity.class)).setup().get();
        type(c, R.id.change_main_lostpassword, old);
        type(c, R.id.change_main_password, now);
        type(c, R.id.change_main_spassword, again);
        // rel4 submits the form. The activity is returned whether or not it stays open, so callers
        // can still read its fields.
        click(c, R.id.rel4);
        return c;
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aChangedPasswordSignsOutAndTheOldOneFailsAtLogin() {
        ChangeActivity c = changeForm(settings(), "123456", "654321", "654321");
        waitUntil(c::isFinishing);
        assertEquals("密码修改成功，请重新登录", toast());
        started(c, LoginActivity.class);
        // The server now holds the MD5 of the new password for user 1, whose password the admin
        // just changed.
        assertEquals(Encrypt.MD5("654321"), server.find("users", "user_id", "1").get("password").getAsString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, ADMIN);
        type(login, R.id.et_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.yinsic)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.xieyic)).setChecked(true);
        // Both checkboxes are ticked before pressing login. The old password is then refused and
        // the wait dialog's text turns to 账号或密码错误, while signIn with the new password succeeds.
        click(login, R.id.login_mian_btn);
        TextView message = login.dialog.findViewById(R.id.dialog_wait_text);
        waitUntil(() -> message.getText().toString().equals("账号或密码错误"));
        signIn(ADMIN, "654321");
    }

    @Test
    public void theChangeFormWantsEveryFieldTheSameNewPasswordAndTheRightOldOne() {
        SettingActivity s = settings();
        changeForm(s, "", "654321", "654321");
        // Empty and mismatched fields are rejected at once, so their toasts are read without
        // waiting.
        assertEquals("输入不能为空", toast());
        changeForm(s, "123456", "654321", "654322");
        assertEquals("密码不一致", toast());
        ChangeActivity wrong = changeForm(s, "111111", "654321", "654321");
        // A wrong old password is only found out by the server, so this toast is waited for.
        // Afterwards the old-password field is cleared and the stored hash is still that of
        // 123456.
        waitUntil(() -> "原密码错误".equals(toast()));
        assertEquals("", text(wrong, R.id.change_main_lostpassword));
        assertEquals(Encrypt.MD5("123456"), server.find("users", "user_id", "1").get("password").getAsString());
    }

    @Test
    public void aboutShowsTheVersionOffersTheUpdateDialsAndOpensTheProtocols() {
        SettingActivity s = settings();
        click(s, R.id.setting_main_about);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, started(s, AboutActivity.class)).setup().get();
        assertEquals("昌平保障房管家V1.0", text(a, R.id.about_main_tv1));
        // The update dialog appears after the about page opens without any click, so the test
        // waits for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 修复已知问题\n2. 优化工单列表", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update starts DownAPKService, so the intent is read from the started
        // services rather than the started activities.
        Intent download = shadowOf(a).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.base() + "/files/staff.apk", download.getStringExtra("apk_url"));

        click(a, R.id.weixin);
        // weixin dials the support number. shengming and shengming1 open ProtocolActivity with
        // flag 1 and flag 0, the privacy and terms pages that StartTest checks by title.
        assertEquals("tel:400-800-1234", shadowOf(a).getNextStartedActivity().getData().toString());
        click(a, R.id.shengming);
        assertEquals("1", started(a, ProtocolActivity.class).getStringExtra("flag"));
        click(a, R.id.shengming1);
        assertEquals("0", started(a, ProtocolActivity.class).getStringExtra("flag"));
    }

    @Test
    public void clearingTheCacheEmptiesItAndFeedbackOpens() {
        SettingActivity s = settings();
        SharePreferenceUtil cache = new SharePreferenceUtil(s, "mlgj_cache");
        cache.setString("cancle", "cancle4");
        click(s, R.id.setting_main_clear);
        // The cache value is gone at once, but the success toast is read only after the main
        // looper has run for 2 seconds.
        assertEquals("", cache.getString("cancle", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("清除成功", toast());
        click(s, R.id.setting_main_fankui);
        started(s, FankuiActivity.class);
    }

    @Test
    public void signingOutClosesTheMainScreenAndOpensTheLogin() {
        SettingActivity s = settings();
        click(s, R.id.setting_main_quit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", text(confirm.findViewById(R.id.text), R.id.text));
        confirm.findViewById(R.id.dialog_yes).performClick();
        started(s, LoginActivity.class);
        // Signing out finishes both the settings screen and the main screen behind it, and clears
        // the stored user_id.
        assertTrue(MainActivity.instance.isFinishing());
        assertTrue(s.isFinishing());
        assertEquals("", prefs().getString("user_id", ""));
    }

    @Test
    public void anUpdateDownloadThatFailsStillSaysItEnded() {
        List<Integer> said = new ArrayList<>();
        Intent download = new Intent(RuntimeEnvironment.getApplication(), DownAPKService.class)
                .putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper(), m -> said.add(m.what))))
                .putExtra("apk_url", server.base() + "/files/missing.apk");
        // The service reports through the Messenger put in the intent, and the handler records
        // each message's what on the main looper. With an address the server does not have, the
        // test still expects 998 to be reported.
        Robolectric.buildService(DownAPKService.class, download).create().startCommand(0, 1);
        waitUntil(() -> said.contains(998));
    }
}

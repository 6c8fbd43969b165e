/*
 * Sign-in screen tests against the backend: a successful sign-in's stored preferences and
 * community rows, a wrong password's message, the two agreement checkboxes gating the request, the
 * remember option refilling the fields, and the register link. filledIn builds the activity and
 * types both fields; the remaining steps use the shared base's helpers.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.RegActivity;
import com.solsano.cpprhgj.dao.CommunityDao;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private LoginActivity filledIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        return login;
    }

    @Test
    public void loginStoresTheUserAndTheirCommunities() throws Exception {
        consented();
        signIn(WORKER, "123456");
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        // WORKER maps to user "2" with role normal. Both of that user's communities are saved, the
        // one with id "1" becomes current, and a non-empty session id is stored.
        assertEquals("2", sp.getString("user_id", ""));
        assertEquals("normal", sp.getString("role", ""));
        assertEquals(2, new CommunityDao(RuntimeEnvironment.getApplication()).queryAll().size());
        assertEquals("1", sp.getString("community_id", ""));
        assertTrue(sp.getString("session_rndid", "").length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        consented();
        LoginActivity login = filledIn(ADMIN, "654321");
        ((CheckBox) login.findViewById(R.id.yinsic)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.xieyic)).setChecked(true);
        click(login, R.id.login_mian_btn);
        // The wait dialog's text is replaced by the server's message. The password field is
        // cleared, and no screen is started.
        TextView message = login.dialog.findViewById(R.id.dialog_wait_text);
        waitUntil(() -> message.getText().toString().equals("账号或密码错误"));
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void agreementsMustBeTickedAndFieldsFilled() {
        consented();
        LoginActivity login = filledIn(ADMIN, "");
        // The button is enabled only once both fields hold text.
        assertFalse(login.findViewById(R.id.login_mian_btn).isEnabled());
        type(login, R.id.et_login_password, "123456");
        assertTrue(login.findViewById(R.id.login_mian_btn).isEnabled());
        // With neither box ticked, the first refusal names the privacy policy. Once that box is
        // ticked, the refusal names the user agreement. The wait dialog never shows in either
        // case.
        click(login, R.id.login_mian_btn);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("隐私政策"));
        ((CheckBox) login.findViewById(R.id.yinsic)).setChecked(true);
        click(login, R.id.login_mian_btn);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("用户协议"));
        assertFalse(login.dialog.isShowing());
    }

    @Test
    public void rememberedUserFindsTheFieldsFilled() {
        consented();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Turning on the remember option on one login screen makes the next login screen come up
        // with the last signed-in user's phone and password.
        click(first, R.id.login_main_iv_con);
        signIn(WORKER2, "123456");
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WORKER2, ((EditText) next.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void registerLinkOpensRegistration() {
        consented();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_main_regsiter);
        assertEquals(RegActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the password-reset screen against the test server. One test goes through the whole flow:
 * captcha, SMS code, then the new password typed twice, and finally signs in with that password.
 * The other test checks that a wrong captcha brings no SMS, a new captcha and a send button that
 * can still be tapped.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solsano.cpprhgj.activity.ResetActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetTest extends AppTestBase {

    @Test
    public void newPasswordIsSetWithTheCaptchaAndSmsCode() {
        consented();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // Typing waits until the server has issued a captcha and the screen's dialog has closed,
        // so the captcha read below is the current one.
        waitUntil(() -> server.lastCaptcha() != null && !reset.dialog.isShowing());
        type(reset, R.id.reset_main_phonynumber, WORKER);
        type(reset, R.id.et_img_code, server.lastCaptcha());
        click(reset, R.id.reset_main_tv_getpassword);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The SMS code comes from the test server, not from the screen; null would mean no code
        // went to this number.
        String code = server.lastSms(WORKER);
        assertNotNull(code);
        type(reset, R.id.reset_main_securitypassword, code);
        type(reset, R.id.reset_main_password, "abc999");
        type(reset, R.id.reset_main_spassword, "abc999");
        click(reset, R.id.reset_main_btn);
        waitUntil(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password shows the server stored it.
        signIn(WORKER, "abc999");
    }

    @Test
    public void wrongCaptchaGetsNoSmsAndANewImage() {
        consented();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        waitUntil(() -> server.lastCaptcha() != null && !reset.dialog.isShowing());
        String first = server.lastCaptcha();
        type(reset, R.id.reset_main_phonynumber, WORKER);
        // Always sends a wrong captcha: "1111" if the real one is "0000", otherwise "0000".
        type(reset, R.id.et_img_code, "0000".equals(first) ? "1111" : "0000");
        click(reset, R.id.reset_main_tv_getpassword);
        waitUntil(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Compares by reference, so this passes once the server holds any newly issued captcha
        // string.
        waitUntil(() -> server.lastCaptcha() != first);
        assertEquals(null, server.lastSms(WORKER));
        // The send button is left clickable so the user can try again.
        assertTrue(reset.findViewById(R.id.reset_main_tv_getpassword).isClickable());
    }
}

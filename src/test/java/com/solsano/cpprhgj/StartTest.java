/*
 * Checks how the app starts. On first start the splash screen asks for consent and records it.
 * After a short delay it then routes to login, or to the main screen when a session is stored.
 * routeFrom() runs 1100 ms of main-looper time so that delayed route fires, then reads the
 * activity it started. The protocol page picks its title from the flag extra.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.ProtocolActivity;
import com.solsano.cpprhgj.activity.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    private static Intent routeFrom(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksConsentThenLaterStartsSkipIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView content = consent.findViewById(R.id.content);
        // The consent text holds exactly two clickable links. The first opens the privacy page
        // with flag 1, the second the terms page with flag 0.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("1", privacy.getStringExtra("flag"));
        links[1].onClick(content);
        assertEquals("0", shadowOf(splash).getNextStartedActivity().getStringExtra("flag"));

        consent.findViewById(R.id.next).performClick();
        assertFalse(consent.isShowing());
        // Agreeing dismisses the dialog and stores Y under yinsi in the onstart preferences. The
        // later start below shows no dialog.
        assertEquals("Y", RuntimeEnvironment.getApplication().getSharedPreferences("onstart", 0).getString("yinsi", ""));
        assertEquals(LoginActivity.class.getName(), routeFrom(splash).getComponent().getClassName());

        Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is still the earlier one, so this start showed no consent dialog, yet
        // it still routes somewhere.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNotNull(routeFrom(later));
    }

    @Test
    public void signedInUserGoesToTheMainScreen() {
        consented();
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        sp.setString("user_id", "2");
        sp.setString("session_rndid", "abc");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A stored user_id and session_rndid send the splash straight to the main screen.
        assertEquals(MainActivity.class.getName(), routeFrom(splash).getComponent().getClassName());
    }

    @Test
    public void protocolPagesShowTheirTitles() {
        ProtocolActivity privacy = Robolectric.buildActivity(ProtocolActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.title)).getText().toString());
        ProtocolActivity terms = Robolectric.buildActivity(ProtocolActivity.class,
                new Intent().putExtra("flag", "0")).setup().get();
        assertEquals("用户协议", ((TextView) terms.findViewById(R.id.title)).getText().toString());
        // The terms page only shows its text and starts no other screen.
        assertNull(shadowOf(terms).getNextStartedActivity());
    }
}

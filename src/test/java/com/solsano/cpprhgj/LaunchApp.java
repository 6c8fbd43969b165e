/*
 * Walks the app from the splash screen through up to three screen changes, printing the visible
 * texts of each screen. Each step idles the main looper until the current screen queues a started
 * activity, then builds that activity from its intent. On a screen with a login button, the phone
 * and password properties are typed in, both checkboxes are ticked and login is clicked, and the
 * next step waits for the screen that follows. texts walks the view tree depth first for print.
 */
package com.solsano.cpprhgj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsano.cpprhgj.activity.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from SplashActivity against a running replacement server (see the README), accepts the
 * privacy dialog, signs in when -Dphone (and -Dpassword, default 123456) is given, and prints each screen
 * it reaches. Not part of the test suite: run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog may be absent, as on a run after consent was already given, so it is
        // only clicked when showing.
        if (consent != null && consent.isShowing()) {
            print("privacy dialog", consent.getWindow().getDecorView());
            consent.findViewById(R.id.next).performClick();
        }
        String phone = System.getProperty("phone");
        for (int step = 0; step < 3; step++) {
            Intent next = null;
            // Up to 250 rounds of 100 ms looper time plus a 20 ms real sleep; the sleep lets work
            // on other threads progress between checks.
            for (int i = 0; i < 250 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The walk ends early when a screen starts nothing within the rounds.
            if (next == null) {
                break;
            }
            // The target class is loaded from the intent's component name; asSubclass throws if
            // that class is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            // Only a screen with the login button, and only when -Dphone is set, gets the
            // credentials.
            if (screen.findViewById(R.id.login_mian_btn) == null || phone == null) {
                continue;
            }
            ((TextView) screen.findViewById(R.id.et_login_username)).setText(phone);
            ((TextView) screen.findViewById(R.id.et_login_password)).setText(System.getProperty("password", "123456"));
            ((CheckBox) screen.findViewById(R.id.yinsic)).setChecked(true);
            ((CheckBox) screen.findViewById(R.id.xieyic)).setChecked(true);
            screen.findViewById(R.id.login_mian_btn).performClick();
        }
    }

    private static void print(String title, View root) {
        StringBuilder sb = new StringBuilder("==== " + title + " ====\n");
        texts(root, sb);
        System.out.println(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        // Any view that is not VISIBLE skips its whole subtree, including children that are
        // visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are printed, each on its own line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.Backend;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.httptools.AppcationHome;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test gets a fresh replacement server, and the app's singletons start anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Seed users (password 123456): an admin and two workers. */
    public static final String ADMIN = "13800000001", WORKER = "13800000002", WORKER2 = "13800000003";
    protected Backend server;

    @Before
    public void startServer() {
        server = Backend.start(0);
        Command.TextUrl = server.url();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // fragments a test left registered, and sticky events it posted, would reach the next test
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (String name : new String[] {"Utils.DbUtils", "dao.CommunityDao", "dao.OrderStateDao", "dao.NotifyDao",
                "dao.TingDanDao", "dao.ProvinceDao", "dao.CharUserDao", "dao.DBdao.CommunitDao", "activity.MainActivity"}) {
            Class<?> c = Class.forName("com.solsano.cpprhgj." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, while the server answers on its own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Idles the main looper fifty times, so a reply already on its way to a request that went out is handled. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            waitUntil(() -> true);
        }
    }

    /** The user consented at an earlier start, so the app starts its services as a later start does. */
    protected static AppcationHome consented() {
        AppcationHome app = (AppcationHome) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onstart", 0).edit().putString("yinsi", "Y").commit();
        app.initAll();
        return app;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Signs in through the login screen and returns the intent that opens the main screen. */
    protected static Intent signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        ((CheckBox) login.findViewById(R.id.yinsic)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.xieyic)).setChecked(true);
        click(login, R.id.login_mian_btn);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}

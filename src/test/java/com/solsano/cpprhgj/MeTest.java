/*
 * Tests for the main screen's Me tab: the admin's name, role label, day counts and avatar; the
 * worker variant without complaint rows; the state spinner's updates to the backend user record;
 * each row's navigation; and logout. me() taps the bottom bar's third item and checks that the
 * shown tab is MeFragment before returning its view. Sign-in and screen checks come from
 * HomeTest's main, shownTab and started.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.HomeTest.main;
import static com.solsano.cpprhgj.HomeTest.shownTab;
import static com.solsano.cpprhgj.HomeTest.started;
import static com.solsano.cpprhgj.LiveOrderTest.text;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.solsano.cpprhgj.activity.ComplainActivty;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.NotifyActivity;
import com.solsano.cpprhgj.activity.PersonInformationActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.SettingActivity;
import com.solsano.cpprhgj.fragment.GongDanFragment;
import com.solsano.cpprhgj.fragment.MeFragment;
import com.solsano.cpprhgj.fragment.WorkFragment;
import com.solsano.cpprhgj.fragment.WorkerFragment;
import org.junit.Test;

/** The Me tab (MeFragment) of the main screen. */
public class MeTest extends AppTestBase {

    /** The Me tab of the main screen after the user signed in. */
    static View me(MainActivity m) {
        click(m, R.id.mian_lil3);
        assertTrue(shownTab(m) instanceof MeFragment);
        return shownTab(m).getView();
    }

    @Test
    public void theTabShowsTheUserTheirAvatarAndTheDaysCounts() {
        View v = me(main(ADMIN));
        assertEquals("王强", text(v, R.id.me_fragment_nick_name));
        assertEquals("【管理员】", text(v, R.id.me_fragment_permission));
        // For the admin, the day's order count is 2, complaints today 2, and consultations today
        // 1.
        assertEquals("2", text(v, R.id.tv_order_count));
        assertEquals("2", text(v, R.id.tv_complain_today));
        assertEquals("1", text(v, R.id.tv_consult_today));
        assertTrue(shown(v.findViewById(R.id.me_fragment_lil3)));
        ImageView avatar = v.findViewById(R.id.me_fragment_iv_touxiang);
        // The avatar loads in the background, so the test waits for a drawable rather than
        // checking it at once.
        waitUntil(() -> avatar.getDrawable() != null);
    }

    @Test
    public void aWorkersMainScreenHasTheWorkerHomeAndNoComplaintRows() {
        MainActivity m = main(WORKER);
        assertTrue(shownTab(m) instanceof WorkerFragment);
        assertFalse(shown(me(m).findViewById(R.id.me_fragment_lil3)));
    }

    @Test
    public void theStateSpinnerTellsTheServer() {
        View v = me(main(ADMIN));
        Spinner state = v.findViewById(R.id.sp_attendant);
        // Opening the tab already sets the user's state to 空闲 on the server. Spinner position 2
        // then sends 繁忙 and position 1 sends 离线.
        waitUntil(() -> "空闲".equals(server.find("users", "user_id", "1").get("state").getAsString()));
        state.getOnItemSelectedListener().onItemSelected(state, null, 2, 2);
        waitUntil(() -> "繁忙".equals(server.find("users", "user_id", "1").get("state").getAsString()));
        // The chosen position is also saved, so the spinner can show it again later.
        assertEquals(2, prefs().getInt("spinnerPos", 0));
        state.getOnItemSelectedListener().onItemSelected(state, null, 1, 1);
        waitUntil(() -> "离线".equals(server.find("users", "user_id", "1").get("state").getAsString()));
    }

    @Test
    public void theRowsOpenTheirScreens() {
        MainActivity m = main(ADMIN);
        View v = me(m);
        v.findViewById(R.id.rl_complain).performClick();
        // The complaint and consultation rows open the same screen. Only the complainandconsult
        // preference set before the start tells them apart.
        started(m, ComplainActivty.class);
        assertEquals("complain", prefs().getString("complainandconsult", ""));
        v.findViewById(R.id.rl_conrusult).performClick();
        started(m, ComplainActivty.class);
        assertEquals("consult", prefs().getString("complainandconsult", ""));
        v.findViewById(R.id.me_fragment_xiaoxi).performClick();
        assertEquals(1, started(m, NotifyActivity.class).getIntExtra("flag", 0));
        v.findViewById(R.id.me_fragment_setting).performClick();
        started(m, SettingActivity.class);
        v.findViewById(R.id.me_fragment_iv_touxiang).performClick();
        started(m, PersonInformationActivity.class);
        v.findViewById(R.id.me_fragment_baoshi).performClick();
        started(m, RepairsActivity.class);

        // 我的工单: the work tab's order lists at 已处理
        v.findViewById(R.id.me_fragment_gongdan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.findViewById(R.id.mian_lil2).isSelected());
        GongDanFragment lists = LiveOrderTest.child((WorkFragment) shownTab(m), GongDanFragment.class);
        assertTrue(lists.isVisible());
        assertEquals(3, ((ViewPager) lists.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theLogoutButtonSignsOut() {
        MainActivity m = main(ADMIN);
        // Logging out starts the login screen, finishes the main screen and clears the stored user
        // id.
        me(m).findViewById(R.id.me_fragment_btn_cancle).performClick();
        started(m, LoginActivity.class);
        assertTrue(m.isFinishing());
        assertEquals("", prefs().getString("user_id", ""));
    }
}

/*
 * Runs the attendance screens against the test server as the second worker, after fine location is
 * granted and consent is stored. Sign-on and sign-off are driven by tapping a button and then
 * feeding location fixes through fix. Each test then reads what the server holds in
 * attendance_signs and what the screen shows. The tests also cover a sign-off tapped before any
 * sign-on, a session the server refuses, the monthly personal report with its categories, and a
 * report the server refuses.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.PatrolHomeTest.started;
import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static com.solsano.cpprhgj.PatrolInspectTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.AttendanceActivity;
import com.solsano.cpprhgj.activity.PersonCountActivity;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Worker 2 signs on and off and reads the month's attendance. */
public class AttendanceTest extends AppTestBase {

    @Before
    public void signedIn() {
        // Granted before any screen opens, so the attendance screen's location requests are not
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        consented();
        signIn(WORKER, "123456");
    }

    static AttendanceActivity open() {
        return Robolectric.buildActivity(AttendanceActivity.class).setup().get();
    }

    /**
     * Reads the last entry of the server's list and takes it as the record the latest tap
     * produced.
     */
    private JsonObject lastSign() {
        JsonArray signs = server.list("attendance_signs");
        return signs.get(signs.size() - 1).getAsJsonObject();
    }

    @Test
    public void signOnAndSignOffAreRecordedWithThePlace() {
        AttendanceActivity a = open();
        // The work hours the screen shows for this worker come from the server's data: 09:00 to
        // 18:30.
        assertEquals("09:00", text(a.getWindow().getDecorView(), R.id.attendance_main_onwork_time));
        assertEquals("18:30", text(a.getWindow().getDecorView(), R.id.attendance_main_offwork_time));

        // an hour-old fix elsewhere is the last known one: it is not where the worker signs on
        fix(39.95, 116.3, System.currentTimeMillis() - 3600 * 1000);
        // The tap asks for a position, and the fix() that follows supplies the current one. The
        // stored coordinates must be those, not the hour-old 39.95, 116.3.
        click(a, R.id.attendance_main_btn_qiandao);
        fix();
        waitUntil(() -> shown(a.findViewById(R.id.attendance_main_tv_qiandao_time)));
        // Once signed on, the button hides and the sign-on time label takes its place.
        assertFalse(shown(a.findViewById(R.id.attendance_main_btn_qiandao)));
        assertTrue(text(a.getWindow().getDecorView(), R.id.attendance_main_tv_qiandao_time).startsWith("签到时间 "));
        JsonObject on = lastSign();
        assertEquals("2", on.get("user_id").getAsString());
        assertEquals("ON", on.get("sign_type").getAsString());
        assertEquals("116.404277", on.get("lng").getAsString());
        assertEquals("39.909752", on.get("lat").getAsString());

        // still where he signed on: no newer fix comes
        click(a, R.id.attendance_main_btn_qiantui);
        // No fix follows the tap, so the sign-off must complete with the position already held.
        waitUntil(() -> shown(a.findViewById(R.id.attendance_main_tv_qiantui_time)));
        assertTrue(text(a.getWindow().getDecorView(), R.id.attendance_main_tv_qiantui_time).startsWith("签退时间 "));
        assertEquals("OFF", lastSign().get("sign_type").getAsString());
        // sign_date is the local date in ISO form, yyyy-MM-dd.
        assertEquals(LocalDate.now().toString(), lastSign().get("sign_date").getAsString());

        // A fresh screen reads today's state. With both signs done, neither button shows.
        AttendanceActivity later = open();
        assertFalse(shown(later.findViewById(R.id.attendance_main_btn_qiandao)));
        assertFalse(shown(later.findViewById(R.id.attendance_main_btn_qiantui)));
    }

    @Test
    public void oneSignOffTapStoresOneSignOffWhateverFixesFollow() {
        AttendanceActivity a = open();
        click(a, R.id.attendance_main_btn_qiandao);
        fix();
        waitUntil(() -> shown(a.findViewById(R.id.attendance_main_tv_qiandao_time)));
        // Counted after the sign-on, so the final check covers only the sign-off.
        int signs = server.list("attendance_signs").size();
        click(a, R.id.attendance_main_btn_qiantui);
        // a GPS fix at another spot, and a network fix, before the app has handled the tap's fix
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(39.91);
            fix.setLongitude(provider.equals(LocationManager.GPS_PROVIDER) ? 116.41 : 116.42);
            fix.setTime(System.currentTimeMillis());
            // Both fixes arrive after one tap, one from each provider at a different spot.
            shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        waitUntil(() -> shown(a.findViewById(R.id.attendance_main_tv_qiantui_time)));
        // time for a second sign-off's token and request, had one gone out
        settle();
        // Exactly one more record: the extra fixes must not send a second sign-off.
        assertEquals(signs + 1, server.list("attendance_signs").size());
    }

    @Test
    public void signingOffBeforeSigningOnShowsNotSignedOn() {
        int signs = server.list("attendance_signs").size();
        AttendanceActivity a = open();
        click(a, R.id.attendance_main_btn_qiantui);
        // The screen refuses before sending anything: a toast, no wait dialog, and no new record.
        assertEquals("未签到", toast());
        assertFalse(a.dialog.isShowing());
        assertEquals(signs, server.list("attendance_signs").size());
    }

    @Test
    public void aRefusedSignOnShowsWhyAndClosesTheWaitDialog() {
        // The server does not accept this session id, so it refuses the sign.
        new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setString("session_rndid", "expired");
        AttendanceActivity a = open();
        click(a, R.id.attendance_main_btn_qiandao);
        fix();
        TextView why = a.dialog.findViewById(R.id.dialog_wait_text);
        // The refusal reason replaces the wait text inside the dialog.
        waitUntil(() -> why.getText().toString().equals("登录已过期，请重新登录"));
        assertTrue(a.dialog.isShowing());
        // The dialog stays up with the reason and closes within one second of main-looper time.
        // The sign-on button is then shown again for another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.dialog.isShowing());
        assertTrue(shown(a.findViewById(R.id.attendance_main_btn_qiandao)));
    }

    @Test
    public void personCountShowsTheMonthsRecords() {
        // Adds a sign-on at 10:00 today with an outside address, so today should appear both as
        // late and as outside the sign-on range.
        JsonObject late = new JsonObject();
        for (String[] kv : new String[][] {{"sign_id", "100"}, {"user_id", "2"}, {"community_id", "1"}, {"property_id", "1"},
                {"sign_type", "ON"}, {"sign_date", LocalDate.now().toString()}, {"sign_time", "10:00:00"},
                {"lng", "116.5"}, {"lat", "39.9"}, {"address", "外勤"}}) {
            late.addProperty(kv[0], kv[1]);
        }
        server.list("attendance_signs").add(late);
        AttendanceActivity attendance = open();
        click(attendance, R.id.attendance_btn_person);
        // The report opens from the intent the attendance screen started, as a real tap would open
        // it.
        ActivityController<PersonCountActivity> c = Robolectric.buildActivity(PersonCountActivity.class,
                started(attendance, PersonCountActivity.class)).setup();
        PersonCountActivity a = c.get();
        waitUntil(() -> !a.dialog.isShowing());
        assertEquals(String.valueOf(LocalDate.now().getYear()), text(a.getWindow().getDecorView(), R.id.person_count_main_year));
        assertEquals(String.valueOf(LocalDate.now().getMonthValue()), text(a.getWindow().getDecorView(), R.id.person_count_main_month));
        assertEquals("技术部", text(a.getWindow().getDecorView(), R.id.person_count_main_department));
        ViewGroup lateDays = a.findViewById(R.id.person_count_main_lil_chidao_show_rq);
        String count = text(a.getWindow().getDecorView(), R.id.person_count_main_chidao);
        // The expected count is worked out from the container: the test takes (children + 1) / 2
        // as the number of late days, so 5 children must read "3次".
        assertEquals((lateDays.getChildCount() + 1) / 2 + "次", count);

        click(a, R.id.person_count_main_lil_chidao);
        assertTrue(shown(a.findViewById(R.id.person_count_main_lil_chidao_show)));
        // Today's row is the last one. Its child 1 holds the late label with the time, and child 3
        // holds the date.
        ViewGroup today = (ViewGroup) lateDays.getChildAt(lateDays.getChildCount() - 1);
        assertEquals("迟到(10:00)", ((TextView) today.getChildAt(1)).getText().toString());
        assertEquals(LocalDate.now().toString(), ((TextView) today.getChildAt(3)).getText().toString());
        ViewGroup away = a.findViewById(R.id.person_count_main_lil_fanweiwai_show_rq);
        ViewGroup awayToday = (ViewGroup) away.getChildAt(away.getChildCount() - 1);
        assertEquals("签到范围外", ((TextView) awayToday.getChildAt(1)).getText().toString());

        int rows = lateDays.getChildCount();
        // Pausing and resuming loads the report again. The row count must stay the same, so
        // reloaded rows replace the old ones.
        c.pause().resume();
        waitUntil(() -> !a.dialog.isShowing());
        assertEquals(rows, lateDays.getChildCount());
    }

    @Test
    public void aCategoryTappedAfterARefusedReportStaysClosed() {
        new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setString("session_rndid", "expired");
        PersonCountActivity a = Robolectric.buildActivity(PersonCountActivity.class).setup().get();
        waitUntil(() -> !a.dialog.isShowing());
        click(a, R.id.person_count_main_lil_chidao);
        assertFalse(shown(a.findViewById(R.id.person_count_main_lil_chidao_show)));
    }
}

/*
 * Covers the admin's profile screen, PersonInformationActivity, opened from the avatar on the Me
 * tab. Each edit is sent to the fake server and saved to the app's prefs, and the tests check the
 * user record, the prefs and the screen. Text fields are edited in EdittextActivity, whose result
 * the test passes back by hand. Birthday, sex and department use a dialog or a direct click. A
 * later login brings the saved values back.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.HomeTest.main;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.EdittextActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.PersonInformationActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.entity.UserInfo;
import com.solsano.cpprhgj.time.WheelView;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile (PersonInformationActivity), opened from the Me tab's avatar. */
public class ProfileTest extends AppTestBase {

    static PersonInformationActivity profile() {
        MainActivity m = main(ADMIN);
        MeTest.me(m).findViewById(R.id.me_fragment_iv_touxiang).performClick();
        // Builds the profile from the intent the avatar click started, because Robolectric does
        // not launch it.
        return Robolectric.buildActivity(PersonInformationActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    private JsonObject me() {
        // The signed-in admin's user record on the fake server.
        return server.find("users", "user_id", "1");
    }

    /** Edits a text row through EdittextActivity and hands its answer back. */
    private static void edit(PersonInformationActivity a, int row, int data, String was, String now) {
        click(a, row);
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        // The "data" extra tells the editor which field it edits: 1 for the nickname, 2 for the
        // real name.
        assertEquals(data, editor.getIntExtra("data", 0));
        EdittextActivity e = Robolectric.buildActivity(EdittextActivity.class, editor).setup().get();
        assertEquals(was, text(e, R.id.person_info_dialog_context));
        type(e, R.id.person_info_dialog_context, now);
        // rel4 confirms the edit and finishes the editor with its result.
        click(e, R.id.rel4);
        assertTrue(e.isFinishing());
        // Passes the editor's result code and intent back to the profile, as the system would
        // after finishing.
        shadowOf(a).receiveResult(editor, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void aNewAvatarIsUploadedAndKept() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInformationActivity a = profile();
        click(a, R.id.person_information_rel1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nei_bottem1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // An 80x60 picture. Its shorter side, 60, becomes the side of the square crop checked at
        // the end.
        RepairReportTest.jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 80, 60);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = me().get("avatar").getAsString();
        assertTrue(url.startsWith(server.base()));
        // The same URL must be on the server, in the "avatar" pref and inside the stored UserInfo
        // JSON.
        assertEquals(url, prefs().getString("avatar", ""));
        assertEquals(url, new Gson().fromJson(prefs().getString("UserInfo", ""), UserInfo.class).getAvatar());
        // cropped square
        assertEquals(60, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
    }

    @Test
    public void nicknameAndNameAreEditedAndSaved() {
        PersonInformationActivity a = profile();
        edit(a, R.id.person_information_rel2, 1, "老王", "王经理");
        waitUntil(() -> "王经理".equals(prefs().getString("nick_name", "")));
        assertEquals("王经理", me().get("nick_name").getAsString());
        assertEquals("王经理", text(a, R.id.person_information_nick));

        edit(a, R.id.person_information_rel3, 2, "王强", "王大强");
        waitUntil(() -> "王大强".equals(prefs().getString("ture_name", "")));
        assertEquals("王大强", me().get("ture_name").getAsString());
        assertEquals("王大强", new Gson().fromJson(prefs().getString("UserInfo", ""), UserInfo.class).getTure_name());
    }

    @Test
    public void birthdaySexAndDepartmentAreSavedAndKeptByTheServer() {
        PersonInformationActivity a = profile();
        click(a, R.id.person_information_rel4);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1985 - 1950);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
        picker.findViewById(R.id.data_pick_yes).performClick();
        // Month index 5 shows as 6 and day index 14 as 15, with no zero padding.
        assertEquals("1985-6-15", text(a, R.id.person_information_date));
        waitUntil(() -> "1985-6-15".equals(me().get("birthday").getAsString()));

        click(a, R.id.person_information_tv_woman);
        waitUntil(() -> "女".equals(me().get("sex").getAsString()));

        click(a, R.id.person_information_rel5);
        // List item 1 is 客服部, whose department id is "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("客服部", text(a, R.id.person_information_department));
        waitUntil(() -> "2".equals(me().get("department_id").getAsString()));
        waitUntil(() -> "客服部".equals(me().get("department_name").getAsString()));

        // a later login brings them back
        MainActivity.instance.finish();
        // main(ADMIN) signs in again, so the profile is filled from what the server returned.
        PersonInformationActivity again = profile();
        assertEquals("1985-6-15", text(again, R.id.person_information_date));
        assertEquals("女", prefs().getString("sex", ""));
        assertEquals("2", prefs().getString("department_id", ""));
    }

    @Test
    public void aFailedSaveSaysTheServerIsBusy() {
        PersonInformationActivity a = profile();
        // Command.TextUrl is static, and nothing listens on port 1 of the local host, so every
        // later request in this test fails.
        Command.TextUrl = "http://127.0.0.1:1/index.php";
        click(a, R.id.person_information_tv_man);
        waitUntil(() -> ShadowToast.shownToastCount() > 0 && "服务器繁忙，请稍候重试...".equals(ShadowToast.getTextOfLatestToast()));
        // Runs any remaining main-looper work, then checks that no later toast replaced the busy
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器繁忙，请稍候重试...", ShadowToast.getTextOfLatestToast());
    }
}

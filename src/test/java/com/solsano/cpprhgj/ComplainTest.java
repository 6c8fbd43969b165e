/*
 * Exercises the complaint and consultation screens as the first worker against the test server.
 * The list activity, with three pager tabs, opens after its kind is stored in preferences. Helpers
 * read a tab's rows, open a row's detail screen and write a camera picture for the reply photo.
 * Tests check how rows sort into tabs by reply state, and that a reply with text and a photo is
 * stored and moves its row. They also check that an empty reply is refused, that consultations
 * list on their own, and that tabs keep their filters after a rebuild or a late load.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.ComplainActivty;
import com.solsano.cpprhgj.activity.ComplainInfoActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.fragment.ConresultFragment;
import com.solsano.cpprhgj.fragment.writtenWordsFragment;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ComplainTest extends AppTestBase {

    @Before
    public void worker() throws Exception {
        // Mounted storage and a temporary IMAGE_DIR give the camera flow a writable folder for the
        // picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Command.IMAGE_DIR = Files.createTempDirectory("images").toString() + "/";
        // Granted up front, so choosing 拍照 starts the camera intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        consented();
        signIn(WORKER, "123456");
    }

    /** The list as the home tile opens it: 投诉 or 咨询 is stored first. */
    static ActivityController<ComplainActivty> open(String kind) {
        // The list reads this preference to pick its title and which kind of feedback to load.
        new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setString("complainandconsult", kind);
        return Robolectric.buildActivity(ComplainActivty.class).setup();
    }

    static ListView tab(ComplainActivty a, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and that
        // tag is how a tab's fragment is found here.
        ConresultFragment f = (ConresultFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f.getView().findViewById(R.id.lv_simple_list);
    }

    /** The contents of a tab's rows, once it holds n. */
    static String rows(ComplainActivty a, int position, int n) {
        // A tab's adapter counts one item more than its data rows, so n rows mean a count of n +
        // 1.
        waitUntil(() -> tab(a, position).getCount() == n + 1);
        ListView lv = tab(a, position);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Rows are built from the adapter rather than read off the screen, so rows scrolled
            // out of view still count.
            View row = lv.getAdapter().getView(i, null, lv);
            // Each row adds the first four characters of its content, its reply label and a
            // semicolon, e.g. "楼下有人未回复;".
            s.append(text(row, R.id.tv_content).substring(0, 4)).append(text(row, R.id.is_reply)).append(';');
        }
        return s.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ComplainInfoActivity details(ComplainActivty list, int position, int row, String id) {
        ListView lv = tab(list, position);
        // Clicking the row must start the detail screen with the row's feedback id in the
        // feedback_list extra.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(id, i.getStringExtra("feedback_list"));
        ComplainInfoActivity a = Robolectric.buildActivity(ComplainInfoActivity.class, i).setup().get();
        // Returns only after the content text has loaded, so callers can read the page straight
        // away.
        waitUntil(() -> !text(a.getWindow().getDecorView(), R.id.tv_content).isEmpty());
        return a;
    }

    /** The photo tiles' 拍照 and the camera's picture. */
    static void takePhoto(ComplainInfoActivity a) throws Exception {
        GridView grid = RepairReportTest.fragment(a, writtenWordsFragment.class).getView().findViewById(R.id.noScrollgridview);
        // The grid's last tile is the one that adds a picture.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.item_grida_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nei_bottem1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // Writes a small JPEG at the path the app put in EXTRA_OUTPUT, then delivers RESULT_OK, as
        // the camera would.
        RepairReportTest.jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 50, 40);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void complaintsAreListedByReplyAndAReplyWithAPhotoMovesOneToReplied() throws Exception {
        ActivityController<ComplainActivty> c = open("complain");
        ComplainActivty list = c.get();
        assertEquals("投诉", text(list.getWindow().getDecorView(), R.id.tv_title));
        // Tab 0 lists every complaint and tab 1 only unreplied ones: 3 and 2 rows from the
        // server's data.
        assertEquals("楼下有人未回复;楼道灯坏未回复;垃圾桶满已回复;", rows(list, 0, 3));
        assertEquals("楼下有人未回复;楼道灯坏未回复;", rows(list, 1, 2));

        // Row 1 of tab 0 is feedback 1, the unreplied 楼道灯坏.
        ComplainInfoActivity a = details(list, 0, 1, "1");
        View page = a.getWindow().getDecorView();
        assertEquals("投诉详情", text(page, R.id.headerview_middle_textview));
        assertEquals("赵大", text(page, R.id.tv_nick_name));
        assertEquals("1号楼1单元101", text(page, R.id.tv_address));
        assertEquals(2, ((GridView) a.findViewById(R.id.lv_content_pic)).getAdapter().getCount());
        // While unreplied, the reply form shows and the reply section stays hidden.
        assertTrue(shown(a.findViewById(R.id.ll_reply)));
        assertFalse(shown(a.findViewById(R.id.ll_reply_content)));

        type(a, R.id.et_reply_content, "已安排电工今晚维修");
        takePhoto(a);
        click(a, R.id.rel4);
        // A reply the server accepts closes the detail screen.
        waitUntil(a::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        JsonObject f = server.find("feedbacks", "feedback_id", "1");
        assertEquals("Y", f.get("is_reply").getAsString());
        assertEquals("已安排电工今晚维修", f.get("reply_content").getAsString());
        assertEquals(1, f.getAsJsonArray("reply_images").size());

        // Resuming the list reloads it: feedback 1 leaves tab 1 and appears in tab 2 as replied.
        c.pause().resume();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("楼道灯坏已回复;垃圾桶满已回复;", rows(list, 2, 2));
        assertEquals("楼下有人未回复;", rows(list, 1, 1));
    }

    @Test
    public void anEmptyReplyIsAskedForAndARepliedOneShowsItsReply() {
        ComplainActivty list = open("complain").get();
        rows(list, 0, 3);
        // Row 0 is feedback 2, an anonymous complaint with no address shown.
        ComplainInfoActivity a = details(list, 0, 0, "2");
        assertEquals("匿名", text(a.getWindow().getDecorView(), R.id.tv_nick_name));
        assertFalse(shown(a.findViewById(R.id.tv_address)));
        // Sending with no reply text is refused on the screen: a toast, and the screen stays open.
        click(a, R.id.rel4);
        assertEquals("请输入回复信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Row 2 is feedback 3, already replied. It shows its reply text and one reply photo, and
        // no reply form.
        ComplainInfoActivity replied = details(list, 0, 2, "3");
        View page = replied.getWindow().getDecorView();
        assertEquals("已安排保洁每日清运两次，感谢反馈。", text(page, R.id.tv_reply_content));
        assertFalse(shown(replied.findViewById(R.id.ll_reply)));
        assertEquals(1, ((GridView) replied.findViewById(R.id.lv_reply_content_pic)).getAdapter().getCount());
    }

    @Test
    public void consultationsListOnlyConsultations() {
        ComplainActivty list = open("consult").get();
        assertEquals("咨询", text(list.getWindow().getDecorView(), R.id.tv_title));
        // Only the two consultations appear; no complaint reaches this list.
        assertEquals("请问物业未回复;小区快递已回复;", rows(list, 0, 2));
        ComplainInfoActivity a = details(list, 0, 0, "4");
        assertEquals("咨询详情", text(a.getWindow().getDecorView(), R.id.headerview_middle_textview));
        // The detail labels switch to the consultation wording.
        assertEquals("咨询内容", text(a.getWindow().getDecorView(), R.id.tv_left_content_name));
    }

    @Test
    public void aRebuiltListKeepsEachTabsFilter() {
        ActivityController<ComplainActivty> c = open("complain");
        rows(c.get(), 1, 2);
        // After the activity is rebuilt, tab 1 must still show only unreplied rows.
        c.recreate();
        assertEquals("楼下有人未回复;楼道灯坏未回复;", rows(c.get(), 1, 2));
    }

    @Test
    public void aListRefusedAtFirstShowsItsRowsWhenItLoadsLater() {
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        String session = sp.getString("session_rndid", "");
        sp.setString("session_rndid", "expired");
        ActivityController<ComplainActivty> c = open("complain");
        // With the session refused, tab 0's list ends up hidden.
        waitUntil(() -> !shown(tab(c.get(), 0)));
        sp.setString("session_rndid", session);
        // With the session restored, resuming loads the rows, and both the list and the refresh
        // layout show again.
        c.pause().resume();
        assertEquals("楼下有人未回复;楼道灯坏未回复;垃圾桶满已回复;", rows(c.get(), 0, 3));
        assertTrue(shown(tab(c.get(), 0)));
        assertTrue(shown(c.get().findViewById(R.id.srl_refresh)));
    }
}

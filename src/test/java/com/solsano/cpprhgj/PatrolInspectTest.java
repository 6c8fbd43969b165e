/*
 * Walks through one inspection in PatrolActivity, from filling it in to reading it back. The
 * helpers pick a result for each check item, write a remark, take a photo through the camera
 * intent and submit. Submitting also needs a location, which the tests hand to the
 * LocationManager. The server then holds a "patrol_records" entry, and opening the same task with
 * state "Y" shows it read-only. A second test checks that each missing part stops the submission
 * with its own message.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.PatrolActivity;
import com.solsano.cpprhgj.constant.Command;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** An inspection of 1号楼2单元消防栓 (task content 2, four check items) by worker 2. */
public class PatrolInspectTest extends AppTestBase {

    @Before
    public void signedIn() throws Exception {
        // Camera photos need mounted external storage. Command.IMAGE_DIR is a static value, so
        // every later use in this JVM writes into the new temp folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Command.IMAGE_DIR = Files.createTempDirectory("images").toString() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        consented();
        signIn(WORKER, "123456");
    }

    /** PatrolActivity as the content list opens it, once its items are in. */
    static PatrolActivity open(String state) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PatrolActivity.class).putExtra("task_cid", "2")
                .putExtra("task_id", "1").putExtra("task_name", "1号楼2单元消防栓").putExtra("state", state);
        PatrolActivity a = Robolectric.buildActivity(PatrolActivity.class, i).setup().get();
        // The check items come from the server, so this waits until the list has at least one.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.con_list)).getAdapter().getItemCount() > 0);
        return a;
    }

    /** The row of check item i, bound as the list binds it. */
    static View item(PatrolActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.con_list);
        // Creates and binds a holder directly, with view type 0, without a layout pass. A click on
        // that row changes the adapter's data, so a row bound later shows the same choice.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static int drawn(View row, int id) {
        // The resource id the row's ImageView drawable was created from, which shows whether a
        // choice is marked.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The add cell, 拍照, and the camera's picture. */
    static void takePhoto(PatrolActivity a) throws Exception {
        GridView grid = a.findViewById(R.id.noScrollgridview);
        // The last cell of the photo grid is the add cell.
        int add = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(add, null, grid).findViewById(R.id.selct_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nei_bottem1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 60x40 JPEG to the file named in EXTRA_OUTPUT, then returns RESULT_OK as the
        // camera would.
        RepairReportTest.jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 60, 40);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps 提交 and hands the location client a fix. */
    static void submit(PatrolActivity a) {
        click(a, R.id.tijiao);
        // The fix is handed over after the tap, when the activity is already waiting for a
        // location.
        fix();
    }

    /** A GPS fix near community 1's service centre, as the location client receives it. */
    static void fix() {
        // The fake server stores this longitude as "116.404277".
        fix(39.909752, 116.404277, System.currentTimeMillis());
    }

    static void fix(double lat, double lng, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void anInspectionIsSubmittedAndThenShownReadOnly() throws Exception {
        PatrolActivity a = open("N");
        assertEquals("1号楼2单元消防栓", text(a.getWindow().getDecorView(), R.id.device_name));
        assertEquals("灭火器压力在绿区", text(item(a, 0), R.id.con));
        for (int i = 0; i < 4; i++) {
            // Marks item 2 as abnormal (img_n) and the other three as normal (img_y).
            item(a, i).findViewById(i == 2 ? R.id.img_n : R.id.img_y).performClick();
        }
        assertEquals(R.drawable.nei_n_y, drawn(item(a, 2), R.id.img_n));
        click(a, R.id.img_y);
        type(a, R.id.ed_text, "应急照明灯不亮，已报修");
        takePhoto(a);
        submit(a);
        waitUntil(a::isFinishing);
        assertEquals("提交成功", toast());

        JsonObject rec = server.find("patrol_records", "task_cid", "2");
        assertEquals("N", rec.get("is_normal").getAsString());
        // rlt holds one result per check item in list order: item 2 is "N" and item 3 is "Y".
        assertEquals("N", rec.getAsJsonArray("rlt").get(2).getAsJsonObject().get("is_normal").getAsString());
        assertEquals("Y", rec.getAsJsonArray("rlt").get(3).getAsJsonObject().get("is_normal").getAsString());
        assertEquals("应急照明灯不亮，已报修", rec.get("remarks").getAsString());
        assertEquals("116.404277", rec.get("lon").getAsString());
        // The single photo taken is uploaded and stored with the record.
        assertEquals(1, rec.getAsJsonArray("images").size());

        PatrolActivity done = open("Y");
        // The read-only screen loads the saved record after its items, so the test waits for the
        // remark to appear.
        waitUntil(() -> text(done.getWindow().getDecorView(), R.id.ed_text).length() > 0);
        assertEquals("应急照明灯不亮，已报修", text(done.getWindow().getDecorView(), R.id.ed_text));
        assertFalse(done.findViewById(R.id.ed_text).isEnabled());
        assertFalse(shown(done.findViewById(R.id.tijiao)));
        assertEquals(R.drawable.img_y_y, shadowOf(((ImageView) done.findViewById(R.id.img_y)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nei_n_y, drawn(item(done, 2), R.id.img_n));
        assertEquals(R.drawable.nei_y_y, drawn(item(done, 3), R.id.img_y));
        GridView photos = done.findViewById(R.id.noScrollgridview);
        assertEquals(1, photos.getAdapter().getCount());
        // Saved photos come back as URLs rather than local paths.
        assertTrue(((String) photos.getAdapter().getItem(0)).startsWith("http"));
    }

    @Test
    public void eachMissingPartStopsTheSubmission() throws Exception {
        PatrolActivity a = open("N");
        // Checks run in a fixed order: overall result, then every item, then the remark, then a
        // photo. Each submit stops at the first part missing.
        submit(a);
        assertEquals("请选择巡查结果", toast());
        click(a, R.id.img_z);
        submit(a);
        assertEquals("请选择检查内容", toast());
        for (int i = 0; i < 4; i++) {
            item(a, i).findViewById(R.id.img_y).performClick();
        }
        submit(a);
        assertEquals("请填写设备情况说明/存在问题", toast());
        type(a, R.id.ed_text, "正常");
        submit(a);
        assertEquals("请添加现场照片", toast());
        assertFalse(a.isFinishing());
        // No record reaches the server while any check fails.
        assertNull(server.find("patrol_records", "task_cid", "2"));
    }
}

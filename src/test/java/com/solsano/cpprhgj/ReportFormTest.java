package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solsano.cpprhgj.activity.MipcaActivityCapture;
import com.solsano.cpprhgj.activity.RepairsTypeActivity;
import com.solsano.cpprhgj.activity.ReportActivity;
import com.solsano.cpprhgj.activity.ReportLocationActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.entity.ImageItem;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.image.ImageBucketChooseActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class ReportFormTest extends AppTestBase {

    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Command.IMAGE_DIR = Files.createTempDirectory("images").toString() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        consented();
        signIn(ADMIN, "123456");
        Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's media store: it gives the form's file:// camera outputs a content Uri (whose path is the file's). */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + arg));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static Intent opened(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The attachment menu of the form's add tile, with one of its choices tapped. */
    private static void attach(ReportActivity a, int choice) {
        GridView grid = a.findViewById(R.id.noScrollgridview);
        shadowOf(grid).populateItems();
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(choice).performClick();
    }

    private static String scan(ReportActivity a, String code) throws Exception {
        click(a, R.id.report_main_QR);
        Intent scanner = opened(a, MipcaActivityCapture.class);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scanner).setup().get();
        capture.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(capture.isFinishing());
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        return shadowOf(capture).getResultIntent().getStringExtra("result");
    }

    @Test
    public void theOlderFormReportsWithTypeScannedPlaceTimesAndAttachments() throws Exception {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        click(a, R.id.baoshitype);
        Intent typeIntent = opened(a, RepairsTypeActivity.class);
        RepairsTypeActivity types = Robolectric.buildActivity(RepairsTypeActivity.class, typeIntent).setup().get();
        ExpandableListView list = types.findViewById(R.id.expandbleListView);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        list.performItemClick(null, 2, 0);
        click(types, R.id.finish);
        shadowOf(a).receiveResult(typeIntent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("水路维修/下水道堵塞", ((TextView) a.findViewById(R.id.baoshi_content)).getText().toString());

        assertEquals("LOC0001", scan(a, "LOC0001"));
        TextView place = a.findViewById(R.id.report_main_location);
        waitUntil(() -> place.getText().toString().equals("阳光花园1号楼大堂"));

        click(a, R.id.report_main_daike);
        assertTrue(shown(a.findViewById(R.id.report_main_show1)));
        ((TextView) a.findViewById(R.id.tv_chenghu)).setText("孙三");
        ((TextView) a.findViewById(R.id.tv_dianhua)).setText("13900000003");
        click(a, R.id.starttime);
        RepairReportTest.answer(AlertDialog.BUTTON_POSITIVE);
        click(a, R.id.endtime);
        RepairReportTest.answer(AlertDialog.BUTTON_POSITIVE);
        String start = ((TextView) a.findViewById(R.id.tv_starttime)).getText().toString();
        String end = ((TextView) a.findViewById(R.id.tv_endtime)).getText().toString();
        assertEquals(start, end);
        type(a, R.id.report_main_context, "地下室积水");

        attach(a, R.id.report_main_choose_ablum);
        Intent album = opened(a, ImageBucketChooseActivity.class);
        File photo = RepairReportTest.jpeg(Command.IMAGE_DIR + "album.jpg", 50, 40);
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putExtra("image_list", new ArrayList<>(Arrays.asList(new ImageItem(photo.getPath())))));
        attach(a, R.id.report_main_lu_videos);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        RepairReportTest.video(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        click(a, R.id.report_main_luyin);
        View hold = ShadowDialog.getLatestDialog().findViewById(R.id.start_luyin);
        RepairReportTest.press(hold, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500);
        RepairReportTest.press(hold, MotionEvent.ACTION_UP);
        GridView grid = a.findViewById(R.id.noScrollgridview);
        assertEquals(4, grid.getAdapter().getCount());
        Type voice = (Type) grid.getAdapter().getItem(2);
        assertEquals("3", voice.getType());
        Files.write(voice.getFile().toPath(), new byte[]{1, 2, 3});

        int before = server.state().getAsJsonArray("orders").size();
        click(a, R.id.rel4);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, server.state().getAsJsonArray("orders").size());
        JsonObject o = RepairReportTest.lastOrder(this);
        assertEquals("1", o.get("fac_id").getAsString());
        assertEquals("1", o.get("community_id").getAsString());
        assertEquals("12", o.get("sort_class").getAsString());
        assertEquals("阳光花园1号楼大堂", o.get("position").getAsString());
        assertEquals("地下室积水", o.get("description").getAsString());
        assertEquals("孙三", o.get("name").getAsString());
        assertEquals("13900000003", o.get("contact").getAsString());
        assertEquals(start + "至" + end, o.get("serving_time").getAsString());
        assertEquals(1, o.getAsJsonArray("images").size());
        assertEquals(1, o.getAsJsonArray("voices").size());
        assertTrue(o.getAsJsonArray("videos").get(0).getAsJsonObject().get("video_img").getAsString().endsWith(".jpg"));
        assertEquals("", ((TextView) a.findViewById(R.id.report_main_location)).getText().toString());
    }

    @Test
    public void theOlderFormChecksItsFieldsAndUnknownCodes() throws Exception {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        click(a, R.id.rel4);
        waitUntil(() -> "请选择报事类型".equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.baoshitype);
        shadowOf(a).receiveResult(opened(a, RepairsTypeActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra("Plocation", 0).putExtra("Clocation", 0)
                .putExtra("types", "[{\"reptype_id\":\"2\",\"reptype_name\":\"电路维修\",\"types\":[{\"reptype_id\":\"21\",\"reptype_name\":\"跳闸断电\"}]}]"));
        click(a, R.id.rel4);
        waitUntil(() -> "请报事定位".equals(ShadowToast.getTextOfLatestToast()));

        scan(a, "NO-SUCH-CODE");
        waitUntil(() -> "未找到该二维码对应的位置".equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.report_main_CS);
        Intent picker = opened(a, ReportLocationActivity.class);
        assertEquals("1", picker.getStringExtra("community_id"));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList("1号楼", "1", "101", "1"))));
        click(a, R.id.rel4);
        waitUntil(() -> "请输入问题描述".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecordingStoppedAtTheLimitIsKeptAndPlaysAfterALaterVideo() throws Exception {
        Field max = ReportActivity.class.getDeclaredField("MAX_TIME");
        max.setAccessible(true);
        max.set(null, 2);
        try {
            ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
            click(a, R.id.report_main_luyin);
            Dialog popup = ShadowDialog.getLatestDialog();
            RepairReportTest.press(popup.findViewById(R.id.start_luyin), MotionEvent.ACTION_DOWN);
            waitUntil(() -> !popup.isShowing());
            Type voice = (Type) ((GridView) a.findViewById(R.id.noScrollgridview)).getAdapter().getItem(0);
            assertEquals("3 2", voice.getType() + " " + voice.getTime());

            attach(a, R.id.report_main_lu_videos);
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            RepairReportTest.video(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFile().getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            click(a, R.id.report_main_ly_bofang);
            assertEquals(R.drawable.mlgj_1x89, shadowOf(((ImageView) a.findViewById(R.id.report_main_ly_bofang)).getDrawable()).getCreatedFromResId());
        } finally {
            max.set(null, 60);
        }
    }
}

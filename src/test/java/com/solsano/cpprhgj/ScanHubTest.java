/*
 * Tests the scanner hub (VisitorWalkActivity) as different screens open it, plus the older
 * CallerActivity scanner and the AptitudeActivity meter reader. Before each test, storage is
 * mounted, the camera granted and a stub media store registered. Tests hand decoded codes straight
 * to onScanQRCodeSuccess or handleDecode. They then check which screen is started, which dialog or
 * toast appears, or what the test server recorded. ZXing builds real QR pictures for the album
 * path and raw camera frames for the meter reader, so those paths decode genuine images.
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
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.AptitudeActivity;
import com.solsano.cpprhgj.activity.CallerActivity;
import com.solsano.cpprhgj.activity.QrcXunChaSheBeiActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.SecXunChaSheBeiActivity;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.activity.WorkInformation1to1;
import com.solsano.cpprhgj.activity.WorkInformation2;
import com.solsano.cpprhgj.activity.WorkInformation3;
import com.solsano.cpprhgj.activity.lajitong.LaJiTongActivity;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.lingling.activity.JiHuoActivity;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.bean.YaoShi;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The scanner hub as its openers open it, the older scanner and the meter reader. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanHubTest extends AppTestBase {
    /**
     * Codes are built by appending a type and "&qr_code=" plus a value, so both travel as query
     * parameters.
     */
    static final String LINK = "http://127.0.0.1/app?qr_type=";
    /**
     * The single Uri the stub gallery hands back for every insert; the album test backs it with an
     * in-memory stream.
     */
    static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");

    @Before
    public void device() {
        // Set before any activity is built, since every test builds its screens after this method
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        consented();
        // Registers Gallery under the media store authority so the app's media calls reach it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's media store, which takes one picture. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Any insert, whatever its values, yields PICTURE.
         */
        public Uri insert(Uri u, ContentValues v) {
            return PICTURE;
        }

        /**
         * A null cursor: queries find nothing.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return "image/jpeg";
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            // Updates report one row changed, deletes none.
            return 1;
        }
    }

    /** The hub as the patrol screen's scan icon opens it. */
    static VisitorWalkActivity hub() {
        // The hub is built from the intent the patrol screen's scan icon (rel3) started, so it
        // carries that screen's extras.
        SecXunChaSheBeiActivity patrol = Robolectric.buildActivity(SecXunChaSheBeiActivity.class).setup().get();
        click(patrol, R.id.rel3);
        return Robolectric.buildActivity(VisitorWalkActivity.class, shadowOf(patrol).getNextStartedActivity()).setup().get();
    }

    /** The screen the hub opens for a camera code. */
    static Intent scanned(String code) {
        VisitorWalkActivity a = hub();
        // Drops starts left over from setup so the next one is caused by the code.
        shadowOf(a).clearNextStartedActivities();
        a.onScanQRCodeSuccess(code);
        // Waits rather than reading at once, since the start may come later.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String screen(Intent i) {
        // The fully qualified class name, matched against Class.getName().
        return i.getComponent().getClassName();
    }

    /** The next activity started for a result (plain starts are left out). */
    static Intent forResult(Activity a) {
        ShadowActivity.IntentForResult r;
        // Plain starts are recorded with request code -1 and are skipped; if no for-result start
        // remains, r is null and the loop throws.
        do {
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r.requestCode < 0);
        return r.intent;
    }

    static Dialog shownDialog() {
        // Returns the latest dialog only once it exists and is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void qrPicture(String text, File f) throws Exception {
        // Each dark module becomes a black pixel (0) and each light one white (0xffffff) in a
        // 260x260 PNG written to f.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 260, 260);
        BufferedImage img = new BufferedImage(260, 260, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 260; y++) {
            for (int x = 0; x < 260; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        ImageIO.write(img, "png", f);
    }

    @Test
    public void cameraCodesOpenTheDustbinPatrolAndActivationScreens() {
        signIn(WORKER, "123456");
        Intent bin = scanned(LINK + "DUSTBIN&qr_code=LJT0001");
        assertEquals(LaJiTongActivity.class.getName(), screen(bin));
        // The whole scanned string is passed on as "sncode", not just the qr_code value.
        assertEquals(LINK + "DUSTBIN&qr_code=LJT0001", bin.getStringExtra("sncode"));
        Intent patrol = scanned(LINK + "INPS&qr_code=XJ-P003");
        assertEquals(QrcXunChaSheBeiActivity.class.getName(), screen(patrol));
        // A patrol code is passed whole as "qrc".
        assertEquals(LINK + "INPS&qr_code=XJ-P003", patrol.getStringExtra("qrc"));
        // Bluetooth LE is reported present before the activation code is scanned.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent activate = scanned("激活SD2612000001");
        assertEquals(JiHuoActivity.class.getName(), screen(activate));
        // For this non-link code only the part after the prefix arrives as "sn".
        assertEquals("SD2612000001", activate.getStringExtra("sn"));
    }

    @Test
    public void anAlbumPictureIsDecoded() throws Exception {
        signIn(WORKER, "123456");
        VisitorWalkActivity a = hub();
        // The album button rel4 sits inside the header; tapping it starts a pick for result.
        a.findViewById(R.id.caller_main_header).findViewById(R.id.rel4).performClick();
        Intent pick = forResult(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        qrPicture(LINK + "DUSTBIN&qr_code=LJT0002", photo);
        // Anything written to PICTURE goes to an in-memory stream.
        shadowOf(a.getContentResolver()).registerOutputStreamSupplier(PICTURE, ByteArrayOutputStream::new);
        // The picked photo comes back as a file Uri, after which the hub starts a crop for result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = forResult(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes its square where the hub asked.
        qrPicture(LINK + "DUSTBIN&qr_code=LJT0002", new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(a).clearNextStartedActivities();
        // The crop result carries no data, so the decode has to read the output file the hub
        // named.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bin = shadowOf(a).getNextStartedActivity();
        assertEquals(LaJiTongActivity.class.getName(), screen(bin));
        assertEquals(LINK + "DUSTBIN&qr_code=LJT0002", bin.getStringExtra("sncode"));
    }

    @Test
    public void aVisitorPassIsShownAndTheVisitorLetIn() {
        signIn(WORKER, "123456");
        VisitorWalkActivity a = hub();
        a.onScanQRCodeSuccess(LINK + "V&qr_code=582913");
        Dialog pass = shownDialog();
        assertEquals("赵大", text(pass.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("1号楼1单元101", text(pass.getWindow().getDecorView(), R.id.tv_room_address));
        // A fresh pass shows a use count of "1".
        assertEquals("1", text(pass.getWindow().getDecorView(), R.id.tv_use_times));
        // Closing the pass leaves the hub scanning; it opens no other scanner.
        shadowOf(a).clearNextStartedActivities();
        pass.findViewById(R.id.iv_close).performClick();
        assertFalse(pass.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Scanning the same pass again shows it again; its button lets the visitor in and finishes
        // the hub.
        a.onScanQRCodeSuccess(LINK + "V&qr_code=582913");
        shownDialog().findViewById(R.id.button).performClick();
        waitUntil(a::isFinishing);
        assertEquals("已放行，该通行码已使用2次", toast());
        JsonObject visitor = server.find("visitors", "visitor_id", "1");
        // The server now counts two uses, and the second release entry records user id "2".
        assertEquals("2", visitor.get("used_times").getAsString());
        assertEquals("2", visitor.getAsJsonArray("releases").get(1).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void aTypedCodeIsCheckedAsAPass() {
        signIn(WORKER, "123456");
        LLKActivity door = Robolectric.buildActivity(LLKActivity.class).setup().get();
        click(door, R.id.ll_fangketongxing);
        // The hub is opened from the door screen's visitor-pass entry, which gives it the
        // typed-code button.
        VisitorWalkActivity a = Robolectric.buildActivity(VisitorWalkActivity.class, shadowOf(door).getNextStartedActivity()).setup().get();
        // A scanned order code first (its order screen opened): the typed code still goes as a pass.
        shadowOf(a).clearNextStartedActivities();
        a.onScanQRCodeSuccess(LINK + "R&qr_code=6");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(shown(a.findViewById(R.id.caller_main_btn)));
        click(a, R.id.caller_main_btn);
        Dialog typing = ShadowDialog.getLatestDialog();
        EditText code = typing.findViewById(R.id.call_dialog_et);
        // An empty code, then "000000", then the valid "730461" each give their own answer.
        typing.findViewById(R.id.call_dialog_btn).performClick();
        waitUntil(() -> "请填写通行码".equals(toast()));
        code.setText("000000");
        typing.findViewById(R.id.call_dialog_btn).performClick();
        waitUntil(() -> "通行码无效".equals(toast()));
        code.setText("730461");
        typing.findViewById(R.id.call_dialog_btn).performClick();
        // Waits for a new dialog to replace the typing one before reading the pass.
        waitUntil(() -> ShadowDialog.getLatestDialog() != typing);
        View pass = shownDialog().getWindow().getDecorView();
        // Waits instead of asserting at once, so the name may be filled after the pass is shown.
        waitUntil(() -> "李四".equals(text(pass, R.id.tv_name)));
    }

    @Test
    public void anOrderCodeOpensTheOrderByItsStatus() {
        signIn(WORKER, "123456");
        Intent progress = scanned(LINK + "R&qr_code=6");
        assertEquals(WorkInformation2.class.getName(), screen(progress));
        // Order 6 is in progress: WorkInformation2 gets the order as a Work extra.
        assertEquals("处理中", ((Work) progress.getSerializableExtra("work")).getRepair_status());
        // Order 10 opens WorkInformation3.
        assertEquals(WorkInformation3.class.getName(), screen(scanned(LINK + "R&qr_code=10")));
        // A new order is opened for dispatch once the community's workers are known.
        Intent dispatch = scanned(LINK + "R&qr_code=5");
        assertEquals(WorkInformation1to1.class.getName(), screen(dispatch));
        assertEquals("5", dispatch.getStringExtra("repaird_id"));
        // The workers come as a parcelable list under "return_data".
        ArrayList<RepairdMasterBean.ReturnDataBean> workers = dispatch.getParcelableArrayListExtra("return_data");
        assertEquals("李明", workers.get(0).getTure_name());
        // Order 3 belongs to another community, so an alert is shown instead of a screen.
        assertEquals("不在相同小区", shownMessage(hubAfter(LINK + "R&qr_code=3")));
    }

    private static VisitorWalkActivity hubAfter(String code) {
        // Returns straight after the scan without waiting; shownMessage does the waiting.
        VisitorWalkActivity a = hub();
        a.onScanQRCodeSuccess(code);
        return a;
    }

    private static String shownMessage(Activity a) {
        // Waits for a showing alert and returns its message text.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anAdminsAllottedOrderIsTheOneTheProgressScreenActsOn() {
        signIn(ADMIN, "123456");
        Intent progress = scanned(LINK + "R&qr_code=4");
        assertEquals(WorkInformation2.class.getName(), screen(progress));
        // The scanned order id is also stored in preferences under "repaird_id".
        assertEquals("4", new SharePreferenceUtil(RuntimeEnvironment.getApplication()).getString("repaird_id", ""));
    }

    @Test
    public void aDoorCodeOpensTheDoorWithTheUsersKey() {
        signIn(ADMIN, "123456");
        Intent door = scanned(LINK + "SD&qr_code=SD0100190101");
        assertEquals(LLKActivity.class.getName(), screen(door));
        // The door screen gets "canjia" true and the user's key for this door as a YaoShi.
        assertTrue(door.getBooleanExtra("canjia", false));
        YaoShi key = (YaoShi) door.getSerializableExtra("sdkKey");
        assertEquals("东大门", key.getDoor_eq_name());
        assertEquals("EA8F27BE9876A01CADBD8DE3B33EC09C", key.getSdkKey());
        // A door the user holds no key for yields an alert.
        assertEquals("您没有北门的钥匙，请先申请", shownMessage(hubAfter(LINK + "SD&qr_code=SD0100190103")));
    }

    @Test
    public void theReportFormsScanGetsThePlaceBack() {
        signIn(WORKER, "123456");
        RepairsActivity report = RepairReportTest.openReport();
        // The report's code icon starts the hub for result, and the hub is built from that intent.
        click(report, R.id.iv_code);
        Intent scan = forResult(report);
        VisitorWalkActivity a = Robolectric.buildActivity(VisitorWalkActivity.class, scan).setup().get();
        // A bare code finishes the hub at once with a result.
        a.onScanQRCodeSuccess("LOC0001");
        assertTrue(a.isFinishing());
        // The hub's result code and intent are passed back so the report can show the place.
        shadowOf(report).receiveResult(scan, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitUntil(() -> "阳光花园1号楼大堂".equals(text(report.getWindow().getDecorView(), R.id.tv_address)));
    }

    @Test
    public void theOlderScannerShowsAVisitorPass() throws Exception {
        signIn(WORKER, "123456");
        CallerActivity a = Robolectric.buildActivity(CallerActivity.class).setup().get();
        // The older scanner takes JSON with qr_type and qr_code instead of a link; the Result has
        // no raw bytes or points.
        a.handleDecode(new Result("{\"qr_type\":\"V\",\"qr_code\":\"730461\"}", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("李四", text(shownDialog().getWindow().getDecorView(), R.id.tv_name));
    }

    @Test
    public void aCodeTheServerRefusesShowsItsAnswer() {
        signIn(WORKER, "123456");
        VisitorWalkActivity a = hub();
        // A "P" type code is refused by the server, and its answer appears as a toast.
        a.onScanQRCodeSuccess(LINK + "P&qr_code=1");
        waitUntil(() -> "无法识别的二维码".equals(toast()));
    }

    @Test
    public void theOlderScannerShowsTheServersRefusal() throws Exception {
        signIn(WORKER, "123456");
        CallerActivity a = Robolectric.buildActivity(CallerActivity.class).setup().get();
        a.handleDecode(new Result("{\"qr_type\":\"P\",\"qr_code\":\"1\"}", null, null, BarcodeFormat.QR_CODE), null);
        waitUntil(() -> "无法识别的二维码".equals(toast()));
    }

    @Test
    public void theMeterReaderShowsWhatItRead() {
        signIn(WORKER, "123456");
        AptitudeActivity a = Robolectric.buildActivity(AptitudeActivity.class).setup().get();
        a.handleDecode(new Result("METER-0001", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("已读取表计"));
        // Tapping rel2 shows panel show2 and hides show1.
        click(a, R.id.aptitude_main_rel2);
        assertTrue(shown(a.findViewById(R.id.aptitude_main_show2)));
        assertFalse(shown(a.findViewById(R.id.aptitude_main_show1)));
    }

    @Test
    public void theMeterReaderReadsAgainAfterItsDialogIsCancelled() throws Exception {
        signIn(WORKER, "123456");
        AptitudeActivity a = Robolectric.buildActivity(AptitudeActivity.class).setup().get();
        SurfaceView preview = a.findViewById(R.id.preview_view);
        // Fires surfaceCreated on every registered callback so the reader opens its camera, read
        // below from the "camera" field.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(a, "camera");
        frame(camera, "METER-0001");
        Dialog first = shownDialog();
        first.cancel();
        // Idles the main looper so the cancel is fully handled before the next frame arrives.
        shadowOf(Looper.getMainLooper()).idle();
        frame(camera, "METER-0002");
        // A second, different dialog shows that reading resumed.
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The camera hands its one-shot callback a 640x480 frame showing code, which uses the callback up. */
    private static void frame(Camera camera, String code) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 size is width*height*3/2: a 307200-byte luminance plane followed by 153600 chroma
        // bytes left at 0.
        byte[] yuv = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i sits at column i%640 and row i/640; dark modules give luminance 0 and light
            // ones 255.
            yuv[i] = (byte) (m.get(i % 640, i / 640) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(yuv);
        // Cleared so a later frame reaches only a callback the reader registers again.
        camera.setOneShotPreviewCallback(null);
    }

    /** Every text shown under root. */
    static String texts(View root) {
        // Any TextView, buttons and fields included, gives its own text without looking further
        // down.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The loop only runs for a ViewGroup, so any other view gives an empty string; each
        // child's text is followed by a newline.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) root).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }
}

/*
 * Tests the admin door-management screen and the Bluetooth device tools under Robolectric. Native
 * graphics mode gives the QR popup a real bitmap, which can be decoded back to text. The `@Before`
 * method grants location, declares Bluetooth LE and enables the adapter; one test undoes the last
 * two to check the scan screen's refusal. `doors()` builds the management screen and waits for its
 * first page of ten rows, and `confirm()` accepts the dialog each door action asks. Other tests
 * cover search, remote open and reboot, Bluetooth and QR opening, paging offline, a worker's
 * refusal, and scan to batch to control.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.DoorOpenTest.bluetooth;
import static com.solsano.cpprhgj.DoorOpenTest.row;
import static com.solsano.cpprhgj.DoorOpenTest.started;
import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.chageSN.DeviceControlActivity;
import com.solsano.cpprhgj.chageSN.DeviceScanActivity;
import com.solsano.cpprhgj.chageSN.ServiceListActivity;
import com.solsano.cpprhgj.menjinguanli.MenjinguanliActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** The admin's door devices of community 1 and the device batches. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorDeviceTest extends AppTestBase {

    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(bluetooth()).setEnabled(true);
        consented();
    }

    /** The door management screen as the settings row opens it, its first page loaded. */
    static MenjinguanliActivity doors() {
        MenjinguanliActivity a = Robolectric.buildActivity(MenjinguanliActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.listView);
        // Ten rows make the first page. Loading more later brings the count to eleven.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        return a;
    }

    /** Says yes to the screen's (support library) question. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button's click posted before the test reads toasts or
        // the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListSearchRemoteOpenAndReboot() {
        signIn(ADMIN, "123456");
        MenjinguanliActivity a = doors();
        RecyclerView list = a.findViewById(R.id.listView);
        assertEquals("东大门", text(row(list, 0), R.id.name));
        type(a, R.id.search, "单元");
        // Typing into the search field reloads the list, and three doors match the term.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("2号楼1单元门", text(row(list, 2), R.id.name));

        // The log count before opening is the index of the record the open will add.
        int logs = server.list("open_logs").size();
        row(list, 0).findViewById(R.id.rl_yuancheng).performClick();
        confirm();
        waitUntil(() -> "1号楼1单元门已远程开门".equals(toast()));
        JsonObject log = server.list("open_logs").get(logs).getAsJsonObject();
        // The new open-log record names device 9 and the network open type.
        assertEquals("9", log.get("door_eq_id").getAsString());
        assertEquals("NET", log.get("open_type").getAsString());
        row(list, 0).findViewById(R.id.rl_reboot).performClick();
        confirm();
        waitUntil(() -> "1号楼1单元门重启指令已发送".equals(toast()));
        JsonArray ops = server.list("sde_ops");
        // The reboot is checked as the most recent `sde_ops` record.
        assertEquals("reboot", ops.get(ops.size() - 1).getAsJsonObject().get("action").getAsString());
        row(list, 2).findViewById(R.id.rl_reboot).performClick();
        confirm();
        // The third row is an offline door, so its reboot ends in the offline toast.
        waitUntil(() -> "2号楼1单元门离线，无法重启".equals(toast()));
    }

    @Test
    public void aDoorOpensOverBluetoothAndShowsItsCode() {
        signIn(ADMIN, "123456");
        MenjinguanliActivity a = doors();
        RecyclerView list = a.findViewById(R.id.listView);
        row(list, 0).findViewById(R.id.rl_blue).performClick();
        confirm();
        // The Bluetooth open goes on only once a connection to that door's address is notified.
        // After success the confirm dialog is no longer showing.
        shadowOf(DoorOpenTest.lockAnswers("C8:FD:19:01:00:01", "")).notifyConnection("C8:FD:19:01:00:01");
        waitUntil(() -> "开门成功".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row(list, 0).findViewById(R.id.rl_qr).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView code = popup.getContentView().findViewById(R.id.img_erweima);
        // The popup's image is decoded back to the server's QR URL, with type SD and the door's
        // code.
        assertEquals(server.base() + "/qr?qr_type=SD&qr_code=SD0100190101",
                QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        popup.dismiss();
        row(list, 1).findViewById(R.id.rl_qr).performClick();
        // The second door does not support QR opening, so a toast shows.
        assertEquals("此设备不支持二维码开门", toast());
    }

    @Test
    public void aLoadMoreWithoutNetworkLeavesThePageToLoadLater() {
        signIn(ADMIN, "123456");
        MenjinguanliActivity a = doors();
        RecyclerView list = a.findViewById(R.id.listView);
        BGARefreshLayout layout = a.findViewById(R.id.refresh);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, load-more returns false. Restoring the saved network info lets
        // the same call return true and fetch the eleventh door.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(a.onBGARefreshLayoutBeginLoadingMore(layout));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(a.onBGARefreshLayoutBeginLoadingMore(layout));
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void aWorkerIsRefusedTheDoorList() {
        signIn(WORKER, "123456");
        Robolectric.buildActivity(MenjinguanliActivity.class).setup();
        // A worker's request for the door list is answered with the no-permission toast.
        waitUntil(() -> "您没有门禁管理权限".equals(toast()));
    }

    @Test
    public void aPhoneWithoutBluetoothLeLeavesBluetoothOff() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the LE feature, the scan screen toasts and finishes during create. The adapter
        // was turned off first, and it stays off.
        shadowOf(bluetooth()).setEnabled(false);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).create().get();
        assertEquals("该设备不支持修改", toast());
        assertTrue(scan.isFinishing());
        assertFalse(bluetooth().isEnabled());
    }

    @Test
    public void aFoundDeviceTakesTheCodesOfABatchRecord() {
        signIn(ADMIN, "123456");
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("C8:FD:19:AA:00:01");
        shadowOf(found).setName("SMD-NEW");
        // A scan result is delivered by hand to the single LE scan callback the screen registered,
        // as if the device had been found.
        shadowOf(bluetooth()).getSingleLeScanCallback().onLeScan(found, -60, new byte[0]);
        RecyclerView devices = scan.findViewById(R.id.act_devicescan_recycle);
        waitUntil(() -> devices.getAdapter().getItemCount() == 1);
        assertEquals("C8:FD:19:AA:00:01", text(row(devices, 0), R.id.tv_address));
        row(devices, 0).performClick();
        Intent chosen = started(scan, ServiceListActivity.class);
        // Tapping the found device passes its name to the batch screen.
        assertEquals("SMD-NEW", chosen.getStringExtra("DEVICE_NAME"));

        ServiceListActivity batch = Robolectric.buildActivity(ServiceListActivity.class, chosen).setup().get();
        RecyclerView rows = batch.findViewById(R.id.pop_recycler);
        // `get(null)` runs the batch query directly. With the field empty it only toasts.
        batch.get(null);
        assertEquals("请输入批次", toast());
        type(batch, R.id.edt, "B20261201");
        batch.get(null);
        waitUntil(() -> rows.getAdapter().getItemCount() == 101);
        rows.scrollToPosition(100);
        row(rows, 100).performClick();
        // Clicking row 100, the last one loaded, adds rows until 106 are listed.
        waitUntil(() -> rows.getAdapter().getItemCount() == 106);
        rows.scrollToPosition(0);
        row(rows, 0).performClick();
        // Choosing row 0 returns an intent holding the device address and, in the "date" bundle,
        // that record's codes.
        Intent control = ScanHubTest.forResult(batch);
        assertEquals("C8:FD:19:AA:00:01", control.getStringExtra("DEVICE_ADDRESS"));
        Bundle codes = control.getBundleExtra("date");
        assertEquals("SD2612000001", codes.getString("device_sncode"));
        DeviceControlActivity write = Robolectric.buildActivity(DeviceControlActivity.class, control).setup().get();
        // The control screen shows the community code, device code and SN code from the bundle,
        // one per line.
        assertEquals("小区编码：YGHY01\n设备编码：0001\nSN码：SD2612000001", text(write.getWindow().getDecorView(), R.id.tv_codes));
    }
}

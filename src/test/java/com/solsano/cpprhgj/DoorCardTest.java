/*
 * Tests the door settings switches and NFC card writing under Robolectric. The registered `Card`
 * shadow stands in for MifareClassic, so writes land in a static block map instead of a card. The
 * `@Before` method resets that shared static state, then turns NFC on at hardware, feature and
 * adapter level. `present()` hands a tag-discovered intent to a writer already on screen through
 * `newIntent`, the way a single-top activity receives it. Tests then read the writer's state text
 * and the written blocks, and check the records kept by `server`.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.DoorOpenTest.row;
import static com.solsano.cpprhgj.DoorOpenTest.started;
import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.chageSN.DeviceScanActivity;
import com.solsano.cpprhgj.lingling.HexUtils;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingzhikaActivity1;
import com.solsano.cpprhgj.lingling.activity.ZhiKaActivity;
import com.solsano.cpprhgj.lingling.activity.ZhiKaActivity1;
import com.solsano.cpprhgj.lingling.activity.ZhiKaJiLuActivity;
import com.solsano.cpprhgj.lingling.activity.ZhinengshebeiSettingActivity;
import com.solsano.cpprhgj.menjinguanli.MenjinguanliActivity;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The door settings and the NFC cards: a MIFARE Classic 4K card on the phone's back. */
@Config(shadows = DoorCardTest.Card.class)
public class DoorCardTest extends AppTestBase {

    /**
     * The card's side of MifareClassic: blocks kept here, key B the default one unless refused; a block outside the
     * sector last opened is refused, as the card does.
     */
    @Implements(MifareClassic.class)
    public static class Card extends ShadowBasicTagTechnology {
        /**
         * Static so the blocks outlive each shadow instance and `written()` can read them. TreeMap
         * keeps the keys ascending, so the blocks join in block order.
         */
        static final Map<Integer, String> blocks = new TreeMap<>();
        /**
         * A test sets this to make every key B authentication fail.
         */
        static boolean refuseKeyB;
        @RealObject MifareClassic card;
        /**
         * -1 means no sector is open, so every write is refused until an authentication succeeds.
         */
        int sector = -1;

        @Implementation
        protected boolean authenticateSectorWithKeyB(int sector, byte[] key) {
            // Succeeds only with `KEY_DEFAULT` and while `refuseKeyB` is off. A failed attempt
            // also closes whatever sector was open before.
            boolean ok = !refuseKeyB && Arrays.equals(MifareClassic.KEY_DEFAULT, key);
            this.sector = ok ? sector : -1;
            return ok;
        }

        @Implementation
        protected void writeBlock(int block, byte[] data) throws IOException {
            // The real `blockToSector` maps the block. On a 4K card, blocks 24 and 25 both fall in
            // sector 6, so one authentication covers both writes.
            if (card.blockToSector(block) != sector) {
                throw new IOException("Transceive failed");
            }
            // Stored as text decoded with the platform charset, so `written()` can compare the
            // card content as a string.
            blocks.put(block, new String(data));
        }
    }

    /**
     * The tag's UID. After a write, the server record's `nfc_sncode2` holds it as "0x12345678".
     */
    static final byte[] UID = {0x12, 0x34, 0x56, 0x78};

    @Before
    public void phone() {
        // The shadow's fields are static, so they are reset before each test to keep one test's
        // blocks or refusal out of the next.
        Card.blocks.clear();
        Card.refuseKeyB = false;
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        consented();
    }

    /** The card held to the phone while the writer is in front. */
    static void present(ActivityController<? extends Activity> writer) {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x18);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x02, 0x00});
        // Each tech id pairs with the extras bundle at the same index: the first gets the SAK and
        // ATQA extras, the second an empty bundle.
        Tag tag = Tag.createMockTag(UID, new int[] {1, 8}, new Bundle[] {nfcA, new Bundle()}, 0);
        writer.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    static String state(Activity writer) {
        return text(writer.getWindow().getDecorView(), R.id.state);
    }

    static String written() {
        // The blocks are joined in ascending block number; the result is empty when nothing was
        // written.
        return String.join("", Card.blocks.values());
    }

    static ZhinengshebeiSettingActivity settings() {
        // Builds the door screen, taps its settings button and builds the settings screen from the
        // intent that tap started.
        LLKActivity door = Robolectric.buildActivity(LLKActivity.class).setup().get();
        click(door, R.id.setting);
        return Robolectric.buildActivity(ZhinengshebeiSettingActivity.class, started(door, ZhinengshebeiSettingActivity.class)).setup().get();
    }

    @Test
    public void theSwitchesPersistAndTheAdminRowsOpenTheirScreens() {
        signIn(ADMIN, "123456");
        ZhinengshebeiSettingActivity a = settings();
        click(a, R.id.img1);
        click(a, R.id.img2);
        // Reading with a default of true means this passes only if false was actually stored.
        assertFalse(SharedPreUtils.getBoolean("cankaimen", true, a));
        assertFalse(SharedPreUtils.getBoolean("canzhendong", true, a));
        // The third flag was not clicked, so it still reads its default of true.
        assertTrue(SharedPreUtils.getBoolean("canshengyin", true, a));
        // A fresh door screen reads the stored flag, so its title reports that automatic opening
        // is off.
        LLKActivity door = Robolectric.buildActivity(LLKActivity.class).setup().get();
        assertEquals("自动开门已关闭,点击此处选择钥匙", DoorOpenTest.title(door));
        // A second settings screen flips `img1` back. Read with a default of false, true must have
        // been stored.
        click(settings(), R.id.img1);
        assertTrue(SharedPreUtils.getBoolean("cankaimen", false, a));

        // Each admin row is clicked, and the screen it starts is checked before the next row.
        click(a, R.id.relativeLayout5);
        started(a, ShenQingzhikaActivity1.class);
        click(a, R.id.relativeLayout4);
        started(a, DeviceScanActivity.class);
        click(a, R.id.relativeLayout6);
        started(a, MenjinguanliActivity.class);
    }

    @Test
    public void aWorkerSeesOnlyTheSwitches() {
        signIn(WORKER, "123456");
        ZhinengshebeiSettingActivity a = settings();
        // For a worker all three admin rows are hidden, which leaves only the switches.
        assertFalse(shown(a.findViewById(R.id.relativeLayout4)));
        assertFalse(shown(a.findViewById(R.id.relativeLayout5)));
        assertFalse(shown(a.findViewById(R.id.relativeLayout6)));
    }

    @Test
    public void aCardIsMadeWrittenAndListed() {
        signIn(ADMIN, "123456");
        ZhinengshebeiSettingActivity settings = settings();
        click(settings, R.id.relativeLayout5);
        ActivityController<ShenQingzhikaActivity1> c = Robolectric.buildActivity(ShenQingzhikaActivity1.class,
                started(settings, ShenQingzhikaActivity1.class)).setup();
        ShenQingzhikaActivity1 form = c.get();
        click(form, R.id.rl_fangjian);
        KeyApplyTest.pickRoom(form, "1号楼", "2", "101");
        // Pausing and resuming lets the form refresh after the room picker before the rest is
        // filled in.
        c.pause().resume();
        click(form, R.id.tv_danyuanmen);
        click(form, R.id.tv_long);
        type(form, R.id.name, "孙三");
        click(form, R.id.shenqingtixian);
        Intent writeIntent = started(form, ZhiKaActivity1.class);
        // The `tv_long` choice reaches the writer as the `end_time` extra "long".
        assertEquals("long", writeIntent.getStringExtra("end_time"));

        ActivityController<ZhiKaActivity1> w = Robolectric.buildActivity(ZhiKaActivity1.class, writeIntent).setup();
        present(w);
        waitUntil(() -> "写卡完成".equals(state(w.get())));
        // The record is found by `nfc_sncode`. Its `nfc_sncode2` is the UID in hex, and its
        // `true_name` is the name typed into the form.
        JsonObject card = server.find("nfc_cards", "nfc_sncode", "2018915346");
        assertEquals("0x12345678", card.get("nfc_sncode2").getAsString());
        assertEquals("孙三", card.get("true_name").getAsString());
        // The expected card text is rebuilt from the record's uuid and fixed fields between "@"
        // and "#". `HexUtils` output of that payload and F padding follow it.
        String payload = "@" + card.get("uuid").getAsString() + "9999999" + "5" + "1" + "1010" + "#";
        assertEquals(payload + HexUtils.getHex(payload) + "FFFFF", written());
        // Exactly two blocks, 24 and 25, were written, both in the one sector the shadow had open.
        assertEquals(Arrays.asList(24, 25), Arrays.asList(Card.blocks.keySet().toArray()));

        click(form, R.id.shenqingjilu);
        ZhiKaJiLuActivity records = Robolectric.buildActivity(ZhiKaJiLuActivity.class, started(form, ZhiKaJiLuActivity.class)).setup().get();
        RecyclerView list = records.findViewById(R.id.qingqiu_liebiao);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // The records screen lists the new card, with the resident's name in its first row.
        assertEquals("孙三", text(row(list, 0), R.id.tv_xiaqu));
    }

    @Test
    public void aCardThatRefusesTheKeyIsNotReportedWritten() {
        signIn(ADMIN, "123456");
        // With key B refused, the shadow keeps every sector closed. No block is stored, and the
        // writer must show its failure text.
        Card.refuseKeyB = true;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhiKaActivity.class)
                .putExtra("key0", "0").putExtra("start_time", "5").putExtra("end_time", "long").putExtra("uuid", "5A3F9C21");
        ActivityController<ZhiKaActivity> w = Robolectric.buildActivity(ZhiKaActivity.class, i).setup();
        present(w);
        waitUntil(() -> "抱歉写卡失败请重试".equals(state(w.get())));
        assertTrue(Card.blocks.isEmpty());
    }

    @Test
    public void theOlderWriterWritesTheCardOfItsExtras() throws Exception {
        signIn(ADMIN, "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhiKaActivity.class)
                .putExtra("key0", "0").putExtra("start_time", "5").putExtra("end_time", "long").putExtra("uuid", "5A3F9C21");
        ActivityController<ZhiKaActivity> w = Robolectric.buildActivity(ZhiKaActivity.class, i).setup();
        present(w);
        waitUntil(() -> "写卡完成".equals(state(w.get())));
        // Payload from the extras in order: "@", the uuid, a fixed seven-digit field,
        // `start_time`, then `key0`. Its hex and padding follow as for the newer writer, with
        // longer F padding.
        String payload = "@5A3F9C21" + "9999999" + "5" + "0";
        assertEquals(payload + HexUtils.getHex(payload) + "FFFFFFFFFF", written());
        // Both writers take the card's intent in the screen already in front.
        for (Class<?> c : new Class<?>[] {ZhiKaActivity.class, ZhiKaActivity1.class}) {
            // `getActivityInfo` reads the launch mode each writer declares in the manifest.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        }
    }
}

/*
 * Covers the dustbin screen that a scanned bin code opens, plus two screens whose lists have a
 * fixed size. Pressing a bin button sends a door command that the fake server records in
 * "dustbin_commands". Bins without that category answer with a message and record nothing.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.ElementActivity;
import com.solsano.cpprhgj.activity.ExceptionEquipmentActivity;
import com.solsano.cpprhgj.activity.lajitong.LaJiTongActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The dustbin screen as the scanner opens it, and the two static patrol screens. */
public class PatrolDustbinTest extends AppTestBase {

    @Before
    public void signedIn() {
        consented();
        signIn(WORKER, "123456");
    }

    /** The button with this text, looked for under root. */
    static View button(View root, String label) {
        // Searches depth first in child order and returns the first Button whose text equals
        // label. Returns null if there is none, and callers click the result directly.
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachBinButtonOpensItsDoorOrSaysWhyNot() {
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), LaJiTongActivity.class)
                .putExtra("sncode", "http://127.0.0.1/app?qr_type=DUSTBIN&qr_code=LJT0001");
        LaJiTongActivity a = Robolectric.buildActivity(LaJiTongActivity.class, scanned).setup().get();
        JsonArray commands = server.list("dustbin_commands");
        // The command list size before the tap, so the new command is read at index before.
        int before = commands.size();
        button(a.getWindow().getDecorView(), "厨余垃圾").performClick();
        waitUntil(() -> "1号楼东侧分类垃圾箱的厨余垃圾箱门已打开".equals(toast()));
        JsonObject sent = commands.get(before).getAsJsonObject();
        assertEquals("LJT0001", sent.get("sncode").getAsString());
        // Pressing 厨余垃圾 sends rubbish_type "4".
        assertEquals("4", sent.get("rubbish_type").getAsString());

        button(a.getWindow().getDecorView(), "纸类").performClick();
        waitUntil(() -> "该垃圾桶没有纸类分类".equals(toast()));
        // The refusal for 纸类 adds no command, so the size stays at before + 1.
        assertEquals(before + 1, commands.size());
    }

    @Test
    public void theStaticScreensOpen() {
        Activity equipment = Robolectric.buildActivity(ExceptionEquipmentActivity.class).setup().get();
        assertEquals("异常设备", text(equipment.getWindow().getDecorView(), R.id.headerview_middle_textview));
        // Six rows is a fixed count here; nothing is loaded from the server.
        assertEquals(6, ((ListView) equipment.findViewById(R.id.exception_equipment_main_lv)).getAdapter().getCount());
        Activity element = Robolectric.buildActivity(ElementActivity.class).setup().get();
        ListView units = element.findViewById(R.id.element_main_lv);
        assertEquals(12, units.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so row 0 can be read without
        // laying out the list.
        assertEquals("设备1001", text(units.getAdapter().getView(0, null, units), R.id.string_item_tv1));
    }
}

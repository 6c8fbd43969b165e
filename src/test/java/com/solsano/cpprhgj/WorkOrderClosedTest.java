/*
 * Opens closed orders the way the processed and finished lists do, with flag 3 and the order read
 * back from the server through WorkOrderNewTest.listed(). It then checks the read-only detail:
 * work times, fees, the signature image and, for an accepted order, the reply to the owner.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.WorkOrderNewTest.listed;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.solsano.cpprhgj.activity.WorkInformation3;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A closed order (WorkInformation3): read only. */
public class WorkOrderClosedTest extends AppTestBase {

    /** As a row of the 已处理 or 已完成 list opens it. */
    static WorkInformation3 open(String id) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkInformation3.class).putExtra("flag", 3).putExtra("work", listed(id));
        return Robolectric.buildActivity(WorkInformation3.class, i).setup().get();
    }

    @Test
    public void aClosedOrderShowsItsWorkFeesAndSignature() throws Exception {
        consented();
        signIn(WORKER, "123456");
        WorkInformation3 a = open("8");
        assertEquals("R202612130008", text(a, R.id.work_information2_bianhao));
        assertEquals("已处理", text(a, R.id.tv_state));
        assertEquals("李明", text(a, R.id.tv_repaird_name));
        assertEquals("9:30", text(a, R.id.tv_home_time));
        assertEquals("10:15", text(a, R.id.tv_household_time));
        assertEquals("更换水龙头阀芯", text(a, R.id.tv_remarks));
        assertEquals("30.00 元", text(a, R.id.tv_poundage));
        assertEquals("15.50 元", text(a, R.id.tv_merchant_fee));
        // The third figure equals the sum of the first two: 30.00 + 15.50 = 45.50.
        assertEquals("45.50 元", text(a, R.id.tv_material_cost));
        assertFalse(shown(a.findViewById(R.id.rl_hidden2)));
        ImageView signature = a.findViewById(R.id.qianming_icon);
        // The signature image arrives after the screen opens, so the test waits for a drawable.
        waitUntil(() -> signature.getDrawable() != null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void anAcceptedOrderShowsTheReplyToTheOwner() throws Exception {
        consented();
        signIn(WORKER, "123456");
        // as the 已完成 tab of the order lists marks it
        prefs().setString("cancle", "cancle4");
        // With cancle4 stored, the reply sections rl_hidden2 and rl_hidden3 are shown. Order 11's
        // first acceptance reply fills tv_reply_content.
        WorkInformation3 a = open("11");
        assertTrue(shown(a.findViewById(R.id.rl_hidden2)));
        assertTrue(shown(a.findViewById(R.id.rl_hidden3)));
        assertEquals("感谢您的评价，我们会继续努力", text(a, R.id.tv_reply_content));
    }
}

/*
 * Checks the feedback screen with a worker signed in. A filled form is stored on the server with
 * its content, contact and user id, while a form missing either field only shows a prompt.
 * message() reads the latest AlertDialog, where both outcomes are reported.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.FankuiActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServiceFeedbackTest extends AppTestBase {

    @Before
    public void worker() {
        consented();
        signIn(WORKER, "123456");
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void feedbackWithContentAndContactIsStored() {
        FankuiActivity a = Robolectric.buildActivity(FankuiActivity.class).setup().get();
        type(a, R.id.content, "希望增加夜间模式");
        // The typed text is 8 characters long and the counter reads 92, which is 100 - 8.
        assertEquals("92", ((TextView) a.findViewById(R.id.count)).getText().toString());
        type(a, R.id.et_phone, "13800000002");
        int before = server.list("app_feedback").size();
        click(a, R.id.rel4);
        waitUntil(a::isFinishing);
        assertEquals("感谢您的反馈", message());
        JsonArray all = server.list("app_feedback");
        assertEquals(before + 1, all.size());
        JsonObject f = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("希望增加夜间模式", f.get("content").getAsString());
        assertEquals("13800000002", f.get("contact").getAsString());
        assertEquals("2", f.get("user_id").getAsString());
    }

    @Test
    public void anEmptyFieldAsksToCompleteTheFeedback() {
        FankuiActivity a = Robolectric.buildActivity(FankuiActivity.class).setup().get();
        click(a, R.id.rel4);
        assertEquals("完善反馈信息", message());
        type(a, R.id.content, "希望增加夜间模式");
        // Content alone is not enough: without a contact the same prompt appears and the screen
        // stays open.
        click(a, R.id.rel4);
        assertEquals("完善反馈信息", message());
        assertFalse(a.isFinishing());
    }
}

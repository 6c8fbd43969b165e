/*
 * Tests the room pickers that a repair report opens, each test starting signed in as the worker.
 * The first test drills the main picker from building to unit to room. It checks the result list,
 * the saved preferences and the address the report then shows. The second test checks that the
 * three other pickers each return only their own part, and the last that an unknown community
 * shows the server's message.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.ReportLocationActivity;
import com.solsano.cpprhgj.activity.ReportLocationActivity1;
import com.solsano.cpprhgj.activity.ReportLocationActivity2;
import com.solsano.cpprhgj.activity.ReportLocationActivity3;
import com.solsano.cpprhgj.entity.One;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RoomPickerTest extends AppTestBase {

    @Before
    public void signedIn() {
        consented();
        signIn(WORKER, "123456");
    }

    /**
     * Casts each adapter item to One and collects its name, so the shown rows can be compared by
     * name.
     */
    private static List<String> rows(Activity picker) {
        ListView lv = picker.findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((One) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits for the list to show the given rows, then taps the one named. */
    private static void choose(Activity picker, List<String> expected, String name) {
        // The index below is only a valid adapter position because the rows have first been
        // checked to equal expected; a name missing from expected gives -1.
        waitUntil(() -> rows(picker).equals(expected));
        ListView lv = picker.findViewById(R.id.lv);
        int i = expected.indexOf(name);
        // No view is passed; position and id are both the row index.
        lv.performItemClick(null, i, i);
    }

    private static <T extends Activity> T start(Class<T> c, Intent extras) {
        // setClass changes the given intent in place to target c and keeps its extras, so callers
        // pass a bare Intent holding only extras.
        return Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    @Test
    public void pickARoomForTheReport() {
        RepairsActivity report = RepairReportTest.openReport();
        click(report, R.id.iv_village);
        // The report starts the picker for a result and passes the community id as a string.
        Intent opened = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("1", opened.getStringExtra("community_id"));
        // Built from the exact intent the report sent, so the picker sees the same extras.
        ReportLocationActivity picker = Robolectric.buildActivity(ReportLocationActivity.class, opened).setup().get();
        choose(picker, Arrays.asList("1号楼", "2号楼"), "1号楼");
        choose(picker, Arrays.asList("1", "2"), "1");
        // The third tap, on a room, finishes the picker.
        choose(picker, Arrays.asList("101", "102"), "102");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Building name, unit, room name, then "2", the id of room 102.
        assertEquals(Arrays.asList("1号楼", "1", "102", "2"), result.getStringArrayListExtra("result"));
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        // The same choice is also saved to preferences, with the address composed from building,
        // unit and room.
        assertEquals("1", sp.getString("building_id", ""));
        assertEquals("1", sp.getString("unit_number", ""));
        assertEquals("2", sp.getString("room_id", ""));
        assertEquals("1号楼1单元102", sp.getString("room_address", ""));

        // Hands the picker's result back to the report under the original request intent.
        shadowOf(report).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals("1号楼1单元102", ((TextView) report.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("1号楼1单元102", SharedPreUtils.getString("repaird_address", report));
    }

    @Test
    public void theOtherPickersReturnTheirPart() {
        // This picker stops after two steps and returns building name then unit.
        ReportLocationActivity1 units = start(ReportLocationActivity1.class, new Intent().putExtra("community_id", "1"));
        choose(units, Arrays.asList("1号楼", "2号楼"), "2号楼");
        choose(units, Arrays.asList("1"), "1");
        assertEquals(Arrays.asList("2号楼", "1"), shadowOf(units).getResultIntent().getStringArrayListExtra("result"));

        // Community 2 has one building, whose id is "3"; the extra keys are spelled "bulding_" as
        // the activity reads them.
        ReportLocationActivity2 buildings = start(ReportLocationActivity2.class, new Intent().putExtra("community_id", "2"));
        choose(buildings, Arrays.asList("1号楼"), "1号楼");
        assertEquals("3", shadowOf(buildings).getResultIntent().getStringExtra("bulding_id"));
        assertEquals("1号楼", shadowOf(buildings).getResultIntent().getStringExtra("bulding_name"));

        // Needs both community and building ids and returns just the unit number.
        ReportLocationActivity3 unit = start(ReportLocationActivity3.class,
                new Intent().putExtra("community_id", "1").putExtra("bulding_id", "1"));
        choose(unit, Arrays.asList("1", "2"), "2");
        assertEquals("2", shadowOf(unit).getResultIntent().getStringExtra("unit_number"));
    }

    @Test
    public void aCommunityTheServerDoesNotKnowShowsItsMessage() {
        // Community "99" is unknown to the test server, so the picker shows the server's message
        // as a toast.
        start(ReportLocationActivity.class, new Intent().putExtra("community_id", "99"));
        waitUntil(() -> "请先选择小区".equals(ShadowToast.getTextOfLatestToast()));
    }
}

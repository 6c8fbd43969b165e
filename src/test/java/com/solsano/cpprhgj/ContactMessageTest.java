/*
 * Checks the message centre's building pager under Robolectric. It signs in, builds the activity
 * directly, waits for the pager's adapter, then idles the main looper so the first page's views
 * exist. `page()` turns one page into a string: its units, then after each "| " a room followed by
 * its residents, so a whole page is compared in one assertion. Clicking a unit row changes the
 * rooms shown under it, and moving to the second page fills that building's units and rooms.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.LiveOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solsano.cpprhgj.activity.ContactsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The message centre (ContactsActivity: declared, opened by no screen): the residents by building. */
public class ContactMessageTest extends AppTestBase {

    /** A building page's units, then the rooms of the unit shown with their residents. */
    static String page(View page) {
        // Both lists are read through their adapters with a null convertView, so the result does
        // not depend on which rows are laid out.
        ListView units = page.findViewById(R.id.lv_info_detail_pager);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            sb.append(text(units.getAdapter().getView(i, null, units), R.id.tv_unit)).append(' ');
        }
        ExpandableListView rooms = page.findViewById(R.id.el_info_detail_pager);
        ExpandableListAdapter ad = rooms.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // A room's number and its residents share the `group_title` id, once in the group view
            // and once in each child view.
            sb.append("| ").append(text(ad.getGroupView(g, true, null, rooms), R.id.group_title));
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                sb.append(' ').append(text(ad.getChildView(g, c, false, null, rooms), R.id.group_title));
            }
        }
        return sb.toString();
    }

    @Test
    public void eachBuildingListsItsUnitsRoomsAndResidents() {
        consented();
        signIn(ADMIN, "123456");
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("消息", WorkOrderNewTest.text(a, R.id.headerview_middle_textview));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1号楼", pager.getAdapter().getPageTitle(0));
        // the first building is filled at once
        View first = pager.getChildAt(0);
        assertEquals("1单元 2单元 | 101 赵大 赵敏| 102 钱二", page(first));
        ((ListView) first.findViewById(R.id.lv_info_detail_pager)).performItemClick(null, 1, 1);
        assertEquals("1单元 2单元 | 101 孙三", page(first));

        pager.setCurrentItem(1);
        // Idling carries out the page change, so the second page's view exists at child index 1
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2号楼", pager.getAdapter().getPageTitle(1));
        assertEquals("1单元 | 201 李四", page(pager.getChildAt(1)));
    }
}

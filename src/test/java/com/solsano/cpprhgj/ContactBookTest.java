/*
 * Drives the contact book under Robolectric, checking it against the records held by `server`.
 * `book()` opens the main screen for ADMIN and taps the contact-book row. It then builds the
 * activity from the intent that tap started and waits until the expandable list has an adapter.
 * `contacts()` flattens whatever the list shows into one string, so each test can compare a whole
 * department in one assertion. The tests cover switching department and dialling, deleting locally
 * and on the server, an empty book, and adding through the detail screen.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.HomeTest.main;
import static com.solsano.cpprhgj.HomeTest.shownTab;
import static com.solsano.cpprhgj.HomeTest.started;
import static com.solsano.cpprhgj.LiveOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.solsano.cpprhgj.activity.AddressListActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.PhoneNumberDetailActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The contact book (AddressListActivity), opened from the home's 通讯录. */
public class ContactBookTest extends AppTestBase {

    /**
     * The adapter appears only after setup returns, so reading it at once would give null. The
     * idle after the wait runs the main looper's pending work, so the list is filled before
     * callers read it.
     */
    static ActivityController<AddressListActivity> book() {
        MainActivity m = main(ADMIN);
        shownTab(m).getView().findViewById(R.id.rl_address_book).performClick();
        // `started(m, …)` yields the intent the click asked to start, so the activity gets the
        // same extras a real launch would give it.
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, started(m, AddressListActivity.class)).setup();
        waitUntil(() -> list(c.get()).getExpandableListAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static ExpandableListView list(AddressListActivity a) {
        return a.findViewById(R.id.lv_address_list);
    }

    /** The shown department: each company and its people, "company: name phone, …; ". */
    static String contacts(AddressListActivity a) {
        ExpandableListView lv = list(a);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        // Groups are companies and children are their contacts, each view built fresh with a null
        // convertView. A company with no children still gives its name and colon, as in
        // "阳光物业服务有限公司:; " once both of its contacts are deleted.
        for (int g = 0; g < ad.getGroupCount(); g++) {
            sb.append(text(ad.getGroupView(g, true, null, lv), R.id.tv_phone_name)).append(":");
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // `getChildView` is called once for the name and once for the number of the same
                // child.
                sb.append(" ").append(text(ad.getChildView(g, c, false, null, lv), R.id.tv_phone_name))
                        .append(" ").append(text(ad.getChildView(g, c, false, null, lv), R.id.tv_phone_number));
            }
            sb.append("; ");
        }
        return sb.toString();
    }

    @Test
    public void theBookListsTheContactsByDepartmentAndCompany() {
        AddressListActivity a = book().get();
        RecyclerView departments = a.findViewById(R.id.rv_left_name);
        // Two departments are listed, and the first is shown on open, so `contacts()` sees its
        // single company.
        assertEquals(2, departments.getAdapter().getItemCount());
        assertEquals("运营部", text(departments.getChildAt(0), R.id.tv_unit));
        assertEquals("阳光物业服务有限公司: 王强 13800000001 前台 010-88886666; ", contacts(a));
        // Clicking the second department row changes what the expandable list holds: two
        // companies, the second with one entry.
        departments.getChildAt(1).performClick();
        assertEquals("阳光物业服务有限公司: 李明 13800000002 张丽 13800000003; 安达电梯维保公司: 电梯维保值班 400-600-7788; ", contacts(a));
        ExpandableListView lv = list(a);
        // Child 0 of group 1 is the second company's only contact. Its call icon starts an intent
        // whose data is a tel: URI of the shown number.
        lv.getExpandableListAdapter().getChildView(1, 0, true, null, lv).findViewById(R.id.iv_call_phone).performClick();
        assertEquals("tel:400-600-7788", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aDeletedContactLeavesTheBookAndTheServer() {
        ActivityController<AddressListActivity> c = book();
        ExpandableListView lv = list(c.get());
        // Child 1 of group 0 is the first company's second contact. The list drops it at once,
        // before the server confirms.
        lv.getExpandableListAdapter().getChildView(0, 1, true, null, lv).findViewById(R.id.btn_delete).performClick();
        assertEquals("阳光物业服务有限公司: 王强 13800000001; ", contacts(c.get()));
        // Server records are keyed by `wab_id`. The wait ends once the record with id 2 is gone.
        waitUntil(() -> server.find("contacts", "wab_id", "2") == null);
        // The list rebuilt after pause and resume must still lack the contact, so the deletion is
        // checked beyond the local list.
        c.pause().resume();
        waitUntil(() -> contacts(c.get()).equals("阳光物业服务有限公司: 王强 13800000001; "));
    }

    @Test
    public void twoContactsDeletedInARowBothLeaveTheServer() {
        ActivityController<AddressListActivity> c = book();
        ExpandableListView lv = list(c.get());
        // Index 1 is deleted first so that index 0 still names the other contact for the second
        // click.
        lv.getExpandableListAdapter().getChildView(0, 1, true, null, lv).findViewById(R.id.btn_delete).performClick();
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.btn_delete).performClick();
        assertEquals("阳光物业服务有限公司:; ", contacts(c.get()));
        // Both requests must reach the server, not only the last one.
        waitUntil(() -> server.find("contacts", "wab_id", "1") == null && server.find("contacts", "wab_id", "2") == null);
        // The count of five checks that nothing else was removed along with the two records.
        assertEquals(5, server.list("contacts").size());
    }

    @Test
    public void aBookWithNoContactsOpensEmpty() {
        MainActivity m = main(ADMIN);
        // The server's contacts are emptied after the main screen opens but before the book loads,
        // so the book's request finds none.
        while (server.list("contacts").size() > 0) {
            server.list("contacts").remove(0);
        }
        shownTab(m).getView().findViewById(R.id.rl_address_book).performClick();
        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class, started(m, AddressListActivity.class)).setup().get();
        RecyclerView departments = a.findViewById(R.id.rv_left_name);
        // The wait is on the departments adapter because, with no contacts, the expandable list
        // never gets one, as the last assertion shows.
        waitUntil(() -> departments.getAdapter() != null);
        assertEquals(0, departments.getAdapter().getItemCount());
        assertEquals(null, list(a).getExpandableListAdapter());
    }

    @Test
    public void aContactIsAddedThroughTheDetailScreen() {
        ActivityController<AddressListActivity> c = book();
        click(c.get(), R.id.iv_add_phone);
        PhoneNumberDetailActivity add = Robolectric.buildActivity(PhoneNumberDetailActivity.class,
                started(c.get(), PhoneNumberDetailActivity.class)).setup().get();
        type(add, R.id.edt_name, "水电维修");
        // Saving with only the name typed is refused with a toast, and the detail screen stays
        // open.
        click(add, R.id.rel4);
        // Idling lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_address, "阳光花园2号楼");
        type(add, R.id.edt_company_name, "便民维修部");
        type(add, R.id.edt_contact_way, "13700000000");
        click(add, R.id.rel4);
        // The detail screen finishes itself once the save succeeds.
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        c.pause().resume();
        waitUntil(() -> contacts(c.get()).contains("便民维修部: 水电维修 13700000000; "));
        // The new record gets `wab_id` 8 on the server and is tied to community 1.
        assertEquals("1", server.find("contacts", "wab_id", "8").get("community_id").getAsString());
    }
}

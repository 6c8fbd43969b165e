/*
 * Walks the lookup screens with consent given but no one signed in. Each tile on the search screen
 * must start the expected activity, which is then built from that very intent and checked by its
 * header title. Inside those screens the tests check the search pane toggles, the pick-from-list
 * dialogs and the record lists they open.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.cpprhgj.activity.CarActivity;
import com.solsano.cpprhgj.activity.ChargeActivity;
import com.solsano.cpprhgj.activity.ChargeRecordActivity;
import com.solsano.cpprhgj.activity.ClientActivity;
import com.solsano.cpprhgj.activity.ContractActivity;
import com.solsano.cpprhgj.activity.HouseActivity;
import com.solsano.cpprhgj.activity.SearchInformationActivity;
import com.solsano.cpprhgj.activity.ServiceActivity;
import com.solsano.cpprhgj.activity.ServiceRecordActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServiceSearchTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a tile and starts the page it opens. */
    static Activity open(Activity from, int id, Class<? extends Activity> page, String title) {
        // The target class of the started intent is asserted before the page is built from it, so
        // a tile that opens the wrong screen fails here rather than at the title check.
        click(from, id);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(page, i).setup().get();
        assertEquals(title, text(a, R.id.headerview_middle_textview));
        return a;
    }

    @Test
    public void eachTileOpensItsLookupPage() {
        consented();
        Activity search = Robolectric.buildActivity(SearchInformationActivity.class).setup().get();
        assertEquals("移动查询", text(search, R.id.headerview_middle_textview));
        Activity client = open(search, R.id.search_information_kehu, ClientActivity.class, "客户信息");
        click(client, R.id.client_main_search);
        // Searching swaps the client panes: the result pane shows and the query pane hides.
        assertTrue(shown(client.findViewById(R.id.client_main_information)));
        assertFalse(shown(client.findViewById(R.id.client_main_chaxun)));
        open(search, R.id.search_information_hetong, ContractActivity.class, "合同信息");
        Activity house = open(search, R.id.search_information_fangchan, HouseActivity.class, "房产信息");
        click(house, R.id.house_main_search);
        assertTrue(shown(house.findViewById(R.id.house_main_information)));
        Activity car = open(search, R.id.search_information_cheliang, CarActivity.class, "车辆信息");
        click(car, R.id.car_main_show);
        // The vehicle dialog is answered by clicking its list item 1 directly, which sets the
        // spinner text to 大型重卡.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("大型重卡", text(car, R.id.car_main_spinner));
    }

    @Test
    public void chargeAndServiceSearchesOpenTheirRecords() {
        consented();
        Activity search = Robolectric.buildActivity(SearchInformationActivity.class).setup().get();
        Activity charge = open(search, R.id.search_information_shoufei, ChargeActivity.class, "收费记录");
        click(charge, R.id.charge_main_show2);
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking item 3 of the year list makes 2014 the chosen year.
        years.getListView().performItemClick(null, 3, 3);
        assertEquals("2014", text(charge, R.id.charge_main_year_number));
        Activity records = open(charge, R.id.charge_main_search, ChargeRecordActivity.class, "收费历史");
        // Each record page opened from a search lists five rows.
        assertEquals(5, ((ListView) records.findViewById(R.id.charge_record_main_list)).getAdapter().getCount());

        Activity service = open(search, R.id.search_information_fuwu, ServiceActivity.class, "服务历史纪录");
        // The service page opens its history under the same title, so 服务历史纪录 is expected on both
        // screens.
        Activity history = open(service, R.id.service_main_search, ServiceRecordActivity.class, "服务历史纪录");
        assertEquals(5, ((ListView) history.findViewById(R.id.service_record_main_list)).getAdapter().getCount());
        ImageView right = history.findViewById(R.id.headerview_right_textview);
        // The header's right image is identified by the drawable resource it was created from.
        assertEquals(R.drawable.xc_1x02, shadowOf(right.getDrawable()).getCreatedFromResId());
    }
}

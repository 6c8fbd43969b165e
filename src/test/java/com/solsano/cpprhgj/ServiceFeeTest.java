/*
 * Checks the fee screens against the test server with a worker signed in. The fee-scale list pages
 * in twenty rows at a time. The parking-charge screen turns a province and a plate into a fee
 * popup and a stored payment record. popup() returns whichever popup opened last, so the order in
 * which popups open and close decides what each check reads.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.FeeScaleActivity;
import com.solsano.cpprhgj.activity.ParkingChargeActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServiceFeeTest extends AppTestBase {

    @Before
    public void worker() {
        consented();
        signIn(WORKER, "123456");
    }

    static int rows(ListView lv) {
        // The wrapped adapter counts data rows only, not header or footer views. Returning -1
        // while no adapter is set keeps a row-count wait false instead of throwing.
        return lv.getAdapter() == null ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feeStandardsComeTwentyAtATime() {
        FeeScaleActivity a = Robolectric.buildActivity(FeeScaleActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.rv_fee_scale);
        waitUntil(() -> rows(lv) == 20);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("更换水龙头", text(first, R.id.tv_left_text));
        assertEquals("30元/个", text(first, R.id.tv_right_text));

        a.onLoad();
        // Going from 20 to 22 rows means the second page held 2 rows, and the footer then says
        // there is no more.
        waitUntil(() -> rows(lv) == 22);
        assertEquals("上门检查费", text(lv.getAdapter().getView(21, null, lv), R.id.tv_left_text));
        assertEquals("无更多数据...", text(a.getWindow().getDecorView(), R.id.text_more));

        a.onRefresh();
        // A refresh replaces the rows with the first page, so the count returns to 20 and does not
        // grow to 42.
        waitUntil(() -> rows(lv) == 20);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the province at position in the shortcut popup. */
    private static void province(ParkingChargeActivity a, int position) {
        click(a, R.id.iv_open_pop);
        RecyclerView provinces = popup().getContentView().findViewById(R.id.rv_short_thand);
        // findViewByPosition only finds rows that have been laid out, so the list is measured and
        // laid out at an exact 480x800 first. A position outside that area would give null.
        provinces.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        provinces.layout(0, 0, 480, 800);
        provinces.getLayoutManager().findViewByPosition(position).performClick();
    }

    @Test
    public void aPlateGivesTheParkingFeeAndAPaymentCode() {
        ParkingChargeActivity a = Robolectric.buildActivity(ParkingChargeActivity.class).setup().get();
        province(a, 2);
        assertEquals("冀", text(a.getWindow().getDecorView(), R.id.tv_subordinate_area));
        click(a, R.id.tv_comfirm);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edt_number, "C7Q520");
        click(a, R.id.tv_comfirm);
        // The shortcut popup has no fee view, so this wait holds until the fee popup is the latest
        // one.
        waitUntil(() -> popup().getContentView().findViewById(R.id.tv_stop_car_fee) != null);
        assertEquals("您应缴纳停车费用24.00元", text(popup().getContentView(), R.id.tv_stop_car_fee));
        JsonArray pays = server.list("park_payments");
        // The newest payment is the last record, and it joins province and number: 冀 + C7Q520
        // gives 冀C7Q520.
        JsonObject pay = pays.get(pays.size() - 1).getAsJsonObject();
        assertEquals("冀C7Q520", pay.get("car_number").getAsString());
        assertEquals("24.00", pay.get("park_fee").getAsString());
        assertEquals("2", pay.get("user_id").getAsString());

        // The province goes with the number: 湘D5R2W8 is not 鄂D5R2W8, in the car park longer.
        popup().dismiss();
        province(a, 17);
        type(a, R.id.edt_number, "D5R2W8");
        click(a, R.id.tv_comfirm);
        waitUntil(() -> popup().getContentView().findViewById(R.id.tv_stop_car_fee) != null);
        assertEquals("您应缴纳停车费用3.00元", text(popup().getContentView(), R.id.tv_stop_car_fee));
    }

    @Test
    public void aFeeThatComesAfterTheScreenClosedIsNotShownOnIt() {
        ParkingChargeActivity a = Robolectric.buildActivity(ParkingChargeActivity.class).setup().get();
        int before = server.list("park_payments").size();
        type(a, R.id.edt_number, "A12345");
        click(a, R.id.tv_comfirm);
        a.finish();
        waitUntil(() -> server.list("park_payments").size() > before);
        // a second screen's fee, asked for after the first was given, comes back after it
        ParkingChargeActivity b = Robolectric.buildActivity(ParkingChargeActivity.class).setup().get();
        type(b, R.id.edt_number, "B66K88");
        click(b, R.id.tv_comfirm);
        waitUntil(() -> popup() != null);
        // b's popup comes only after b's fee returns, and b asked later than a, so a's late answer
        // has been handled by then. a's window alpha staying at 1 shows that answer changed
        // nothing on the closed screen.
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
    }
}

/*
 * Shows one service order under the title 服务详情 ('service details'), in the same manager_info
 * layout as the express detail. It fills in the order time, service type, service number and
 * status of the chosen item.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.bean.DeliverWaterBean;

import java.util.ArrayList;

/** A water, housekeeping or repair order of the manager services, the row tapped in its tab. */
public class ManagerInfoActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_info);
        // The key is the same "expressinfo" the express detail uses, but the caller must put
        // DeliverWaterBean items under it.
        ArrayList<DeliverWaterBean.ReturnDataBean> list = getIntent().getParcelableArrayListExtra("expressinfo");
        // position defaults to 0 and must be within the list.
        DeliverWaterBean.ReturnDataBean order = list.get(getIntent().getIntExtra("position", 0));
        RelativeLayout header = (RelativeLayout) findViewById(R.id.manager_info_header);
        setMiddleTextview(header, "服务详情");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        ((TextView) findViewById(R.id.info_time)).setText("下单时间：" + order.getOrder_times());
        ((TextView) findViewById(R.id.info_type)).setText("服务类型：" + order.getService_type());
        ((TextView) findViewById(R.id.info_number)).setText("服务单号：" + order.getService_id());
        ((TextView) findViewById(R.id.info_state)).setText("状态：" + order.getStatus());
    }
}

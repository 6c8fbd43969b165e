/*
 * Shows one express order. It takes the list passed as "expressinfo" and the index passed as
 * "position", then fills the shared manager_info layout with the order time, express type, fee and
 * status.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.bean.ExpressBean;

import java.util.ArrayList;

/** An express order of the manager services, the row tapped in the express tab. */
public class ManagerInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_info);
        ArrayList<ExpressBean.ReturnDataBean> list = getIntent().getParcelableArrayListExtra("expressinfo");
        // position defaults to 0, and the list must be present and hold that index or this throws.
        ExpressBean.ReturnDataBean order = list.get(getIntent().getIntExtra("position", 0));
        RelativeLayout header = (RelativeLayout) findViewById(R.id.manager_info_header);
        setMiddleTextview(header, "快递详情");
        // The back icon in the header closes this page.
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        ((TextView) findViewById(R.id.info_time)).setText("下单时间：" + order.getOrdered_time());
        ((TextView) findViewById(R.id.info_type)).setText("快递类型：" + order.getExpress_type());
        ((TextView) findViewById(R.id.info_number)).setText("费用：" + order.getExpress_fee());
        ((TextView) findViewById(R.id.info_state)).setText("状态：" + order.getStatus());
    }
}

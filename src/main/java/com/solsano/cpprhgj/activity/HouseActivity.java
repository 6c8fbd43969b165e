/*
 * Sets up the house information page: a header titled 房产信息 ('property information') with a back
 * icon that closes the page. A search button hides the query panel and shows the information
 * panel.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

/** House lookup: like the client page, search swaps the query panel for the information panel. */
public class HouseActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout lilInformation;
    RelativeLayout lilChaxun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_main);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.house_main_header);
        findViewById(R.id.house_main_search).setOnClickListener(this);
        lilInformation = (RelativeLayout) findViewById(R.id.house_main_information);
        lilChaxun = (RelativeLayout) findViewById(R.id.house_main_chaxun);
        // The header helpers come from BaseActivity and fill the header layout found just above.
        setMiddleTextview(header, "房产信息");
        setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
    }

    /**
     * Only the search button uses this listener, and nothing here switches the panels back.
     */
    @Override
    public void onClick(View v) {
        lilInformation.setVisibility(View.VISIBLE);
        lilChaxun.setVisibility(View.GONE);
    }
}

/*
 * Serves as an entry menu for mobile lookup. Each of six tiles starts a different query activity,
 * and the header's left icon closes the menu.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

/**
 * 移动查询  进入界面
 */
public class SearchInformationActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * setheader fills this with a title and a closing icon, using BaseActivity helpers.
     */
    RelativeLayout header;
    /**
     * One tile per target screen; onCreate registers this activity as the click listener of every
     * tile.
     */
    LinearLayout lilkehu, lilhetong, lilfangchan, lilcheliang,lilshoufei,lilfuwu;
    /**
     * Reused for every launch: each click replaces it with a new Intent before starting it.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_information);
        header = (RelativeLayout) findViewById(R.id.search_information_header);
        lilkehu = (LinearLayout) findViewById(R.id.search_information_kehu);
        lilhetong = (LinearLayout) findViewById(R.id.search_information_hetong);
        lilfangchan = (LinearLayout) findViewById(R.id.search_information_fangchan);
        lilcheliang = (LinearLayout) findViewById(R.id.search_information_cheliang);
        lilshoufei=(LinearLayout) findViewById(R.id.search_information_shoufei);
        lilfuwu=(LinearLayout) findViewById(R.id.search_information_fuwu);
        lilkehu.setOnClickListener(this);
        lilhetong.setOnClickListener(this);
        lilfangchan.setOnClickListener(this);
        lilcheliang.setOnClickListener(this);
        lilshoufei.setOnClickListener(this);
        lilfuwu.setOnClickListener(this);
        // Runs after the views are bound, because setheader needs header to be non-null.
        setheader();

    }

    @Override
    public void onClick(View v) {
        // Maps each tile id to its activity. The menu is not finished here, so Back from a query
        // screen returns to it.
        switch (v.getId()) {
            case R.id.search_information_kehu:
                intent = new Intent(SearchInformationActivity.this,
                        ClientActivity.class);
                startActivity(intent);
                break;
            case R.id.search_information_hetong:
                intent = new Intent(SearchInformationActivity.this,
                        ContractActivity.class);
                startActivity(intent);
                break;
            case R.id.search_information_fangchan:
                intent = new Intent(SearchInformationActivity.this,
                        HouseActivity.class);
                startActivity(intent);
                break;
            case R.id.search_information_cheliang:
                intent = new Intent(SearchInformationActivity.this,
                        CarActivity.class);
                startActivity(intent);
                break;
            case R.id.search_information_shoufei:
                intent=new Intent(SearchInformationActivity.this, ChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.search_information_fuwu:
                intent=new Intent(SearchInformationActivity.this, ServiceActivity.class);
                startActivity(intent);
                break;

        }
    }

    public void setheader() {
        setMiddleTextview(header, "移动查询");
        // Tapping the left icon finishes this menu.
        setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 SearchInformationActivity.this.finish();
            }
        }, true);
    }

}

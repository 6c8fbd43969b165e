package com.solsano.cpprhgj.activity;

import android.os.Bundle;

/** The notices, opened from the home's notice bar: the notice list, whose back button returns home. */
public class InfoNoticeActivity extends NotifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("flag", 1);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the search layout with a back area that closes the screen; relYes is also registered for
 * clicks, but onClick has a case only for the back area.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout relBack, relYes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        setupview();

    }

    public void setupview() {
        relBack = (RelativeLayout) findViewById(R.id.search_main_rel1);
        relYes = (RelativeLayout) findViewById(R.id.search_main_rel3);
        relBack.setOnClickListener(this);
        relYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on relYes match no case and are ignored.
        switch (v.getId()) {
            case R.id.search_main_rel1:
                finish();
                break;
        }
    }
}

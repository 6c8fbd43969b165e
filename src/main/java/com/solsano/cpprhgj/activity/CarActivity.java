/*
 * Shows a vehicle-information screen with a search button and a vehicle-type picker. The search
 * button only hides the query panel and shows the information panel; it sends no request and does
 * not read the entered number. Tapping the type row opens a single-choice list of three labels,
 * and the chosen label is copied into the text view.
 */
package com.solsano.cpprhgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

public class CarActivity extends BaseActivity implements OnClickListener {

    Button btnSearch;
    RelativeLayout lilInformation;
    RelativeLayout lilChaxun;
    LinearLayout lilShow;
    TextView tvSpinner;

    RelativeLayout header;
    EditText tvNumber;
    ArrayAdapter<String> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_main);
        header = (RelativeLayout) findViewById(R.id.car_main_header);
        btnSearch = (Button) findViewById(R.id.car_main_search);
        btnSearch.setOnClickListener(this);
        lilInformation = (RelativeLayout) findViewById(R.id.car_main_information);
        lilChaxun = (RelativeLayout) findViewById(R.id.car_main_chaxun);
        tvNumber = (EditText) findViewById(R.id.car_main_car_number);
        lilShow = (LinearLayout) findViewById(R.id.car_main_show);
        tvSpinner = (TextView) findViewById(R.id.car_main_spinner);
        lilShow.setOnClickListener(this);
        setheader();

    }

    public void setheader() {

        setMiddleTextview(header, "车辆信息");
        setLeftImageView(header, R.drawable.mlgj_1x59, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_main_search:
                // Only swaps the visibility of the two panels. The text in tvNumber is not used.
                lilInformation.setVisibility(View.VISIBLE);
                lilChaxun.setVisibility(View.GONE);
                break;
            case R.id.car_main_show:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String str[] = {"小型汽车", "大型重卡", "中型轿车"};
                // Index 0 is preselected in the list, but tvSpinner changes only when the user
                // taps an item. "which" is that item's index into str, so tapping 1 writes "大型重卡".
                builder.setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tvSpinner.setText(str[which]);
                    }
                });
                builder.create().show();
                break;
        }
    }
}

/*
 * Opens a date-and-time picker at launch and returns the chosen moment as text to the caller. The
 * picker starts at the current time. Choosing a value formats it with getTime, puts it in the
 * "time" extra, sets result code 5 and finishes. Dismissing the picker also finishes the activity;
 * if nothing was chosen, no result is set and the caller receives the default canceled result.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.solsano.cpprhgj.R;

import java.text.SimpleDateFormat;
import java.util.Date;

//时间选择
public class TimeSelectActivity extends Activity {
    private String selectTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);
        timeSelect();
    }

    /**
     * 预约时间选择
     */
    private void timeSelect() {
        //时间选择器
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        //默认选中当前时间
        Date date = new Date();
        // Type.ALL shows year, month, day, hour and minute, and the picker opens on the moment
        // this method runs.
        pvTime.setTime(date);
        //不循环滚动
        pvTime.setCyclic(false);
        //点击外部消失
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Handler handler = new Handler();
                Message message = new Message();
                //传递时间
                message.obj = getTime(date);
                message.what = -52;
                handler.sendMessage(message);
                // Formatted the same way as the message payload above; this copy is the one
                // returned to the caller.
                selectTime = getTime(date);
                //返回选中的时间
                Intent intent = new Intent();
                intent.putExtra("time", selectTime);
                // Callers read the "time" extra when the result code equals 5.
                setResult(5, intent);
                finish();
            }
        });
        //时间选择框关闭时结束页面
        pvTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Closes the screen whenever the picker closes, so the activity never stays open
                // with no picker shown.
                finish();
            }
        });
        pvTime.show();
    }

    /**
     * Formats with the pattern "yyyy-MM-dd HH:mm": four-digit year, two-digit month and day, then
     * 24-hour hour and minute, in the device's default locale and time zone. Each call creates its
     * own SimpleDateFormat, so no formatter instance is shared between calls.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }
}

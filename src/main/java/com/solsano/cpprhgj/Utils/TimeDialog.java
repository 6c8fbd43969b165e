/*
 * Shows a date picker above a 24-hour time picker in one alert. Its three buttons write a
 * formatted time or 尽快 into the given text view, or close without writing.
 */
package com.solsano.cpprhgj.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/** Asks when the repair should be done: "尽快" (as soon as possible) or a date and time, written into the text view. */
public class TimeDialog extends AlertDialog {

    public TimeDialog(Context context, final TextView textView) {
        super(context);
        final DatePicker date = new DatePicker(context);
        final TimePicker time = new TimePicker(context);
        time.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(date);
        layout.addView(time);
        // 预约时间 means 'appointment time'; the buttons 确定 and 取消 mean 'OK' and 'cancel'.
        setTitle("预约时间");
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months count from 0, hence the + 1; the zero padding makes month 0,
                // day 7, 9:05 read -01-07 09:05.
                textView.setText(String.format("%d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1,
                        date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
            }
        });
        setButton(BUTTON_NEUTRAL, "尽快", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textView.setText("尽快");
            }
        });
        // A null listener just dismisses the dialog, and the text view keeps its old text.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}

/*
 * Wraps a date picker and a 24-hour time picker in one dialog that is built once and shown again
 * through show(). Confirm passes the picked fields and epoch milliseconds to the listener, and
 * cancel calls onCancel(). show() takes a 0-based month, while onSure hands back a 1-based one.
 */
package com.solsano.cpprhgj.dateselecter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/** Picks a date and a time; shown with a 0-based month (as android.text.format.Time has it), it answers with a 1-based one. */
public class SelectDateDialog1 {
    private final AlertDialog dialog;
    private final DatePicker date;
    private final TimePicker time;

    public interface OnClickListener {
        boolean onSure(int year, int month, int day, int hour, int minute, long milliseconds);

        boolean onCancel();
    }

    public SelectDateDialog1(Context context, final OnClickListener listener) {
        date = new DatePicker(context);
        time = new TimePicker(context);
        time.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(date);
        layout.addView(time);
        dialog = new AlertDialog.Builder(context).setTitle("预约时间").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar c = Calendar.getInstance();
                        // clear() resets seconds and milliseconds to zero, so the milliseconds
                        // count whole minutes only.
                        c.clear();
                        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
                        // Only the month passed here is shifted: picking June gives getMonth() 5,
                        // reported as 6. The Calendar was set with the unshifted 5, so the
                        // milliseconds still fall in June.
                        listener.onSure(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getCurrentHour(),
                                time.getCurrentMinute(), c.getTimeInMillis());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                }).create();
    }

    /**
     * month must be 0-based, as DatePicker.updateDate expects, so a value from onSure must be
     * lowered by one before it comes back here.
     */
    public void show(int year, int month, int day, int hour, int minute) {
        date.updateDate(year, month, day);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // The same dialog is reused, so the pickers keep whatever was last picked unless show()
        // sets them again.
        dialog.show();
    }
}

/*
 * Builds a dialog with a date picker and a 24-hour time picker, both preset from initDateTime. On
 * confirm it formats the choice back to the same pattern and passes it to accept(). Only text that
 * accept() allows is written into the target view. Subclasses change the rule by overriding
 * accept().
 */
package com.solsano.cpprhgj.datapicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Picks a date and time, starting from initDateTime ("yyyy-MM-dd HH:mm"), and writes it into a text view. */
public class DateTimePickDialogUtil {
    /**
     * This one format is static and shared by every instance and subclass, for both parsing and
     * formatting.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    protected Activity activity;
    private String initDateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        final Calendar c = Calendar.getInstance();
        try {
            // If initDateTime does not parse, the exception is only printed and the pickers start
            // at the current time.
            c.setTime(FORMAT.parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final DatePicker date = new DatePicker(activity);
        // Calendar.MONTH is 0-based, which is what DatePicker takes, so no shift is needed either
        // here or when reading back.
        date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker time = new TimePicker(activity);
        time.setIs24HourView(true);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(date);
        layout.addView(time);
        return new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same Calendar is reused; its seconds keep their old value, but the
                        // "yyyy-MM-dd HH:mm" pattern drops them.
                        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
                        String picked = FORMAT.format(c.getTime());
                        // When accept() refuses, the dialog still closes and the view keeps its
                        // old text.
                        if (accept(picked)) {
                            inputDate.setText(picked);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Whether the picked time may be taken. */
    protected boolean accept(String picked) {
        // By default every time is allowed.
        return true;
    }
}

// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.WheelTime: the year-to-minute wheels of a TimePickerView and their date format.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private boolean cyclic = true;

    public WheelTime(LinearLayout row) {
        year = add(row, START_YEAR, END_YEAR, "年");
        month = add(row, 1, 12, "月");
        day = add(row, 1, 31, "日");
        hour = add(row, 0, 23, "时");
        minute = add(row, 0, 59, "分");
        NumberPicker.OnValueChangeListener days = (picker, oldVal, newVal) -> updateDays();
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
    }

    /** month counts from 1. */
    public void setPicker(int y, int m, int d, int h, int min) {
        year.setValue(y);
        month.setValue(m);
        updateDays();
        day.setValue(d);
        hour.setValue(h);
        minute.setValue(min);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) {
            p.setWrapSelectorWheel(cyclic);
        }
    }

    /** The picked moment written in dateFormat. */
    public String getTime() {
        Calendar c = (Calendar) dateFormat.getCalendar().clone();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
        return dateFormat.format(c.getTime());
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setWrapSelectorWheel(cyclic);
    }

    private static NumberPicker add(LinearLayout row, int min, int max, String label) {
        Context context = row.getContext();
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format("%02d", value));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView text = new TextView(context);
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(text);
        return picker;
    }
}

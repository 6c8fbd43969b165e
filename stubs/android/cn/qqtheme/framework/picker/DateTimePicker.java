// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DateTimePicker: a bottom dialog of year/month/day/hour/minute wheels that hands back the picked values.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker extends Dialog {
    public interface OnYearMonthDayTimePickListener {
        /** Year in four digits; month (1-12), day, hour (0-23) and minute in two digits each. */
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private final TextView cancel;
    private final TextView submit;
    private final View topLine;
    private final View divider;
    private final TextView[] labels = new TextView[5];
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private OnYearMonthDayTimePickListener listener;

    /** timeMode: the callers pass 3, 24-hour time wheels, which is what this shows. */
    public DateTimePicker(Activity activity, int timeMode) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        topLine = line(root, 0xFFDDDDDD);
        LinearLayout bar = new LinearLayout(activity);
        cancel = text(bar, "取消", 0xFF0288CE, pad);
        View space = new View(activity);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        submit = text(bar, "确定", 0xFF0288CE, pad);
        root.addView(bar);
        divider = line(root, 0xFFDDDDDD);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        year = wheel(wheels, 0, "年");
        month = wheel(wheels, 1, "月");
        day = wheel(wheels, 2, "日");
        hour = wheel(wheels, 3, "时");
        minute = wheel(wheels, 4, "分");
        root.addView(wheels);
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        NumberPicker.OnValueChangeListener reRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh();
            }
        };
        year.setOnValueChangedListener(reRange);
        month.setOnValueChangedListener(reRange);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDateTimePicked(String.valueOf(year.getValue()), two(month.getValue()),
                            two(day.getValue()), two(hour.getValue()), two(minute.getValue()));
                }
            }
        });
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
        refresh();
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
        refresh();
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        refresh();
        this.year.setValue(year);
        refresh();
        this.month.setValue(month);
        refresh();
        this.day.setValue(day);
        this.hour.setValue(hour);
        this.minute.setValue(minute);
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public TextView getCancelButton() {
        return cancel;
    }

    public void setTopLineColor(int color) {
        topLine.setBackgroundColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setSubmitTextColor(int color) {
        submit.setTextColor(color);
    }

    public void setLabelTextColor(int color) {
        for (TextView label : labels) {
            label.setTextColor(color);
        }
    }

    public void setTextColor(int color) {
        // Below API 29 this stub leaves the wheel text color unchanged, because
        // NumberPicker.setTextColor exists only from API 29; AndroidPicker draws its own wheels
        // and applies the color on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            for (NumberPicker wheel : new NumberPicker[]{year, month, day, hour, minute}) {
                wheel.setTextColor(color);
            }
        }
    }

    private void refresh() {
        range(year, startYear, endYear);
        int y = year.getValue();
        range(month, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12);
        int m = month.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        range(day, y == startYear && m == startMonth ? startDay : 1,
                y == endYear && m == endMonth ? Math.min(endDay, last) : last);
    }

    private static void range(NumberPicker wheel, int min, int max) {
        int value = Math.max(min, Math.min(max, wheel.getValue()));
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(value);
    }

    private NumberPicker wheel(LinearLayout parent, int index, String label) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (index > 0) {
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return two(value);
                }
            });
        }
        parent.addView(wheel);
        labels[index] = new TextView(getContext());
        labels[index].setText(label);
        parent.addView(labels[index]);
        return wheel;
    }

    private TextView text(LinearLayout parent, String label, int color, int pad) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(color);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view);
        return view;
    }

    private View line(LinearLayout parent, int color) {
        View view = new View(getContext());
        view.setBackgroundColor(color);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}

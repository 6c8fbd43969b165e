/*
 * Builds today's date in Chinese form, followed by a slash and the weekday.
 */
package com.solsano.cpprhgj.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String StringData() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus 1 indexes WEEK from its
        // Sunday entry.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "/" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}

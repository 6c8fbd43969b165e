package com.solsano.cpprhgj.datapicker;

import android.app.Activity;

import com.solsano.cpprhgj.Utils.ToastUtil;

/** Picks the end of a time range: it starts from the last end and refuses a time before the start. */
public class DateTimePickDialogUtil2 extends DateTimePickDialogUtil {
    private String startDateTime;

    public DateTimePickDialogUtil2(Activity activity, String initDateTime, String startDateTime) {
        super(activity, initDateTime);
        this.startDateTime = startDateTime;
    }

    @Override
    protected boolean accept(String picked) {
        if (picked.compareTo(startDateTime) < 0) {
            ToastUtil.show("结束时间不能早于开始时间");
            return false;
        }
        return true;
    }
}

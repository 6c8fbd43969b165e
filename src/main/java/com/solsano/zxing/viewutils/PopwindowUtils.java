package com.solsano.zxing.viewutils;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solsano.cpprhgj.Utils.AppcationUtils;

/** A drop-down list window: popwindow(layout) makes it from a layout and keeps it in popwindow for the caller to show and dismiss. */
public class PopwindowUtils {
    public static PopupWindow popwindow;

    public static View popwindow(int layout) {
        View view = LayoutInflater.from(AppcationUtils.getInstance().getContext()).inflate(layout, null);
        popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popwindow.setOutsideTouchable(true);
        return view;
    }
}

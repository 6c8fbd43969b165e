/*
 * Makes a MyDialog with the text 加载中... ('loading...') and View.GONE passed to setIVisibility;
 * callers show and dismiss it.
 */
package com.solsano.cpprhgj.Utils;

import android.content.Context;
import android.view.View;

import com.solsano.cpprhgj.view.MyDialog;

public class DialogUtils {
    public static MyDialog GetDialog(Context context) {
        MyDialog dialog = new MyDialog(context);
        dialog.setDText("加载中...");
        dialog.setIVisibility(View.GONE);
        return dialog;
    }
}

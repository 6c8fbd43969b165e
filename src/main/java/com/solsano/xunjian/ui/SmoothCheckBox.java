package com.solsano.xunjian.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A round check box; setChecked(checked, animate) as the patrol form calls it. */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (animate) {
            jumpDrawablesToCurrentState();
        }
    }
}

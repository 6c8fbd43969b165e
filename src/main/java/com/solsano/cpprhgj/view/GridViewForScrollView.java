package com.solsano.cpprhgj.view;

import android.content.Context;
import android.util.AttributeSet;

/** A grid that shows all its rows inside a ScrollView. */
public class GridViewForScrollView extends MyGridView {

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

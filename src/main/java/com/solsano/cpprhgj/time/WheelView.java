/*
 * Adapts NumberPicker to the wheel interface, so the picker's value is the item index. setAdapter
 * fixes the range to 0..count-1. showItems fills the displayed strings from the adapter, each
 * followed by the current label, and setLabel rebuilds them. Scroll states are mapped to started
 * and finished callbacks.
 */
package com.solsano.cpprhgj.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel of an adapter's items, each shown with the label after it; the current item is its index. */
public class WheelView extends NumberPicker {
    private WheelAdapter adapter;
    private String label = "";

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so the wheel is not edited by
        // typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Cleared first so the old strings are not checked against the new range; showItems sets
        // the new ones afterwards.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(adapter.getItemsCount() - 1);
        showItems();
    }

    public void setLabel(String label) {
        this.label = label;
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        // Replaces any earlier listener, so only the latest one added is called; fling states are
        // not passed on.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                if (state == SCROLL_STATE_IDLE) {
                    listener.onScrollingFinished(WheelView.this);
                } else if (state == SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onScrollingStarted(WheelView.this);
                }
            }
        });
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    private void showItems() {
        if (adapter == null) {
            return;
        }
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i) + label;
        }
        setDisplayedValues(items);
    }
}

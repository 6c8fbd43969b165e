/*
 * Remembers where each gesture went down. Once a move is mostly horizontal, it stops intercepting
 * for the rest of that gesture so children keep the events. Otherwise SwipeRefreshLayout decides
 * as usual.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** A SwipeRefreshLayout that leaves sideways drags to its children (the home's banner). */
public class GestureSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean sideways;

    public GestureSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Reset on every new touch; the flag then holds from the first sideways move until
                // the next ACTION_DOWN.
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // With a slop of 8 px, moving 20 px across and 5 px down counts as sideways; 20
                // across and 30 down does not.
                if (sideways || dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    sideways = true;
                    // Returns without calling super, so the refresh layout does not start a pull
                    // during this gesture.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

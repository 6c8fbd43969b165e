/*
 * A small white-on-red TextView that starts hidden. setTargetView places it in the target view's
 * parent. setBadgeCount sets the text and picks visibility from the count and hideOnNull.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A red count shown beside a target view; hidden at 0 when hideOnNull. */
public class BadgeView extends TextView {
    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setVisibility(GONE);
    }

    /** Moves the badge into the target's parent. */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge is taken out of the old one before it is
        // added again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The badge is appended after the parent's other children. A null target, or one without a
        // ViewGroup parent, leaves the badge detached.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Takes effect at the next setBadgeCount; the current visibility is not changed.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // A count of 0 hides the badge only when hideOnNull is set; any other count, negatives
        // included, shows the number.
        setVisibility(hideOnNull && count == 0 ? GONE : VISIBLE);
    }
}

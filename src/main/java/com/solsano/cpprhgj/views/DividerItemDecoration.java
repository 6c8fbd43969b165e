/*
 * Reads the theme's listDivider drawable once and uses it both to reserve room next to each item
 * and to paint into that room. Orientation 0 puts a horizontal line below each item. Any other
 * value puts a vertical line at its right. size() gives the same thickness to both steps.
 */
package com.solsano.cpprhgj.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-line divider between RecyclerView items: 0 draws it below each item, 1 to its right. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The drawable comes from the context's theme, so the divider follows whatever listDivider
        // that theme supplies.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are painted, and the last one gets a divider too, matching the
        // offset getItemOffsets reserves for every item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Bounds come straight from the child's edges, so margins and translation are not
                // taken into account.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    private int size() {
        // The thickness is at least 1 px, so a drawable with no intrinsic size still gets a line.
        // An intrinsic height of 2 gives 2, and -1 gives 1.
        return Math.max(1, orientation == 0 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }
}

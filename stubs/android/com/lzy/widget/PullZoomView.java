// Stand-in for PullZoomView (com.lzy.widget): a ScrollView whose view tagged "zoom" grows while pulled down at the top.
package com.lzy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullZoomView extends ScrollView {
    private final int touchSlop;
    private View zoomView;
    private OnPullZoomListener listener;
    private boolean zooming;
    private boolean restoring;
    private float downY;
    private float startY;
    private int originHeight;
    private int originParamHeight;

    public PullZoomView(Context context) {
        this(context, null);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public PullZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (zoomView == null) {
            zoomView = findViewWithTag("zoom");
        }
        if (zoomView == null || restoring) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zooming && getScrollY() == 0 && ev.getY() - downY > touchSlop) {
                    zooming = true;
                    startY = ev.getY();
                    originHeight = zoomView.getHeight();
                    originParamHeight = zoomView.getLayoutParams().height;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (zooming) {
                    int height = originHeight + (int) Math.max(0, (ev.getY() - startY) / 2);
                    setZoomHeight(height);
                    if (listener != null) {
                        listener.onPullZoom(originHeight, height);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    restore();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        params.height = height;
        zoomView.setLayoutParams(params);
    }

    private void restore() {
        restoring = true;
        ValueAnimator animator = ValueAnimator.ofInt(zoomView.getLayoutParams().height, originHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoomHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setZoomHeight(originParamHeight);
                restoring = false;
                if (listener != null) {
                    listener.onZoomFinish();
                }
            }
        });
        animator.start();
    }

    public abstract static class OnPullZoomListener {
        public void onPullZoom(int originHeight, int currentHeight) {
        }

        public void onZoomFinish() {
        }
    }
}

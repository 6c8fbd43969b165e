/*
 * Infers the keyboard from height changes alone, so it only reports anything while the window
 * resizes for the keyboard.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Tells its listener when the soft keyboard opens (-3) or closes (-2), from its own height. */
public class InputMethodLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;
    private onKeyboardsChangeListener listener;

    public interface onKeyboardsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (old height 0), a missing listener, and width changes such as
        // rotation.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Only changes larger than a quarter count. Going from 1600 to 900 px drops 700, more than
        // 400, so SHOW; going from 900 back to 1600 rises 700, more than 1600/4, so HIDE.
        if (oldh - h > oldh / 4) {
            listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > h / 4) {
            listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}

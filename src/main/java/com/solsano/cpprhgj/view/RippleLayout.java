/*
 * While rippling is on, draws three fading circles under its children. A self-reposting frame
 * runnable invalidates the view about every 40 ms. startRippleAnimation and stopRippleAnimation
 * only flip the flag and start the loop. Each frame works out its radii from the uptime clock, so
 * the rings keep their phase without any stored state.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

/** Holds the record button; while a take records, rings grow out of its middle and fade. */
public class RippleLayout extends RelativeLayout {
    /**
     * One ring's growth, in ms, from the centre to its largest radius.
     */
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rippling;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (rippling) {
                invalidate();
                postDelayed(this, 40);
            }
        }
    };

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, and this turns it back on so the rings can be drawn.
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.solsano));
    }

    public void startRippleAnimation() {
        rippling = true;
        // Removing any pending frame first stops repeated starts from running two loops at once.
        removeCallbacks(frame);
        post(frame);
    }

    public void stopRippleAnimation() {
        // The frame loop ends on its next run when it sees the flag. This invalidate redraws the
        // view without rings.
        rippling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippling) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < 3; i++) {
                // The rings are a third of a period apart. At uptime 750 ms, p is 0.5, 0.833 and
                // 0.167, so radii are half, most and a sixth of max. Alpha falls from 100 toward 0
                // as p grows.
                float p = ((SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD + i / 3f) % 1f;
                paint.setAlpha((int) (100 * (1 - p)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
            }
        }
        // Children are drawn after onDraw, so the button covers the rings.
        super.onDraw(canvas);
    }
}

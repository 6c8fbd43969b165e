/*
 * Extends VideoView with two entry points: setVideoScale resizes the view through its current
 * layout params, and setVideoController binds a caller's control views to playback. Once bound,
 * the play button toggles between start and pause and swaps its icon, and dragging the seek bar
 * seeks. A tap on the video toggles both bars together, and a posted task refreshes the bar and
 * the current time every second while the view is attached.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsano.cpprhgj.R;

/** The player's video: sized on request, with a play/pause button, a seek bar and times that follow playback. */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width and height in pixels; -1 fills the parent on that side. */
    public void setVideoScale(int width, int height) {
        // getLayoutParams is null until the view has a parent, so this must run after the view is
        // in a layout.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Wires the controls to this video; a tap on the video shows or hides the bars. */
    public void setVideoController(final RelativeLayout controller, final RelativeLayout top, final ImageView play,
                                   ImageView back, final SeekBar bar, final TextView current, TextView duration) {
        // The bar's max and the total-time label are read only here. They keep whatever
        // getDuration returned at the moment of binding.
        bar.setMax(getDuration());
        duration.setText(time(getDuration()));
        play.setImageResource(isPlaying() ? R.drawable.bxd_119 : R.drawable.icon_n_106);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                // The icon is picked from the state after the toggle: once paused it shows the
                // play image, once started the other one.
                play.setImageResource(isPlaying() ? R.drawable.bxd_119 : R.drawable.icon_n_106);
            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The timer's own setProgress calls arrive with fromUser
                // false, so they never loop back into seekTo.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom controller's visibility decides the new state, and top gets the same
                // value. After the first tap the two bars always show and hide together.
                int shown = controller.getVisibility() == VISIBLE ? GONE : VISIBLE;
                controller.setVisibility(shown);
                top.setVisibility(shown);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(getCurrentPosition());
                current.setText(time(getCurrentPosition()));
                // The task reposts only while the view is attached. After detaching, the window
                // token is null and the loop stops.
                if (getWindowToken() != null) {
                    postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Formats ms as mm:ss. For example, 125400 ms is 125 s, which gives "02:05". Minutes are not
     * capped, so 3725000 ms gives "62:05".
     */
    private static String time(int ms) {
        int s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}

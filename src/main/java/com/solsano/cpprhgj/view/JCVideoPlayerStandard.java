/*
 * Builds a black frame that stacks a full-size VideoView, a padded back icon at the top left and a
 * white title centred at the top, with a MediaController anchored to the video. Callers start
 * playback through setUp, stop it through release, and attach their own click handling to the view
 * that getBackButton returns.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsano.cpprhgj.R;

/** An order's video: plays the URL it is set up with, with playback controls, a title and a back button. */
public class JCVideoPlayerStandard extends FrameLayout {
    /**
     * Callers can pass this as setUp's screen argument, but setUp never reads that argument.
     */
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    private final VideoView video;
    private final ImageView back;
    private final TextView title;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        back = new ImageView(context);
        back.setImageResource(R.drawable.left);
        // Converts 12 dp to pixels. At density 2.0 the back icon gets 24 px of padding on every
        // side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        back.setPadding(pad, pad, pad, pad);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The controller is anchored to the video so that its bar lays out over the video's area.
        // Setting it on the VideoView lets taps on the video show it.
        MediaController controller = new MediaController(context);
        controller.setAnchorView(video);
        video.setMediaController(controller);
    }

    /** Starts playing url; screen says how the player is laid out (it always fills its parent here). */
    public void setUp(String url, int screen, String name) {
        title.setText(name);
        // start follows right after the URI is set. VideoView holds the start until the stream is
        // prepared.
        video.setVideoURI(Uri.parse(url));
        video.start();
    }

    public void release() {
        // Stops the player and frees it, so setUp must be called again to play anything.
        video.stopPlayback();
    }

    public ImageView getBackButton() {
        return back;
    }
}

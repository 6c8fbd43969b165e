/*
 * Clips the loaded picture to the largest circle centred in the view, with CENTER_CROP filling
 * that circle.
 */
package com.solsano.cpprhgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.solsano.cpprhgj.httptools.LoadNetImageView;

/** An ImageView that shows its picture in a circle. */
public class CircleImageView extends LoadNetImageView {
    private Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so it follows size changes, e.g. 200 by 100 px gives centre (100,
        // 50) and radius 50.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

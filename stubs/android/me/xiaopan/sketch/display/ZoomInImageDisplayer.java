// Stand-in for Sketch's me.xiaopan.sketch.display.ZoomInImageDisplayer: shows an image growing from half size.
package me.xiaopan.sketch.display;

import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class ZoomInImageDisplayer implements ImageDisplayer {
    private static final long DURATION = 400;

    @Override
    public void display(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}

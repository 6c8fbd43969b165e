// Stand-in for Sketch's me.xiaopan.sketch.display.ImageDisplayer: puts a loaded image on its view.
package me.xiaopan.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageDisplayer {
    void display(ImageView view, Drawable drawable);
}

// Stand-in for Sketch's me.xiaopan.sketch.request.DisplayOptions: how a loaded image is put on its view.
package me.xiaopan.sketch.request;

import me.xiaopan.sketch.display.ImageDisplayer;

public class DisplayOptions {
    private ImageDisplayer imageDisplayer;

    public DisplayOptions setImageDisplayer(ImageDisplayer imageDisplayer) {
        this.imageDisplayer = imageDisplayer;
        return this;
    }

    public ImageDisplayer getImageDisplayer() {
        return imageDisplayer;
    }
}

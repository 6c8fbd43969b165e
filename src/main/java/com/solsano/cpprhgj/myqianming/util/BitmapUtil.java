package com.solsano.cpprhgj.myqianming.util;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapUtil {

    /** The bitmap scaled to the view's laid-out size. */
    public static Bitmap resizeBitmap(Bitmap bitmap, View view) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), true);
    }
}

package com.solsano.cpprhgj.Utils;

import android.graphics.Bitmap;

/** Blurs a picture: shrinks it by the given ratio, then averages each pixel with its neighbours. */
public class FastBlurUtil {
    private static final int RADIUS = 4;

    public static Bitmap toBlur(Bitmap source, int scaleRatio) {
        int w = Math.max(1, source.getWidth() / scaleRatio);
        int h = Math.max(1, source.getHeight() / scaleRatio);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = box(box(pixels, w, h, 1, w), w, h, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass along rows (step 1) or columns (step w): each pixel becomes the mean of RADIUS on either side. */
    private static int[] box(int[] in, int w, int h, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w;
        int length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}

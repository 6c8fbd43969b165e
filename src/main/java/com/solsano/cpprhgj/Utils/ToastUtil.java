/*
 * Shows a short toast from any thread by posting it to the main looper. It uses the context held
 * by AppcationUtils, which must be set first.
 */
package com.solsano.cpprhgj.Utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppcationUtils.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

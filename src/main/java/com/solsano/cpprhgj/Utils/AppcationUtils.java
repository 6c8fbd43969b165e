/*
 * Holds one shared AppcationHome, set through setAppcationHome and handed out either as that
 * object or as a Context. Both getters return null until it is set.
 */
package com.solsano.cpprhgj.Utils;

import android.content.Context;

import com.solsano.cpprhgj.httptools.AppcationHome;

public class AppcationUtils {
    private static AppcationUtils instance = new AppcationUtils();
    private AppcationHome home;

    public static AppcationUtils getInstance() {
        return instance;
    }

    public void setAppcationHome(AppcationHome home) {
        this.home = home;
    }

    public AppcationHome getAppcationHome() {
        return home;
    }

    public Context getContext() {
        return home;
    }
}

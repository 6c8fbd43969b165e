/*
 * Forwards each WebView progress update, from 0 to 100, to the callback given at construction.
 */
package com.solsano.cpprhgj.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Hands the page's loading progress to the screen. */
public class MyWebChromeClient extends WebChromeClient {
    public interface ChromeCallback {
        void updateLoadingProgress(int progress);
    }

    private ChromeCallback callback;

    public MyWebChromeClient(ChromeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The callback is called without a null check, so the constructor needs a non-null one.
        callback.updateLoadingProgress(newProgress);
    }
}

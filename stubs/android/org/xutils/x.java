// Stand-in for xUtils 3's entry point (org.xutils.x): HTTP is done by OkHttp.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application app) {
            // Nothing to set up: the HTTP client is built when first used.
        }
    }
}

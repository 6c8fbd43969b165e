// Stand-in for xUtils 3's HTTP manager (what x.http() returns): a shared OkHttpClient with in-memory cookies, callbacks on the main looper.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpManager {
    /**
     * Cookies are kept only in memory here, whereas xUtils keeps them in a database-backed store.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .cookieJar(new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ALL))).build();

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return new Task<>(params.toGetRequest(), callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return new Task<>(params.toPostRequest(), callback);
    }

    private static boolean wantsBytes(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == Callback.CommonCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg == byte[].class || (arg instanceof GenericArrayType
                            && ((GenericArrayType) arg).getGenericComponentType() == byte.class);
                }
            }
        }
        return false;
    }

    private static final class Task<T> implements Callback.Cancelable, okhttp3.Callback {
        private final Callback.CommonCallback<T> callback;
        private final boolean bytes;
        private final Call call;
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean done;

        Task(Request request, Callback.CommonCallback<T> callback) {
            this.callback = callback;
            this.bytes = wantsBytes(callback.getClass());
            this.call = CLIENT.newCall(request);
            call.enqueue(this);
        }

        @Override
        public void cancel() {
            call.cancel();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    done = true;
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    callback.onFinished();
                }
            });
        }

        @Override
        public void onFailure(Call call, IOException e) {
            deliver(null, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (response.code() >= 400) {
                    deliver(null, new IOException("HTTP " + response.code() + " " + response.message()));
                } else {
                    // Only byte[] or String results come out here, whereas xUtils also converts
                    // responses to types such as JSONObject or File.
                    deliver(bytes ? response.body().bytes() : response.body().string(), null);
                }
            } catch (IOException e) {
                deliver(null, e);
            } finally {
                response.close();
            }
        }

        private void deliver(final Object result, final Throwable error) {
            main.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    done = true;
                    if (error == null) {
                        callback.onSuccess((T) result);
                    } else {
                        // isOnCallback is always false here, whereas xUtils passes true when the
                        // error arose inside a callback such as onSuccess.
                        callback.onError(error, false);
                    }
                    callback.onFinished();
                }
            });
        }
    }
}

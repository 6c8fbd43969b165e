// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: runs one OkHttp call and reports on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> implements Callback {
    private final RequestCallBack<T> callBack;
    private final Charset charset;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Call call;

    public HttpHandler(OkHttpClient client, HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, Charset charset) {
        this.callBack = callBack;
        this.charset = charset;
        call = client.newCall(params.toRequest(method, url));
        call.enqueue(this);
    }

    /** Cancels the call; the callback hears nothing that had not been handed to it yet. */
    public void cancel() {
        call.cancel();
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response.code() >= 400) {
                fail("HTTP " + response.code() + " " + response.message());
                return;
            }
            ResponseBody body = response.body();
            MediaType type = body.contentType();
            final String text = new String(body.bytes(), type != null && type.charset() != null ? type.charset() : charset);
            main.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<>((T) text));
                }
            });
        } catch (IOException e) {
            fail(String.valueOf(e.getMessage()));
        } finally {
            response.close();
        }
    }

    private void fail(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(msg), msg);
            }
        });
    }
}

// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: sends requests with OkHttp (shared in-memory cookies).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.Charset;

import okhttp3.Dispatcher;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class HttpUtils {
    private static final OkHttpClient SHARED = new OkHttpClient.Builder()
            .cookieJar(new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ALL))).build();

    private final Dispatcher dispatcher = new Dispatcher();
    private final OkHttpClient client = SHARED.newBuilder().dispatcher(dispatcher).build();
    private Charset responseTextCharset = Charset.forName("UTF-8");

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        dispatcher.setMaxRequests(threadPoolSize);
        return this;
    }

    public HttpUtils configResponseTextCharset(String charSet) {
        responseTextCharset = Charset.forName(charSet);
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return new HttpHandler<>(client, method, url, params, callBack, responseTextCharset);
    }
}

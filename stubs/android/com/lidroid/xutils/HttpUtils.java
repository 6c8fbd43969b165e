// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: sends requests with OkHttp (shared in-memory cookies).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpUtils {
    private static final OkHttpClient SHARED = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();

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

    private static final class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie c : received) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                        it.remove();
                    }
                }
                cookies.add(c);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie c = it.next();
                if (c.expiresAt() < now) {
                    it.remove();
                } else if (c.matches(url)) {
                    result.add(c);
                }
            }
            return result;
        }
    }
}

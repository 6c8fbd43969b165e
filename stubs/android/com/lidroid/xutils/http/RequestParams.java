// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: body and query-string parameters.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();
    private final List<String[]> queryParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new String[]{name, value});
        }
    }

    public void addQueryStringParameter(String name, String value) {
        if (value != null) {
            queryParams.add(new String[]{name, value});
        }
    }

    Request toRequest(HttpRequest.HttpMethod method, String uri) {
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        for (String[] p : queryParams) {
            url.addQueryParameter(p[0], p[1]);
        }
        if (method == HttpRequest.HttpMethod.GET) {
            for (String[] p : bodyParams) {
                url.addQueryParameter(p[0], p[1]);
            }
            return new Request.Builder().url(url.build()).get().build();
        }
        FormBody.Builder body = new FormBody.Builder(Charset.forName("UTF-8"));
        for (String[] p : bodyParams) {
            body.add(p[0], p[1]);
        }
        return new Request.Builder().url(url.build()).post(body.build()).build();
    }
}

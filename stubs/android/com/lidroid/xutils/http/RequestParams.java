// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: body and query-string parameters.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new String[]{name, value});
        }
    }

    /** A file part; the request then goes as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    public void addQueryStringParameter(String name, String value) {
        if (value != null) {
            queryParams.add(new String[]{name, value});
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    Request toRequest(HttpRequest.HttpMethod method, String uri) {
        Request.Builder request = new Request.Builder();
        for (String[] h : headers) {
            request.addHeader(h[0], h[1]);
        }
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        for (String[] p : queryParams) {
            url.addQueryParameter(p[0], p[1]);
        }
        if (method == HttpRequest.HttpMethod.GET) {
            for (String[] p : bodyParams) {
                url.addQueryParameter(p[0], p[1]);
            }
            return request.url(url.build()).get().build();
        }
        if (!fileParams.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : bodyParams) {
                b.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : fileParams) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                b.addFormDataPart((String) f[0], file.getName(),
                        RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), file));
            }
            return request.url(url.build()).post(b.build()).build();
        }
        FormBody.Builder body = new FormBody.Builder(Charset.forName("UTF-8"));
        for (String[] p : bodyParams) {
            body.add(p[0], p[1]);
        }
        return request.url(url.build()).post(body.build()).build();
    }
}

// Stand-in for xUtils 3's org.xutils.http.RequestParams: URL plus body parameters, turned into an OkHttp request.
package org.xutils.http;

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
    private String uri;
    private boolean multipart;
    private final List<String[]> bodyParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new String[]{name, value});
        }
    }

    public void addBodyParameter(String name, File value) {
        if (value != null) {
            fileParams.add(new Object[]{name, value});
        }
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    Request toGetRequest() {
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        for (String[] p : bodyParams) {
            url.addQueryParameter(p[0], p[1]);
        }
        return new Request.Builder().url(url.build()).get().build();
    }

    Request toPostRequest() {
        RequestBody body;
        if (multipart || !fileParams.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : bodyParams) {
                b.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : fileParams) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.get(type != null ? type : "application/octet-stream");
                b.addFormDataPart((String) f[0], file.getName(), RequestBody.create(mediaType, file));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder(Charset.forName("UTF-8"));
            for (String[] p : bodyParams) {
                b.add(p[0], p[1]);
            }
            body = b.build();
        }
        return new Request.Builder().url(uri).post(body).build();
    }
}

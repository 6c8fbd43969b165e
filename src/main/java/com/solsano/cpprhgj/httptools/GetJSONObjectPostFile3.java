/*
 * Builds one multipart POST from text fields and file lists and sends it through the shared
 * HttpUtils from SingleInstanceUtils, so the request starts inside the constructor. The reply body
 * is parsed as JSON and handed to onSuccessed. A transport error and an unparsable body both end
 * in onFailed.
 */
package com.solsano.cpprhgj.httptools;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form with a report's files as multipart (parts "voice", "images", "video" and the
 * video's thumbnail "thumb") and hands the listener the reply as a JSONObject.
 */
public class GetJSONObjectPostFile3 {
    private HttpHandler<String> handler;

    public GetJSONObjectPostFile3(String URL, HashMap<String, String> paramMap, List<File> voices, List<File> images,
                                  List<File> videos, String thumb, final GetJsonListener listener) {
        RequestParams params = new RequestParams();
        // Text fields go in first; the three lists must be non-null, while an empty list adds no
        // parts.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // Each file becomes its own part under the shared name, so three pictures give three
        // "images" parts.
        for (File f : voices) {
            params.addBodyParameter("voice", f);
        }
        for (File f : images) {
            params.addBodyParameter("images", f);
        }
        for (File f : videos) {
            params.addBodyParameter("video", f);
        }
        // A null thumb adds no part; a path is wrapped as a File without checking that it exists.
        if (thumb != null) {
            params.addBodyParameter("thumb", new File(thumb));
        }
        handler = SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listener.onFailed(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            listener.onSuccessed(new JSONObject(responseInfo.result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The parse error is wrapped as an HttpException so listeners keep a
                            // single failure path.
                            listener.onFailed(new HttpException(e.getMessage()), e.getMessage());
                        }
                    }
                });
    }

    /**
     * Lets the caller cancel or follow the request the constructor already started.
     */
    public HttpHandler<String> getHttpHandler() {
        return handler;
    }
}

/*
 * Sends a POST through the shared HttpUtils and passes the raw response text to a
 * GetStringListener, without any JSON parsing. The constructor starts the request at once, and the
 * handler it gets back is kept so callers can cancel it through getHttpHandler. Failures go
 * straight to the listener with the library's own error and message.
 */
package com.solsano.cpprhgj.httptools;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class GetStringtPostUtil {
	private HttpHandler<String> handler;

	public GetStringtPostUtil(String URL, HashMap<String, String> paramMap,
			final GetStringListener listener) {
		RequestParams params = new RequestParams();
		Iterator<Entry<String, String>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Parameters go into the URL query string, not the request body, even though the
			// method is POST. The JSON helper puts them in the body instead.
			params.addQueryStringParameter(key, value);
		}
		handler = SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						listener.onFailed(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
							// The body is passed on unchecked, so an empty or non-JSON reply still
							// arrives through onSuccessed.
							listener.onSuccessed(responseInfo.result);
					}

				});
	}

	public HttpHandler<String> getHttpHandler() {
		return handler;
	}
}

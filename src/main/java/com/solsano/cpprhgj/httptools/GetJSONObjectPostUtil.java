/*
 * Sends a form POST and hands the reply to a GetJsonListener as a JSONObject, using one of two
 * HTTP clients chosen by which constructor is called. The three-argument constructor uses the
 * org.xutils client and keeps its Cancelable in mPost. The four-argument constructor can add
 * request headers, uses the shared HttpUtils from SingleInstanceUtils and keeps its HttpHandler in
 * handler. Each instance sets only one of the two fields, and getHttpHandler turns whichever is
 * set into a Cancelable, so callers cancel either kind the same way.
 */
package com.solsano.cpprhgj.httptools;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class GetJSONObjectPostUtil {
	private Callback.Cancelable mPost;
	private HttpHandler<String> handler;

	public GetJSONObjectPostUtil(String URL,
			HashMap<String, String> paramMap, final GetJsonListener listener) {
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams();
		params = new org.xutils.http.RequestParams(URL);
		// paramMap must not be null; each entry becomes a form body field, and a null map throws
		// before any request starts.
		Iterator<Entry<String, String>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			params.addBodyParameter(key, value);
		}
		// The post runs asynchronously, and its Cancelable is stored so that getHttpHandler can
		// return it.
		mPost = x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject=null;
					Log.v("TAG", "当前获取字符串"+result);
					// Text that Gson cannot parse does not reach onFailed. The listener instead
					// gets a fixed object with state 0 and a network-error message in return_data,
					// so callers must check state as well as onFailed.
					if(GetJSONObjectPostUtil.isGoodJson(result)){
						 // Text that Gson accepts but that is not a JSON object, such as an array,
						 // throws here, and the listener is told through onFailed.
						 jsonObject = new JSONObject(result);
						 listener.onSuccessed(jsonObject);
					}else{
						 try {  
				             jsonObject = new JSONObject("{\"state\":0,\"data_ver\":0,\"ico\":\"success\",\"return_data\":\"网络错误！\"}");  
				             listener.onSuccessed(jsonObject); 
				         } catch (JSONException e) {  
				               e.printStackTrace();  
				             }  
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFailed(new HttpException(e.getMessage() + ""), e.getMessage() + "");
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// When the exception has no message, appending "" turns null into the text "null",
				// so the listener never receives a null msg from this path.
				listener.onFailed(new HttpException(ex.getMessage() + ""), ex.getMessage() + "");

			}

			@Override
			public void onCancelled(CancelledException cex) {
				// Cancellation is also reported through onFailed, with a fixed message in place of
				// the exception text.
				listener.onFailed(new HttpException(cex.getMessage() + ""), "请求被终止");
			}

			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * Gson accepts arrays and bare values as well as objects, so a true result does not promise
	 * that new JSONObject will succeed.
	 */
	public static boolean isGoodJson(String json) {  
	    try {  
	        new JsonParser().parse(json);  
	        return true;  
	    } catch(JsonParseException e) {  
	        System.out.println("bad json: " + json);  
	        return false;  
	    }  
	}  
	/**
	 * Each headers entry needs at least two elements, used as name then value. A null list sends
	 * no extra headers.
	 */
	public GetJSONObjectPostUtil(String URL, HashMap<String, String> paramMap,
			List<String[]> headers, final GetJsonListener listener) {
		RequestParams params = new RequestParams();
		Iterator<Entry<String, String>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			params.addBodyParameter(key, value);
		}
		if (headers != null) {
			for (String[] header : headers) {
				params.addHeader(header[0], header[1]);
			}
		}
		// The shared HttpUtils applies the pool size and UTF-8 charset set in SingleInstanceUtils.
		handler = SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						listener.onFailed(error, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.v("TAG", "当前获取字符串"+responseInfo.result);
							// A reply that is not a JSON object is printed and reported through
							// onFailed.
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							listener.onSuccessed(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFailed(new HttpException(e.getMessage() + ""), e.getMessage() + "");
						}

					}

				});
	}

	/**
	 * For an instance built with headers, mPost is null, so handler.cancel is wrapped to give the
	 * same Cancelable type as the other constructor.
	 */
	public Callback.Cancelable getHttpHandler() {
		if (mPost == null && handler != null) {
			return new Callback.Cancelable() {
				@Override
				public void cancel() {
					handler.cancel();
				}
			};
		}
		return mPost;
	}
}

/*
 * Callback pair through which GetJSONObjectPostUtil delivers a parsed JSON object or a failure.
 */
package com.solsano.cpprhgj.httptools;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public interface GetJsonListener {
	void onSuccessed(JSONObject jsondata);

	void onFailed(HttpException error, String msg);
}

/*
 * Callback pair for GetStringtPostUtil: the raw response text on success, or the error and its
 * message.
 */
package com.solsano.cpprhgj.httptools;

import com.lidroid.xutils.exception.HttpException;

public interface GetStringListener {
	void onSuccessed(String result);

	void onFailed(HttpException error, String msg);

}

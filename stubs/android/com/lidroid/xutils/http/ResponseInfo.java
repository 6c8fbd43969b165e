// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: carries the decoded reply.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}

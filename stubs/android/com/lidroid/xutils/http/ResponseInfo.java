// Working replacement of xUtils' ResponseInfo: the reply body in `result`. Written from the
// callers, only called members.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

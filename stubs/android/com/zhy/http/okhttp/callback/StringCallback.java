// Working replacement of okhttputils' StringCallback: the reply body as a String on the main
// thread, or the error. Written from the callers, only called members.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {
	public void onBefore(Request request) {
	}

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(String response);
}

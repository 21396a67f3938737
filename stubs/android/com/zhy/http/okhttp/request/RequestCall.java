// Working replacement of okhttputils' RequestCall: execute(callback) calls onBefore on the
// caller's thread, sends the request on okhttp's threads and posts onResponse / onError to the
// main looper. Written from the callers, only called members.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public void execute(final StringCallback callback) {
		callback.onBefore(request);
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(call, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("request failed , reponse's code is : " + response.code());
					}
					final String body = response.body().string();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (final IOException e) {
					onFailure(call, e);
				} finally {
					response.close();
				}
			}
		});
	}
}

// Working replacement of xUtils' HttpUtils over okhttp3: send() posts the RequestParams as a
// multipart form (string fields and files) on okhttp's threads; onStart runs on the caller's
// thread, onSuccess / onFailure are posted to the main looper. Written from the callers, only
// called members.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		Request request = new Request.Builder().url(url).method(method.name(), params.getBody()).build();
		callBack.onStart();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(e), e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						final HttpException error = new HttpException(response.code() + " " + response.message());
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(error, error.getMessage());
							}
						});
						return;
					}
					final String body = response.body().string();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (IOException e) {
					onFailure(call, e);
				} finally {
					response.close();
				}
			}
		});
	}
}

// Working replacement of okhttputils' OkHttpUtils over okhttp3: one shared client whose timeouts
// the callers set, and form POST builders. Written from the callers, only called members.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static final OkHttpUtils INSTANCE = new OkHttpUtils();
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	public static OkHttpUtils getInstance() {
		return INSTANCE;
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	public void setConnectTimeout(int timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
	}

	public void setReadTimeout(int timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().readTimeout(timeout, units).build();
	}

	public void setWriteTimeout(int timeout, TimeUnit units) {
		mOkHttpClient = mOkHttpClient.newBuilder().writeTimeout(timeout, units).build();
	}
}

/*
 * Sends a signed form POST to Constant.BASE_URL and hands the outcome to a listener. With no
 * connection it reports an error at once. Otherwise every map entry, a nonce and a sign become
 * form fields, and the reply text arrives wrapped in a Message.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.os.Message;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * The signed form POST of BaseActivity.getData for callers that want the reply in a listener.
 */
public class HttpRequestUtils {

	public interface HttpResponseListener {
		/** msg.what is the caller's code, msg.obj the reply text. */
		void onResponse(Message msg);

		void onError(String errorMsg);
	}

	public static void httpRequestData(final int what, Map<String, String> map, Context context,
			final HttpResponseListener listener) {
		// Checked before any request is built, so an offline caller gets onError synchronously,
		// before httpRequestData returns.
		if (!NetWorkUtil.isConnectingToInternet(context)) {
			listener.onError("当前网络连接已断开");
			return;
		}
		// Set on OkHttpUtils.getInstance() before every request rather than once.
		OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
		PostFormBuilder builder = OkHttpUtils.post();
		// Puts the nonce into the caller's own map, so the map is changed after the call and the
		// nonce is both sent and signed. It is Unix seconds, so two calls in the same second share
		// it.
		map.put("nonce_str", String.valueOf(System.currentTimeMillis() / 1000));
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.addParams(entry.getKey(), entry.getValue());
		}
		// Added after the loop so the sign covers nonce_str; createSign itself skips empty values
		// and any field named sign.
		builder.addParams("sign", PayUtil.createSign(map, "YOUR_SIGN_KEY"));
		builder.url(Constant.BASE_URL).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = response;
				listener.onResponse(msg);
			}

			@Override
			public void onError(Call call, Exception e) {
				// Only the exception's message reaches the listener, and getMessage can return
				// null.
				listener.onError(e.getMessage());
			}
		});
	}
}

// Working replacement of okhttputils' PostFormBuilder: collects the form fields and the url of a
// form POST. Written from the callers, only called members.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {
	private final Map<String, String> params = new LinkedHashMap<>();
	private String url;

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String val) {
		params.put(key, val);
		return this;
	}

	public RequestCall build() {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
	}
}

// Working replacement of xUtils' RequestParams: the body fields of a multipart form, string
// fields and files. Written from the callers, only called members.
package com.lidroid.xutils.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
	private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

	public void addBodyParameter(String name, String value) {
		body.addFormDataPart(name, value);
	}

	public void addBodyParameter(String name, File file) {
		body.addFormDataPart(name, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
	}

	public RequestBody getBody() {
		return body.build();
	}
}

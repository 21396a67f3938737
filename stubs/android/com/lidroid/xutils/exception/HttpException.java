// Working replacement of xUtils' HttpException: a failed send, either an I/O error or a reply
// status that is not 2xx. Written from the callers, only called members.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}

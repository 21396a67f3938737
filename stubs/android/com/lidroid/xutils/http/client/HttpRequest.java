// Working replacement of xUtils' HttpRequest: only its HttpMethod, with the method the callers
// use. Written from the callers, only called members.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}

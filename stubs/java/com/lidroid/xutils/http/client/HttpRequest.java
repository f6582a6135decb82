// Stand-in for xUtils' HttpRequest: only the method enum with the one constant the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod { POST }
}

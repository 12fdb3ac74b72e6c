/*
 * Declares an HTTP layer over the Apache client that builds requests from a URL and a
 * RequestParam, executes them and returns either raw responses or a typed result.
 */
package com.youku.player.base.api;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {
	
	/**
	 * Returns the raw HttpResponse, unlike doHttpRequest, which yields the typed T and may also
	 * throw parse, security or player exceptions.
	 */
	HttpResponse executeHttpRequest(HttpRequestBase httpRequest)throws IOException;
	
	<T> T doHttpRequest(String url, RequestParam<T> param)throws ParseException,com.youku.player.base.api.exception.SecurityException,PlayerException,IOException ;
	
	public HttpRequestBase createHttpRequest(String url, RequestParam<?> param);
	
	HttpClient getHttpClient();
}

/*
 * Builds one pooled HTTP client and turns a RequestParam into a GET or POST request that carries a
 * User-Agent and, when asked, the param's cookie. Subclasses run the requests on mHttpClient;
 * readResponseCookie gathers the cookies an answer sets, in the same "name=value;" form the Cookie
 * utilities use. Because cookie management is disabled, a cookie only travels when the caller
 * copies it into requestCookie.
 */
package com.youku.player.base.api;

import com.youku.player.base.logger.LG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The shared HTTP client and the building of requests. Cookies are not kept by the client: each
 * RequestParam carries its own.
 */
public abstract class AbstractHttpApi implements HttpApi {
    private static final String TAG = "HttpApi";
    /**
     * Milliseconds, used both to connect and to wait for a pooled connection.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Milliseconds of silence allowed while reading an answer.
     */
    private static final int READ_TIME_OUT = 20000;

    protected final HttpClient mHttpClient;
    protected final String mClientVersion;

    public AbstractHttpApi(HttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        mClientVersion = clientVersion;
    }

    public static HttpClient createHttpClient() {
        // Plain http only: the API hosts are http, and the platform's own org.apache.http.conn.ssl
        // classes stand in the way of the served client's SSL factory.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // At most 20 open connections in all and 10 to any one host, so an eleventh parallel
        // request to the same host waits up to TIME_OUT for a free connection.
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
        cm.setMaxTotal(20);
        cm.setDefaultMaxPerRoute(10);
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIME_OUT)
                .setSocketTimeout(READ_TIME_OUT).setConnectionRequestTimeout(TIME_OUT).build();
        return HttpClients.custom().setConnectionManager(cm).setDefaultRequestConfig(config)
                .disableCookieManagement().build();
    }

    @Override
    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    @Override
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        LG.d(TAG, "executeHttpRequest : " + httpRequest.getURI());
        return mHttpClient.execute(httpRequest);
    }

    @Override
    public HttpRequestBase createHttpRequest(String url, RequestParam<?> param) {
        // A null param or isGet gives a GET; only a param with isGet false gives a POST, and no
        // body is attached here.
        HttpRequestBase request = (param == null || param.isGet) ? new HttpGet(url) : new HttpPost(url);
        // For example, client version 5.1 on Android 9 gives "player-sdk/5.1 (Android 9)".
        request.setHeader("User-Agent", "player-sdk/" + mClientVersion + " (Android " + android.os.Build.VERSION.RELEASE + ")");
        // All four checks must pass, so an empty requestCookie sends no Cookie header even when
        // isSetCookie is true.
        if (param != null && param.isSetCookie && param.requestCookie != null && param.requestCookie.length() > 0) {
            request.setHeader("Cookie", param.requestCookie);
        }
        return request;
    }

    /**
     * The name=value part of every Set-Cookie header, each followed by ";", or null when there
     * is none.
     */
    protected static String readResponseCookie(HttpResponse response) {
        List<String> pairs = new ArrayList<String>();
        for (Header header : response.getHeaders("Set-Cookie")) {
            String value = header.getValue();
            int end = value.indexOf(';');
            // Only the text before the first ";" is kept: "a=1; Path=/; HttpOnly" gives "a=1".
            String pair = (end == -1 ? value : value.substring(0, end)).trim();
            // A header whose name=value part is empty, such as ";Path=/", adds nothing.
            if (pair.length() > 0) {
                pairs.add(pair);
            }
        }
        if (pairs.isEmpty()) {
            return null;
        }
        // Headers "a=1; Path=/" and "b=2" give "a=1;b=2;".
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            sb.append(pair).append(';');
        }
        return sb.toString();
    }
}

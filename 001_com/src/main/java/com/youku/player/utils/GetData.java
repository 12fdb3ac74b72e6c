/*
 * Wraps Apache HttpClient for network requests. executePost and executePostAttachment get a client
 * from httpClientConfig, which sets timeouts, registers plain http on port 80 and, off Wi-Fi when
 * NetworkHelpers.useMobile() holds, routes through the preferred APN proxy. Both hand back the
 * body of a 200 response as a stream, optionally gzip-unwrapped. executeImageGet configures its
 * own client with a shorter read timeout and reports failure as null instead of throwing. hashKey
 * turns a string into lowercase hex SHA-1 via bytesToHexString. The Context passed to the
 * constructor is the only instance state and feeds the connectivity and APN queries.
 */
package com.youku.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class GetData {

    private static final String TAG = "GetData";

    private static final String ENCODE_UTF_8 = "UTF-8";

    /**
     * Connect timeout in milliseconds, shared by posts and image gets; the read timeouts below are
     * 45 s for plain posts, 20 s for images and 180 s for attachment posts.
     */
    private static final int TIME_OUT = 5000;

    private static final int READ_TIME_OUT = 45000;
    
    private static final int IMAGE_READ_TIME_OUT = 20000;

    private static final int SEND_BROADCAST_TIME_OUT = 180000;

    private static Map<String, String> alldefaultIconPath = new HashMap<String, String>();
	static {
		alldefaultIconPath.put("/beside/portrait/group.png", "1");
		alldefaultIconPath.put("/beside/portrait/male.png", "1");
		alldefaultIconPath.put("/beside/portrait/female.png", "1");
		alldefaultIconPath.put("/beside/portrait/unknown.jpg", "1");
	}
    private Context mContext;

    static final String SUFFIX = "/beside";

    public GetData(Context context) {
        mContext = context;
    }

    /**
     * Returns null when NetworkHelpers reports no network, so each caller checks for null first.
     * The flag only picks the socket read timeout: true gives 180000 ms, false gives 45000 ms.
     * Each call builds a fresh connection manager and client.
     */
    private HttpClient httpClientConfig(boolean isSendWithAttachment) {

        // sets up parameters
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);

        if (isSendWithAttachment) {
            HttpConnectionParams.setSoTimeout(params, SEND_BROADCAST_TIME_OUT);
        } else {
            HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);
        }

        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // registers the http scheme
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only plain http on port 80 is registered, and the client resolves URL schemes from this
        // registry alone.
        supportedSchemes.register(new Scheme("http", sf, 80));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);

        HttpClient httpClient = new DefaultHttpClient(ccm, params);
        boolean isAvailable = false;
        if (NetworkHelpers.isNetworkAvailable(mContext)) {
            isAvailable = true;
            // A proxy is considered only off Wi-Fi and when NetworkHelpers.useMobile() is true; on
            // Wi-Fi the client connects directly.
            if (NetworkHelpers.queryPreferedNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && NetworkHelpers.useMobile()) {
                APN apn = NetworkHelpers.queryPreferedApn(mContext);
                String proxyStr = apn.getProxy();
                // The isEmpty check excludes the empty string that "[0-9]*" would also match.
                // Example: port "80" makes the APN proxy host on port 80 the default route, while
                // port "80a" fails the pattern and the client stays direct.
                if (!TextUtils.isEmpty(proxyStr) && !TextUtils.isEmpty(apn.getPort()) && apn.getPort().matches("[0-9]*")) {
                    HttpHost proxy = new HttpHost(apn.getProxy(), Integer.parseInt(apn.getPort()));
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
        }
        if (!isAvailable) {
            return null;
        }
        return httpClient;
    }

    /**
     * execute http post
     * 
     * @param url     post/request's url
     * @param postValues post's params
     * @return InputStream response or exception
     * @throws IOException
     */
    public InputStream executePost(String url, List<NameValuePair> postValues, boolean compress) throws IOException {
        // A null client means no network; this method then returns null instead of throwing, so
        // callers must treat both null and IOException as failure.
        HttpClient httpClient = httpClientConfig(false);
        if (httpClient == null) {
            return null;
        }

        // A null list becomes an empty form so the entity can still be built; the post then
        // carries an empty body.
        if (postValues == null) {
            postValues = new ArrayList<NameValuePair>();
        }
        InputStream in = null;
        try {
            HttpPost poster = new HttpPost(url);
            poster.setEntity(new UrlEncodedFormEntity(postValues, HTTP.UTF_8));
            if (compress) {
                // When compress is set, gzip is asked for; the body is unwrapped only when the
                // server says it is gzip.
                poster.setHeader("Accept-Encoding", "gzip");
            }
            httpClient.getConnectionManager().closeExpiredConnections();

            HttpResponse response = httpClient.execute(poster);
            HttpEntity entity = null;
            if (response != null) {
                // Only status 200 counts as success; any other code shuts down this call's
                // connection manager and throws, and the catch below logs and rethrows it.
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                } else {
                    httpClient.getConnectionManager().shutdown();
                    throw new IOException("request return error");
                }
                if (entity != null) {
                    in = entity.getContent();
                }
                // Example: Content-Encoding "GZIP" still matches because the comparison ignores
                // case, while a missing header leaves the raw stream.
                if (in != null && compress && entity.getContentEncoding() != null
                        && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
                    in = new GZIPInputStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // On success neither the stream nor the client is closed here, and the stream stays tied
        // to the connection. A null response or a null entity yields null.
        return in;
    }

    /**
     * execute http post(taking attachments).
     * 
     * @param url   url
     * @param httpEntity HttpEntity params
     * @return post's results or request's results
     * @throws IOException
     */
    public InputStream executePostAttachment(String url, HttpEntity httpEntity, boolean compress) throws IOException {
        // Uses the 180 s read timeout. The given entity is sent unchanged, so the caller builds
        // the whole body.
        HttpClient httpClient = httpClientConfig(true);
        if (httpClient == null) {
            return null;
        }
        InputStream in = null;
        HttpPost poster = new HttpPost(url);
        if (compress) {
            poster.setHeader("Accept-Encoding", "gzip");
        }
        poster.setEntity(httpEntity);
        httpClient.getConnectionManager().closeExpiredConnections();
        HttpResponse response = httpClient.execute(poster);
        HttpEntity entity = null;
        if (response != null) {
            if (response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
            } else {
                // Unlike executePost there is no catch, so this exception and any from execute
                // reach the caller directly.
                throw new IOException("request return error");
            }
            if (entity != null) {
                in = entity.getContent();
            }
            // Here the body is wrapped whenever compress is set, without reading Content-Encoding.
            // GZIPInputStream's constructor reads the gzip header at once.
            if (in != null && compress) {
                in = new GZIPInputStream(in);
            }
        }

        return in;
    }

    /**
     * execute http get
     * 
     * @param url request's url
     * @return inputstream
     */
    public InputStream executeImageGet(String url) {
    	// A null or empty URL returns null before any client is built.
    	if (TextUtils.isEmpty(url)) {
    		return null;
    	}
    	
    	InputStream in = null;
        // This client skips httpClientConfig, so there is no availability check; with no network,
        // execute fails and the catch below turns that into null.
        HttpClient httpClient = new DefaultHttpClient();
        if (NetworkHelpers.queryPreferedNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && NetworkHelpers.useMobile()) {
            APN apn = NetworkHelpers.queryPreferedApn(mContext);
            String proxyStr = apn.getProxy();
            
            if (!TextUtils.isEmpty(proxyStr) && !TextUtils.isEmpty(apn.getPort()) && apn.getPort().matches("[0-9]*")) {
                HttpHost proxy = new HttpHost(apn.getProxy(), Integer.parseInt(apn.getPort()));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IMAGE_READ_TIME_OUT);

        try {
            HttpGet get = new HttpGet(url);
            get.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            HttpResponse response = httpClient.execute(get);
            HttpEntity entity = null;
            // An error status is no image: its body is not handed on.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
            }
            
            if (entity != null) {
                in = entity.getContent();
            }

            LG.d(TAG, "executeImageGet response success : " + url);
        } catch (Exception e) {
            // Exceptions inside the try, such as a timeout or a malformed URL, are logged and
            // swallowed, so null stands for every failure there.
            e.printStackTrace();
            LG.e(TAG, "executeImageGet response exception : " + e.getMessage() + " : " + url);
        }

        return in;
    }

    
    /**
     * Read InputStream into string
     * 
     * @param inputStream HTTP InputStream
     * @return string readed from stream
     * @throws IOException
     */
    private static String readInputStream(InputStream inputStream) throws IOException {
        // Lines are joined without separators, so the two lines "a" and "b" become "ab". Bytes are
        // decoded with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder responseBuilder = new StringBuilder();
        String responseLine;
        while ((responseLine = bufferedReader.readLine()) != null) {
            responseBuilder.append(responseLine);
        }

        return responseBuilder.toString();
    }

    private static String readInputStream2(InputStream inputStream) throws IOException {
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(inputStream);

        int count;
        // Reads 1024-char chunks and keeps line breaks, unlike readInputStream.
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    /**
     * check whether there is network available
     * 
     * @return true if avilable or else false
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
        		.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting also counts as online, and null active network info
        // means offline.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Build the User-Agent header for this application
     * 
     * @param context
     *            Context instance
     * @return a user agent string
     */
    @SuppressWarnings("unused")
    private static String buildUserAgent(Context context) {
        // Falls back to "unknown" and 0 when the package manager cannot find this package.
        String versionName = "unknown";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore it
        }
        // Example: package "a.b" at versionName "1.0" and versionCode 3 gives "a.b/1.0 (3)
        // (gzip)".
        return context.getPackageName() + "/" + versionName + " (" + versionCode
                + ") (gzip)";
    }

    public static String hashKey(String key)
            throws UnsupportedEncodingException {
        // Stays "" if SHA-1 is unavailable, because that exception is swallowed; a null key
        // digests empty input.
        String cacheKey = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            // key.getBytes() uses the platform default charset, so the same key can hash
            // differently under different default charsets.
            cacheKey = bytesToHexString(key != null ? mDigest.digest(key.getBytes()) : mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255 before formatting. For example, -1
            // gives "ff" and 10 gives "a", which is padded below to "0a", so a 20-byte SHA-1
            // digest yields 40 characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Orders pairs by name ignoring case, so "B" sorts after "a"; a null pair compares equal to
     * anything.
     */
    class ComparatorParams implements Comparator<NameValuePair> {

        @Override
        public int compare(NameValuePair nameValuePair1, NameValuePair nameValuePair2) {
            if (nameValuePair1 == null || nameValuePair2 == null) {
                return 0;
            }
            return nameValuePair1.getName().compareToIgnoreCase(nameValuePair2.getName());
        }
    }
}

/*
 * Reads the active network and its proxy from the system's ConnectivityManager, and falls back to
 * the JVM's http.proxyHost and http.proxyPort properties. Both network queries go through
 * activeNetwork, which goes through manager, so a null context reads as no network instead of
 * throwing.
 */
package com.youku.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

/**
 * The active network and the proxy the system sets for it (a mobile APN proxy).
 */
public class NetworkHelpers {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is present but not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public static int queryPreferedNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * Whether a proxy is set for the process, so that mobile requests must go through it.
     */
    public static boolean useMobile() {
        String host = System.getProperty("http.proxyHost");
        return host != null && host.length() > 0;
    }

    /**
     * The proxy of the active network, else the process's proxy setting; never null.
     */
    public static APN queryPreferedApn(Context context) {
        ConnectivityManager cm = manager(context);
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        // A system proxy without a host is ignored and the properties are used instead; the port
        // is turned into text, so 8080 becomes "8080".
        if (proxy != null && proxy.getHost() != null) {
            return new APN(proxy.getHost(), String.valueOf(proxy.getPort()));
        }
        return new APN(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"));
    }

    private static ConnectivityManager manager(Context context) {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = manager(context);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

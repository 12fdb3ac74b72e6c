/*
 * Maps Android's active network onto the player's own type codes and keeps the last context it
 * used in a static field.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type as the player counts it: 0 none, 1 Wi-Fi, 2 mobile, 3 Ethernet, 4 other.
 * (-1, "not known yet", is PlayerNetwork's starting value.)
 */
public class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_ETHERNET = 3;
    public static final int TYPE_OTHER = 4;

    /** The application context last used to read the network. */
    public static Context context;

    public static int getNetworkType(Context ctx) {
        if (ctx == null) {
            // A null context counts as no network and leaves the static context unchanged.
            return TYPE_NONE;
        }
        // The application context is kept when there is one, so the static field does not hold an
        // Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return TYPE_ETHERNET;
            default:
                // Any other transport, Bluetooth or VPN for example, counts as other.
                return TYPE_OTHER;
        }
    }
}

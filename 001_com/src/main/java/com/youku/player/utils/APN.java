/*
 * Holds a proxy host and port as strings, replacing null with an empty string so callers never get
 * null.
 */
package com.youku.player.utils;

/**
 * The proxy of the preferred mobile access point; empty when it has none.
 */
public class APN {
    private final String proxy;
    private final String port;

    public APN(String proxy, String port) {
        this.proxy = proxy == null ? "" : proxy;
        this.port = port == null ? "" : port;
    }

    public String getProxy() {
        return proxy;
    }

    public String getPort() {
        return port;
    }
}

/*
 * Works on cookie text by parsing it into an ordered map of name to value and writing it back as
 * "name=value;" pairs. Pairs without a name or "=" are dropped along the way, so every result is
 * normalized.
 */
package com.youku.player.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookie header text "name=value;name=value;": finding, adding and updating pairs.
 */
public class Cookie {

    /**
     * Whether cookies holds any of the names in newCookies.
     */
    public static boolean contains(String cookies, String newCookies) {
        Map<String, String> old = parse(cookies);
        // Only names are compared: "a=1;" against "a=2;" is true.
        for (String name : parse(newCookies).keySet()) {
            if (old.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * newCookies appended to cookies.
     */
    public static String addCookie(String cookies, String newCookies) {
        // Names are not merged here: "a=1;" plus "a=2;" gives "a=1;a=2;".
        return toText(parse(cookies)) + toText(parse(newCookies));
    }

    /**
     * cookies with the values of newCookies put in: same names replaced, new names appended.
     */
    public static String updateCookie(String cookies, String newCookies) {
        Map<String, String> result = parse(cookies);
        // LinkedHashMap keeps each name where it first appeared: "a=1;b=2;" with "a=3;c=4;" gives
        // "a=3;b=2;c=4;".
        result.putAll(parse(newCookies));
        return toText(result);
    }

    private static Map<String, String> parse(String cookies) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Null text is an empty map, so the public methods accept null.
        if (cookies == null) {
            return map;
        }
        for (String pair : cookies.split(";")) {
            pair = pair.trim();
            // Only the first "=" splits, so "t=x=y" keeps "x=y" as the value.
            int index = pair.indexOf('=');
            // index > 0 drops "=x" (no name) and "flag" (no "=").
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }

    private static String toText(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        return sb.toString();
    }
}

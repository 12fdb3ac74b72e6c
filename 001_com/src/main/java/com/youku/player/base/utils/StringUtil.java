/*
 * String helpers that accept null: emptiness tests, lenient parsing into int and boolean, and thin
 * wrappers that pass formatting, hashing and IP text to MD5Utils and DeviceInfo.
 */
package com.youku.player.base.utils;

import com.youku.player.utils.DeviceInfo;

import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The number in str, or 0 when there is none.
     */
    public static int string2Int(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2", "abc" and a value past
            // the int range such as "3000000000" all throw here and yield 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String toString(long value) {
        return String.valueOf(value);
    }

    public static String toMD5(String str) {
        return MD5Utils.getMD5Lower(str);
    }

    /**
     * An IPv4 address held in an int, lowest byte first.
     */
    public static String getIp(int ip) {
        return DeviceInfo.intToIP(ip);
    }

    /**
     * data[key] as a boolean: a Boolean, or text "true"/"false" (also "1"/"0"); defaultValue
     * otherwise.
     */
    public static boolean getBoolean(String key, Map<Object, Object> data, boolean defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            // Text is trimmed and case is ignored for the words, so " TRUE" is true. Any other
            // value, such as an Integer 2 or "yes", falls through to defaultValue.
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return defaultValue;
    }
}

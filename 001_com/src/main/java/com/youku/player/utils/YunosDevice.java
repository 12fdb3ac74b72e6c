/*
 * Reports whether the device sets any of four system properties, checked in order and read through
 * reflection, and returns true at the first match.
 */
package com.youku.player.utils;

import java.lang.reflect.Method;

/**
 * 检查是否禁成Yunos
 */
public class YunosDevice {
    private static String propertyValue;

    /**
     * 检查一个设备是否是Yunos
     */
    public static boolean isYunosDevice() {
        // The first property must equal exactly "1". Each of the other three counts as present
        // when it differs from the default "null" that getSystemProperty falls back to.
        propertyValue = YunosDevice.getSystemProperty("persist.sys.yunosflag", "0");
        if (propertyValue != null && propertyValue.equals("1")) {
            return true;
        }
        propertyValue = YunosDevice.getSystemProperty("ro.yunos.product.model", "null");
        if (propertyValue != null && !propertyValue.equals("null")) {
            return true;
        }
        propertyValue = YunosDevice.getSystemProperty("ro.yunos.product.chip", "null");
        if (propertyValue != null && !propertyValue.equals("null")) {
            return true;
        }
        propertyValue = YunosDevice.getSystemProperty("ro.yunos.version.release", "null");
        if (propertyValue != null && !propertyValue.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * Reflection reaches android.os.SystemProperties.get(key, def). Any failure, from a missing
     * class to an invoke error, returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method m = SystemProperties.getMethod("get", String.class, String.class);
            return (String) m.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}

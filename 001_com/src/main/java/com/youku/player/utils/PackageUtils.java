/*
 * Reads the host app's package info and stores a formatted install time through PlayerSettings,
 * which getSdkBuildTime reads back. setSdkBuildTime has to run before a read can return the value
 * it stored.
 */
package com.youku.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PackageUtils {

    /**
     * The package of the app the library runs in, or null when it can't be read.
     */
    public static PackageInfo getPackageInfo() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        // Any failure of the package manager is logged and turned into null instead of being
        // thrown.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the time this build was installed (the package's last update), as the SDK build time.
     */
    public static void setSdkBuildTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // lastUpdateTime is in milliseconds since the epoch; the US locale keeps the digits
            // ASCII, and the pattern gives year-month-day and a 24-hour time in the device's time
            // zone.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(info.lastUpdateTime));
            PlayerSettings.setPlayerSDKBuildTime(context, time);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getSdkBuildTime(Context context) {
        return PlayerSettings.getPlayerSDKBuildTime(context);
    }
}

/*
 * Identifies the running app: the name of the current process, found by pid among the running
 * processes, the package name, and an MD5 fingerprint of the signing certificate. Each method
 * takes a context and returns null or an empty string instead of throwing when the context or the
 * system data is missing.
 */
package com.youku.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import java.security.MessageDigest;
import java.util.List;

public class ProcessUtils {

    /**
     * The name of this process, or null when it can't be found.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Processes of one app share a package but not a pid, so matching on the pid picks
                // this process's own name.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The MD5 (lower case hex) of the app's first signing certificate, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getPackageSignature(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xFF stops a negative byte from sign-extending, so each byte
                    // gives exactly two hex digits: -1 gives ff and 10 gives 0a. A 16-byte digest
                    // therefore gives 32 characters.
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

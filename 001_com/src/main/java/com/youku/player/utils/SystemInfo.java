/*
 * Reads device facts: the model from Build, and CPU and memory figures from kernel files under
 * /sys and /proc. Whenever a file can't be read or parsed, the result is 0.
 */
package com.youku.player.utils;

import android.os.Build;

import com.youku.player.base.utils.CloseUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The highest clock of the first CPU in kHz, or 0 when it can't be read.
     */
    public static long getCPUMaxFreq() {
        String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            // trim removes the newline and spaces around the number before parsing; an empty first
            // line fails to parse and gives 0.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The device's memory in kB (MemTotal of /proc/meminfo), or 0 when it can't be read.
     */
    public static long getAppMem() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Every non-digit is dropped, so a line like MemTotal:   2048000 kB becomes
                    // 2048000; only the first MemTotal line is used.
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(reader);
        }
        return 0;
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // Only the first line is read; an empty file gives null.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtil.close(reader);
        }
    }
}

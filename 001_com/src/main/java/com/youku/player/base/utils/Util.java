/*
 * Thin helpers: DeviceInfo URL encoding and a parser for colon-separated times.
 */
package com.youku.player.base.utils;

import com.youku.player.utils.DeviceInfo;

public class Util {

    public static String URLEncoder(String str) {
        return DeviceInfo.URLEncoder(str);
    }

    /**
     * Seconds in a time "hh:mm:ss", "mm:ss" or "ss"; a part that is not a number counts as 0.
     */
    public static int getSecond(String time) {
        if (StringUtil.isEmpty(time)) {
            return 0;
        }
        int seconds = 0;
        for (String part : time.split(":")) {
            // Each part shifts the total one base-60 place, so "01:02:03" gives (1*60+2)*60+3 =
            // 3723 and "90" gives 90.
            seconds = seconds * 60 + StringUtil.string2Int(part);
        }
        return seconds;
    }
}

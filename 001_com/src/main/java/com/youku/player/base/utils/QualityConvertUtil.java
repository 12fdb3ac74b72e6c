/*
 * Both directions apply the same clamp: 1 to 5 pass through unchanged, and anything else, such as
 * 0 or 6, becomes 3. Converting twice therefore never changes a value.
 */
package com.youku.player.base.utils;

/**
 * Stream qualities (videoType of a stream: 1 flvhd, 2 mp4, 3 hd2, 4 hd3, 5 hd4) and the
 * definitions the player offers (1 to 5, as setPreferDefinition takes them) run in step; a value
 * outside 1 to 5 counts as 3 (hd2), the files' usual fallback.
 */
public class QualityConvertUtil {

    public static int quality2Definition(int quality) {
        return (quality >= 1 && quality <= 5) ? quality : 3;
    }

    public static int definition2Quality(int definition) {
        return (definition >= 1 && definition <= 5) ? definition : 3;
    }
}

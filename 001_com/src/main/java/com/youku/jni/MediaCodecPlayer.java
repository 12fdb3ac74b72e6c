/*
 * Keeps the surface for hardware decoding in one static field and answers whether any decoder on
 * the device can take HEVC video. The setter is synchronized on the class. The HEVC check reads
 * the codec list afresh on each call and keeps no state.
 */
package com.youku.jni;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.Surface;

import com.youku.player.base.logger.LG;

/**
 * The hardware-decode side of the player engine on Android's MediaCodec: which decoders the
 * device has, and the surface that hardware decoding draws into.
 */
public class MediaCodecPlayer {
    private static final String TAG = "MediaCodecPlayer";
    private static final String MIME_HEVC = "video/hevc";

    /**
     * Shared by all callers, and changed only through setSurface, which may also set it to null.
     */
    private static Surface sSurface;

    public static synchronized void setSurface(Surface surface) {
        sSurface = surface;
    }

    /**
     * Whether the device has a decoder for H.265 (HEVC) video.
     */
    public static boolean supportHEVCDecoder() {
        try {
            // REGULAR_CODECS lists the codecs meant for normal playback. The first decoder that
            // names HEVC ends the search with true.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Encoders are skipped because only decoding matters here.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MIME_HEVC.equalsIgnoreCase(type)) {
                        LG.d(TAG, "supportHEVCDecoder : " + info.getName());
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            // A codec list that can't be read counts as having no HEVC decoder, so the caller gets
            // false rather than an exception.
            LG.e(TAG, "supportHEVCDecoder : " + e);
        }
        return false;
    }
}

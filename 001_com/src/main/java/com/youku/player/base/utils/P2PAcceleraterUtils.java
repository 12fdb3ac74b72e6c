package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;
import com.youku.player.setting.ReleaseConfig;
import com.youku.service.acc.AcceleraterLauncher;

/**
 * The P2P accelerator as the player sees it: running when the switch (ReleaseConfig.TOGGLE_ACC)
 * is on and the launcher has started it. The accelerator offers no local proxy address here, so
 * a stream's PCDN address is its own URL.
 */
public class P2PAcceleraterUtils {
    private static final String TAG = "P2PAcceleraterUtils";

    public static boolean getP2PAccVodIsStart() {
        return ReleaseConfig.TOGGLE_ACC && AcceleraterLauncher.isStarted();
    }

    public static boolean getP2PAccLiveIsStart() {
        return ReleaseConfig.TOGGLE_ACC && AcceleraterLauncher.isStarted();
    }

    public static String p2pAccGetPCDNAddressVod(String url) {
        LG.d(TAG, "p2pAccGetPCDNAddressVod : " + url);
        return url;
    }

    public static String p2pAccGetPCDNAddressLive(String url) {
        LG.d(TAG, "p2pAccGetPCDNAddressLive : " + url);
        return url;
    }

    public static String p2pAccGetVersionVod() {
        return AcceleraterLauncher.getVersion();
    }

    public static String p2pAccGetVersionLive() {
        return AcceleraterLauncher.getVersion();
    }
}

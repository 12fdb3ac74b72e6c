/*
 * Decides whether the P2P accelerator may be used, and fetches the per-device permission behind
 * that decision. The start checks only read the switch, the launcher state and the stored answer.
 * requestAccAbility is the only writer: it stores its outcome from a worker thread, so a check
 * made before that thread ends still sees the older answer. The address and version helpers pass
 * their values straight through.
 */
package com.youku.player.base.utils;

import android.content.Context;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.entity.AccResult;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.data.AccStatis;
import com.youku.service.acc.AcceleraterLauncher;

/**
 * The P2P accelerator as the player sees it: running when the switch (ReleaseConfig.TOGGLE_ACC)
 * is on, the launcher has started it and the acceleration ability address has answered
 * p2pswitch 1 for this device (saved by requestAccAbility, read by PlayerUACheckUtils.checkP2PSwitch).
 * The accelerator offers no local proxy address here, so a stream's PCDN address is its own URL.
 */
public class P2PAcceleraterUtils {
    private static final String TAG = "P2PAcceleraterUtils";

    public static boolean getP2PAccVodIsStart() {
        // All three must hold, and the switch is read first. With TOGGLE_ACC off, neither the
        // launcher nor the saved answer is consulted.
        return ReleaseConfig.TOGGLE_ACC && AcceleraterLauncher.isStarted() && PlayerUACheckUtils.checkP2PSwitch(AppContext.getContext());
    }

    public static boolean getP2PAccLiveIsStart() {
        return getP2PAccVodIsStart();
    }

    /**
     * Asks the acceleration ability address whether this device may use the accelerator, on a
     * thread, unless the switch is off or a saved answer is still fresh; saves the answer.
     */
    public static void requestAccAbility() {
        final Context context = AppContext.getContext();
        // A saved answer that checkSaveP2PIsValid still accepts skips the network request
        // entirely.
        if (!ReleaseConfig.TOGGLE_ACC || PlayerUACheckUtils.checkSaveP2PIsValid(context)) {
            return;
        }
        ThreadTools.getInstance().startNormalThread(new Runnable() {
            @Override
            public void run() {
                String version = p2pAccGetVersionVod();
                try {
                    AccResult result = AppContext.getInstance().getPlayerClient().request(YoukuPlayerClient.getAccAbility(version));
                    // Only an exact p2pswitch of 1 opens the accelerator; a null result or any
                    // other value counts as refused.
                    boolean isOpen = result != null && result.p2pswitch == 1;
                    // The answer is saved whether open or refused, so a refusal is stored just
                    // like a permission.
                    PlayerSettings.setPlayP2PSwitch(context, PlayerUACheckUtils.P2PSaveContent(isOpen));
                    if (isOpen) {
                        AccStatis.startP2PSuccess(version);
                    } else {
                        // A null result reports a null reason instead of failing on the missing
                        // field.
                        AccStatis.startP2PFailed(result == null ? null : result.failreason, version);
                    }
                } catch (Exception e) {
                    // On an exception nothing is saved and no statistic is sent.
                    LG.e(TAG, "requestAccAbility exception : " + e);
                }
            }
        }, "requestAccAbility");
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

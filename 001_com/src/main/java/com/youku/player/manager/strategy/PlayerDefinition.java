/*
 * Maps stream quality and decode-type numbers to a concrete player: decode type 0 and any unknown
 * value give a SystemPlayer, and types 1 to 7 give a YoukuPlayer. getDecodeTypeByQuality picks the
 * per-quality value from a PlayerTypes record and normalizes it through convertToYoukuDecodeType,
 * and createPlayerByType turns the result into a player.
 */
package com.youku.player.manager.strategy;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.SdkVersion;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.player.YoukuPlayer;

public class PlayerDefinition {

    public static final String LOG_TAG = "PlayerDefinition";

    public static BasePlayer createPlayerByType(int type) {
        // Unlike createPlayerByDecodeType, this ignores the SDK version check.
        switch (type) {
            case 0:
                return new SystemPlayer();

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return new YoukuPlayer();
            default:
                return new SystemPlayer();
        }
    }

    public static BasePlayer createPlayerByDecodeType(int decodeType) {
        // Any non-zero decode type, including values above 7, gives a YoukuPlayer here when the
        // Gingerbread check passes.
        if (isYoukuDecodeSupported(decodeType)) {
            return new YoukuPlayer();
        }
        return new SystemPlayer();
    }

    public static boolean isYoukuDecodeSupported(int type) {
        return SdkVersion.hasGingerbread() && type != 0;
    }

    public static int getDecodeTypeByQuality(int quality, PlayerTypes types) {
        // Without a PlayerTypes record, decode type 0 is chosen.
        if (types == null) {
            return 0;
        }

        LG.d(LOG_TAG, "getPlayerDecodeByDefinition quality : " + quality);

        // Qualities 1 to 5 pick flvhd, hd, hd2, hd3 and h265; any other quality falls back to
        // flvhd.
        switch (quality) {
            case 1:
                return convertToYoukuDecodeType(types.flvhd);
            case 2:
                return convertToYoukuDecodeType(types.hd);
            case 3:
                return convertToYoukuDecodeType(types.hd2);
            case 4:
                return convertToYoukuDecodeType(types.hd3);
            case 5:
                return convertToYoukuDecodeType(types.h265);
            default:
                return convertToYoukuDecodeType(types.flvhd);
        }
    }

    public static int convertToYoukuDecodeType(int type) {
        LG.d(LOG_TAG, "convertPlayerTypesToYouKuDecodertype type: " + type);
        // Values 0 to 7 pass through unchanged and anything else becomes 0, e.g. 9 becomes 0,
        // which createPlayerByType turns into a SystemPlayer.
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                return 0;
        }
    }
}

/*
 * Decides whether the hardware player may be used for a given stream type, using a persisted
 * per-user bitmask and a global default. HardwarePlayerUtil is a lazily created singleton that
 * holds both settings. loadUserSetting reads the user value and time from preferences,
 * changeUserSetting sets or clears one stream-type bit and saves it, and shouldUseHardwarePlayer
 * tests that bit. Negative values are sentinels: SETTING_NEED_INIT marks a missing setting and
 * BLACK_LIST refuses use, while SETTING_UNKNOWN defers to the global setting.
 */
package com.youku.player.base.entity;

import android.content.Context;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PreferencesUtil;

public class HardwarePlayer {

    private static final String TAG = "HardwarePlayer";

    public static final int SETTING_NEED_INIT = -2;

    public static final int BLACK_LIST = -1;

    public static final int SETTING_UNKNOWN = 0;

    public static final long EXPIRED_TIME = 0x5265c00L;

    public static class HardwarePlayerUtil {

        private HardwarePlayerSwitch globalSetting;

        private HardwarePlayerUserSetting userSetting;

        private static HardwarePlayerUtil mInstance;

        public static synchronized HardwarePlayerUtil getInstance() {
            if (mInstance == null) {
                mInstance = new HardwarePlayerUtil();
            }
            return mInstance;
        }

        public void refreshUserSetting(Context ctx) {
        }

        public void changeUserSetting(Context ctx, int streamType, boolean enable) {
            int old = getUserSettingValue();
            // Clamping also turns BLACK_LIST into 0, so an update starts from an empty mask.
            // Without it, OR-ing a bit into a negative value would leave the result negative, and
            // isSupportHardware would keep rejecting it.
            old = Math.max(0, old);// 可能存储为-2.
            int newSetting = setHardwareSurrport(streamType, enable, old);

            LG.d(TAG, "changeUserSetting:old-" + old + ", new-" + newSetting + ",hardware:" + enable);
            setAndSaveUserSetting(ctx, newSetting, false);
        }

        public void setGlobalSetting(HardwarePlayerSwitch newSetting) {
            globalSetting = newSetting;
        }

        public boolean shouldUseHardwarePlayer(int streamType) {
            LG.d(TAG, "shouldUseHardwarePlayer Hardware Player:" + streamType);
            int setting = getUserSettingValue();
            LG.d(TAG, "shouldUseHardwarePlayer Hardware Player: userSettingValue " + setting);
            // Example: a user value of 0 falls through to the global value. With no global
            // setting, that value is SETTING_NEED_INIT, which isSupportHardware rejects because it
            // is not positive.
            switch (setting) {
                case SETTING_NEED_INIT:
                case BLACK_LIST:
                    LG.w(TAG, "shouldUseHardwarePlayer Hardware Player: BLACK_LIST | SETTING_NEED_INIT ");
                    return false;

                case SETTING_UNKNOWN:
                    LG.w(TAG, "shouldUseHardwarePlayer Hardware Player: SETTING_UNKNOWN ");
                    return isSupportHardware(streamType, getGlobalSettingValue());

                default:
                    return isSupportHardware(streamType, setting);
            }
        }

        /**
         * Only the value goes to preferences; updateTime is forwarded as a flag, and
         * changeUserSetting passes false.
         */
        void saveUserSetting(Context ctx, boolean updateTime) {
            if (ctx != null && userSetting != null) {
                PreferencesUtil.HardwarePreferences.setHardwareSettingValue(ctx, userSetting.getSetting(), updateTime);
            } else {
                LG.d(TAG, "userSetting == null?");
            }
        }

        void loadUserSetting(Context ctx) {
            if (ctx != null) {
                if (userSetting == null) {
                    userSetting = new HardwarePlayerUserSetting();
                }

                // Both value and time come from preferences and replace the constructor defaults,
                // so isExpired reflects the stored time rather than when the object was made.
                userSetting.value = PreferencesUtil.HardwarePreferences.getHardwareSetting(ctx);
                userSetting.time = PreferencesUtil.HardwarePreferences.getHardwareSettingTime(ctx);
            }
        }

        int getGlobalSettingValue() {
            return globalSetting == null ? SETTING_NEED_INIT : globalSetting.getSetting();
        }

        public int getUserSettingValue() {
            return userSetting == null ? SETTING_NEED_INIT : userSetting.getSetting();
        }

        void setAndSaveUserSetting(Context ctx, int value, boolean updateTime) {
            setUserSetting(value);
            saveUserSetting(ctx, updateTime);
        }

        void setUserSetting(int value) {
            if (userSetting == null) {
                userSetting = new HardwarePlayerUserSetting();
            }
            userSetting.value = value;
        }

        private HardwarePlayerUtil() {
        }
    }

    public static class HardwarePlayerUserSetting {

        private int value = SETTING_UNKNOWN;

        private long time = System.currentTimeMillis();

        public HardwarePlayerUserSetting() {
        }

        public int getSetting() {
            return value;
        }

        public boolean isExpired() {
            LG.d(TAG, "time?" + time);
            // A time of zero or less counts as expired, as does any age in milliseconds beyond
            // EXPIRED_TIME.
            return time <= 0 || System.currentTimeMillis() - time > EXPIRED_TIME;
        }

        public boolean isUnInited() {
            return value == SETTING_NEED_INIT;
        }
    }

    public static class HardwarePlayerSwitch {

        private int defaultSetting = SETTING_UNKNOWN;

        public HardwarePlayerSwitch() {
        }

        public int getSetting() {
            return defaultSetting;
        }
    }


    static boolean isSupportHardware(int flag, int support) {
        // Tests a stream-type bit against a positive mask. With support 3, flag 2 gives true and
        // flag 4 gives false; any support of zero or below gives false.
        return support > 0 && (flag & support) > 0;
    }

    /**
     * Sets or clears the flag bits in src: enabling flag 2 on 1 gives 3, and disabling flag 1 on 3
     * gives 2.
     */
    static int setHardwareSurrport(int flag, boolean enable, int src) {
        if (enable) {
            return src | flag;
        } else {
            return src & ~flag;
        }
    }
}

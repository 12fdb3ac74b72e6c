/*
 * Finds a directory that holds a full set of the player's native libraries. getSoLoadPath tries
 * /system/lib, then solib under the app's files directory, then lib under the app's data
 * directory. It returns the first directory where isSoExist finds all thirteen .so files named by
 * the constants, or "" when none does. isSoExist builds each file path with buildSoPath and stops
 * at the first missing file. checkLoadSoEnable reports whether SdkVersion.hasGingerbread() holds.
 */
package com.youku.player.utils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.SdkVersion;
import com.youku.player.manager.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoUpdateUtils {
    public static final String SO_LIBAMPLAYER_HW = "libamplayer_hw.so";

    public static final String SO_LIBDECENGINE_ALLWINNER_HW_41 = "libdecengine_allwinner_hw_41.so";

    public static final String SO_LIBDECENGINE_HW_23 = "libdecengine_hw_23.so";

    public static final String SO_LIBDECENGINE_HW_40 = "libdecengine_hw_40.so";

    public static final String SO_LIBDECENGINE_HW_41 = "libdecengine_hw_41.so";

    public static final String SO_LIBDECENGINE_HW_43 = "libdecengine_hw_43.so";

    public static final String SO_LIBDECENGINE_RK_MC_44 = "libdecengine_RK_mc_44.so";

    public static final String SO_LIBMATH_CODECS = "libmath_codecs.so";

    public static final String SO_LIBMEDIACODEC_HW = "libmediacodec_hw.so";

    public static final String SO_LIBSMARTLANGDET = "libsmartlangdet.so";

    public static final String SO_LIBSTREAM_GHOST = "libstream_ghost.so";

    public static final String SO_LIBSYSTEM_DETECT = "libsystem_detect.so";

    public static final String SO_LIBDECENGINE_MC_44 = "libdecengine_mc_44.so";

    /**
     * Subdirectory names joined by buildSoPath: solib goes under the app files dir, and lib goes
     * under the app data dir and under /system.
     */
    public static final String SO_FILE_MYLIB_DIR = "solib";

    public static final String SO_DATA_LIB_DIR = "lib";

    public static final String SO_SYSTEM_DIR = "system";

    private static final String TAG = SoUpdateUtils.class.getSimpleName();

    public static final String SO_UPDATE_DOWNLOAD_DIR = "sodownload";

    public static final String APK_VERSION = "apk_version";

    public static final String SO_VERSION = "so_version";

    public static final String SDK_VERSION = "sdk_version";

    public static boolean checkUpdateLoadSoEnable() {
        if (SdkVersion.hasGingerbread()) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns exactly SdkVersion.hasGingerbread(); both branches only mirror that value.
     */
    public static boolean checkLoadSoEnable() {
        if (SdkVersion.hasGingerbread()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Candidates are tried in a fixed order and the first complete one wins, so a full set in
     * /system/lib hides copies in app storage. Each try has its own catch, so a failure in one
     * candidate only logs and moves on to the next.
     */
    public static String getSoLoadPath() {
        String systemLibDir = null;
        String dataLibDir = null;
        String dataFileDir = null;
        String dataLibDirResult = null;
        String dataFileDirResult = null;
        String systemLibDirResult = null;

        try {
            systemLibDir = File.separator + SO_SYSTEM_DIR;
            LG.d(TAG, "systemLibDir : " + systemLibDir);
            if (isSoExist(systemLibDir, SO_DATA_LIB_DIR)) {
                // Example: "/system" joined with "lib" gives "/system/lib".
                systemLibDirResult = systemLibDir + File.separator + SO_DATA_LIB_DIR;
                LG.d(TAG, "systemLibDirResult : " + systemLibDirResult);
                return systemLibDirResult;
            } else {
                LG.d(TAG, "systemLibDir is not exist.");
            }
        } catch (Exception e) {
            LG.e(TAG, "getSoLoadPath dataLibDir exception : " + e.getMessage());
        }

        try {
            dataFileDir = AppContext.getContext().getFilesDir().getPath();
            LG.d(TAG, "dataFileDir : " + dataFileDir);
            if (isSoExist(dataFileDir, SO_FILE_MYLIB_DIR)) {
                // Example: a files dir of "/data/x/files" gives "/data/x/files/solib".
                dataFileDirResult = dataFileDir + File.separator + SO_FILE_MYLIB_DIR;
                LG.d(TAG, "dataFileDirResult : " + dataFileDirResult);
                return dataFileDirResult;
            } else {
                LG.d(TAG, "dataFileDir is not exist.");
            }
        } catch (Exception e) {
            LG.e(TAG, "getSoLoadPath dataFileDir exception : " + e.getMessage());
        }

        try {
            dataLibDir = AppContext.getContext().getApplicationInfo().dataDir;
            LG.d(TAG, "dataLibDir : " + dataLibDir);
            if (isSoExist(dataLibDir, SO_DATA_LIB_DIR)) {
                dataLibDirResult = dataLibDir + File.separator + SO_DATA_LIB_DIR;
                LG.d(TAG, "dataLibDirResult : " + dataLibDirResult);
                return dataLibDirResult;
            } else {
                LG.d(TAG, "dataLibDir is not exist.");
            }
        } catch (Exception e) {
            LG.e(TAG, "getSoLoadPath dataLibDir exception : " + e.getMessage());
        }

        LG.d(TAG, "getSoLoadPath error default. ");
        // Returns "" rather than null when no candidate holds every library, so callers test for
        // emptiness.
        return "";
    }

    /**
     * All thirteen listed libraries must exist under parent/dir. The check follows list order and
     * returns false at the first missing file after a warning log, so later files go unchecked.
     */
    public static boolean isSoExist(String parent, String dir) {
        List<String> sopaths = new ArrayList<String>();
        sopaths.add(buildSoPath(parent, dir, SO_LIBAMPLAYER_HW));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_ALLWINNER_HW_41));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_HW_23));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_HW_40));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_HW_41));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_HW_43));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_RK_MC_44));
        sopaths.add(buildSoPath(parent, dir, SO_LIBMATH_CODECS));
        sopaths.add(buildSoPath(parent, dir, SO_LIBMEDIACODEC_HW));
        sopaths.add(buildSoPath(parent, dir, SO_LIBSMARTLANGDET));
        sopaths.add(buildSoPath(parent, dir, SO_LIBSTREAM_GHOST));
        sopaths.add(buildSoPath(parent, dir, SO_LIBSYSTEM_DETECT));
        sopaths.add(buildSoPath(parent, dir, SO_LIBDECENGINE_MC_44));

        File sofile = null;
        for (String sopath : sopaths) {
            sofile = new File(sopath);
            LG.d(TAG, "check so file:" + sopath);
            if (!sofile.exists()) {
                LG.w(TAG, "so file not exists:" + sopath);
                return false;
            } else {
                LG.d(TAG, "file exist:" + sopath);
            }
        }
        return true;
    }

    public static String buildSoPath(String parent, String dir, String soname) {
        // Plain concatenation with File.separator: ("/system", "lib", "libmath_codecs.so") gives
        // "/system/lib/libmath_codecs.so", and a null part appears as the text "null".
        return parent + File.separator + dir + File.separator + soname;
    }

}

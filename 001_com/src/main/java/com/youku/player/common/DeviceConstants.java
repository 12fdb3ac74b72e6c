/*
 * Collects device facts into a lazily created singleton: a persistent UID, device id, Wi-Fi MAC,
 * model, manufacturer, OS release, SIM presence and screen size. initInstance must run with a
 * Context before the public fields and getters hold anything but their defaults. init probes each
 * field in its own try block, so one failing probe leaves that field at its default while the rest
 * still load. The UID comes from preferences when saved before. Otherwise it is an MD5 of device
 * ids, or of a random UUID when none are found, and it is saved for later runs.
 */
package com.youku.player.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PreferencesUtil;
import com.youku.player.base.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceConstants {
    static private final String TAG = "DeviceConstants";

    /**
     * These defaults are kept if the display metrics cannot be read.
     */
    public int mScreenWidth = 480;
    public int mScreenHeight = 800;

    private String mUID;
    public String mPID;
    public String mMac;
    public String mDeviceName;
    private String mManufacturer;
    public String mAppVersion;
    public String mSystemVersion;


    public String mHasSim;

    private Context mContext;

    private static DeviceConstants mInstance;
    /**
     * Records how mUID was obtained; generateUID sets one of these three values.
     */
    public static final int UID_GEN_TYPE_LOCAL_SAVED = 2;
    public static final int UID_GEN_TYPE_DEVICE = 1;
    public static final int UID_GEN_TYPE_RANDOM = 0;
    private int mGenType = UID_GEN_TYPE_RANDOM;

    public static final String PREFERENCES_KEY_UID = "uid";

    private static final String REGEX_ONE_MORE_ZERO = "0+";
    private static final String UNKNOWN_HW_SERIALNO = "unknown";

    private DeviceConstants() {
    }

    /**
     * Creates the instance if needed, then loads all values; calling it again reloads them with
     * the new Context.
     */
    public static void initInstance(Context ctx) {
        DeviceConstants.getInstance().init(ctx);
    }

    /**
     * Double-checked creation, so concurrent first callers share one instance.
     */
    public static DeviceConstants getInstance() {
        if (mInstance == null) {
            synchronized (DeviceConstants.class) {
                if (mInstance == null) {
                    mInstance = new DeviceConstants();
                }
            }
        }
        return mInstance;
    }

    private void init(Context ctx) {
        // This must come first, because generateUID saves through mContext rather than through its
        // argument.
        setContext(ctx);
        Context context = getContext();

        try {
            generateUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mPID = getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMac = getLocalMacAddress(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LG.d(TAG, "mMac:" + mMac);
        mDeviceName = Build.MODEL;
        mManufacturer = Build.MANUFACTURER;
        try {
            mAppVersion = getAppVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSystemVersion = Build.VERSION.RELEASE;


        try {
            mHasSim = getSimState(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContext(Context ctx) {
        mContext = ctx;
    }

    private Context getContext() {
        return mContext;
    }

    public String getmUID() {
        return mUID;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public int getGenType() {
        return mGenType;
    }

    public void setGenType(int type) {
        mGenType = type;
    }

    /**
     * Maps null or empty input to an empty string and removes all spaces, so a missing id adds
     * nothing to the UID input.
     */
    private String checkDeviceParam(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        return src.trim().replaceAll(" ", "");
    }


    /**
     * Reads /proc/cpuinfo through a cat process and returns the 17 characters after the first ": "
     * that follows "Serial", with line breaks removed. A serial made only of zeros gives null, and
     * an IOException leaves an empty string.
     */
    private String getCPUSerialNumber() {
        String cpuInfo = "";
        String result = "";
        int serialIndex = -1;
        int CPU_SERIAL_NUM = 17;
        try {
            String[] args = {
                    "/system/bin/cat", "/proc/cpuinfo"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                cpuInfo += new String(buffer, 0, len);
            }
            serialIndex = cpuInfo.indexOf("Serial");
            serialIndex = cpuInfo.indexOf(": ", serialIndex) + 2;
            result = cpuInfo.substring(serialIndex, serialIndex + CPU_SERIAL_NUM);
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        result = result.replace("\n", "");
        result = result.replace("\r", "");
        if (result.matches(REGEX_ONE_MORE_ZERO)) {
            return null;
        }
        return result;
    }

    /**
     * Reads the ro.serialno system property by reflection and prefixes it with the last
     * dash-separated part of the model, spaces removed, cutting the model so the total stays
     * within 20 characters.
     */
    private String getHWSerialNumber(Context context) {
        final int MAX_LENGTH = 20;
        String serialnum = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialnum = ((String) get.invoke(c, "ro.serialno", UNKNOWN_HW_SERIALNO));
            if (!UNKNOWN_HW_SERIALNO.equals(serialnum)) {
                final String DASH = "-";
                String model = Build.MODEL;
                model = model.replaceAll(" ", "");
                String modelParts[] = model.split(DASH);
                model = modelParts[modelParts.length - 1];
                int modelLength = model.length();
                int snLength = serialnum.length();
                // Example: model "AB-C12" gives "C12". With an 18-character serial, 3 + 18 > 20,
                // so only "C1" is kept and the result is 20 characters. A serial longer than 20
                // makes substring throw, and the bare serial, already assigned, is returned.
                if (modelLength + snLength > MAX_LENGTH) {
                    serialnum = model.substring(0, MAX_LENGTH - snLength) + serialnum;
                } else {
                    serialnum = model + serialnum;
                }
            }

        } catch (Exception ignored) {
        }
        // If reflection fails, serialnum is still null and is returned as null.
        if (UNKNOWN_HW_SERIALNO.equals(serialnum)) {
            return null;
        }
        return serialnum;
    }

    /**
     * Joins manufacturer and model with an underscore; both are null until init runs.
     */
    public String getDeviceInfomation() {
        return mManufacturer + "_" + mDeviceName;
    }

    /**
     * A saved UID takes precedence over every other source, so once stored it stays the same
     * across runs.
     */
    private void generateUID(Context ctx) {
        String uid = PreferencesUtil.load(ctx, PREFERENCES_KEY_UID, "");
        if (!TextUtils.isEmpty(uid)) {
            LG.i(TAG, "local saved uid:" + uid);
            mUID = uid;
            setGenType(UID_GEN_TYPE_LOCAL_SAVED);
            return;
        }
        String imei = null;
        String imsi = null;

        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Without the phone-state permission these throw; the ids below still make a UID.
            try {
                imei = manager.getDeviceId();
                imsi = manager.getSubscriberId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        final String cpusn = getCPUSerialNumber();
        final String hwsn = getHWSerialNumber(ctx);
        // Null ids contribute nothing, so the hash depends only on the ids that were found, joined
        // in this fixed order.
        String result = checkDeviceParam(imei) + checkDeviceParam(imsi) + checkDeviceParam(cpusn) + checkDeviceParam(hwsn);
        if (!TextUtils.isEmpty(result)) {
            uid = StringUtil.toMD5(result);
            setGenType(UID_GEN_TYPE_DEVICE);
        } else {
            // The UID becomes random only when all four ids are missing or blank; it is still
            // saved, so later runs reuse it.
            uid = StringUtil.toMD5(UUID.randomUUID().toString());
            setGenType(UID_GEN_TYPE_RANDOM);
        }
        mUID = uid;
        PreferencesUtil.save(mContext, PREFERENCES_KEY_UID, uid);
        LG.i(TAG, "imei:" + imei + ",\nimsi:" + imsi + "" + cpusn + "" + hwsn + ",\nresult:" + result + ",\nuid:" + uid);
    }

    /**
     * Returns null when there is no TelephonyManager and an empty string when the lookup throws,
     * so callers must handle both.
     */
    public static String getDeviceId(Context ctx) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                LG.e("[NetTools|getDeviceId]Error, cannot get TelephonyManager!");
                return null;
            }
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always returns an empty string, so mAppVersion is empty after init.
     */
    public static String getAppVersion(Context act) {
        return "";
    }


    /**
     * Returns an empty string when there is no WifiManager or no connection info; otherwise it
     * returns whatever getMacAddress gives.
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (wifi != null) {
            info = wifi.getConnectionInfo();
        }
        String macString = "";
        if (info != null) {
            macString = info.getMacAddress();
        }
        return macString;
    }

    /**
     * Reports "0" only for SIM_STATE_ABSENT and "1" for every other state. A missing
     * TelephonyManager throws here; init catches that, leaving mHasSim null.
     */
    public static String getSimState(Context c) {
        String state = "";
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            state = "0";
        } else {
            state = "1";
        }
        return state;
    }

}

/*
 * Gathers the request parameters and device identifiers the player's calls need. The constructor
 * sets the UA, vendor, GUID, GDID, OUID and an empty session id, and applies defaults for site and
 * cType. verificationParams can later confirm that vendor and appName are still non-empty.
 */
package com.youku.player.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.player.base.logger.LG;
import com.youku.player.entity.PlayerTypes;

import java.util.Map;

import org.openudid.OpenUDID_manager;

/**
 * 用来包含调用接口所必须的信息或者在Activity间需要传递的信息 建议使用方法：首先构建PlayDataParams类的实例，然后根据需要设置成员变量。
 */
public class PlayDataParams {
    private static final String TAG = "PlayDataParams";

    public String sessionId = null;


    /**
     * 接口调用所必需的参数
     */
    public String site = "1";
    public String cType;
    public String vendor; // 厂商
    public String appName; // 调用者APP名称,统计用
    public String GUID;
    public String User_Agent;
    public String userId;
    /**
     * 合作商为了投放广告所传的广告位标识符
     */
    public static String pid = "YOUR_AD_PID";
    /**
     * 广告系统有些关于设备的参数
     */
    public String OUID;
    public String mac;
    public String GDID;

    /**
     * 是否主动切换语言
     */
    public int isChangingLan = 0;

    /**
     * 播放器当前解码类型
     */
    public int playerCurrentDecodeType = -1;

    public PlayerTypes mPlayerTypes = new PlayerTypes();

    public String language = "default";

    public Map<Object , Object> outerMap;

    /**
     * A null or empty appName throws before any other field is set. A null site keeps "1", and a
     * null or empty cType becomes "30". Example: (ctx, null, "", "app") yields site "1" and cType
     * "30".
     */
    public PlayDataParams(Context context, Site site, String cType,
            String appName) {
        LG.d(TAG, "params site : "+site+" ,cType : "+cType+" ,appName : "+appName);
        if (TextUtils.isEmpty(appName)) {
            throw new NullPointerException(
                    "PlayDataParams field appName is null");
        }
        if (null == site) {
            this.site = "1";
        }
        if (null == cType || "".equals(cType)) {
            cType = "30";
        }
        this.User_Agent = getUA();
        this.vendor = "Youku";
        this.GUID = CommonUnitil.getGUID(context);
        this.GDID = CommonUnitil.getGDID(context);
        this.OUID = getOUID();
        this.sessionId = "";
        if (null != site) {
            this.site = site.getString();
        }
        this.cType = cType;
        this.appName = appName;
    }

    /**
     * Throws a NullPointerException naming the field when vendor or appName is null or empty. The
     * constructor sets both, so only a later reassignment can fail this check.
     */
    public void verificationParams() {
        if (TextUtils.isEmpty(vendor)) {
            throw new NullPointerException(
                    "PlayDataParams field vendor is null");
        }
        if (TextUtils.isEmpty(appName)) {
            throw new NullPointerException(
                    "PlayDataParams field appName is null");
        }
    }

    /**
     * 获取OUID
     */
    public static String getOUID() {
        // Returns an empty string until the OpenUDID manager reports it is initialized.
        return OpenUDID_manager.isInitialized() ? OpenUDID_manager
                .getOpenUDID() : "";
    }

    /**
     * 获取请求所需的userAgent信息
     */
    private String getUA(){
        // Builds a semicolon-separated string: a fixed SDK prefix, then the Android release
        // version, then the device model.
        StringBuilder sb = new StringBuilder();
        sb.append( "Youku SmartTV PlayerSDK;2.1.0.620;Android")
            .append(";").append(Build.VERSION.RELEASE)
            .append(";").append(Build.MODEL);
        return sb.toString();
    }
}

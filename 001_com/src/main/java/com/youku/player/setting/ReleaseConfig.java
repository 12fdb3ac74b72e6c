/*
 * Holds the player SDK's switches as public static fields: the final ones are fixed at build time,
 * and the non-final ones can be changed while running. initDebugAndOfficial sets the log, domain
 * and PLAYER_SDK_HOST_CIBN flags together. setApiHost stores an API host and then asks
 * URLContainer to rebuild its domains from the current PLAYER_SDK_CORE_OFFICIAL_DOMAIN and
 * PLAYER_SDK_HOST_CIBN values.
 */
package com.youku.player.setting;

import com.youku.player.base.api.URLContainer;

public class ReleaseConfig {

	/**
	 * 播放器SDK白名单版本
	 */
	public static final String PLAYER_SDK_WHITE_LIST_VERSION =  "2.1.0";

	/*-----------------------------------------------------------------------
	 * 拼凑 白名单版本 + child版本
	 +----------------------------------------------------------------------+*/
	public static final String PLAYER_SDK_CORE_CHILD_VERSION = ".620";	 
	public static final String PLAYER_SDK_CORE_VERSION = PLAYER_SDK_WHITE_LIST_VERSION + PLAYER_SDK_CORE_CHILD_VERSION;
	
	
	
	public static boolean TOGGLE_ACC =  true;
	
	
	
	public static final boolean TOGGLE_PLAYER_AUTHR =  false;
	
	
	/*-----------------------------------------------------------------------
	 * VR播放是否强制使用系统解码
	 +----------------------------------------------------------------------+*/
	public static boolean PLAYER_VR_DECODE_TYPE_SYSTEM = false;
	
	
	/*-----------------------------------------------------------------------
	 * 是否强制使用系统解码
	 +----------------------------------------------------------------------+*/
	public static boolean PLAYER_DECODE_TYPE_SYSTEM = false;
	
	
	
	public static final boolean TOGGLE_STATIC_FROM_PACKAGE_NAME =  true;
	
	
	/*-----------------------------------------------------------------------
	 * 是否兼容上传so版本
	 +----------------------------------------------------------------------+*/
	public static final boolean PLAYER_SDK_SO_UPLOAD_SWITCH = false;
	
	
	/*-----------------------------------------------------------------------
	 * 是否在影片中间播放广告
	 +----------------------------------------------------------------------+*/
	public static final boolean PLAYER_SDK_MID_ADVERT_SWITCH = true;
	
	
	/*-----------------------------------------------------------------------
	 * 是否开启SDK内测功能（内部使用打开，正式版本关闭）
	 +----------------------------------------------------------------------+*/
	public static final boolean PLAYER_SDK_INNER_TEST_SWITCH = false;
	
	
	/**
	 * 播放器解码类型
	 *
	 */
	public static int PLAYER_DECODE_TYPE_VALUE = -1;	
	
	/**
	 * 是否使用正式域名
	 */ 
	public static boolean PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;
	

	/*-----------------------------------------------------------------------
	 * sdk是否开启日志
	 +----------------------------------------------------------------------+*/
    public static boolean PLAYER_SDK_CORE_LOG_OPEN = false;
    
    /*-----------------------------------------------------------------------
     * 优酷CIBN
     +----------------------------------------------------------------------+*/
    public static boolean PLAYER_SDK_HOST_CIBN  = true;
    
    /*-----------------------------------------------------------------------
     * 广告详情独播开关
     +----------------------------------------------------------------------+*/
    public static boolean PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = false;
    
    /*-----------------------------------------------------------------------
     * 阿里UA开关
     +----------------------------------------------------------------------+*/
    public static boolean PLAYER_SDK_ALI_UA_SWITCH = true;
    

    /*-----------------------------------------------------------------------
     * SDK初始化时是否设置阿里UT
     +----------------------------------------------------------------------+*/
    public static boolean PLAYER_SET_SDK_INIT_ALI_UT = true;

    /*-----------------------------------------------------------------------
     * 接口服务器地址：非空时URLContainer的全部域名都指向它
     +----------------------------------------------------------------------+*/
    public static String PLAYER_SDK_API_HOST = null;

    /**
     * Points every domain URLContainer builds at host, e.g. "http://127.0.0.1:8080/", from now on;
     * null or "" gives back the domains that the official and CIBN flags pick.
     */
    public static void setApiHost(String host) {
        // The host is assigned before initServer runs so that the rebuild sees it. initServer
        // receives the flags' current values, so if those flags should change too, call
        // initDebugAndOfficial before this method.
        PLAYER_SDK_API_HOST = host;
        URLContainer.initServer(PLAYER_SDK_CORE_OFFICIAL_DOMAIN, PLAYER_SDK_HOST_CIBN);
    }
    
	
    /**
     * 配置日志、域名和CIBN开关
     * 
     * @param isDebug 是否打开调试
     * @param isTestHost 是否支持测试host
     * @param isCibn true：cibn false：youku
     */
    public static void initDebugAndOfficial(boolean isDebug,boolean isTestHost,boolean isCibn) {
    	
    	 //1: Debug OR Release
        if (isDebug) {
        	// Each of the three steps sets its flag in both branches, so every call replaces all
        	// three earlier values rather than only switching options on.
        	PLAYER_SDK_CORE_LOG_OPEN = true;
        }
        else 	{
        	PLAYER_SDK_CORE_LOG_OPEN = false;
        }
        
        //2: 配置是否支持测试httphost
        if (isTestHost) {
        	// The meaning is inverted: isTestHost true makes PLAYER_SDK_CORE_OFFICIAL_DOMAIN
        	// false. For example, initDebugAndOfficial(false, true, false) leaves logging off, the
        	// official domain off and PLAYER_SDK_HOST_CIBN off.
        	PLAYER_SDK_CORE_OFFICIAL_DOMAIN = false;
        }
        
        else 	{
        	PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;
        } 
      
      //3: 配置是cibn
        if (isCibn) {
        	// Only the flag changes here. Unlike setApiHost, this method does not call
        	// URLContainer.initServer, so it does not rebuild any domains built earlier.
        	PLAYER_SDK_HOST_CIBN = true;
        }        
        else 	{
        	PLAYER_SDK_HOST_CIBN  = false;
        } 
     
    }

}

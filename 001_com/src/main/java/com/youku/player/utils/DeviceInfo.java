/*
 * Gathers device and network details into public static fields that other code reads. getInfo
 * fills screen metrics, Android ID, telephony IDs, operator, brand, model, MAC and network type,
 * then logs them. Most string values pass through URLEncoder, which turns null or empty into an
 * empty string. Separate helpers find an IPv4 address, trying Wi-Fi first and then scanning the
 * network interfaces. Other helpers read YunOS system properties, and a cloud UUID through
 * reflection.
 */
package com.youku.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.player.base.logger.LG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {

	public final static String TAG = "DeviceInfo";
	
	public static String VER_KEY = "android_general";
	public static String BRAND=""; //设备品牌
	public static String BTYPE="";   //设备型号
	public static String OS="Android";
	public static int WT=0;         //屏幕宽
	public static int HT=0;         //屏幕高
	public static int DM=0;			//dpi
	public static String IMEI="";
	public static String IMSI="";
	public static String OPERATOR="";
	public static String MAC="";
	public static String M_UUID = "";
	public static String ACTIVE_TIME = "";
	public static String NETWORKTYPE="";
	public static String CPU="";
	public static String MEM_TOTAL="";
	public static String MEM_FREE="";
	public static String ROM_TOTAL="";
	public static String ROM_FREE="";
	public static String SDCARD_TOTAL="";
	public static String SDCARD_FREE="";
	public static String NETWORKINFO = "";

	public static String DEVICEID;


	/**
	 * 获取设备信息
	 * @param context
	 */
	public static void getInfo(Context context) {
		// Screen metrics are read outside the try, so a failure there escapes getInfo.
		getWidthNHeight(context);
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			DEVICEID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			ACTIVE_TIME= System.currentTimeMillis()+"";
			// A null telephony ID becomes an empty string. An exception from any call here skips
			// the rest of the block and leaves the later fields at their prior values.
			IMEI = URLEncoder(tm.getDeviceId());
			IMSI = URLEncoder(tm.getSimSerialNumber());
			// Operator is built as name_code; for example, name "Net" and code "12345" give
			// "Net_12345" before encoding. When both parts are empty it is cleared rather than
			// left as a lone underscore.
			if(TextUtils.isEmpty(tm.getSimOperatorName()) && TextUtils.isEmpty(tm.getSimOperator())) {
				OPERATOR = "";
			} else {
				OPERATOR = URLEncoder(tm.getSimOperatorName()+"_"+tm.getSimOperator());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (YunosDevice.isYunosDevice()) {
			OS = "yunos";
		}
		
		BRAND = URLEncoder(android.os.Build.BRAND);
		BTYPE = URLEncoder(android.os.Build.MODEL);
		
		MAC = getMac1(context);
		String network = "OTHER";
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and both network fields become OTHER.
		NetworkInfo info = manager.getActiveNetworkInfo();

		network = info == null ? "OTHER" : info.getTypeName();
		NETWORKTYPE = network;
		NETWORKINFO = (info == null ? "OTHER" : info.toString());

		// A fresh random UUID is generated only when both IMEI and MAC are blank. Otherwise M_UUID
		// keeps its earlier value.
		if (IMEI.trim().equals("") && MAC.trim().equals(""))  {
			M_UUID = UUID.randomUUID().toString();
		}
		LG.d(TAG,"DeviceInfo.DEVICEID:"+DEVICEID);
		LG.d(TAG,"DeviceInfo.ACTIVE_TIME:"+ACTIVE_TIME);
		LG.d(TAG,"DeviceInfo.IMEI:"+IMEI);
		LG.d(TAG,"DeviceInfo.IMSI:"+IMSI);
		LG.d(TAG,"DeviceInfo.OPERATOR:"+OPERATOR);
		LG.d(TAG,"DeviceInfo.OS:"+OS);
		LG.d(TAG,"DeviceInfo.BRAND:"+BRAND);
		LG.d(TAG,"DeviceInfo.BTYPE:"+BTYPE);
		LG.d(TAG,"DeviceInfo.MAC:"+MAC);
		LG.d(TAG,"DeviceInfo.NETWORKTYPE:"+NETWORKTYPE);
		LG.d(TAG,"DeviceInfo.NETWORKINFO:"+NETWORKINFO);
		LG.d(TAG,"DeviceInfo.ANDROID_SDK_VERSION:"+ Build.VERSION.SDK_INT +"("+Build.VERSION.RELEASE+")");
	}

	/**
	 * 参数编码
	 * @param str
	 */
	public static String URLEncoder(String str) {
		// Null and empty input both return "". If encoding throws one of the caught exceptions,
		// str comes back unchanged. Form encoding is used, so a space becomes + and a colon
		// becomes %3A.
		if(str == null || "".equals(str)) {
			return "";
		}
		try {
			str = java.net.URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {} catch (NullPointerException e) {}
		return str;
	}

	/**
	 * 参数解码
	 * @param str
	 */
	public static String URLDecoder(String str) {
		// Null and empty input return "". Only UnsupportedEncodingException and
		// NullPointerException are caught, so a malformed % sequence throws
		// IllegalArgumentException to the caller.
		if(str == null || "".equals(str)) {
			return "";
		}
		try {
			str = java.net.URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {} catch (NullPointerException e) {}
		return str;
	}

	/**
	 * 取得屏幕宽度，高度和密度
	 * @param context
	 */
	private static void getWidthNHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics(); 
		dm = context.getResources().getDisplayMetrics(); 
		WT = dm.widthPixels;
		HT = dm.heightPixels; 
		// Density is stored as an int scaled by 1000; for example, 1.5 becomes 1500 and 2.75
		// becomes 2750.
		DM = (int) (dm.density  * 1000 );
	}

	/**
	 * 获取经过URLEncoder编码后的mac地址
	 * @param context
	 * @return mac地址
	 */
	public static String getMac1(Context context) {
		// A null or empty MAC becomes ""; otherwise the MAC is URL-encoded, so aa:bb turns into
		// aa%3Abb.
		String mac = getMac(context);
		if(TextUtils.isEmpty(mac)) {
			mac = "";
		} else {
			mac = URLEncoder(mac);
		}
		return mac;
	}

	/**
	 * 获取mac地址
	 * @param context
	 * @return mac地址
	 */
	public static String getMac(Context context) {
		// Whatever CommonUnitil.getMAC returns is passed through unchanged, null included. Only an
		// exception yields "".
		String mac = "";
		
		try {
			return CommonUnitil.getMAC(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * 获取wifi的ip地址
	 * @param context
	 */
	public static String getIP(Context context) {
		String ip = "0.0.0.0";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			// Any exception, for example a null WifiManager or connection info, leaves the default
			// 0.0.0.0.
			ip = intToIP(wifiinfo.getIpAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * ip int转String
	 * @param ipInt
	 */
	public static String intToIP(int ipInt) {
		// The int holds the lowest byte as the first octet; for example, 0x0100A8C0 gives
		// 192.168.0.1.
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 获取ip地址，wifi取不到时取本地网卡地址
	 */
	public static String getIPAddress(Context context) {
		String ip_address = getIP(context);
		ip_address = TextUtils.isEmpty(ip_address) ? "" : ip_address;
		if("0.0.0.0".equals(ip_address)) {
			ip_address = getLocalIpAddress();
		}
		return ip_address;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (IOException ex) {}
		return "0.0.0.0";
	}

	/**
	 * Calls the static getCloudUUID through reflection, so the code still runs where that class is
	 * absent. A missing class, a failed call, an empty result or the text "false" all give
	 * unknow_tv_imei.
	 */
	public static String getUUID() {
		try {
			Class<?> c = Class.forName("com.yunos.baseservice.clouduuid.CloudUUID");
			Method method = c.getMethod("getCloudUUID");
			String result = (String) method.invoke(null);
			if (TextUtils.isEmpty(result) || "false".equalsIgnoreCase(result)) {
				return "unknow_tv_imei";
			}
			return result;
		} catch (Exception e) {
			return "unknow_tv_imei";
		}
	}

	public static String YUNOS_CHIP = "ro.yunos.product.chip";
	/**
	 * Starts from "0". That default is passed along with the key to YunosDevice.getSystemProperty,
	 * and any exception keeps "0".
	 */
	public static String getYunosChip() {
		String chip = "0";
		try {
			chip = YunosDevice.getSystemProperty(YUNOS_CHIP, chip);
			LG.d(TAG, "getYunosChip : " + chip);
		} catch (Exception e) {
		}
		return chip;
	}

	public static String YUNOS_MEDIA = "ro.media.ability";
	/**
	 * Starts from "default". That default is passed to YunosDevice.getSystemProperty with the key,
	 * and any exception keeps "default".
	 */
	public static String getYunosMedia() {
		String media = "default";
		try {
			media = YunosDevice.getSystemProperty(YUNOS_MEDIA, media);
			LG.d(TAG, "getYunosMedia : " + media);
		} catch (Exception e) {
		}
		return media;
	}

}

/*
 * Eagerly created singleton that keeps ad-monitoring beacons for a video player's pre-roll ads and
 * pause ads. initOADInfo turns the pre-roll AdInfo into a list of Advert beacons, each stamped
 * with an exposure second that is offset by the lengths of the ads before it. It also builds a map
 * from each ad's cumulative end second to its item, which drives the detail (CU) overlay. As
 * playback advances, sendExposedPointAdvert sends and removes each beacon that is due, and
 * sendODDAdvert flushes the rest. API-type start and end beacons are also kept in aliAdverts so
 * that ad start and end can be reported through Track.
 */
package com.youku.player.statis.advert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.api.Countly;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.AdInfo.VAL_Item;
import com.youku.player.entity.AdInfo.VAL_Item.SU_Item_E;
import com.youku.player.entity.RequestResult;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.GetData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class AdvertManager {

	/**
	 * Static, so it is shared across calls; when set, sendExposeUrlByAPI takes the ad cookie from
	 * it instead of from PlayerSettings.
	 */
	public static CookieCallback mCookieCallback;

	// 跳过广告信息
	public int impSkipT = 0;
	public String impSkipTx1 = "";
    public String impSkipTx2 = "";
    /**
     * Skip-exposure beacons built from the first pre-roll item only; sendExposeSkipAdvert sends
     * them once and then empties the list.
     */
    public List<Advert> impSkipList = new ArrayList<Advert>();

    /**
     * Keys are cumulative end seconds of each pre-roll item; initOADInfo replaces this with a
     * TreeMap after each put, so iteration is in ascending key order.
     */
    public Map<Integer,VAL_Item> advertDetailMap = new HashMap<Integer, AdInfo.VAL_Item>();

    /**
     * Seconds of pre-roll watched, recorded by canCloseTrueViewAdvert and substituted into skip
     * beacons.
     */
    public int skipAdPlayTime = 0;
    
    /**
     * pos is in milliseconds and is compared with map keys times 1000; the first key whose end is
     * at or after pos picks the item. Example: items of 15 s and 30 s give keys 15 and 45; pos
     * 20000 selects key 45, and if that item has CU and CUF is 1, the part end 45000 and the item
     * are cached, returning true.
     */
    public boolean getIsShowAdvertDetail(int pos) {
    	LG.d(TAG, "getIsShowAdvertDetail pos : " + pos + " ,videoAdvertDetailCurrentPart : " + videoAdvertDetailCurrentPart);
		//判断是否需要行物料
		if (!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())) {
			LG.d(TAG, "getIsShowAdvertDetail getSupportAdvertDetail false ");
			return false;
		} else {
			// Cache hit: while pos stays before the cached part end, the earlier decision is
			// reused without scanning the map.
			if (videoAdvertDetailCurrentPart != -1 && pos < videoAdvertDetailCurrentPart && mAdvertDetailCurrentItem != null) {
				LG.d(TAG, "getIsShowAdvertDetail true , current pos has cu.");
				return true;
			} else if (videoAdvertDetailCurrentPart != -1 && pos < videoAdvertDetailCurrentPart && mAdvertDetailCurrentItem == null){
				LG.d(TAG, "getIsShowAdvertDetail false, current pos no cu ");
				return false;
			} else {				
				Entry<Integer, AdInfo.VAL_Item> findEntry = null;
		        for (Entry<Integer, AdInfo.VAL_Item> entry : advertDetailMap.entrySet()) {
		        	if (entry == null)  continue;
		        	LG.d(TAG, "getIsShowAdvertDetail pos : " + pos + " ,key : " + entry.getKey() * 1000);
		        	if (pos <= entry.getKey() * 1000) {
		        		findEntry = entry;
		        		break;
		        	}
		        }
		        if (findEntry == null) {
		        	LG.d(TAG, "getIsShowAdvertDetail findEntry is null.");
		        	mAdvertDetailCurrentItem = null;
		        	videoAdvertDetailCurrentPart = -1;
		            return false;                                                                                                                                                                             
		        } else if (findEntry.getValue() == null) {
		        	LG.d(TAG, "getIsShowAdvertDetail findEntry.getValue is null.");
		        	mAdvertDetailCurrentItem = null;
		        	videoAdvertDetailCurrentPart = -1;
		        	return false;               
				} else if(!TextUtils.isEmpty(findEntry.getValue().CU)){
					//判断广告 是否有底代码
                    if (findEntry.getValue().CUF == 1) {
                    	videoAdvertDetailCurrentPart = findEntry.getKey() * 1000;
    					mAdvertDetailCurrentItem = findEntry.getValue();
    					LG.d(TAG, "getIsShowAdvertDetail CU : " + findEntry.getValue().CU + " ,videoAdvertDetailCurrentPart : " + videoAdvertDetailCurrentPart);						
						return true;
                    }
				} 
		        LG.d(TAG, "getIsShowAdvertDetail findEntry.getValue().CU is null.");
		        mAdvertDetailCurrentItem = null;
		        // The part end is still cached with a null item, so later positions inside this
		        // part return false at the second branch without rescanning.
		        videoAdvertDetailCurrentPart = findEntry.getKey() * 1000;
				return false;
				}
		}
	}
	
	/**
	 * Each call with CUF 1 fires the item's CUM experience beacons again; a CU with any other CUF
	 * yields an empty string.
	 */
	public String getAdvertDetail() {
		if (!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())) {
			LG.d(TAG, "getAdvertDetail getSupportAdvertDetail false ");
			return "";
		} else {
			if (mAdvertDetailCurrentItem != null && !TextUtils.isEmpty(mAdvertDetailCurrentItem.CU)) {
				LG.d(TAG, "getAdvertDetail CUF : " + mAdvertDetailCurrentItem.CUF);
				String cu = "";
				if (mAdvertDetailCurrentItem.CUF == 1) {
					cu = mAdvertDetailCurrentItem.CU;
					//发送物料体验类监测
					List<Advert> cum = convertValueItemToAdverts(mAdvertDetailCurrentItem.CUM, 0, mAdvertDetailCurrentItem, 0);
					// An empty type means these beacons are not removed from the pre-roll list.
					disposeAdverts(cum,"");
				}
				LG.d(TAG, "getAdvertDetail CU : " + cu);
				return cu;				
				} else {
				LG.d(TAG, "getAdvertDetail CU is null. ");
				return "";
		        }
		}
	}
	
	// 是否vip 用户
	private boolean isVip = false;
	/**
	 * Item chosen by getIsShowAdvertDetail; null when the current part has no detail to show.
	 */
	private AdInfo.VAL_Item mAdvertDetailCurrentItem = null;
	/**
	 * End of the cached part in milliseconds, or -1 when nothing is cached.
	 */
	private int videoAdvertDetailCurrentPart = -1;
	
	public void setIsVip(int _isVip) {
		// Any non-zero value counts as VIP.
		isVip = _isVip != 0;
	}
	
	public boolean getIsVip() {
		return isVip;
	}

	private static final String TAG = "AdvertManager";
	private static final AdvertManager advertManager = new AdvertManager();
	private List<Advert> adverts = new ArrayList<Advert>();
	private AdInfo pauseAdInfo = null;
	private AdInfo oadInfo = null;
	/**
	 * Total pre-roll length in seconds, taken from totalAL_Seconds; sendExposedPointAdvert
	 * subtracts the remaining time from it.
	 */
	private int advertLength = 0;

	private static final String ADVERT_TYPE_OAD = "ADVERT_TYPE_OAD";
	private static final String ADVERT_TYPE_PAD = "ADVERT_TYPE_PAD";

	/**
	 * The MMA Countly SDK is set up once here, since only one instance is ever built;
	 * sendExposeUrlBySDK depends on it.
	 */
	private AdvertManager() {
		Countly.sharedInstance().init(AppContext.getContext(), URLContainer.YOUKU_WIRELESS_AD_SDKCONFIG_URL);
		Countly.sharedInstance().setLogState(false);
	}

	public static AdvertManager getInstance() {
		return advertManager;
	}

	public int getAdvertLength() {
		return advertLength;
	}

	/**
	 * 当前前贴广告的播放地址（RS），按播放顺序。
	 */
	public List<String> getAdvertPlayUrls() {
		// Uses the same filter as initOADInfo (non-null item, non-empty RS), so the URLs match the
		// items that got beacons.
		List<String> urls = new ArrayList<String>();
		if (oadInfo != null && oadInfo.VAL != null) {
			for (VAL_Item item : oadInfo.VAL) {
				if (item != null && !TextUtils.isEmpty(item.RS)) {
					urls.add(item.RS);
				}
			}
		}
		return urls;
	}

	/**
	 * Returns null for a null or empty map; otherwise copies the entries into a TreeMap ordered by
	 * ascending key.
	 */
	public static Map<Integer, AdInfo.VAL_Item> sortMapByKey(Map<Integer, AdInfo.VAL_Item> oriMap) {
		if (oriMap == null || oriMap.size() == 0) {
			return null;
		}
		Map<Integer, AdInfo.VAL_Item> sortedMap = new TreeMap<Integer, AdInfo.VAL_Item>(new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.compareTo(rhs);
			}
		});
		sortedMap.putAll(oriMap);
		return sortedMap;
    }
	
	private Bitmap loadingBitmap;
	
	public Bitmap getLoadingBitmap(){
		return loadingBitmap;
	}
	
	/**
	 * Bitmap释放
	 * */
	public void bitmapRelease() {
		// Exceptions from recycling are ignored; the field is cleared only when a live bitmap was
		// recycled.
		try {
			/*Bitmap背景释放*/
			if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
				loadingBitmap.recycle();
	            loadingBitmap = null;
	        }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on the thread started by initOADInfo; if the fetch or decode fails, loadingBitmap may
	 * end up null, and the stream is closed either way.
	 */
	public void loadLoadingPage(String loadingPageUrl) {
		InputStream input = null;
		try {
			GetData getData = new GetData(AppContext.getContext());
			input = getData.executeImageGet(loadingPageUrl);
			loadingBitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * 记录OAD info 发送MMA-SDK的监测
	 * 
	 * @param adInfo
	 */
	public void initOADInfo(AdInfo adInfo) {
		// All pre-roll state is reset first, so a null or empty AdInfo leaves the manager with no
		// beacons, no detail map and no skip data.
		adverts.clear();
        advertDetailMap.clear();
        oadInfo = null;
        advertLength = 0;
        mAdvertDetailCurrentItem = null;
        videoAdvertDetailCurrentPart = -1;
        aliAdverts.clear();
        clearTrueViewAdvert();
        impSkipList.clear();
		
		// Called before the null check, so Track's ad counters are reset even when no ad info
		// arrives.
		Track.initAd();
		if (adInfo == null) {
			LG.e(TAG, "initOADInfo adInfo is null.");
			return;
		}
		ArrayList<VAL_Item> advItems = adInfo.VAL;
		if (advItems == null || advItems.size() <= 0) {
			LG.d(TAG, "initOADInfo advItems is null. ");
			return;
		}

		LG.d(TAG, "initOADInfo adInfo : " + adInfo);
		oadInfo = adInfo;
		advertLength = adInfo.totalAL_Seconds;
		int advertPart = 0;
		
		if (!TextUtils.isEmpty(oadInfo.loading_page)) {
			//预加载Loading背景图片
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadLoadingPage(adInfo.loading_page);
				}
			}).start();
		}
		
		for (int i = 0; i < advItems.size(); i++) {
			VAL_Item valItem = advItems.get(i);
			if (valItem == null)
				continue;
			
			// Items without RS are skipped completely: they add no beacons, no length offset and
			// no detail entry.
			if (!TextUtils.isEmpty(valItem.RS)) {
				parseVALItemToAdverts(valItem, advertPart);
				// advertPart becomes this item's end second, e.g. items of 15 s and 30 s give
				// offsets 0 then 15 and map keys 15 then 45.
				advertPart += valItem.AL;
				Track.IE += valItem.IE + "|";
				Track.adCount += 1;
				Track.AdDuration = String.valueOf(advertLength);
				
				// An item with AL 0 ends on the same second as the previous one, so its put
				// replaces the earlier entry.
				advertDetailMap.put(advertPart, valItem);
		        advertDetailMap = sortMapByKey(advertDetailMap);
		        
		        LG.d(TAG, "advertDetailMap : " + advertDetailMap.toString());
		        
		        // Skip (true-view) settings come from the first item only, and only when T is
		        // positive and both texts are present; otherwise all skip state is reset.
		        if (i == 0) {
					if (valItem.EM == null || valItem.EM.SKIP == null || valItem.EM.SKIP.T <= 0 
							|| TextUtils.isEmpty(valItem.EM.SKIP.TX1) || TextUtils.isEmpty(valItem.EM.SKIP.TX2)) {
						LG.d(TAG, "advert valItem.IMP no data");
						impSkipT = 0;
						impSkipTx1 = "";
						impSkipTx2 = "";
						impSkipList.clear();
						continue;
					}
					// T is given in seconds and stored in milliseconds to match playback
					// positions.
					impSkipT = valItem.EM.SKIP.T * 1000;
					impSkipTx1 = valItem.EM.SKIP.TX1;
					impSkipTx2 = valItem.EM.SKIP.TX2;
					LG.d(TAG, "advert valItem.IMP T : " + valItem.EM.SKIP.T 
							+ " ,impSkipTx1 : " + valItem.EM.SKIP.TX1 
							+ " ,impSkipTx2 : " + valItem.EM.SKIP.TX2);
					List<Advert> skipList = convertValueItemToAdverts(valItem.EM.SKIP.IMP, 0, valItem, 0);
					// An item with no skip exposures gets an empty list, never null.
					impSkipList = skipList != null ? skipList : new ArrayList<Advert>();
		        }
			} else {
				LG.d(TAG, "advert index : " + i + " rs is null.");
			}
		}
		LG.d(TAG, "putOADInfo size : " + adverts.size() + " adverts : " + adverts);
	}
	
	/**
	 * Holds between initOADInfo with valid skip data and the next clearTrueViewAdvert.
	 */
	public boolean isTrueViewAdvert() {
		return impSkipT > 0 && !TextUtils.isEmpty(impSkipTx1) && !TextUtils.isEmpty(impSkipTx2);
	}
	
	public void clearTrueViewAdvert() {
		impSkipT = 0;
		// Null here and empty in initOADInfo are both treated as absent by isTrueViewAdvert.
		impSkipTx1 = null;
		impSkipTx2 = null;
		skipAdPlayTime = 0;
		LG.d(TAG, "clearTrueViewAdvert");
	}
	
	public boolean canCloseTrueViewAdvert(int position) {
		// position is in milliseconds; skipping is allowed only once position is strictly past
		// impSkipT. Example: impSkipT 5000 gives false at 5000 and true at 5001, recording 5 s.
		skipAdPlayTime = position / 1000;
		int time = impSkipT - position;
		if (time >= 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public void sendExposeSkipAdvert() {
		LG.d(TAG, "sendExposeSkipAdvert");
		for (Advert advert : impSkipList) {
			if (advert == null)
				continue;
			String exposeUrl = advert.getExposedUrl();
			// The placeholder is replaced in the stored Advert itself, using whole seconds
			// watched.
			if (!TextUtils.isEmpty(exposeUrl) && exposeUrl.contains("##VE##")) {
				advert.setExposedUrl(exposeUrl.replace("##VE##", String.valueOf(skipAdPlayTime)));
			}
		}
		disposeAdverts(impSkipList, ADVERT_TYPE_OAD);
		// Cleared after sending, so the skip beacons go out at most once per pre-roll.
		impSkipList.clear();
	}

	/**
	 * 发送 OAD专用的监测
	 * 
	 * @param point
	 *            广告剩余的播放时间
	 * 
	 */
	synchronized public void sendExposedPointAdvert(int point) {

		// point is the remaining time, so currentPoint is elapsed seconds. Example: advertLength
		// 45 and point 20 give 25, and every beacon stamped at 25 or earlier is due.
		int currentPoint = advertLength - point;
		LG.d(TAG, "sendExposedPointAdvert point : " + point + ", advertLength : " + advertLength + " ,currentPoint : "
				+ currentPoint + " ,size : " + adverts.size());
		List<Advert> exposePointList = new ArrayList<Advert>();
		for (Advert advert : adverts) {
			if (advert == null)
				continue;
			int exposeTime = advert.getExposedTime();
			if (exposeTime <= currentPoint) {
				exposePointList.add(advert);
			}
		}
		// With the OAD type, disposeAdverts removes each sent beacon from adverts, so later ticks
		// do not resend it.
		disposeAdverts(exposePointList, ADVERT_TYPE_OAD);

		// AD广告监测
		List<Advert> aliexposePointList = new ArrayList<Advert>();
		for (Advert advert : aliAdverts) {
			if (advert == null)
				continue;
			int exposeTime = advert.getExposedTime();
			if (exposeTime <= currentPoint) {
				aliexposePointList.add(advert);
			}
		}
		// Start and end beacons are removed from aliAdverts inside, so each is reported once.
		aliSendDisposeAdverts(aliexposePointList, ADVERT_TYPE_OAD, currentPoint);
	}

	public void sendODDAdvert() {
		try {
			boolean overIsSend = false;
			// For a true-view ad, only beacons whose URL contains "over" are sent, walking in list
			// order; at the first other beacon after one has been sent, the rest are discarded. If
			// none was sent, or the walk ends, everything left is sent below.
			if (isTrueViewAdvert() && adverts != null) {
				// 遍历副本，发送时会从adverts中移除
				Iterator<Advert> it = new ArrayList<Advert>(adverts).iterator();
				if (it == null)
					return;
				while (it.hasNext()) {
					Advert advert = it.next();
					if (advert == null)
						continue;
					LG.d(TAG, "isTrueViewAdvert send exposeUrl : " + advert.getExposedUrl());
					if (!TextUtils.isEmpty(advert.getExposedUrl()) && advert.getExposedUrl().contains("over")) {
						List<Advert> trueViewOddAdvert = new ArrayList<Advert>();
						trueViewOddAdvert.add(advert);
						disposeAdverts(trueViewOddAdvert, ADVERT_TYPE_OAD);
						overIsSend = true;
						LG.d(TAG, "isTrueViewAdvert send finish overIsSend : " + overIsSend);
					} else {
						LG.d(TAG, "isTrueViewAdvert send clear overIsSend : " + overIsSend);
						if (overIsSend) {
							adverts.clear();
							return;
						}
					}
				}
			}
			LG.d(TAG, "sendODDAdvert adverts size before : " + adverts.size());
			List<Advert> oddAdvert = new ArrayList<Advert>();
			// A copy is passed because disposeAdverts removes from adverts while iterating the
			// list it is given.
			oddAdvert.addAll(adverts);
			disposeAdverts(oddAdvert, ADVERT_TYPE_OAD);
			LG.d(TAG, "sendODDAdvert adverts size after : " + adverts.size());
			adverts.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void aliSendDisposeAdverts(List<Advert> adverts, String advertType, int currentPoint) {
		LG.d(TAG, "aliSendDisposeAdverts adverts size : " + aliAdverts.size());
		if (adverts == null || adverts.size() <= 0)
			return;
		for (Advert advert : adverts) {
			if (advert == null)
				continue;
			// Only the OAD type removes from aliAdverts; start 0 reports a start, start 1 an end
			// with type 2, and SU beacons (start 2) report nothing.
			if (ADVERT_TYPE_OAD.equals(advertType)) {
				aliAdverts.remove(advert);
			}
			LG.d(TAG, "aliSendDisposeAdverts adverts start : " + advert.getStart());
			if (advert.getStart() == 0) {
				Track4AD.adStartPlaySystemTime();
				Track4AD.adStartPlayRealTime(currentPoint);
				Track.sendAliAdStartStatic(advert);
			} else if (advert.getStart() == 1) {
				Track4AD.adEndPlaySystemTime();
				Track4AD.adEndPlayRealTime(currentPoint);
				Track.sendAliAdEndStatic(advert, 2);
			}
		}
	}

	/**
	 * Reports one end for the first remaining API beacon with the caller's type, then drops all of
	 * them.
	 */
	public void aliEndDisposeAdvert(int currentPoint, int type) {
		LG.d(TAG, "aliEndDisposeAdvert currentPoint : " + currentPoint + " ,type : " + type + " aliAdverts size : "
				+ aliAdverts.size());
		if (aliAdverts == null || aliAdverts.size() <= 0)
			return;
		Track4AD.adEndPlaySystemTime();
		Track4AD.adEndPlayRealTime(currentPoint);
		Track.sendAliAdEndStatic(aliAdverts.get(0), type);
		aliAdverts.clear();
	}

	// ////////////////////////////////
	// 发送暂停广告的监测 start
	// ////////////////////////////////

	public void initPauseOADInfo(AdInfo adInfo) {
		LG.d(TAG, "initPauseOADInfo adInfo : " + adInfo);
		// Replaces any previous pause ad; every pause getter reads only the first VAL item.
		pauseAdInfo = adInfo;
	}
	
	public int getPauseADWidth() {
		if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
			return pauseAdInfo.VAL.get(0).W;
		} else {
			return 0;
		}
	}
	
	public int getPauseADHeight() {
		
		if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
			return pauseAdInfo.VAL.get(0).H;
		} else {
			return 0;
		}
	}
	
	public boolean isShowDetailPauseAdvert() {
		if (!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())) {
			LG.d(TAG, "isShowDetailPauseAdvert getSupportAdvertDetail is false.");
			return false;
		}
		if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
			VAL_Item item = pauseAdInfo.VAL.get(0);
			if (item == null) {
				LG.d(TAG, "isShowDetailPauseAdvert item is null.");
				return false;
			}
			if (TextUtils.isEmpty(item.CU)) {
				LG.d(TAG, "isShowDetailPauseAdvert CU is null.");
				return false;
			} else {
				LG.d(TAG, "isShowDetailPauseAdvert true.");
				return true;
			}
		} else {
			LG.d(TAG, "isShowDetailPauseAdvert pauseAdInfo is null.");
			return false;
		}
	}
	
	public String getPauseAdvertDetail() {
		String cu = "";
		if (isShowDetailPauseAdvert()) {
			// isShowDetailPauseAdvert has already checked that pauseAdInfo, VAL and this item are
			// non-null.
			VAL_Item item = pauseAdInfo.VAL.get(0);
			if (item.CUF == 1) {
				cu = item.CU;
				LG.d(TAG, "getPauseAdvertDetail send cum. ");
				//发送物料体验类监测
				List<Advert> cum = convertValueItemToAdverts(item.CUM, 0, item, 0);
				disposeAdverts(cum,ADVERT_TYPE_PAD);
			}
		}
		LG.d(TAG, "getPauseAdvertDetail cu : " + cu);
		return cu;
	}

	public void sendPauseADSUS() {
		LG.d(TAG, "sendPauseADSUS");
		VAL_Item curVA = null;
		if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
			curVA = pauseAdInfo.VAL.get(0);
		}
		if(curVA != null){
			LG.d(TAG, "PauseADSUS");
			// SUS beacons are stamped with start 0, so aliSendDisposeAdverts reports them as an ad
			// start.
			List<Advert> adverts = convertValueItemToAdverts(curVA.SUS, 0, curVA, 0);
			disposeAdverts(adverts,ADVERT_TYPE_PAD);
			//阿里的上报
			aliSendDisposeAdverts(adverts,ADVERT_TYPE_OAD,0);
		}
    }

	synchronized public void sendPauseADSUE() {
		LG.d(TAG, "disposePauseADSUE");
		VAL_Item curVA = null;
		if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0)
			curVA = pauseAdInfo.VAL.get(0);
		if (curVA != null) {
			LG.d(TAG, "PauseADSUS");
			List<Advert> adverts = convertValueItemToAdverts(curVA.SUE, 0, curVA, 1);
			// Cleared before sending, so later pause calls see no pause ad and the end beacons go
			// out once.
			pauseAdInfo = null;
			disposeAdverts(adverts, ADVERT_TYPE_PAD);
			aliSendDisposeAdverts(adverts,ADVERT_TYPE_OAD,0);
		}
	}

	/**
	 * Sends each beacon; only the OAD type also removes it from the pre-roll list.
	 */
	private void disposeAdverts(List<Advert> adverts, String advertType) {
		if (adverts == null || adverts.size() <= 0)
			return;
		for (Advert advert : adverts) {
			if (ADVERT_TYPE_OAD.equals(advertType)) {
				AdvertManager.this.adverts.remove(advert);
			}
			sendAdvertExpose(advert);
		}
	}

	// ////////////////////////////////
	// 发送暂停广告的监测 end
	// ////////////////////////////////

	private void sendAdvertExpose(Advert advert) {
		LG.d(TAG, "sendExposeUrl advert : " + advert);
		// Exposed type 1 goes through the Countly SDK; any other value is requested over HTTP.
		if (advert.getExposedType() == 1) {
			// sdk
			sendExposeUrlBySDK(advert.getExposedUrl());
		} else {
			// api
			sendExposeUrlByAPI(advert.getExposedUrl());
		}
	}

	/**
	 * 将一个VAL_Item解析为List<Advert>
	 * 
	 * @param valItem
	 * @return
	 */
	private List<Advert> parseVALItemToAdverts(VAL_Item valItem, int length) {
		List<Advert> adverts = null;

		// SUS beacons are offset by the item's start second and marked start 0; only API-type ones
		// also go to aliAdverts.
		adverts = convertValueItemToAdverts(valItem.SUS, length, valItem, 0);
		if (adverts != null && adverts.size() > 0) {
			LG.d(TAG, "parseVALItemToAdverts SUS : " + length);
			AdvertManager.this.adverts.addAll(adverts);
			parseAliAdvertList(adverts);
		}

		// SU beacons use the same offset and start 2; they never enter aliAdverts.
		adverts = convertValueItemToAdverts(valItem.SU, length, valItem, 2);
		if (adverts != null && adverts.size() > 0) {
			LG.d(TAG, "parseVALItemToAdverts SU : " + length);
			AdvertManager.this.adverts.addAll(adverts);
		}

		// SUE beacons are offset to the item's end second, e.g. length 15 and AL 30 put T 0 at 45.
		adverts = convertValueItemToAdverts(valItem.SUE, length + valItem.AL, valItem, 1);
		if (adverts != null && adverts.size() > 0) {
			LG.d(TAG, "parseVALItemToAdverts SUE : " + length);
			AdvertManager.this.adverts.addAll(adverts);
			parseAliAdvertList(adverts);
		}
		LG.d(TAG, "parseVALItemToAdverts adverts : " + AdvertManager.this.adverts);
		LG.d(TAG, "parseVALItemToAdverts aliAdverts : " + AdvertManager.this.aliAdverts);
		// Returns the whole accumulated pre-roll list, not only this item's beacons.
		return AdvertManager.this.adverts;
	}

	private List<Advert> aliAdverts = new ArrayList<Advert>();

	private void parseAliAdvertList(List<Advert> adverts) {
		for (Advert advert : adverts) {
			if (advert == null)
				continue;
			// Only exposed type 0 (API) beacons are kept for the Track start/end reports.
			if (advert.getExposedType() == 0) {
				AdvertManager.this.aliAdverts.add(advert);
			}
		}
	}

	/**
	 * 
	 * @param items
	 *            List<SU_Item_E>
	 * @param length
	 *            监测时间的偏移量
	 * @param valItem
	 *            广告item
	 * @param start 0=SUS 1=SUE 2=SU
	 * @return
	 */
	private List<Advert> convertValueItemToAdverts(List<SU_Item_E> items, int length, VAL_Item valItem, int start) {
		List<Advert> adverts = null;
		// Returns null for no items or a null item, but an empty list when every entry lacks a
		// URL.
		if (items == null || items.size() <= 0)
			return adverts;
		if (valItem == null)
			return adverts;
		adverts = new ArrayList<Advert>();
		Advert advert = null;
		for (SU_Item_E item : items) {
			if (item == null)
				continue;
			if (TextUtils.isEmpty(item.U))
				continue;
			advert = new Advert();
			// Exposure second is the entry's own T plus the caller's offset.
			advert.setExposedTime(item.T + length);
			advert.setExposedUrl(item.U);
			advert.setExposedType(item.SDK);
			advert.setAdLength(valItem.AL);
			advert.setIE(valItem.IE);
			advert.setType(valItem.AT);
			advert.setStart(start);
			adverts.add(advert);
		}
		return adverts;
	}

	private void sendExposeUrlBySDK(String exposeUrl) {
		LG.d(TAG, "sendExposeUrlViaSDK url=" + exposeUrl);

		Countly.sharedInstance().onExpose(exposeUrl);
	}

	/**
	 * 通过接口请求发送URL监测
	 * 
	 * @param url
	 */
	private static void sendExposeUrlByAPI(final String url) {
		LG.d(TAG, "sendExposeUrlByAPI url = " + url);
		final RequestParam<RequestResult> param = new RequestParam<RequestResult>(new JSONParser(null))
				.setURL(url);
		// The cookie is attached only when CookieHelper matches the URL's domain.
		if (CookieHelper.isMatch(url)) { // 当域名是广告domain时才带Cookie
			param.isSetCookie = true;// 设置请求参数cookie
			param.isUpdateCookie = true;// 更新cookie到缓存
			param.isCoverCookie = false;// 不覆盖原来的cookie
			String cookie = "";
			if (mCookieCallback != null){
				cookie = mCookieCallback.getAdCookie();
			}else{
				cookie = PlayerSettings.getPlayRequestAdCookie(AppContext.getContext());     // 直接读取 PlayerSettings 中保存的广告Cookie
			}
			LG.d(TAG, "sendExposeUrlByAPI request Cookie : " + cookie);
			CookieHelper.setRequestCookie(param, cookie);
		}
		// The request runs on a worker thread, so this method returns before the beacon is sent.
		ThreadTools.getInstance().startNormalThread(new Runnable() {
			public void run() {
				try {
					AppContext.getInstance().getPlayerClient().request(param);
					LG.d(TAG, "sendExposeUrlByAPI response url : " + url + " ,baseURL : " + param.baseURL);
					// The response cookie is saved only when the request's base URL still equals
					// the one requested and its domain matches.
					if(url.equals(param.baseURL)) {
						if(CookieHelper.isMatch(url)){
							CookieHelper.saveCookie(CookieHelper.getResponseCookieStr(param));
						}
					}  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "sendExposeUrlByAPI");
	}

	public void release() {
		// Only the loading bitmap is freed; beacon lists and ad info stay until the next
		// initOADInfo.
		bitmapRelease();
	}
}

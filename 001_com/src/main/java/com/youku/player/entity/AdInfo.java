/*
 * Describes an ad response: a list of ad items, each with a duration, resource URLs and report
 * entries, plus totals, a skip mode and a priority. getADFile builds a playlist file for a video
 * id from that list by calling makeAdM3U8File. makeAdM3U8File writes one stream entry per item,
 * with a p2p line when p2p VOD is on and a CDN line in every case.
 */
package com.youku.player.entity;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;

import java.io.File;
import java.util.ArrayList;

public class AdInfo {
	public static final String TAG = "AdInfo";
	public ArrayList<VAL_Item> VAL;
	public int totalAL_Seconds;
	public int totalAL_MilliSeconds;
	public String RSALL;
	public String loading_page;
	/**
	 * 广告skip模式
	 * 
	 * 0：不能跳过 1：跳过
	 */
	public int SKIP;
	// 服务器给定的广告插入优先级
	public int P;

	/**
	 * Sets both totals together so the millisecond copy matches: 15 gives 15 and 15000.
	 */
	public void setTotalAL_Seconds(int totalAL_Seconds) {
		this.totalAL_Seconds = totalAL_Seconds;
		this.totalAL_MilliSeconds = totalAL_Seconds * 1000;
	}

	public static class VAL_Item {
		/**
		 * 广告样式 1：片头 2：暂停 3：片中 20:广告素材大小640*360不跳过 21:广告素材大小640*360跳转 22:
		 * 广告素材大小480*800不跳过 23:广告素材大小480*800跳转 24: 广告素材大小600*900不跳过 25:
		 * 广告素材大小600*900跳转
		 */
		public int AT;
		public String IE;
		public String CU;// CDN资源地址
		public String CUU;// CDN非直联更新地址
		public int CUF;// 判断cdn是否过期
		public String RS;// 资源地址
		public String BRS;
		public String RST;// 广告的清晰度，mp4或hd。
		// 广告的资源的宽
		public int W;
		// 广告的资源的高
		public int H;
		public int AL;// 资源时间
		public String VQT;// 清晰度
		public ArrayList<SU_Item_E> SU;
		public ArrayList<SU_Item_E> SUS;
		public ArrayList<SU_Item_E> SUE;
		public ArrayList<SU_Item_E> CUM;// 累计统计需要传递给底层的
		public EM_Item EM;
		public String VID;
		public int SDKID;

		public static class SKIP_Item {
			/*
			 * 1:可以跳过 2:隐藏跳过指示
			 */
			public int T;
			public String TX1;
			public String TX2;
			public ArrayList<SU_Item_E> IMP;
		}

		public static class EM_Item {
			public SKIP_Item SKIP;
		}

		public static class SU_Item {
			/**
			 * 1:展现,切换到下一个广告的时候发送 2:再看一次 3:看完，切换到下一个广告的时候发送 5:关闭 7:点击 8:跳过
			 * 11:累计时间上报,保留间隔10s发送一次，如60s，只发送此类型的sendInfo 12:暂停上报
			 * 13：统计上报(Ext字段里分为ms(毫秒, 该类型): 报送间隔 , totalMs(毫秒，该类型)
			 * ：报送消耗时长，报送类型为11、6、7）
			 */
			public int T;
			public String U;
			public int SDK;// sdkid
		}

		/**
		 * Adds an isSend flag to a report entry; VideoAdData.initAD_SU resets it to false for
		 * every entry in SU.
		 */
		public static class SU_Item_E extends SU_Item {
			public boolean isSend;
		}
	}

	/**
	 * Returns null for an empty vid or when the playlist can't be built; the file sits in the app
	 * cache directory as vid + "_adv.m3u8".
	 */
	public File getADFile(String vid, SidData sidData) {
		if (TextUtils.isEmpty(vid)) {
			LG.e(TAG, "getADFile showId is null.");
			return null;
		}
		// adv.m3u8放在缓存路径中，要注意！
		File ADFile = new File(AppContext.getContext().getCacheDir(), vid
				+ "_adv.m3u8");
		if (makeAdM3U8File(ADFile, sidData)) {
			LG.d(TAG, "getADFile m3u8 file make success.");
			return ADFile;
		} else {
			return null;
		}
	}

	/**
	 * Returns false when VAL is null or empty, when the file can't be created, or at the first
	 * item without RS, in which case the buffer is never written. The header lines fix the p2p and
	 * CDN timeouts and retry counts before any stream entry.
	 */
	private boolean makeAdM3U8File(File ADFile, SidData sidData) {
		if (VAL != null && VAL.size() > 0) {
			boolean isCreate = FileUtil.makesureCreateFile(ADFile, true);
			if (!isCreate) {
				LG.e(TAG, "makeAdM3U8File makesureCreateFile failed.");
				return false;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("#ykp2p\n");
			sb.append("#p2p_timeout 5\n");
			sb.append("#p2p_retrycnt 3\n");
			sb.append("#cdn_timeout 15\n");
			sb.append("#cdn_retrycnt 3\n");
			int size = VAL.size();
			VAL_Item bean;
			for (int i = 0; i < size; i++) {
				bean = VAL.get(i);
				if (bean != null && !TextUtils.isEmpty(bean.RS)) {
					// Only the first stream lacks discontinuity=1. Example: AL values 15, 15, 5
					// give "duration=15 ad=1", then two entries with discontinuity=1.
					if (i == 0) {
						sb.append("#stream duration=" + bean.AL
								+ " ad=1 \n");
					} else {
						sb.append("#stream duration=" + bean.AL
								+ " ad=1 discontinuity=1 \n");
					}
					// The p2p URL is passed through PlayInfo.getP2pFinalUrl, then gets ua and st
					// parameters appended, and it is written before the CDN line.
					if (PlayerUACheckUtils.isStartP2PVod()) {
						String p2pUrl = bean.RS;
						p2pUrl = PlayInfo.getP2pFinalUrl(p2pUrl);// p2p地址要处理一下
						p2pUrl = p2pUrl + "&ua=ott&st=vod";
						sb.append("p2purl " + p2pUrl + "\n");
						LG.d(TAG, "makeAdM3U8File >> p2purl: " + p2pUrl);
					}
					sb.append("cdnurl " + bean.RS + "\n");
				} else {
					LG.d(TAG, "bean.RS is null.");
					return false;
				}
			}
			return FileUtil.writeFile(ADFile, sb.toString(), true);
		} else {
			LG.w(TAG, "makeAdM3U8File no advert data.");
			return false;
		}
	}
}

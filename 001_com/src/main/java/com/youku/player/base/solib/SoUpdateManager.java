/*
 * Checks a server for a newer build of the player's native libraries, then downloads, verifies and
 * loads it, reporting each stage through a LibLoadNotify. startSoUpdate runs loadPlayerSoHttp on a
 * worker thread; an update that passes checkSoUpdateEnable is stored in mPlayerSoUpdate, and the
 * listener is asked about downloading. A yes through onComfirm starts a LibDownloadRunnable thread
 * that saves to filesDir/sodownload/<version>.zip. onDownloadonComplete then checks the MD5,
 * unzips into filesDir/solib and loads three libraries. The stored update is shared state read by
 * the URL, the save path and the MD5 check, so it must stay set from the check through the load.
 */
package com.youku.player.base.solib;

import android.content.Context;

import com.youku.player.YoukuLibLoadListener;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.ZipUtil;
import com.youku.player.entity.PlayerSoUpdate;
import com.youku.player.entity.RequestResult;
import com.youku.player.manager.AppContext;
import com.youku.player.utils.SoUpdateUtils;
import com.youku.player.utils.SystemInfo;

import java.io.File;

public class SoUpdateManager
implements DownloadLibComfirmListener {

	
	private static final String TAG = SoUpdateManager.class.getSimpleName();
	
	public static boolean isSoPrepared = false;
	/**
	 * Set only inside getInstance, to the app's internal files directory; every path this class
	 * builds starts from it.
	 */
	private static String mLibDownloadPath;
	
	private static SoUpdateManager mInstance = null;
	public Context mContext;
	/**
	 * Null until initSoLoadListener runs; every report checks it, so events raised before then are
	 * dropped.
	 */
	public LibLoadNotify mLibloadListener;
	
	public static final int DOWNLOAD_SUCCESS = 100;
	public static final int DOWNLOAD_FAILED = DOWNLOAD_SUCCESS + 1;
	
	private SoUpdateManager() {
	}
	
	private PlayerSoUpdate mPlayerSoUpdate = null;
	/**
	 * Sent with the version request, and also the baseline that an offered version must exceed.
	 */
	private static final String PLAYERSOVERSION = "2.1.0.620";
	
	/**
	 * Synchronized so that two first callers cannot build two instances. AppContext must already
	 * hold a Context when this first runs.
	 */
	public synchronized static SoUpdateManager getInstance() {
		
		if (mInstance == null) {
			mInstance = new SoUpdateManager();
			mInstance.mContext = AppContext.getContext();
			mLibDownloadPath = AppContext.getContext().getFilesDir().getAbsolutePath();
		}
		return mInstance;
	}
	
	/**
	 * Call this before startSoUpdate from a thread with a Looper, because LibLoadNotify binds its
	 * Handler to the calling thread.
	 */
	public void initSoLoadListener(YoukuLibLoadListener listener) {
		mLibloadListener = new LibLoadNotify(listener);
	}
	
	private String buildAbsoluteDirPath(String basePath, String dirName) {
		return (basePath + File.separator + dirName);
	}
	
	private void startDownloadlibs() {
		LG.d(TAG, "mLidDownloadPath:" + mLibDownloadPath);
		// Computing the save path here also creates the folder and file. Both the path and the URL
		// come from mPlayerSoUpdate, and this manager is handed to the runnable together with
		// them.
		Thread thread = new Thread(new LibDownloadRunnable(this, getSoDownloadSaveFilePath(), getSoDownloadURL()));
		thread.start();
	}
	
	private void isAgreeDownload(boolean isAgree) {
		LG.d(TAG, "isAgreeDownload:" + isAgree);
		if (isAgree) {
			startDownloadlibs();
		} else {
			// Declining ends the flow as a failed load, so the listener still receives one final
			// onLoadResult.
			if (mLibloadListener != null)
				mLibloadListener.onLoadResult(false);
		}
	}
	
	public  String getSoDownloadURL() {
		if (mPlayerSoUpdate != null) {
			return (mPlayerSoUpdate.url);
		}
		// Empty when no accepted update is stored, for example after loadPlayerSoHttp has reset
		// it.
		return ("");
	}
	
	public  String getSoDownloadFileName() {
		if (mPlayerSoUpdate != null) {
			return (mPlayerSoUpdate.version + ".zip");
		}
		return ("");
	}
	
	public  String getSoDownloadSaveFilePath() {
		String saveDirPath = buildAbsoluteDirPath(mLibDownloadPath, "sodownload");
		// With no stored update the file name is empty, so the path ends in the separator after
		// sodownload.
		String saveFilePath = saveDirPath + File.separator + getSoDownloadFileName();
		// FileUtil creates the folder and file as needed; if it returns null, the path is empty.
		File zipFile = FileUtil.makeDIRAndCreateFile(saveFilePath);
		if (zipFile != null) {
			return zipFile.getAbsolutePath();
		}
		return ("");
	}
	
	public void onProgressUpdate(DownloadProgressEntity progressEntity) {
		if (mLibloadListener != null) {
			mLibloadListener.onProgressUpdate(progressEntity.downloadedSize,progressEntity.totalSize);
		}
	}

	public void onFailed() {
		if (mLibloadListener != null) {
			mLibloadListener.onFailed();
		}
	}
	
	/**
	 * Runs on the calling thread, so the hash, unzip and System.load calls run there too, while
	 * listener callbacks are posted to the Handler's thread. The MD5 is checked before unzipping
	 * so that a mismatched archive is never extracted or loaded. Every path after the
	 * download-complete notice sends exactly one onLoadResult.
	 */
	public void onDownloadonComplete() {
		LG.d(TAG, "so download completed, going to unzipfile  and loadlibrary...");
		if (mLibloadListener != null) {
			mLibloadListener.onDownloadComplete();
		}
		if (!checkSoMd5()) {
			LG.e(TAG, " checkSoMd5 no pass!");
			if (mLibloadListener != null)
				mLibloadListener.onLoadResult(false);
			return;
		}
		boolean ret = unZipFile();
		LG.d(TAG, " unZipFile result : " + ret);
		if (ret) {
			/** load lib  */
		    loadLibSo();
			
			if (mLibloadListener != null)
				mLibloadListener.onLoadResult(true);
		} else {
			if (mLibloadListener != null)
				mLibloadListener.onLoadResult(false);
		}
		
	}

	public static class DownloadProgressEntity {
		public long totalSize;
		public long downloadedSize;

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public long getDownloadedSize() {
			return downloadedSize;
		}

		public void setDownloadedSize(long downloadedSize) {
			this.downloadedSize = downloadedSize;
		}
	}

	@Override
	public void onComfirm(boolean isAgree) {
		isAgreeDownload(isAgree);
	}
	
	public void startSoUpdate() {
		// The HTTP request runs off the calling thread, and its outcome arrives later as
		// onAskForDownload.
		ThreadTools.getInstance().startNormalThread(new Runnable() {
			@Override
			public void run() {
				loadPlayerSoHttp();
			}
		}, "startSoUpdate");
	}
	
	private void loadPlayerSoHttp() {
		try {
			RequestParam<RequestResult<PlayerSoUpdate>> param = YoukuPlayerClient
					.getLibVersion(PLAYERSOVERSION);
			RequestResult<PlayerSoUpdate> requestResult = AppContext.getInstance()
					.getPlayerClient().request(param);
			
			// A failed request, a rejected update or any exception all reach the reset below, so
			// the listener gets exactly one onAskForDownload per call.
			if (requestResult.isSuccess()) {
				PlayerSoUpdate playerSoUpdate = requestResult
						.getResult(PlayerSoUpdate.class);
				LG.d("loadPlayerSoHttp", "loadPlayerSoHttp success.");
				if (checkSoUpdateEnable(playerSoUpdate)) {
					// Stored before asking, so the URL, save path and MD5 check have data once the
					// user agrees.
					mPlayerSoUpdate = playerSoUpdate;
					if (mLibloadListener != null)
						mLibloadListener.onAskForDownload(true);
					return;
				}

			}
			LG.d("loadPlayerSoHttp", "loadPlayerSoHttp failed.");
		}  catch (Exception e) {
			LG.e("loadPlayerSoHttp", "loadPlayerSoHttp Exception:");
		} 
		// After this reset, getSoDownloadURL and getSoDownloadFileName return empty strings.
		mPlayerSoUpdate = null;
		if (mLibloadListener != null)
			mLibloadListener.onAskForDownload(false);
	}
	
	/**
	 * Accepts an update only if version, user_agent, url and md5 are all non-empty, user_agent
	 * equals the device model exactly, and the version is newer than PLAYERSOVERSION.
	 */
	private boolean checkSoUpdateEnable(PlayerSoUpdate update) {
		if (update == null) {
			LG.e(TAG, "checkSoUpdateEnable soUpdate is null.");
			return false;
		}

		if (StringUtil.isEmpty(update.version)) {
			LG.e(TAG, "checkSoUpdateEnable version is null.");
			return false;
		}

		if (StringUtil.isEmpty(update.user_agent)) {
			LG.e(TAG, "checkSoUpdateEnable user_anent is null.");
			return false;
		}

		if (StringUtil.isEmpty(update.url)) {
			LG.e(TAG, "checkSoUpdateEnable url is null.");
			return false;
		}

		if (StringUtil.isEmpty(update.md5)) {
			LG.e(TAG, "checkSoUpdateEnable md5 is null.");
			return false;
		}

		if (!update.user_agent.equals(SystemInfo.getDeviceModel())) {
			
			LG.e(TAG, "checkSoUpdateEnable ua no match.");
			return false;
		}

		// The joined-digit numbers serve only as a check that both versions give positive values,
		// and as log output; the ordering itself comes from the loop below.
		int updateNumber = 0;
		int versionNumber = 0;
		
		String updateDigits = update.version.replace(".", "");
		String versionDigits = PLAYERSOVERSION.replace(".", "");

		updateNumber = StringUtil.string2Int(updateDigits);
		versionNumber = StringUtil.string2Int(versionDigits);
		// Newer is decided group by group (3.0.0.1 is newer than 2.1.0.620), not on the joined digits.
		String[] updateGroups = update.version.split("\\.");
		String[] versionGroups = PLAYERSOVERSION.split("\\.");
		int newer = 0;
		for (int i = 0; newer == 0 && i < Math.max(updateGroups.length, versionGroups.length); i++) {
			newer = (i < updateGroups.length ? StringUtil.string2Int(updateGroups[i]) : 0)
					- (i < versionGroups.length ? StringUtil.string2Int(versionGroups[i]) : 0);
		}
		if (!(versionNumber > 0 && updateNumber > 0 && newer > 0)) {
			LG.d(TAG, "checkSoUpdateEnable no update.");
			return false;
		} else {
		    LG.d(TAG, "checkSoUpdateEnable tmpSoUpdate: " + updateDigits + " ,tmpSoVersion : " + versionDigits
		    		+ " ,downlaodURl : " + update.url);
			return true;
		}
	}
	
	/**
	 * Uses absolute paths under SoUpdateUtils.getSoLoadPath when that is non-empty, and otherwise
	 * loads by name from the app's default native library directory. The three libraries load in
	 * this fixed order. Any UnsatisfiedLinkError from System.load or System.loadLibrary is not
	 * caught here.
	 */
	private static void loadLibSo() {
		String libPath = SoUpdateUtils.getSoLoadPath();
		if (!StringUtil.isEmpty(libPath)) {
			String math_codecs_path = libPath + File.separator
					+ "libmath_codecs.so";
			String smartlangdet_path = libPath + File.separator
					+ "libsmartlangdet.so";
			String stream_ghost_path = libPath + File.separator
					+ "libstream_ghost.so";
			LG.d(TAG, "soload specified path. math_codecs_path : "
					+ math_codecs_path);
			LG.d(TAG, "soload specified path. smartlangdet_path : "
					+ smartlangdet_path);
			LG.d(TAG, "soload specified path. stream_ghost_path : "
					+ stream_ghost_path);

			System.load(math_codecs_path);
			System.load(smartlangdet_path);
			System.load(stream_ghost_path);
		} else {
			LG.d(TAG, "soload specified path.  package /data/data/lib default.");
			System.loadLibrary("math_codecs");
			System.loadLibrary("smartlangdet");
			System.loadLibrary("stream_ghost");
		}
	}
	
	/**
	 * Recomputes the save path, so it hashes the file named after the currently stored version. An
	 * empty hash or no stored update fails the check. String.equals is case-sensitive, so the
	 * server's md5 must match MD5Utils' letter case.
	 */
	private boolean checkSoMd5() {
		File soFile = new File(getSoDownloadSaveFilePath());
	    String downloadFileMd5 = MD5Utils.md5sum(soFile.getAbsolutePath());

		if (StringUtil.isEmpty(downloadFileMd5)) {
			LG.d(TAG, "checkSoMd5 downloadFileMd5 is null.");
			return false;
		}

		if (mPlayerSoUpdate == null) {
			LG.d(TAG, "checkSoMd5 mPlayerSoUpdate is null.");
			return false;
		}

		if (downloadFileMd5.equals(mPlayerSoUpdate.md5)) {
			LG.d(TAG, "downloadFileMd5 check success.");
			return true;
		} else {
			LG.d(TAG, "downloadFileMd5 check failed.");
			return false;
		}
	}
	
	public  boolean unZipFile() {
		String zipPath = getSoDownloadSaveFilePath();
		// The target is filesDir/solib/ with a trailing separator, and extraction starts only if
		// FileUtil.makeFolders reports success.
		String targetDir = buildAbsoluteDirPath(mLibDownloadPath, "solib") + File.separator;
		boolean targetDirMade = FileUtil.makeFolders(targetDir);
		LG.d(TAG, "zipFilePath : " + zipPath + " ,targetPath : " + targetDir + " ,createTargetDir : " + targetDirMade);
		if (targetDirMade) {
			return ZipUtil.unZipFile(zipPath, targetDir);
		} else {
			return false;
		}
	}
}

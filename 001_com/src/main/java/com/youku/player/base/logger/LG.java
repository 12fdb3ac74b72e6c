/*
 * Static logging facade over android.util.Log that puts TAG in front of every tag and adds
 * ERROR_KEY after the tag for all e overloads. initLogger sets the prefix and the debug switch,
 * and can open a file with one file per day. Only the overloads that go through println copy their
 * line into that file, and the synchronized saveLine does the writing. Verbose, debug and info
 * output is dropped unless debug mode is on, while the error and warn overloads always print. A
 * separate key/value map collects player details, which getRecord and printRecord emit encoded
 * through SubtitleUtils.
 */
package com.youku.player.base.logger;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.player.base.utils.CloseUtil;
import com.youku.player.base.utils.SubtitleUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LG {

	// 系统打印LOG的标签
	public static String TAG = "youku_player_sdk_";
	/**
	 * Suffix placed after the tag by every e overload, so error lines carry a tag of their own.
	 */
	public static String ERROR_KEY = "_ErrorMsg";
	public static final String OFFICIAL_UPLOAD_LOG_URL = "http://upload.example/uploadlog/upload/";
	/** Follows the API host: URLContainer.initServer sets it. */
	public static String UPLOAD_LOG_URL = OFFICIAL_UPLOAD_LOG_URL;
	/**
	 * A null writer means no file output. println reads it without a lock, while openLogFile and
	 * saveLine replace it under the class lock, so the field is volatile.
	 */
	private static volatile Writer sLogWriter;
	
	// 是否是debug模式
	private static boolean isDebugMode = false;
	
	/**
	 * Plain HashMap with no locking. A second saveRecord with the same key replaces the earlier
	 * value.
	 */
	private static HashMap<String, String> LOG_RECORD = new HashMap<String, String>();
	
	/** Player的UA URL */
	public static String PLAYER_UA_URL = "player_ua_url";
	/** Player的播放类型 */
	public static String PLAYER_PLAY_TYPE = "player_play_type";
	/** Player的播放URL */
	public static String PLAYER_PLAY_URL = "player_play_url";
	/** Player播放的码流 */
	public static String PLAYER_PLAY_DEFINITION = "player_play_definition";
	/** Player当前播放的分片 */
	public static String PLAYER_PLAY_CURRENT_SLICE = "player_play_current_slice";
	/** Player请求的URL */
	public static String PLAYER_REQUEST_URL = "player_request_url";
	
	public static void saveRecord(String key, String value) {
		LOG_RECORD.put(key, value);
	}
	
	public static void clearRecord() {
		LOG_RECORD.clear();
	}
	
	public static String getRecord() {
		try {
			// Encodes the map's toString form, such as "{player_play_url=...}". On any exception
			// it returns the fixed text "getRecord Exception" instead.
			return SubtitleUtils.encode(LOG_RECORD.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "getRecord Exception";
	}
	
	public static String getGUID(Context context) {
	    return CommonUnitil.getGUID(context);
	}
	
	public static void printRecord() {
		try {
			// An empty record prints nothing.
			if (!LOG_RECORD.isEmpty()) {
				Log.e("LR", "log_record : " + SubtitleUtils.encode(LOG_RECORD.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void initLogger(String tag, boolean isDebug, boolean isCanSaveToSd) {
		// TAG is set before openLogFile because the folder name is built from it. Calling
		// initLogger again closes the previous file.
		TAG = tag;
		isDebugMode = isDebug;
		openLogFile(isCanSaveToSd);
	}

	/**
	 * With isCanSaveToSd, the lines LG prints are also added to a file a day under external
	 * storage, folder TAG + "log".
	 */
	private static synchronized void openLogFile(boolean isCanSaveToSd) {
		// The old writer is closed first, so a repeated init does not leave one open. The field is
		// then cleared even when saving is turned off.
		CloseUtil.close(sLogWriter);
		sLogWriter = null;
		if (!isCanSaveToSd) {
			return;
		}
		// With the default TAG this is the folder "youku_player_sdk_log" at the root of external
		// storage.
		File dir = new File(Environment.getExternalStorageDirectory(), TAG + "log");
		try {
			// If mkdirs fails without throwing, the writer simply stays null and nothing is
			// reported.
			if (dir.isDirectory() || dir.mkdirs()) {
				// The file name comes from the date when this method runs, and it is opened in
				// append mode. Reopening on the same day adds to the same file, and a new file is
				// chosen only when openLogFile runs again.
				sLogWriter = new FileWriter(new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log"), true);
			}
		} catch (IOException e) {
			// The failure goes to logcat only, and file output stays off.
			Log.e(TAG + ERROR_KEY, "log directory " + dir + " : " + e);
		}
	}

	private static void println(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
		// This is a cheap check before the locked call. saveLine tests the writer again under the
		// lock, because openLogFile may swap it in between.
		if (sLogWriter != null) {
			saveLine(tag + ": " + msg);
		}
	}

	private static synchronized void saveLine(String line) {
		if (sLogWriter != null) {
			try {
				// Each line gets its own "MM-dd HH:mm:ss.SSS" timestamp. The flush after each line
				// puts the text on disk before the next call.
				sLogWriter.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
				sLogWriter.flush();
			} catch (IOException e) {
				// After a write error the writer is dropped, and file output stays off until
				// openLogFile runs again.
				sLogWriter = null;
			}
		}
	}
	
	/**
	 * 用于记录详细数据的日志
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (isDebugMode)
			println(Log.VERBOSE, TAG + tag, msg);
	}
	
	public static void printStackTrace(Throwable throwable) {
		if (isDebugMode)
			Log.v(TAG, String.valueOf(throwable.getMessage()));
	}
	
	/**
	 * 用于记录详细数据的日志
	 * @param msg
	 * @param tr
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (isDebugMode)
			Log.v(TAG + tag, msg);
	}
	
	/**
	 * 用于记录详细数据的日志
	 * @param msg
	 */
	public static void v(String msg) {
		if (isDebugMode)
			Log.v(TAG, msg);
	}

	/**
	 * 用于记录详细数据的日志
	 * @param msg
	 * @param tr
	 */
	public static void v(String msg, Throwable tr) {
		if (isDebugMode)
			Log.v(TAG, msg, tr);
	}
	
	/**
	 * 用于记录调试日志
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		// Logs at VERBOSE priority, not DEBUG, and also goes to the file.
		if (isDebugMode)
			println(Log.VERBOSE, TAG + tag, msg);
	}
	
	/**
	 * 用于记录调试日志
	 * @param msg
	 * @param tr
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (isDebugMode)
			Log.v(TAG + tag, msg, tr);
	}
	
	/**
	 * 用于记录调试日志
	 * @param msg
	 */
	public static void d(String msg) {
		if (isDebugMode)
			Log.v(TAG, msg);
	}
	
	/**
	 * 用于记录调试日志
	 * @param msg
	 * @param tr
	 */
	public static void d(String msg, Throwable tr) {
		if (isDebugMode)
			Log.v(TAG, msg);
	}

	/**
	 * 用于记录系统捕捉到的异常出错信息日志
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		// Printed and saved to the file whatever the debug mode.
		println(Log.ERROR, TAG + tag + ERROR_KEY, msg);
	}

	/**
	 * 用于记录系统捕捉到的异常出错信息日志
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(TAG + tag + ERROR_KEY, msg);
	}

	/**
	 * 用于记录系统捕捉到的异常出错信息日志
	 * @param msg
	 */
	public static void e(String msg) {
		Log.e(TAG + ERROR_KEY, msg);
	}

	/**
	 * 用于记录系统捕捉到的异常出错信息日志
	 * @param msg
	 * @param tr
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(TAG + ERROR_KEY, msg, tr);
	}

	/**
	 * 用于记录重要的流程跳转日志
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (isDebugMode)
			println(Log.INFO, TAG + tag, msg);
	}
	
	/**
	 * 用于记录重要的流程跳转日志
	 * @param msg
	 * @param tr
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (isDebugMode)
			Log.i(TAG + tag, msg);
	}
	
	/**
	 * 用于记录重要的流程跳转日志
	 * @param msg
	 */
	public static void i(String msg) {
		if (isDebugMode)
			Log.i(TAG, msg);
	}
	
	/**
	 * 用于记录重要的流程跳转日志
	 * @param msg
	 * @param tr
	 */
	public static void i(String msg, Throwable tr) {
		if (isDebugMode)
			Log.i(TAG, msg);
	}
	
	/**
	 * 用于记录警告日志
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		// Always printed, and also saved to the file when one is open.
		println(Log.WARN, TAG + tag, msg);
	}

	/**
	 * 用于记录警告日志
	 * @param msg
	 * @param tr
	 */
	public static void w(String tag, String msg, Throwable tr) {
		Log.w(TAG + tag, msg);
	}

	/**
	 * 用于记录警告日志
	 * @param msg
	 */
	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	/**
	 * 用于记录警告日志
	 * @param msg
	 * @param tr
	 */
	public static void w(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}

	/**
	 * The parameter hides the field, so the caller's flag decides, not the mode set by initLogger.
	 */
	public static void dd(String tag, boolean isDebugMode, String msg) {
		if (isDebugMode)
			println(Log.VERBOSE, TAG + tag, msg);
	}
	
	/**
	 * Prints long text in slices of at most 4000 characters through Log.i only, never to the file.
	 * For example, 9000 characters gives three calls: 0–4000, 4000–8000 and 8000–9000. A null or
	 * empty message prints nothing.
	 */
	public static void dl(String tag, String msg) {
		if (isDebugMode) {
			int index = 0;
			int maxLength = 4000;// 控制一下，如果是最后的长度不够4000则全部输出
			String sub;
			while (index < (TextUtils.isEmpty(msg) ? 0 : msg.length())) {
				// When fewer than maxLength characters remain, the rest of the text is taken as
				// the last slice.
				if (msg.length() < index + maxLength) {
					sub = msg.substring(index);
				} else {
					sub = msg.substring(index, index + maxLength);
				}

				index += maxLength;
				Log.i(TAG + tag, sub);
			}
		}
	}
}

/*
 * Asks the server in the background for the newest player version for a client id. Back on the
 * main thread, it shows a toast when that version is newer than the one passed in. Any network,
 * status or parse failure gives null and is dropped without a message to the user.
 */
package com.youku.player.service;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.player.YoukuPlayerApplication;
import com.youku.player.base.api.URLContainer;
import com.youku.player.util.PlayerUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 版本更新检查：向服务器查询此client_id可用的最新版本，比当前版本新时提示更新
 */
public class VersionUpdateTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = VersionUpdateTask.class.getSimpleName();

	private String clientId;
	private int versionCode;

	public VersionUpdateTask(String clientId, int versionCode) {
		// 未连上API服务时ApiManager没有读取client_id，从manifest读取
		this.clientId = TextUtils.isEmpty(clientId) ? PlayerUtil.getClientId(YoukuPlayerApplication.context) : clientId;
		this.versionCode = versionCode;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			String url = URLContainer.YOUKU_WIRELESS_MAIN_DOMAIN + "tv/player/version/latest?client_id="
					+ URLEncoder.encode(clientId == null ? "" : clientId, "UTF-8") + "&version=" + versionCode;
			Logger.d(TAG, "check version: " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading give up after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "check version failed, http " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The whole body is buffered before parsing, because JSONObject needs the complete
			// text.
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Logger.e(TAG, "check version failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null result, or any status other than success, ends here without a message.
		if (result == null || !"success".equals(result.optString("status"))) {
			return;
		}
		// optInt gives 0 when the field is missing, so a current version of 5 compared with a
		// missing field only logs that the version is the latest.
		int latest = result.optInt("version_code");
		if (latest > versionCode) {
			String msg = "播放器有新版本 " + result.optString("version_name") + "，请更新：" + result.optString("url");
			Logger.d(TAG, msg + " " + result.optString("desc"));
			Toast.makeText(YoukuPlayerApplication.context, msg, Toast.LENGTH_LONG).show();
		} else {
			Logger.d(TAG, "version is the latest: " + versionCode);
		}
	}
}

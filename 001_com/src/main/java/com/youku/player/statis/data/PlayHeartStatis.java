/*
 * Sends a playback heartbeat every 60 seconds while started, carrying the current play position in
 * seconds. One shared instance holds the player controller and a started flag. startPlayHeart
 * posts the first message, and each handled message queues the next one before reporting.
 * stopPlayHeart cancels the queued message and drops the controller, so setPlayerControl must be
 * called again before the next start if a position is to be reported.
 */
package com.youku.player.statis.data;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.PlayerManager;

import java.lang.ref.WeakReference;

/**
 * 加速器的播放心跳
 */
public class PlayHeartStatis {
	private static final String TAG = "PlayHeartStatis";
	private static PlayHeartStatis playHeartStatis = new PlayHeartStatis();
	private static final int MSG_SEND_PLAY_HEART = 1001;
	private boolean hasStarted = false;
	private PlayerManager mPlayerControl = null;
	
	private PlayHeartStatis() {
	}
	
	public static PlayHeartStatis getInstance() {
		return playHeartStatis;
	}
	
	public void setPlayerControl(PlayerManager pc) {
		mPlayerControl = pc;
	}
	
	public void startPlayHeart() {
		LG.d(TAG, "startPlayHeart hasStarted : " + hasStarted);
		// Repeated starts return here, so at most one heartbeat chain runs at a time.
		if (hasStarted) {
			return;
		}
		hasStarted = true;
		try {
			mHandler.obtainMessage(MSG_SEND_PLAY_HEART).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlayHeart() {
		LG.d(TAG, "stopPlayHeart");
		try {
			mHandler.removeMessages(MSG_SEND_PLAY_HEART);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resetting the flag after the pending message is removed lets a later start begin a fresh
		// chain.
		this.mPlayerControl = null;
		hasStarted = false;
	}
	
	private Handler mHandler = new EventHandler(this);
	
	static class EventHandler extends Handler {

		private WeakReference<PlayHeartStatis> ref;

		public EventHandler(PlayHeartStatis manager) {
			ref = new WeakReference<PlayHeartStatis>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlayHeartStatis manager = ref.get();
			if (manager != null) {
				manager.EventHandleMessageg(msg);
			}
		}
	};

	public void EventHandleMessageg(Message msg) {
		try {
			// Queued before sending, so the next tick is scheduled even if sendPlayHeart throws.
			mHandler.sendEmptyMessageDelayed(MSG_SEND_PLAY_HEART, 60 * 1000);
			sendPlayHeart();
		} catch (Exception e) {}
	}
	
	private void sendPlayHeart() {
		// Stays -1 and nothing is reported when no controller is set; otherwise the division
		// truncates, e.g. 125400 becomes 125.
		long playPostion = -1;
		if (this.mPlayerControl != null) {
			// current position is in milliseconds, the heartbeat reports seconds
			playPostion = this.mPlayerControl.getCurrentPosition() / 1000;
			if (TrackYoukuStatis.canDataStatis()) {
				TrackYoukuStatis.playHeart(playPostion);
			}
		}
		LG.d(TAG, "sendPlayHeart : playPostion " + playPostion);
	}
}

/*
 * Holds only a listener contract: one callback for a captured frame with its rectangle, and one
 * for a player's new video size.
 */
package com.youku.player.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youku.player.player.BasePlayer;

/**
 * 视频画面相关的回调：截帧和画面尺寸变化。
 */
public class FrameEvent {

	public interface FrameListener {
		void onFrameCaptured(Bitmap bitmap, Rect rect);

		void onSizeChanged(BasePlayer bp, int width, int height);
	}
}

/*
 * Video view for the native player that passes its position and size to the native library instead
 * of sizing the view itself.
 */
package com.youku.player.widget;

import android.content.Context;

import com.youku.jni.YoukuMediaPlayer;

/**
 * 自研播放器（YoukuPlayer）的 SurfaceView，画面位置与大小交给 native 播放器。
 */
public final class YoukuVideoView extends VideoView {

    public YoukuVideoView(Context context) {
        super(context);
        mSurfaceHolder = getHolder();
    }

    /**
     * YoukuScreenView 传入左、上边距与显示宽高。
     */
    @Override
    public void setYoukuSurfaceViewSize(int xPos, int yPos, int width, int height) {
        // The native call takes the width and height first, then the x and y offsets.
        YoukuMediaPlayer.SetVideoView(width, height, xPos, yPos);
    }

    @Override
    public void setSystemSurfaceViewSize(int width, int height) {
    }
}

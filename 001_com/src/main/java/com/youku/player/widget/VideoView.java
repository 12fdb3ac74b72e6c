/*
 * An abstract SurfaceView base for the player's video surface: it takes the player's frame-render
 * and size-change callbacks with empty defaults and leaves surface sizing to subclasses. A flag
 * set through setIgnoreDestroy skips the SurfaceView handling of window visibility changes and
 * detachment, so that handling runs only while the flag is false.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.player.player.BasePlayer;

/**
 *
 * youku sdk 的 SurfaceView
 *
 */
public abstract class VideoView extends SurfaceView implements BasePlayer.OnRenderVideoFrameLisener,
        BasePlayer.OnVideoSizeChangedListener {

    /**
     * Not assigned here; getSurfaceHolder returns whatever a subclass stores, and null until then.
     */
    public SurfaceHolder mSurfaceHolder;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public abstract void setYoukuSurfaceViewSize(int xPos,
            int yPos, int width, int height);

    public abstract void setSystemSurfaceViewSize(int width,
            int height);

    @Override
    public void onVideoSizeChanged(BasePlayer player, int width, int height) {

    }

    @Override
    public void onRenderVideoFrame(Bitmap bitmap, Rect rect) {

    }
    /**
     * Defaults to false, so the SurfaceView behaviour below runs unless a caller opts out.
     */
    private boolean mIgnoreDestroy = false;
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        mIgnoreDestroy = ignoreDestroy;
    }

    public boolean getIgnoreDestroy() {
        return mIgnoreDestroy;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // While the flag is set, SurfaceView gets no visibility or detach notice from this view.
        if (!mIgnoreDestroy) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!mIgnoreDestroy) {
            super.onDetachedFromWindow();
        }
    }
}

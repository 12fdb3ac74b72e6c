/*
 * Sets up the system player's surface with push buffers and ties VR view rotation to user input.
 * Remote-control key events go through a RemoteControlTracker built in init, and touch drags
 * through a TouchTracker installed by createVideoTexture. Both feed yaw and pitch offsets into the
 * same VideoTexture. Until createVideoTexture runs, those offsets are dropped because
 * mVideoTexture is null.
 */
package com.youku.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.player.base.logger.LG;
import com.youku.player.utils.SystemInfo;
import com.youku.player.vr.RemoteControlTracker;
import com.youku.player.vr.TouchTracker;
import com.youku.player.vr.VideoTexture;

/**
 * System-player surface that also routes remote-control key input and touch drags to a VR VideoTexture.
 */
public final class SystemVideoView extends VideoView {

    private final static String TAG = "SystemVideoView";
    private Context context;
    private VideoTexture mVideoTexture;

    public SystemVideoView(Context context) {
        super(context);
        init(context);
    }

    public SystemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public SystemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // mSurfaceHolder is inherited; it is kept here so setSystemSurfaceViewSize can fix the
        // buffer size later.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initRemoteControlTracker();
    }

    private AdvertPlayerControl mMediaController;

    public void setMediaController(AdvertPlayerControl mc) {
        this.mMediaController = mc;
    }

    @Override
    public void setYoukuSurfaceViewSize(int xPos, int yPos, int width, int height) {

    }

    /**
     * Fixes the surface buffer size on every device model except the one named here, where the
     * holder keeps its own size.
     */
    @Override
    public void setSystemSurfaceViewSize(int surfaceWidth, int surfaceHeight) {
        if (mSurfaceHolder != null && !"YK-K1S".equals(SystemInfo.getDeviceModel())) {
            mSurfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Each call builds a new VideoTexture and installs a new touch listener, replacing any earlier
     * one; the listeners read mVideoTexture when an event arrives, so they target the latest
     * texture.
     */
    public VideoTexture createVideoTexture(Surface s) {
        mVideoTexture = new VideoTexture(s, context);
        // 拖动画面转动VR视角，点击仍交给点击监听
        setOnTouchListener(new TouchTracker(context, new TouchTracker.TouchEventListener() {
            @Override
            public void onTouch(float yaw, float pitch) {
                if (mVideoTexture != null) {
                    mVideoTexture.setYawPitchOffset(yaw, pitch);
                }
            }

            @Override
            public void onClick() {
                performClick();
            }
        }));
        return mVideoTexture;
    }

    private void initRemoteControlTracker() {
        remoteControlTracker = new RemoteControlTracker(context, new RemoteControlTracker.KeyEventListener() {

            @Override
            public void onKeyEvent(float rx, float ry) {
                LG.d(TAG, "initRemoteControlTracker onKeyEvent ");
                if (mVideoTexture != null) {
                    mVideoTexture.setYawPitchOffset(rx, ry);
                }
            }
        });
    }

    private RemoteControlTracker remoteControlTracker;

    /**
     * The tracker is created in every constructor, so this and the other delegating methods below
     * can be called any time after construction.
     */
    public void changeVideoOrientation(int keyCode, float move) {
        remoteControlTracker.startKeyEvent(keyCode, move);
    }

    /**
     * 根据角度修改方向
     * 
     * @param direction
     * @param degree
     */
    public void changeVideoOrientationByDegree(int direction, float degree) {
        remoteControlTracker.rotate(direction, degree);
    }

    /**
     * 恢复VR的方向
     */
    public void resetVrVideoPositioin() {
        remoteControlTracker.reset();
    }

    /**
     * 判断是否重置VR陀螺仪的位置
     */
    public boolean isVrReseted() {
        return remoteControlTracker.isReseted();
    }

    public void setVrVideoDrift(float drift) {
        remoteControlTracker.setVrVideoDrift(drift);
    }


}

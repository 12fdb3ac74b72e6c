/*
 * Declares what an advert player view offers its owner: playback control, full-screen and control
 * visibility, overlay views, a PlayerManager status link, size-change callbacks and an opaque data
 * object.
 */
package com.youku.player.widget;

import android.view.View;

import com.youku.player.manager.PlayerManager;

public interface AdvertPlayerControl {

    public boolean isPlaying();

    public void start();

    public void prepare();

    public void stop();

    public void setFullScreen(boolean isFullScreen);

    void setControlsVisible(boolean adCloseState, boolean visible);

    void addOverlayView(View overlayView);

    void setStatusListener(PlayerManager manager);

    /**
     * Callback for reporting a new width and height, registered through setSizeChangedListener.
     */
    public interface SizeChangedListener{
        public void onSizeChanged(int width, int height);
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener);

    public void setData(Object data);

}

/*
 * Fans playback and frame callbacks out to every registered listener through one process-wide
 * instance obtained from getInstance. It implements both listener interfaces itself, so a producer
 * can hold this object as its single listener, and each callback it receives is forwarded to the
 * matching list in registration order. Registration keeps each listener at most once, and
 * clearListeners empties both lists together. In every dispatch method the try surrounds the whole
 * loop, so an exception from one listener is printed and the listeners after it miss that one
 * event.
 */
package com.youku.player.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youku.player.player.BasePlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @see PlayEvent.PlaybackEventListener
 * @see FrameEvent.FrameListener
 */
public class PlayEventDispatcher implements PlayEvent.PlaybackEventListener, FrameEvent.FrameListener {

    /**
     * Volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed instance, not just a non-null reference.
     */
    private static volatile PlayEventDispatcher sInstance;
    private PlayEventDispatcher() {
        try {
            // Copy-on-write lists: the dispatch loops iterate over a snapshot, so a listener may add
            // or remove listeners, itself included, while an event is dispatched.
            playbackListeners = new CopyOnWriteArrayList<PlayEvent.PlaybackEventListener>();
            frameListeners = new CopyOnWriteArrayList<FrameEvent.FrameListener>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 一个全局唯一实例
     */
    public static PlayEventDispatcher getInstance() {
        // The unlocked check lets every call after the first skip synchronization; the second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (PlayEventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new PlayEventDispatcher();
                }
            }
        }
        return sInstance;
    }

    private List<PlayEvent.PlaybackEventListener> playbackListeners;
    private List<FrameEvent.FrameListener> frameListeners;

    /**
     * 添加一个在播放过程中产生的回调
     */
    public void addPlaybackListener(PlayEvent.PlaybackEventListener listener) {
        try {
            // Membership is tested with equals, so adding the same listener twice still gives one
            // delivery per event.
            if (playbackListeners.contains(listener)) {
                return;
            }
            playbackListeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePlaybackListener(PlayEvent.PlaybackEventListener listener) {
        try {
            // Removing a listener that was never added leaves the list unchanged.
            playbackListeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFrameListener(FrameEvent.FrameListener listener) {
        try {
            if (frameListeners.contains(listener)) {
                return;
            }
            frameListeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFrameListener(FrameEvent.FrameListener listener) {
        try {
            frameListeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除所有监听事件
     */
    public void clearListeners() {
        try {
            // Empties both lists on the shared instance, so listeners registered by any caller are
            // dropped, not only the caller's own.
            playbackListeners.clear();
            frameListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameCaptured(Bitmap bitmap, Rect rect) {
        try {
            // Every listener gets the same Bitmap and Rect objects, so a change one listener makes
            // to them is seen by the listeners after it.
            for (FrameEvent.FrameListener lis : frameListeners) {
                lis.onFrameCaptured(bitmap, rect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(BasePlayer bp, int width, int height) {
        try {
            for (FrameEvent.FrameListener lis : frameListeners) {
                // Size changes go only to frame listeners; a listener added with
                // addPlaybackListener never receives them.
                lis.onSizeChanged(bp, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotify(int type, int extra) {
        try {
            // Playback events go only to playbackListeners; a listener added with addFrameListener
            // never receives them.
            for (PlayEvent.PlaybackEventListener lis : playbackListeners) {
                lis.onNotify(type, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int type, int arg1, int arg2) {
        try {
            for (PlayEvent.PlaybackEventListener lis : playbackListeners) {
                lis.onError(type, arg1, arg2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferState(int type, boolean isSystem, int progress) {
        try {
            for (PlayEvent.PlaybackEventListener lis : playbackListeners) {
                lis.onBufferState(type, isSystem, progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackResult(boolean current, int userAction, int result) {
        try {
            for (PlayEvent.PlaybackEventListener lis : playbackListeners) {
                lis.onPlaybackResult(current, userAction, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingSize(int size) {
        try {
            for (PlayEvent.PlaybackEventListener lis : playbackListeners) {
                lis.onBufferingSize(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

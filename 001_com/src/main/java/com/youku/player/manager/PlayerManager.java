/*
 * Declares the control surface of a video player: setup (init, setContext, setDataSource,
 * setPlayUrl), playback control (prepare, play, pause, resume, stop, seeking, episode navigation),
 * queries of position, duration, buffering, size and state, choices of definition, language,
 * subtitle and decode type, and registration of PlayEvent and FrameEvent listeners. It holds only
 * int constants and abstract methods, so ordering rules such as calling init before use are left
 * to each implementation. Several pairs share a signature, for example getDuration and
 * getVideoDuration, getDefinitions and getSupportDefinitions, and addPlayListener and
 * setPlaybackEventListener.
 */
package com.youku.player.manager;

import android.content.Context;

import com.youku.player.entity.Attachment;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.datasource.PlayerDataSource;

import java.util.ArrayList;
import java.util.List;

public interface PlayerManager {

    // -- --- --  对外暴露的所有常量定义位于此处 开始  -- --- --
    // 播放界面： 正常、全屏、适屏
    public static final int SCREEN_NORMAL = 0;
    /**
     * Screen modes are plain ints 0 to 2 rather than an enum, so any int compiles wherever one of
     * them is expected.
     */
    public static final int SCREEN_FULL = 1;
    public static final int SCREEN_FIT = 2;

    // 播放过程中的解码方式
    public static final int DECODE_AUTO = 0;
    /**
     * Decode types use the same plain-int scheme, with DECODE_AUTO as 0.
     */
    public static final int DECODE_HARD = 1;
    public static final int DECODE_SOFT = 2;

    // 播放分辨率定义
    public static final int QUALITY_LOW   = 0;
    /**
     * The fixed qualities rise in step from LOW at 0 to ULTRA at 3, so they can be ordered by
     * comparing the ints.
     */
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH   = 2;
    public static final int QUALITY_ULTRA  = 3;
    /**
     * QUALITY_AUTO is 4, numerically above ULTRA, so code that ranks qualities by size would place
     * it above ultra unless it handles 4 separately.
     */
    public static final int QUALITY_AUTO  = 4;
    // -- --- --  对外暴露的所有常量定义位于此处 结束  -- --- --

    /**
     * 在播放器使用之前、进行相应的初始化操作
     *
     * @param ctx
     */
    public abstract void init(Context ctx);

    /**
     * 返回播放器的当前状态
     *
     * @return
     */
    public abstract PlayInfo getPlayInfo();

    /**
     * 准备播放器数据
     */
    public abstract void prepare();

    /**
     * 暂停播放器
     */
    public abstract void pause();

    /**
     * 恢复播放器
     */
    public abstract void resume();

    public abstract void setFullScreen(boolean fullScreen);

    /**
     * 停止播放器
     */
    public abstract void stop();

    /**
     * 设置控制组件的是否可见
     *
     * @param flag
     * @param animation
     */
    public abstract void setControlsVisible(boolean flag, boolean animation);
    /**
     * 当前源数据的清晰度是否支持
     *
     * @param quality
     */
    public abstract boolean isDefinitionSupported(int quality);

    /**
     * 当前源数据的语言是否支持
     *
     * @param languageBean
     * @return
     */
    public abstract boolean isLanguageSupported(VideoInfo.LanguageBean languageBean);

    /**
     * 设置播放地址
     *
     * @param playUrl
     */
    public abstract void setPlayUrl(String playUrl);

    /**
     * Returns a concrete ArrayList, so an implementation cannot return another List type;
     * getSubtitleAttachments has the same constraint.
     */
    public abstract ArrayList<Attachment> getAttachments();

    /**
     * 设置播放的速度
     *
     * @param speed
     */
    public abstract void setSpeed(int speed);

    /**
     * 判断quality是否允许有分辨率切换
     *
     * @param quality
     * @return
     */
    public abstract boolean canSwitchDefinition(int quality);

    /**
     * 判断quality是否存在
     *
     * @param quality
     * @return
     */
    public abstract boolean hasDefinition(int quality);

    /**
     * 判断decodeType解码方式是否允许
     *
     * @param decodeType
     * @return
     */
    public abstract boolean isDecodeTypeAllowed(int decodeType);

    /**
     * @param isAdvance 是否是提前获取下一个
     * @return
     */
    public abstract int getNextIndex(boolean isAdvance);

    public abstract boolean isLive();

    public abstract boolean isPaused();

    public abstract boolean hasNext();

    public abstract int getCurrentIndex();

    /**
     * 获取视频的总时长
     * @return
     */
    public abstract int getDuration();
    /**
     * 获取视频当前播放的位置
     * @return
     */
    public abstract int getCurrentPosition();

    /**
     * 获取网络缓冲百分比
     *
     * @return
     */
    public abstract int getBufferPercent();

    /**
     * 获取视频宽
     *
     * @return
     */
    public abstract int getWidth();

    /**
     * 获取视频高
     *
     * @return
     */
    public abstract int getHeight();

    public abstract int getVideoType();

    /**
     * 当前视频支持的分辨率的列表
     * @return
     */
    public abstract List<Integer> getDefinitions();

    /**
     * 当前的播放界面是否是全屏界面
     * @return
     */
    public abstract boolean isFullScreen();

    /**
     * 当前播放器是否就绪、等待start或resume
     *
     * @return
     */
    public abstract boolean isPlayerReady();

    /**
     * 设置播放界面展示的模式
     * @param mode
     */
    public abstract void setPlayMode(int mode);

    /**
     * 为播放器配置一个数据源、用于获取服务端配置数据
     * @param dataSource
     */
    public abstract void setDataSource(PlayerDataSource dataSource);

    /**
     * 添加关于播放器的相关监听事件、详细参考{@link PlayEvent}
     * @param listener
     */
    public abstract void addPlayListener(PlayEvent.PlaybackEventListener listener);

    /**
     * setFrameListener and setVideoRenderListener share this signature, each taking one
     * FrameEvent.FrameListener.
     */
    public abstract void setFrameListener(FrameEvent.FrameListener frameListener);

    /**
     * setPlayerViewListener and setPlayView likewise share a signature, each taking one
     * PlayEvent.PlayerViewListener.
     */
    public abstract void setPlayerViewListener(PlayEvent.PlayerViewListener playerViewListener);

    /**
     * 设置屏幕方向
     * @param orientation
     */
    public abstract void setOrientation(int orientation);

    /**
     * 获取当前的状态
     * @return
     */
    public abstract int getState();

    /**
     * 设置视频的缩放比例
     * @param widthScale
     * @param heightScale
     */
    public abstract void setScale(Float widthScale, Float heightScale);

    // -- 播放控制（PlayerManager2 实现，YoukuVideoPlayer 调用） --
    public abstract void setContext(Context context);

    public abstract void setSubtitleLang(String subtitleLangcode);

    public abstract ArrayList<Attachment> getSubtitleAttachments();

    /**
     * playOrPause takes no argument, so the implementation chooses from its own state whether to
     * play or to pause.
     */
    public abstract void playOrPause();

    public abstract void play();

    /**
     * playNext carries a boolean auto flag that playPrevious lacks.
     */
    public abstract void playNext(boolean auto);

    public abstract void playPrevious();

    public abstract void playEpisode(int index);

    /**
     * @param resumable 是否保留播放位置以便继续播放
     * @param isInit    是否因重新设置数据源而停止
     */
    public abstract void stop(boolean resumable, boolean isInit);

    /**
     * changeDefinition, changeLanguage, seekTo, fastForward and rewind return a boolean where the
     * other control methods return void; what true means is left to the implementation.
     */
    public abstract boolean changeDefinition(int newDefinition);

    public abstract boolean changeLanguage(VideoInfo.LanguageBean lang);

    public abstract boolean seekTo(int whereto);

    public abstract int getSeekStep(boolean direction);

    public abstract boolean fastForward(int sec);

    public abstract boolean rewind(int sec);

    public abstract boolean canSeek();

    public abstract boolean canPause();

    public abstract boolean canChangeDefinition();

    public abstract int getBufferPosition();

    public abstract int getVideoDuration();

    public abstract int getPlayState();

    public abstract int getDefinition();

    public abstract List<Integer> getSupportDefinitions();

    public abstract boolean isAdShowing();

    public abstract boolean isPreAdShowing();

    public abstract void setPlaybackEventListener(PlayEvent.PlaybackEventListener listener);

    public abstract void setVideoRenderListener(FrameEvent.FrameListener listener);

    public abstract void setPlayView(PlayEvent.PlayerViewListener view);

    public abstract void switchDecodeType(int type);

    public abstract int getHardwareState();

    /**
     * setVolume and setScale take boxed Float values, so a caller may pass null, and an
     * implementation that unboxes without a check throws NullPointerException.
     */
    public abstract void setVolume(Float leftVolume, Float rightVolume);

    /**
     * 提高或降低媒体音量一级
     * @return 调整后的音量
     */
    public abstract int adjustVolume(boolean higher);

}

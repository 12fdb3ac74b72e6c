/*
 * Hosts a video surface and its overlays (subtitles, ad countdown, watermark, pause ad, a debug
 * label and a loading image) in one RelativeLayout, and sizes the video inside it. onBuild is what
 * attaches the children: it clears the layout, then adds the video view first and the loading
 * image last, so later children draw on top. The PlayerViewListener callbacks feed it.
 * onScreenRange records the decoded video size and recomputes letterbox margins via
 * setVideoViewSize. onPause, onPlay, setPauseAdvertShow and waterMarkEnable only post messages to
 * a handler that applies the change later on its own thread. The pause ad's tag string, either
 * show or hide, is state shared between the show request and the ad-arrival path, and release
 * drops every reference and the handler, after which the posting methods do nothing.
 */
package com.youku.player.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayEvent;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class YoukuScreenView extends RelativeLayout implements PlayEvent.PlayerViewListener {

    private static final String TAG = "YoukuScreenView";

    /**
     * View id that mOnClickListener matches before forwarding a tap to onVideoClickListener.
     */
    private static final int SCREEN_CONTAINER_ID = 0x00000003;

    private static final float COUNT_DOWN_TEXT_SIZE_IN_SP = 18;
    /**
     * Used as 20 dp for the subtitle margins but as 20 raw pixels for the countdown margins,
     * because the two callers pass different units to getRawSize.
     */
    private static final float COUNT_DOWN_PADDING_IN_DP = 20;
    /**
     * Extra horizontal inset added to the subtitle margins on top of the video margins; at 0,
     * subtitles span exactly the picture's width.
     */
    private static final int SUBTITLE_MARGIN_LEFT_RIGHT = 0;


    private VideoAdvertView mCountDownView;
    private ImageView mWaterMarkerView;

    private PauseAdvertView mPauseAdvertView;
    private VideoView mCurrentVideoView = null;
    private SubtitleView mSubtitleView = null;
    private TextView mInnerText;

    private String mWaterMarkResName = null;// 由 setWaterMarkResName(String) 赋值

    // layout default value.
    private RelativeLayout.LayoutParams mWaterMarkerLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private RelativeLayout.LayoutParams mAdvertCountDownLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,// width
            ViewGroup.LayoutParams.WRAP_CONTENT);// height
    private RelativeLayout.LayoutParams mPauseAdvertLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Bottom-aligned in initSubtitleView; setVideoViewSize later overwrites its 20 dp margins with
     * the video's own margins.
     */
    private RelativeLayout.LayoutParams mSubtitleViewLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,// width
            ViewGroup.LayoutParams.WRAP_CONTENT);//height

    /**
     * setVideoViewSize writes the letterbox margins into this object, and setViewParams reassigns
     * it to the video view so the new margins take effect.
     */
    private RelativeLayout.LayoutParams mVideoViewLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,// width
            ViewGroup.LayoutParams.MATCH_PARENT);// height

    private RelativeLayout.LayoutParams mInnerTextLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,// width
            ViewGroup.LayoutParams.WRAP_CONTENT);

    @SuppressWarnings("unused")
    private RelativeLayout.LayoutParams mDefintionLP = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,// width
            ViewGroup.LayoutParams.WRAP_CONTENT);// height
    @Deprecated
    private OnClickListener onVideoClickListener;
    /**
     * Layout size used by the last setVideoViewSize run (measured size or the scale override); it
     * is handed to the pause ad as its container size.
     */
    private int mVideoLayoutWidth, mVideoLayoutHeight;
    /**
     * Decoded video size from onScreenRange; while either value is 0, setVideoViewSize falls back
     * to zero margins.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * Percent of the layout the picture may occupy; -1 disables sizing and leaves zero margins.
     */
    private int screenPercent = 100;
    /**
     * 1 forces 16:9, 2 forces 4:3, and any other value keeps the video's own aspect ratio.
     */
    private int scaleType = -1;
    /**
     * When both scale sizes differ from -1, they replace the measured width and height in
     * setVideoViewSize.
     */
    private int scaleLayoutWidth = -1;
    private int scaleLayoutHeight = -1;
    private ImageView loadingPageView;

    /**
     * Message codes dispatched by EventHandleMessageg; each public entry point posts one of these
     * instead of touching the views directly.
     */
    private static final int EVENT_PLAY_PROCESS = 0x1;
    private static final int EVENT_PAUSE_PROCESS = 0x2;
    private static final int EVENT_WATER_MART_PROCESS = 0x3;
    private static final int EVENT_PAUSE_SHOW_PROCESS = 0x4;

    /**
     * Holds the view weakly so that a message still in the queue does not keep the view reachable;
     * messages arriving after the view has been collected are dropped.
     */
    static class ScreenViewHandler extends Handler {

        private WeakReference<YoukuScreenView> screenView;

        public ScreenViewHandler(YoukuScreenView screenView) {
            this.screenView = new WeakReference<YoukuScreenView>(screenView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YoukuScreenView screenView = this.screenView.get();
            if (screenView != null) {
                screenView.EventHandleMessageg(msg);
            }
        }

    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs this view;
     * release sets it to null, which turns the posting methods into no-ops.
     */
    ScreenViewHandler myHandler = new ScreenViewHandler(this);

    /**
     * Unpacks each message and runs the matching *Process method on the handler's thread.
     */
    private void EventHandleMessageg(Message msg) {
        switch (msg.what) {
            case EVENT_PLAY_PROCESS:
                onPlayProcess((PauseAdvertView.PauseAdvertListener) msg.obj);
                break;
            case EVENT_PAUSE_PROCESS:
                @SuppressWarnings("unchecked") ArrayList<Object> list = (ArrayList<Object>) msg.obj;
                // The pause payload must be exactly the three-element list built by onPause;
                // anything else is ignored, and a wrong element type raises a cast exception that
                // is caught below.
                if (list != null && list.size() == 3) {
                    try {
                        AdInfo adInfo = (AdInfo) list.get(0);
                        Bitmap bitmap = (Bitmap) list.get(1);
                        PauseAdvertView.PauseAdvertListener pauseAdvertListener = (PauseAdvertView.PauseAdvertListener) list.get(2);
                        onPauseProcess(adInfo, bitmap, pauseAdvertListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case EVENT_WATER_MART_PROCESS:
                // obj carries the autoboxed Boolean from waterMarkEnable; a null obj counts as
                // disabled.
                boolean enable = msg.obj != null ? (boolean) msg.obj : false;
                waterMarkEnableProcess(enable);
                break;
            case EVENT_PAUSE_SHOW_PROCESS:
                // arg1 is 1 for show and 0 for hide, as set by setPauseAdvertShow.
                boolean isShow = (msg.arg1 == 1);
                PauseAdvertView.PauseAdvertListener pauseAdvertListener = (PauseAdvertView.PauseAdvertListener) msg.obj;
                setPauseAdvertShowProcess(isShow, pauseAdvertListener);
                break;
            default:
                break;
        }
    }

    public YoukuScreenView(Context context) {
        super(context);
        init(context);
    }

    public YoukuScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YoukuScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * initScreenContainer runs first, and its onBuild clears the layout before any overlay exists,
     * so only the video view is attached at that point. initSubtitleView then adds the subtitle
     * view itself. The pause ad, watermark, countdown, debug text and loading page are created
     * here but are attached only by a later onBuild call.
     */
    public void init(Context context) {
        initScreenContainer();
        initSubtitleView();
        initPausedAdvert();
        initWaterMarker(); // 有个水印初始化
        initCountDown();
        initInnerTest();
        initLoadingPage();
    }

    /**
     * Full-size image kept GONE until showLoadingPageView sets a bitmap and a visibility; FIT_XY
     * stretches the bitmap over the whole view.
     */
    private void initLoadingPage() {
        if (loadingPageView == null) {
            loadingPageView = new ImageView(AppContext.getInstance().getContext());
            loadingPageView.setScaleType(ImageView.ScaleType.FIT_XY);
            loadingPageView.setVisibility(GONE);
        }
    }

    private void initInnerTest() {
        // The debug label exists only when core logging is on; its margins place it 30 dp below
        // the top-right corner.
        if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN) {
            try {
                if (mInnerText == null) {
                    mInnerText = new TextView(AppContext.getInstance().getContext());
                    mInnerText.setVisibility(GONE);
                    int marginTop = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                    mInnerTextLP.setMargins(0, marginTop, 0, 0);
                    mInnerTextLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mInnerTextLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启内部测试信息显示
     */
    public void setInnerTestShow() {
        // Builds a four-line report: SDK version, build time, decode type name and whether the
        // device supports H.265. Nothing appears on screen unless onBuild has already attached
        // mInnerText.
        if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN) {
            if (mInnerText != null) {
                String txt = "";
                txt += "player_sdk_version : " + "2.1.0.620" + "\n";
                txt += "player_sdk_build : " + PackageUtils.getSdkBuildTime(AppContext.getInstance().getContext()) + "\n";
                txt += "player_type : " + getPlayerDecodeTypeHint() + "\n";
                txt += "player_h265 : " + PlayerUACheckUtils.isSupportH265Device(AppContext.getInstance().getContext());
                mInnerText.setText(txt);

                mInnerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 获取播放器解码类型描述
     */
    public static String getPlayerDecodeTypeHint() {
        String hint;
        int type;
        // A configured PLAYER_DECODE_TYPE_VALUE takes precedence, and -1 defers to the decode type
        // the current playback reports. Example: config -1 with playerCurrentDecodeType 3 yields
        // MEDIACODEC; any value outside 0 to 7 yields DEFAULT_SYSTEM.
        if (ReleaseConfig.PLAYER_DECODE_TYPE_VALUE == -1) {
            type = AppContext.getInstance().playParams.playerCurrentDecodeType;
        } else {
            type = ReleaseConfig.PLAYER_DECODE_TYPE_VALUE;
        }
        LG.d(TAG, "getPlayerDecodeTypeHint type : " + type);

        switch (type) {
            case 0:
                hint = "SYSTEM";
                break;
            case 1:
                hint = "SOFTWARE";   //软解
                break;
            case 2:
                hint = "STAGEFRIGHT";
                break;
            case 3:
                hint = "MEDIACODEC";
                break;
            case 4:
                hint = "AMPLAYER";
                break;
            case 5:
                hint = "J-MEDIACODEC";
                break;
            case 6:
                hint = "K1";
                break;
            case 7:
                hint = "JMEDIACODEC_4_MTK";   //联发科
                break;
            default:
                hint = "DEFAULT_SYSTEM";
                break;
        }
        return hint;
    }

    /**
     * Called only from onBuild, so the debug label sits just above the video and below every other
     * overlay.
     */
    private void addInnerTest() {
        if (ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN) {
            if (mInnerText != null) {
                addView(mInnerText, mInnerTextLP);
            }
        }
    }

    /**
     * Hidden until waterMarkEnableProcess receives true while a resource name is set; pinned
     * top-right with 30 dp margins on all sides.
     */
    private void initWaterMarker() {
        if (mWaterMarkerView == null) {
            mWaterMarkerView = new ImageView(AppContext.getInstance().getContext());
            mWaterMarkerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mWaterMarkerView.setVisibility(GONE);
            int margin = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            mWaterMarkerLP.setMargins(margin, margin, margin, margin);
            mWaterMarkerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mWaterMarkerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    /**
     * 设值水印资源
     */
    public void setWaterMarkResName(String markerResourceName) {
        // The name is resolved as a drawable in the app package only when the watermark is
        // enabled, so a name set after enabling shows only on the next waterMarkEnable(true).
        this.mWaterMarkResName = markerResourceName;
    }

    /**
     * Delegates to setAdvertCountDownRes, which paints the countdown view's background black.
     */
    public void setAdCountDownResName(String markerResourceName) {
        setAdvertCountDownRes();
    }

    /**
     * This listener receives this screen view from mOnClickListener when a child with
     * SCREEN_CONTAINER_ID is clicked.
     */
    public void setOnVideoClickListener(
            OnClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    private void initScreenContainer() {
        LG.d(TAG, "initScreenContainer.");
        addVideoView();
    }

    /**
     * The null guard keeps a second call from replacing an existing video view; the surface
     * callback only logs lifecycle events. onBuild performs the attach and records the new view as
     * current.
     */
    private void addVideoView() {
        LG.d(TAG, "addVideoView.");
        if (mCurrentVideoView == null) {
            LG.d(TAG, "addVideoView. onBuild");
			/* Add content VideoView */
            YoukuVideoView videoView = new YoukuVideoView(AppContext.getInstance().getContext());
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    LG.d(TAG, "addVideoView surfaceDestroyed.");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    LG.d(TAG, "addVideoView surfaceCreated.");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    LG.d(TAG, "addVideoView surfaceChanged.");
                }
            });
            onBuild(videoView);
        }
    }

    /**
     * Makes the subtitle view visible on first use, then passes the text on; it logs and returns
     * if release has cleared the view.
     */
    public void updateSubtitle(String subtitle) {
        LG.d(TAG, "updateSubtitle .");
        if (mSubtitleView == null) {
            LG.e(TAG, " updateSubtitle mSubtitleView is null.");
            return;
        }
        if (mSubtitleView.getVisibility() != View.VISIBLE) {
            mSubtitleView.setVisibility(View.VISIBLE);
        }
        mSubtitleView.doPlayerShowSubtitleAction(subtitle);
    }

    public void setUpdateSubtitleViewGone() {
        if (mSubtitleView == null) {
            LG.e(TAG, " setUpdateSubtitleViewGone mSubtitleView is null.");
            return;
        }
        if (mSubtitleView.getVisibility() == View.VISIBLE) {
            LG.d(TAG, "setUpdateSubtitleViewGone.");
            mSubtitleView.setVisibility(View.GONE);
        }
    }

    private void initSubtitleView() {
        LG.d(TAG, "initSubtitleView.");
        if (mSubtitleView == null) {
            mSubtitleView = new SubtitleView(AppContext.getInstance().getContext());
            mSubtitleViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int margin = getRawSize(TypedValue.COMPLEX_UNIT_DIP, COUNT_DOWN_PADDING_IN_DP);
            mSubtitleViewLP.setMargins(margin, margin,
                    margin, margin);
            addView(mSubtitleView, mSubtitleViewLP);
        }
    }

    /**
     * Pinned top-right; the margin uses raw pixel units, so COUNT_DOWN_PADDING_IN_DP gives 20 px
     * here.
     */
    private void initCountDown() {
        LG.d(TAG, "initCountDown.");
        if (mCountDownView == null) {
            mCountDownView = new VideoAdvertView(AppContext.getInstance().getContext());
            mAdvertCountDownLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mAdvertCountDownLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = getRawSize(TypedValue.COMPLEX_UNIT_PX, COUNT_DOWN_PADDING_IN_DP);
            mAdvertCountDownLP.setMargins(margin, margin, margin, margin);
        }
    }

    /**
     * Converts a size to pixels with the app's display metrics, returning 0 when AppContext has no
     * context. Example: 30 dip at a density of 2.0 gives 60.
     */
    private int getRawSize(int unit, float size) {
        if (AppContext.getInstance().getContext() == null) {
            return 0;
        } else {
            Resources r = AppContext.getInstance().getContext().getResources();
            return (int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        }
    }

    /**
     * 当VideoView创建好时回调
     */
    @Override
    public void onBuild(VideoView videoView) {
        // removeAllViews runs first so that repeated calls never add a child twice. Re-adding in
        // this order sets the stacking, since RelativeLayout draws later children on top: video,
        // debug text, subtitles, countdown, watermark, pause ad, then the full-size loading page
        // over everything.
        LG.d(TAG, "onBuild.");
        removeAllViews();
        // CENTER_IN_PARENT, together with the equal margins from setVideoViewSize, keeps the
        // picture centred.
        mVideoViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, mVideoViewLP);
        mCurrentVideoView = videoView;
        addInnerTest();
        if (mSubtitleView != null) {
            addView(mSubtitleView, mSubtitleViewLP);
        }
        if (mCountDownView != null) {
            addView(mCountDownView, mAdvertCountDownLP);
        }
        if (mWaterMarkerView != null) {
            addView(mWaterMarkerView, mWaterMarkerLP);
        }
        if (mPauseAdvertView != null) {
            // RelativeLayout.TRUE is the value addRule(int) uses internally.
            mPauseAdvertLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(mPauseAdvertView, mPauseAdvertLP);
        }
        if (loadingPageView != null) {
            addView(loadingPageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 当VideoView获取到视频宽高时回调
     */
    @Override
    public void onScreenRange(BasePlayer basePlayer, VideoView videoView, int width, int height) {
        // Stores the decoded size and the player, then recomputes margins with the current percent
        // and pushes the params to the views.
        LG.d(TAG, "onScreenRange viewWidth : " + width + " ,viewHeight : " + height);
        mVideoWidth = width;
        mVideoHeight = height;
        mBasePlayer = basePlayer;
        mCurrentVideoView = videoView;
        setVideoViewSize(screenPercent);
        setViewParams();
    }

    /**
     * Reassigning the shared params triggers a new layout with the latest margins; postInvalidate
     * schedules a redraw and may be called from a non-UI thread.
     */
    public void setViewParams() {
        if (mCurrentVideoView != null) {
            mCurrentVideoView.setLayoutParams(mVideoViewLP);
        }
        if (mSubtitleView != null) {
            mSubtitleView.setLayoutParams(mSubtitleViewLP);
        }
        this.postInvalidate();
    }

    /**
     * 设置屏幕显示百分比
     *
     * @param percent     0 - 100
     * @param scaleType   1 : 16:9, 2 : 4:3
     * @param scaleWidth  如果要设置16:9, 4:3的比例, 指定的宽度
     * @param scaleHeight 如果要设置16:9, 4:3的比例, 指定的高度
     */
    public void setScreenPercent(int percent, int scaleType, int scaleWidth, int scaleHeight) {
        // All four settings are stored before recomputing, so later onScreenRange calls keep using
        // them. Example: percent 100, scaleType 1 and a 1280 by 720 size make a 16:9 picture that
        // fills that box.
        LG.d(TAG, "setScreenPercent percent : " + percent);
        this.screenPercent = percent;
        this.scaleType = scaleType;
        this.scaleLayoutWidth = scaleWidth;
        this.scaleLayoutHeight = scaleHeight;
        setVideoViewSize(screenPercent);
        setViewParams();
    }

    /**
     * The tag string records whether a pause ad may be shown; it starts as show, while the view
     * itself starts GONE.
     */
    private void initPausedAdvert() {
        LG.d(TAG, "initPausedAdvert.");
        if (mPauseAdvertView == null) {
            mPauseAdvertView = new PauseAdvertView(AppContext.getInstance().getContext());
            // show为显示
            mPauseAdvertView.setTag("show");
            mPauseAdvertView.setVisibility(View.GONE);
        }
    }

    private BasePlayer mBasePlayer;

    /**
     * Forwards a click to onVideoClickListener only for a view whose id is SCREEN_CONTAINER_ID,
     * passing this screen view rather than the clicked child.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View clickView) {
            if (clickView == null) {
                return;
            }
            switch (clickView.getId()) {
                case SCREEN_CONTAINER_ID:
                    LG.d(TAG, "onClick, SCREEN_CONTAINER_ID");
                    if (onVideoClickListener != null) {
                        onVideoClickListener.onClick(YoukuScreenView.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /* 设值播放页广告倒计时资源 */
    private void setAdvertCountDownRes() {
        if (mCountDownView != null) {
            mCountDownView.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Ends the pre-roll countdown: hides and closes the view, reports the end to AdvertManager,
     * clears its TrueView state, releases it and stops the Track4AD timing. All of this is skipped
     * once release has cleared the countdown view.
     */
    public void updateCountDownComplete() {
        if (mCountDownView != null) {
            LG.d(TAG, "updateCountDownComplete.");
            mCountDownView.setVisibility(View.GONE);
            mCountDownView.close();

            AdvertManager.getInstance().sendODDAdvert();
            AdvertManager.getInstance().aliEndDisposeAdvert(AdvertManager.getInstance().getAdvertLength(), 2);
            AdvertManager.getInstance().clearTrueViewAdvert();
            AdvertManager.getInstance().release();

            Track4AD.adEndPlaySystemTotalTime();
        }
    }

    /**
     * 更新广告区域
     *
     * @param msgWhat   广告的类型
     * @param totalTime 广告的总共时间
     * @param playTime  当前的播放时间
     */
    public void updateCountDown(int msgWhat, int totalTime, int playTime) {
        // Refreshes the countdown on each call and always leaves the view visible.
        if (mCountDownView == null) {
            LG.e(TAG, " updateCountDown is null.");
            return;
        }

        boolean isSmall = PlayerSettings.getPlayerIsSmall();
        // Converts milliseconds to whole seconds by integer division, so 15500 becomes 15.
        int currentTotalTime = totalTime / 1000;
        LG.d(TAG, "updateCountDown type : " + msgWhat + " ,extra : " + totalTime + " ,showTime : " + currentTotalTime + " ,current : " + playTime + " ,isSmall : " + isSmall);

        // In the small player, TrueView ads show the small-state close text and other ads hide it.
        // With the VIP switch on, the detail link is hidden, and the VIP button shows only to
        // non-VIP users and only for non-TrueView ads.
        if (isSmall) {
            if (AdvertManager.getInstance().isTrueViewAdvert()) {
                mCountDownView.showAdCloseText(VideoAdvertView.CLOSE_AD_STATE_SMALL, 0, "");
                if (AdvertViewHelper.isAdvertVipSwitchOn()) {
                    mCountDownView.setAdvertDetailVisibility(View.GONE);
                    mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
                }
            } else {
                mCountDownView.hideAdCloseText();
                if (AdvertViewHelper.isAdvertVipSwitchOn()) {
                    mCountDownView.setAdvertDetailVisibility(View.GONE);
                    if (!AdvertManager.getInstance().getIsVip()) {
                        mCountDownView.setAdvertVipVisibility(isSmall, View.VISIBLE);
                    } else {
                        mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
                    }
                }
            }
            mCountDownView.showAdCountDownText(currentTotalTime);
        } else {
            // In full screen, a TrueView ad shows a skip label with impSkipTx2 once
            // canCloseTrueViewAdvert allows it; until then it shows a countdown to skipping with
            // impSkipTx1.
            if (AdvertManager.getInstance().isTrueViewAdvert()) {
                if (AdvertManager.getInstance().canCloseTrueViewAdvert(playTime)) {
                    LG.d(TAG, "updateCountDown closeTrueView can close state.");
                    mCountDownView.showAdCloseText(VideoAdvertView.CLOSE_AD_STATE_END, 0, AdvertManager.getInstance().impSkipTx2);
                } else {
                    LG.d(TAG, "updateCountDown closeTrueView Counting state.");
                    // Whole seconds left until skipping: impSkipT 5000 at playTime 2300 gives 2.
                    int showCloseViewRemain = (AdvertManager.getInstance().impSkipT - playTime) / 1000;
                    mCountDownView.showAdCloseText(VideoAdvertView.CLOSE_AD_STATE_COUNTING, showCloseViewRemain, AdvertManager.getInstance().impSkipTx1);
                }
            } else {
                mCountDownView.hideAdCloseText();
            }

            // In full screen, the detail link is decided on each call from playTime, and the VIP
            // button is shown to non-VIP users for any ad type.
            if (AdvertViewHelper.isAdvertVipSwitchOn()) {
                if (AdvertManager.getInstance().getIsShowAdvertDetail(playTime)) {
                    mCountDownView.setAdvertDetailVisibility(View.VISIBLE);
                } else {
                    mCountDownView.setAdvertDetailVisibility(View.GONE);
                }

                if (!AdvertManager.getInstance().getIsVip()) {
                    mCountDownView.setAdvertVipVisibility(isSmall, View.VISIBLE);
                } else {
                    mCountDownView.setAdvertVipVisibility(isSmall, View.GONE);
                }
            }

            mCountDownView.showAdCountDownText(currentTotalTime);
        }
        mCountDownView.setVisibility(View.VISIBLE);
        // Reports exposure with the seconds value and starts the ad play timing on every call.
        AdvertManager.getInstance().sendExposedPointAdvert(currentTotalTime);
        Track4AD.adStartPlaySystemTotalTime();
    }

    /**
     * pause广告显示
     */
    @Override
    public void onPause(AdInfo adInfo, Bitmap bitmap, PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        // Packs the ad info, bitmap and listener into a three-element list, in the order
        // EventHandleMessageg reads them, and posts it so the view changes run on the handler's
        // thread.
        if (myHandler == null) {
            return;
        }

        ArrayList<Object> list = new ArrayList<>();
        list.add(0, adInfo);
        list.add(1, bitmap);
        list.add(2, pauseAdvertListener);

        Message msg = myHandler.obtainMessage();
        msg.what = EVENT_PAUSE_PROCESS;
        msg.obj = list;
        msg.sendToTarget();
    }

    /**
     * pause广告显示逻辑
     */
    private void onPauseProcess(AdInfo adInfo, Bitmap bitmap, PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        // Does nothing unless both ad info and bitmap are present. The bitmap is set even when the
        // ad stays hidden, so a later setPauseAdvertShow(true) can reveal it. The ad is shown only
        // when the tag is show and the player is not small. The listener is told the result either
        // way, and exceptions are swallowed.
        LG.d(TAG, "setPauseAdvertShowProcess ");
        if (adInfo == null || bitmap == null) {
            LG.e(TAG, "setPauseAdvertShowProcess error.");
            return;
        }
        try {
            if (mPauseAdvertView != null) {
                AdvertManager.getInstance().initPauseOADInfo(adInfo);
                // Passes the layout size recorded by setVideoViewSize; both values stay 0 until
                // that method has measured the layout.
                mPauseAdvertView.setContainerViewWH(mVideoLayoutWidth, mVideoLayoutHeight);
                boolean isPauseShow = "show".equals(mPauseAdvertView.getTag()) && !PlayerSettings.getPlayerIsSmall();
                mPauseAdvertView.setPauseAdvertImage(bitmap);
                if (isPauseShow) {
                    mPauseAdvertView.setVisibility(View.VISIBLE);
                    AdvertManager.getInstance().sendPauseADSUS();
                } else {
                    mPauseAdvertView.setVisibility(View.GONE);
                }

                if (pauseAdvertListener != null) {
                    pauseAdvertListener.onVisibilityChanged(isPauseShow);
                }
                LG.d(TAG, "onPause advert isShow : " + isPauseShow);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the countdown and clears TrueView state without sending the end reports that
     * updateCountDownComplete sends.
     */
    public void close() {
        if (mCountDownView != null) {
            mCountDownView.setVisibility(View.GONE);
        }
        AdvertManager.getInstance().clearTrueViewAdvert();
    }


    public void setPauseAdvertParams(PauseAdvertShowParams fullScreenCompletePauseAdvertParam, int width, int h) {
        if (mPauseAdvertView != null) {
            LG.d(TAG, "setPauseAdvertParams w : " + width + " ,h" + h);
            mPauseAdvertView.setPauseAdvertParams(fullScreenCompletePauseAdvertParam, width, h);
        }
    }

    /**
     * 设置pause广告显示
     */
    public void setPauseAdvertShow(boolean isShow, PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        // Posts the request rather than applying it, like the other pause-ad entry points, so all
        // pause-ad changes run in queue order on one thread.
        LG.d(TAG, "setPauseAdvertShow isShow: " + isShow);
        if (myHandler == null) {
            return;
        }
        Message msg = myHandler.obtainMessage();
        msg.what = EVENT_PAUSE_SHOW_PROCESS;
        msg.arg1 = isShow ? 1 : 0;
        msg.obj = pauseAdvertListener;
        msg.sendToTarget();
    }

    /**
     * Records the choice in the tag so onPauseProcess honours it for a later ad. Showing requires
     * a loaded bitmap and a view that is not already visible, and only then notifies the listener.
     * Hiding always sets GONE and notifies false, even if the view was already hidden.
     */
    private void setPauseAdvertShowProcess(boolean isShow, PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        LG.d(TAG, "setPauseAdvertShowProcess ");
        try {
            if (mPauseAdvertView != null) {
                mPauseAdvertView.setTag(isShow ? "show" : "hide");
                if (isShow
                        && (mPauseAdvertView.getVisibility() != View.VISIBLE)
                        && hasPauseAdvertBitmap()) {
                    mPauseAdvertView.setVisibility(View.VISIBLE);
                    if (pauseAdvertListener != null) {
                        pauseAdvertListener.onVisibilityChanged(true);
                    }
                } else if (!isShow) {
                    mPauseAdvertView.setVisibility(View.GONE);
                    if (pauseAdvertListener != null) {
                        pauseAdvertListener.onVisibilityChanged(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false once release has cleared the pause ad view.
     */
    public boolean hasPauseAdvertBitmap() {
        if (mPauseAdvertView != null) {
            return mPauseAdvertView.getPauseAdvertImageViewHasBitmap();
        }
        return false;
    }

    /**
     * Posts EVENT_PLAY_PROCESS so the pause ad is closed on the handler's thread.
     */
    @Override
    public void onPlay(PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        if (myHandler == null) {
            return;
        }
        Message msg = myHandler.obtainMessage();
        msg.what = EVENT_PLAY_PROCESS;
        msg.obj = pauseAdvertListener;
        msg.sendToTarget();
    }

    /**
     * Closes the pause ad and resets the tag to show, so the next pause may display an ad even
     * after a hide request. It then reports the pause-ad end and notifies the listener with false.
     * It runs only while the pause ad view exists, and exceptions are swallowed.
     */
    public void onPlayProcess(PauseAdvertView.PauseAdvertListener pauseAdvertListener) {
        try {
            if (mPauseAdvertView != null) {
                mPauseAdvertView.closePauseAdvert();
                mPauseAdvertView.setTag("show");
                AdvertManager.getInstance().sendPauseADSUE();
                if (pauseAdvertListener != null) {
                    pauseAdvertListener.onVisibilityChanged(false);
                }
                LG.d(TAG, "onPause advert close ");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null before the first onBuild and after release.
     */
    public SurfaceView getSurfaceView() {
        return mCurrentVideoView;
    }

    /**
     * 设置水印显示
     */
    @Override
    public void waterMarkEnable(boolean enable) {
        // The flag is boxed into msg.obj and applied by waterMarkEnableProcess on the handler's
        // thread.
        if (myHandler == null) {
            return;
        }
        Message msg = myHandler.obtainMessage();
        msg.what = EVENT_WATER_MART_PROCESS;
        msg.obj = enable;
        msg.sendToTarget();
    }

    /**
     * Enabling resolves mWaterMarkResName as a drawable in the app package and shows it; with no
     * name set, an enable request leaves the current visibility untouched. Disabling always hides
     * the watermark.
     */
    private void waterMarkEnableProcess(boolean enable) {
        LG.d(TAG, "waterMarkEnableProcess ");
        try {
            if (mWaterMarkerView != null) {
                if (enable) {
                    if (!TextUtils.isEmpty(mWaterMarkResName)) {
                        mWaterMarkerView.setImageResource(AppContext.getInstance().getContext().getResources().getIdentifier(mWaterMarkResName, "drawable", AppContext.getInstance().getContext().getPackageName()));
                        mWaterMarkerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mWaterMarkerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 设置videoview的显示大小
     */
    public void setVideoViewSize(int percent) {
        // Computes a centred box inside the layout and expresses it as equal margins on opposite
        // sides. The layout size comes from getWidth and getHeight, which are 0 before the view
        // has been laid out.
        if (mCurrentVideoView == null) {
            LG.e(TAG, " mCurrentVideoView is null.");
            return;
        }
        int showWidth = 0, showHeight = 0;
        final int topMargin, bottomMargin, leftMargin, rightMargin;
        int resizeScreenWidth = 0, resizeScreenHeight = 0;
        // 获取这个布局的宽度和高度
        this.mVideoLayoutWidth = getWidth();
        this.mVideoLayoutHeight = getHeight();

        LG.d(TAG, "LayoutWidth : " + mVideoLayoutWidth + " ,LayoutHeight : " + mVideoLayoutHeight
                + " ,VideoWidth : " + mVideoWidth + " ,VideoHeight : " + mVideoHeight
                + " ,percent : " + percent + " ,scaleType : " + scaleType);

        // Sizing needs a percent other than -1 and a known video size; otherwise all margins are
        // zero and the video fills the layout.
        if (percent != -1 && mVideoWidth != 0 && mVideoHeight != 0) {
            if (scaleLayoutWidth != -1 && scaleLayoutHeight != -1) {
                mVideoLayoutWidth = scaleLayoutWidth;
                mVideoLayoutHeight = scaleLayoutHeight;
            }
            // Example: a 1920 by 1080 layout at percent 50 gives a 960 by 540 box.
            resizeScreenWidth = mVideoLayoutWidth * percent / 100;
            resizeScreenHeight = mVideoLayoutHeight * percent / 100;

            /* 先计算宽高, 来确保默认的16:9 4:3 */
            if (scaleType == 1) {
                /* 16:9 */
                showWidth = resizeScreenWidth;
                // 16:9 is driven by width alone: a 960-wide box gives a height of 540.
                showHeight = (int) (showWidth * 9f / 16f);

                LG.d(TAG, " showWidth > showHeight : " + showWidth + " ,showHeight : " + showHeight + " ,scaleType : " + scaleType);
            } else if (scaleType == 2) {
                /* 4:3 */
                showHeight = resizeScreenHeight;
                // 4:3 is driven by height alone: a 540-high box gives a width of 720.
                showWidth = (int) (showHeight * 4f / 3f);

                LG.d(TAG, " showHeight > showWidth : " + showWidth + " ,showHeight : " + showHeight + " ,scaleType : " + scaleType);
            } else {
                showWidth = resizeScreenWidth;
                // Otherwise the video's own aspect is fitted, first by width, then by height if
                // the result is too tall. Example: a 1920 by 1080 box and a 640 by 480 video give
                // height 1440 from width 1920; that exceeds 1080, so the height becomes 1080 and
                // the width 1440.
                showHeight = showWidth * mVideoHeight / mVideoWidth;

                if (showHeight > resizeScreenHeight) {
                    showHeight = resizeScreenHeight;
                    showWidth = showHeight * mVideoWidth / mVideoHeight;

                    LG.d(TAG, " showHeight > resizeScreenHeight showWidth : " + showWidth + " ,showHeight : " + showHeight + " ,scaleType : " + scaleType);
                }
            }

            LG.d(TAG, "showWidth : " + showWidth + " ,showHeight : " + showHeight
                    + " ,resizeWidth : " + resizeScreenWidth + " ,resizeHeight : " + resizeScreenHeight);

            /* 计算各边距 */
            topMargin = (mVideoLayoutHeight - showHeight) / 2;
            bottomMargin = topMargin;
            // Halving the leftover space centres the picture; in the 1440 by 1080 example inside a
            // 1920 by 1080 layout, left and right margins are 240 and top and bottom are 0.
            leftMargin = (mVideoLayoutWidth - showWidth) / 2;
            rightMargin = leftMargin;
        } else {
            topMargin = 0;
            bottomMargin = 0;
            leftMargin = 0;
            rightMargin = 0;
        }

        LG.d(TAG, "topMargin : " + topMargin + " ,bottomMargin : " + bottomMargin + " ,leftMargin : " + leftMargin + " ,rightMargin : " + rightMargin);

        mVideoViewLP.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // Subtitles get the same margins as the video, so they stay within the picture area.
        mSubtitleViewLP.setMargins(leftMargin + SUBTITLE_MARGIN_LEFT_RIGHT, topMargin, rightMargin + SUBTITLE_MARGIN_LEFT_RIGHT, bottomMargin);
        // The Youku surface is told its exact offset and size only when the current player is a
        // YoukuPlayer; a SystemVideoView instead receives the raw video dimensions.
        if (mCurrentVideoView instanceof YoukuVideoView) {
            if (mBasePlayer != null && mBasePlayer instanceof YoukuPlayer) {
                mCurrentVideoView.setYoukuSurfaceViewSize(leftMargin, topMargin, showWidth, showHeight);
            }
        } else if (mCurrentVideoView instanceof SystemVideoView) {
            mCurrentVideoView.setSystemSurfaceViewSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * visible is a View visibility constant such as VISIBLE or GONE; the image appears only if
     * onBuild has attached the loading view.
     */
    public void showLoadingPageView(Bitmap bitmap, int visible) {
        if (loadingPageView != null) {
            try {
                loadingPageView.setImageBitmap(bitmap);
                loadingPageView.setVisibility(visible);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the pause ad and countdown first, then drops every reference. Nulling myHandler
     * makes onPause, onPlay, setPauseAdvertShow and waterMarkEnable return early. Messages already
     * queued find the views null and skip their work.
     */
    public void release() {
        LG.d(TAG, "YoukuScreenView release");
        if (mPauseAdvertView != null) {
            mPauseAdvertView.release();
        }
        if (mCountDownView != null) {
            mCountDownView.uninit();
        }

        mInnerText = null;
        mWaterMarkerView = null;    //	ImageView
        mPauseAdvertView = null;
        mCountDownView = null;
        mSubtitleView = null;
        mCurrentVideoView = null;    //	SurfaceView
        mBasePlayer = null;
        myHandler = null;
        loadingPageView = null;
    }
}

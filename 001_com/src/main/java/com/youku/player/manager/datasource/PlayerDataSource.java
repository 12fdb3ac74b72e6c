/*
 * Contract for a playlist-backed player data source: it takes items as builders, loads list pages
 * and play details, tracks the current item and language, and reports through listener interfaces.
 * The shared constants give page sizes, load state codes, a retry limit, named Bundle keys and the
 * error codes passed to StatusListener.notifyError. PlaylistListener, PlayItemListener, Listener
 * and StatusListener each get their own setter, and getPlayItemList exposes the paged list with
 * its cursor.
 */
package com.youku.player.manager.datasource;

import android.os.Bundle;

import com.youku.player.PlayerDataRequest;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.PlayInfo;

import java.util.ArrayList;

public interface PlayerDataSource
{
    public static final String LOG_TAG = "PlayerDataSource";

    /**
     * Sentinel for no index; unlike the 0 that PagedPlayItemList uses to reset its cursor, this is
     * negative.
     */
    public static final int INVALID_INDEX = -1;
    /**
     * Default and maximum page size are both 15.
     */
    public static final int DEFAULT_PAGE_SIZE = 15;
    public static final int MAX_PAGE_SIZE = 15;
    /**
     * Load states run 0 to 4, from idle through loading, loaded and error to complete.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_COMPLETE = 4;
    /**
     * Upper bound of 6 on retry attempts.
     */
    public static final int MAX_RETRY_COUNT = 6;

    /**
     * Named keys for Bundle values, kept here so the data source and its callers use the same
     * strings.
     */
    public static final String KEY_DEFINITION = "definition";
    public static final String KEY_PAGE = "page";
    public static final String KEY_PAGE_SIZE = "pagesize";
    public static final String KEY_SID = "sid";
    public static final String KEY_CID = "cid";
    public static final String KEY_VID = "vid";
    public static final String KEY_INDEX = "index";
    public static final String KEY_START_POSITION = "startposition";
    public static final String KEY_LOCAL_LIST = "locallist";
    public static final String KEY_VIDEO_LIST = "video_list";
    public static final String KEY_PROTO_VIDEO_INDEX = "proto_video_index";
    public static final String KEY_PASSPORT = "passport";
    public static final String KEY_CURRENT_POSITION = "currentposition";
    public static final String KEY_TVID = "tvid";
    public static final String KEY_URI = "uri";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DIRECTORY = "directory";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_REFRESH="refresh";
    public static final String KEY_CHANGE_LANGUAGE = "changeLanguage";
    
    void setListener(DataSourceListener playListType);

    void addItem(PlayItemBuilder item);

    /**
     * The position argument says where in the list the new builders go.
     */
    void addItems(ArrayList<PlayItemBuilder> items, int position);

    void removeItem(PlayItemBuilder item);

    void setItems(ArrayList<PlayItemBuilder> items);

    void fetchPauseAdImage(AdImageListener listener);
    
    void setPlaylistListener(PlaylistListener listener);
    
    void setPlayItemListener(PlayItemListener listener);
    
    void requestData(PlayerDataRequest request);

    boolean hasMore();
    
    boolean isCompleted();

    PagedPlayItemList<PlayItem> getPlayItemList();

    void reload();

    void handleEvent(int event, Bundle params);

    /**
     * IllegalArgumentException is unchecked, so listing it only documents that an unusable state
     * Bundle may be rejected.
     */
    void restoreState(Bundle state) throws IllegalArgumentException;

    void setDetailListener(Listener listener);
    void setStatusListener(StatusListener statusListener);

    void release();

    void start();

    PlayItem getCurrentPlayItem();
    
    VideoInfo.LanguageBean getCurrentLanguage();
    
    void setLanguage(VideoInfo.LanguageBean language);

    
    public interface StatusListener
    {
        /**
         * Error codes sit in the 4000 range with 4000 meaning unspecified; ad and limit errors use
         * 4012 and 4020, out of step with the rest.
         */
        public static final int ERROR_NETWORK = 4001;
        public static final int ERROR_PARSE = 4002;
        public static final int ERROR_SECURITY = 4003;
        public static final int ERROR_PLAYER = 4004;
        public static final int ERROR_TIMEOUT = 4005;
        public static final int ERROR_CANCELLED = 4006;
        public static final int ERROR_EMPTY = 4007;
        public static final int ERROR_AD = 4012;

        public static final int ERROR_LIVE = 4008;
        public static final int ERROR_VIDEO = 4009;
        public static final int ERROR_DRM = 4010;

        public static final int ERROR_GEO = 4011;

        public static final int ERROR_UNSPECIFIED = 4000;
        public static final int ERROR_LIMIT = 4020;

        /**
         * Kind of load being reported, passed to the start, complete and error callbacks.
         */
        public enum BizzType
        {
            PLAYINFO, // 播放的视频信息

            NEXTPREVIOUS, // 下一个视频

            ALBUMVIDEOLIST, // 专辑包含的视频列表请求信息

            VIDEOAT, // 点击"更多"，请求的视频列表信息

            PADVERT; // 片头的广告内容


            /**
             * Scans the values in declaration order; e.g. 2 gives ALBUMVIDEOLIST and any
             * out-of-range value gives null, so reordering the constants changes what stored
             * ordinals map to.
             */
            public static BizzType fromOrdinal(int value)
            {
                for (BizzType bizzType : values())
                {
                    if (value == bizzType.ordinal())
                        return bizzType;
                }

                return null;
            }
        }


        /**
         * Tells the UI whether previous and next items are reachable.
         */
        void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext);
        void onStartLoading(BizzType type);
        void onLoadingComplete(BizzType type, Object ext);
        /**
         * errorCode takes one of the ERROR_ constants above, with detailCode as a further string
         * code and ext as extra data.
         */
        void notifyError(BizzType type, int errorCode, String detailCode, Object ext);
    }

    /**
     * Callbacks for changes of the current item and its index, a ready PlayInfo, and the end of
     * loading.
     */
    public interface Listener
    {
        void onPlayItemChanged(PlayItem item, int index);

        void onPlayInfo(PlayInfo playinfo);

        void onLoadCompleted();
    }
}

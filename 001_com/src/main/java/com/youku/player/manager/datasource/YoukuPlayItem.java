/*
 * Loads the play detail for one video by its vid and stores it in the inherited videoInfo field.
 * The detail comes either from a caller-supplied PlayerDataRequest or from a blocking request
 * built by YoukuPlayerClient. getPlayDetail checks the vid and notifies the PlayflowListener, then
 * dispatchPlayDetailRequest picks the source. A successful load sets the title and duration, feeds
 * pre-roll and mid-roll advert state to AdvertManager and MiddleAdvertManager, and refreshes the
 * language list. createPlayInfo, the album-list methods and getSeriesType all read videoInfo
 * afterwards, so they return full data only once getPlayDetail has filled it.
 */
package com.youku.player.manager.datasource;

import android.text.TextUtils;

import com.youku.player.PlayerDataRequest;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.DetailTVList;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.SeriesList;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.MiddleAdvertManager;
import com.youku.player.manager.PlayInfo;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;

import java.util.ArrayList;
import java.util.List;

/**
 * YoukuPlayItem represents a youku media item. Its play detail is requested either from a data callback or over
 * HTTP.
 */
public class YoukuPlayItem extends PlayItem {
    public static final String LOG_TAG = "YoukuPlayItem";

    private boolean languageChanged = false;

    public YoukuPlayItem(PlayItemBuilder playItemBuilder) {
        super(playItemBuilder);
    }

    // Has Language
    private List<VideoInfo.LanguageBean> languages = new ArrayList<VideoInfo.LanguageBean>();

    /**
     * Returns the live list rather than a copy; its contents are replaced after each successful
     * detail load whose response carries audio languages.
     */
    @Override
    public List<VideoInfo.LanguageBean> getLanguages() {
        return languages;
    }

    @Override
    public boolean hasAlbum() {
        // An item counts as part of an album only when the inherited vcount is positive; zero or a
        // negative value means a single video.
        return vcount > 0;
    }

    @Override
    public PlayItemBuilder toBuilder() {
        // Returns the stored mPlayItemBuilder instance itself rather than building a new one.
        return mPlayItemBuilder;
    }

    @Override
    public void getPlayDetail(PlayflowListener playflowListener, PlayerDataRequest dataCallback) throws Exception {

        LG.d(LOG_TAG, "getPlayDetail getCurrent vid:" + getVid());
        // A null or empty vid stops the flow before onStart: the listener only gets onFailed with
        // code 4011, and no request is made.
        if (TextUtils.isEmpty(getVid())) {
            LG.d(LOG_TAG, "getPlayDetail vid is null, don't request.");
            if (null != playflowListener) {
                playflowListener.onFailed(getBizzType(), 4011, "vid is empty.");
            }
            return;
        }
        // onStart is sent only after the vid check passes; the dispatch below fills videoInfo on
        // the calling thread before returning.
        if (null != playflowListener) {
            playflowListener.onStart(getBizzType());
        }

        dispatchPlayDetailRequest(playflowListener, dataCallback);
        // A response with a non-success status becomes onFailed with code 4008 and the response
        // code as text; a null videoInfo triggers no callback here, and this method sends no
        // success callback either.
        if (videoInfo != null && !"success".equals(videoInfo.status)) {
            LG.d(LOG_TAG, "getPlayDetail videoInfo status failed.");
            if (null != playflowListener) {
                playflowListener.onFailed(getBizzType(), 4008, String.valueOf(videoInfo.code));
            }
        }
    }

    @Override
    public AdInfo getPlayAdImage(PlayerDataRequest dataRequestListener) throws Exception {
        AdInfo adImage = null;
        // With a data request listener, the pause advert comes entirely from it, and no cookies
        // are sent or saved.
        if (dataRequestListener != null) {
            return dataRequestListener.fetchPauseAdvert(getVid());
        }

        // The panorama flag defaults to 0 when no play detail has been loaded yet.
        int isVr = videoInfo != null ? videoInfo.is_panorama : 0;
        RequestParam<AdInfo> param = YoukuPlayerClient.getPlayAdImageParam(getVid(), getPauseAdPreviewId(), isVr);
        param.isSetCookie = true;
        param.isUpdateCookie = true;
        param.isCoverCookie = true;
        String userCookie = PlayerSettings.getUserCookie(AppContext.getContext());
        // The advert cookie comes from the registered cookie callback when one exists, otherwise
        // from the value stored in PlayerSettings.
        String adCookie = AdvertManager.mCookieCallback != null ? AdvertManager.mCookieCallback.getAdCookie()
                : PlayerSettings.getPlayRequestAdCookie(AppContext.getContext());
        LG.d(LOG_TAG, " getPlayAdImage userCookie empty : " + TextUtils.isEmpty(userCookie)
                + " , adCookie empty : " + TextUtils.isEmpty(adCookie));
        // A ';' is appended to a non-empty user cookie so the two join as separate entries, e.g.
        // "a=1" and "b=2" become "a=1;b=2".
        if (!TextUtils.isEmpty(userCookie)) {
            userCookie = userCookie.endsWith(";") ? userCookie : userCookie + ";";
        }
        String cookie = userCookie + adCookie;
        CookieHelper.setRequestCookie(param, cookie);

        // Blocks until the response arrives; an exception propagates to the caller before the
        // response cookie is saved.
        adImage = syncRequest(param);

        CookieHelper.saveCookie(CookieHelper.getResponseCookieStr(param));
        LG.d(LOG_TAG, "getPlayAdImage:,adinfo:" + adImage);
        return adImage;
    }

    private boolean isLanguageChanged() throws Exception {
        return languageChanged;
    }

    private void dispatchPlayDetailRequest(PlayflowListener playflowListener, PlayerDataRequest dataCallback) throws Exception {
        // onPlayflowStart is sent before either source is used; a non-null dataCallback always
        // takes precedence over HTTP.
        if (null != playflowListener) {
            playflowListener.onPlayflowStart(this, 0);
        }
        if (null != dataCallback) {
            LG.d(LOG_TAG, "requestPlayDetailFromCallback");
            requestPlayDetailFromCallback(playflowListener, dataCallback);
        } else {
            LG.d(LOG_TAG, "requestPlayDetailFromHttp");
            requestPlayDetailFromHttp(playflowListener);
        }
    }

    private void requestPlayDetailFromCallback(PlayflowListener playflowListener, PlayerDataRequest dataCallback) throws Exception {
        if (dataCallback == null) {
            LG.e(LOG_TAG, "requestPlayDetailFromCallback requestListener is null.");
            return;
        }

        // The language code falls back to "default" when no language is selected or its langcode
        // is empty; the second argument tells the callback whether this load is a language switch.
        videoInfo = dataCallback.fetchPlayDetail(language != null && !TextUtils.isEmpty(language.langcode) ? language.langcode : "default", isChangeLanguage());
        // On a null or failed result the method returns without touching the title, duration,
        // adverts or languages, so they keep their earlier values.
        if (null == videoInfo || !"success".equals(videoInfo.status)) {
            LG.e(LOG_TAG, "requestPlayDetailFromCallback request playDetialData Error");
            return;

        }
        setTitle(videoInfo.title);
        // Pre-roll adverts are parsed and handed to AdvertManager only on a first load, so a
        // language switch leaves the pre-roll state from the first load in place.
        if (!isChangeLanguage()) {
            videoInfo.parsePreAD(videoInfo.adv_result);
            AdvertManager.getInstance().initOADInfo(videoInfo.adv_result);
        }

        // Duration is kept as the text of the total seconds, e.g. 125 becomes "125".
        duration = String.valueOf(videoInfo.totalseconds);

        // A language switch only updates the mid-roll points; a first load initializes them and
        // also passes whether playback started from a play record.
        if(isChangeLanguage()){
            MiddleAdvertManager.getInstance().onLanguageChanged(videoInfo.points);
        }else {
            MiddleAdvertManager.getInstance().initPoints(videoInfo.points, getFromPlayRecord());
        }

        // The language list is replaced rather than merged, and is left unchanged when the
        // response has no audio languages.
        if (videoInfo.audiolang != null) {
            languages.clear();
            languages.addAll(videoInfo.audiolang);
        }
    }

    private void requestPlayDetailFromHttp(PlayflowListener playflowListener) throws Exception {
        RequestParam<VideoInfo> param = YoukuPlayerClient.getPlayDetailParam(getVid(), language, isChangeLanguage(),
                false, getPreAdPreviewId(), getIsLiveVodVideo());
        param.isSetCookie = true;
        param.isUpdateCookie = true;
        param.isCoverCookie = true;
        String userCookie = PlayerSettings.getUserCookie(AppContext.getContext());
        String adCookie = AdvertManager.mCookieCallback != null ? AdvertManager.mCookieCallback.getAdCookie()
                : PlayerSettings.getPlayRequestAdCookie(AppContext.getContext());
        LG.d(LOG_TAG, " requestPlayDetailFromHttp userCookie empty : " + TextUtils.isEmpty(userCookie)
                + " , adCookie empty : " + TextUtils.isEmpty(adCookie));
        if (!TextUtils.isEmpty(userCookie)) {
            userCookie = userCookie.endsWith(";") ? userCookie : userCookie + ";";
        }
        String cookie = userCookie + adCookie;
        CookieHelper.setRequestCookie(param, cookie);

        // Blocking request; an exception propagates before the response cookie is saved and before
        // any state changes.
        videoInfo = syncRequest(param);

        CookieHelper.saveCookie(CookieHelper.getResponseCookieStr(param));
        // A null or failed response also resets the VIP flag in AdvertManager to 0, which the
        // callback path does not do.
        if (null == videoInfo || !"success".equals(videoInfo.status)) {
            LG.e(LOG_TAG, "requestPlayDetailFromHttp request playDetialData Error");
            AdvertManager.getInstance().setIsVip(0);
            return;
        }

        // Unlike the callback path, HTTP also requires code 200 on top of a success status; any
        // other code resets VIP to 0 and applies nothing.
        if (videoInfo.code == 200) {
            setTitle(videoInfo.title);
            if (!isChangeLanguage()) {
                // The pre-roll is parsed from the raw response body held in param.entryContent,
                // whereas the callback path passes videoInfo.adv_result.
                videoInfo.parsePreAD(param.entryContent);
                AdvertManager.getInstance().initOADInfo(videoInfo.adv_result);
            }

            duration = String.valueOf(videoInfo.totalseconds);
            AdvertManager.getInstance().setIsVip(videoInfo.vip);

            if (isChangeLanguage()) {
                MiddleAdvertManager.getInstance().onLanguageChanged(videoInfo.points);
            } else {
                MiddleAdvertManager.getInstance().initPoints(videoInfo.points, getFromPlayRecord());
            }

            if (videoInfo.audiolang != null) {
                languages.clear();
                languages.addAll(videoInfo.audiolang);
            }
        } else {
            LG.e(LOG_TAG, "requestPlayDetailFromHttp request playDetialData success > code : " + videoInfo.code);
            AdvertManager.getInstance().setIsVip(0);
        }
    }

    @Override
    public PlayInfo createPlayInfo() {
        // When the conversion gives null, no streams or a failed status, that info is returned as
        // it is without the item fields, so callers must check it themselves.
        PlayInfo info = PlayInfo.fromVideoInfo(videoInfo);
        if (null == info || info.isStreamEmpty() || !info.isSuccess()) {
            LG.e(LOG_TAG, "createPlayInfo info.isEmpty()");
            return info;
        }
        info.setServerDuration(duration);
        info.setCateCode(cateCode);
        info.streamCount = getStartPosition();
        info.retryCount = getAdStartPosition();
        info.bufferCount = getMidAdStartPosition();
        info.setVid(getVid());
        info.setCid(getCid());
        info.setVideoSourceType("net");
        // The mid-roll preview id travels as a string extra under the key "ad_previewId".
        info.putString("ad_previewId", getMidAdPreviewId());
        return info;
    }

    @Override
    public PagedPlayItemList<PlayItem> getAlbumPlayList() {

        PagedPlayItemList<PlayItem> albumPlayList = new PagedPlayItemList<PlayItem>();
        // Without loaded play detail there is no showid, so an empty list is returned and no
        // request is made.
        if (videoInfo == null) {
            return albumPlayList;
        }

        RequestParam<DetailTVList> param = YoukuPlayerClient.getVideoAlbumListInfo(videoInfo.showid);
        DetailTVList detailList = null;
        // A request failure is only printed and ends in the same empty list as a failed status.
        try {
            detailList = syncRequest(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != detailList && "success".equals(detailList.status)) {
            // The page size is fixed at 20, the current page is taken from playOrder, and the
            // total is the completed count from the response.
            albumPlayList.setPageSize(20);
            albumPlayList.setCurrentPage(playOrder);
            albumPlayList.setTotal(detailList.completed);

            for (DetailTVList.result video : detailList.results) {
                // Each result becomes a new unloaded YoukuPlayItem carrying its vid, title, stage
                // text as summary, and poster image.
                PlayItemBuilder builder = new PlayItemBuilder(video.videoid);
                builder.title = video.title;
                builder.summary = video.show_videostage;
                builder.posterImgUrl = video.img;

                YoukuPlayItem playItem = new YoukuPlayItem(builder);
                albumPlayList.add(playItem);
            }
        }
        return albumPlayList;
    }

    /**
     * Number of episodes requested per page by getAlbumPlayListByPage, and also the divisor in
     * calculatePageCount.
     */
    private static final int PAGE_SIZE = 100;

    @Override
    public PagedPlayItemList<PlayItem> getAlbumPlayListByPage(int page) {
        PagedPlayItemList<PlayItem> albumPlayList = new PagedPlayItemList<PlayItem>();
        if (videoInfo == null) {
            return albumPlayList;
        }
        RequestParam<SeriesList> param = YoukuPlayerClient.getVideoAlbumListByPage(videoInfo.showid, PAGE_SIZE, page,
                getSeriesType());
        SeriesList seriesList = null;
        try {
            seriesList = syncRequest(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != seriesList && "success".equals(seriesList.status)) {
            // The value passed to setPageSize is the page count derived from the total, e.g. 250
            // items gives 3.
            albumPlayList.setPageSize(calculatePageCount(seriesList.total));
            albumPlayList.setCurrentPage(seriesList.pg);
            albumPlayList.setTotal(seriesList.total);

            for (SeriesList.result result : seriesList.results) {
                PlayItemBuilder playItemBuilder = new PlayItemBuilder(result.videoid);
                playItemBuilder.title = result.title;
                playItemBuilder.posterImgUrl = result.img;
                YoukuPlayItem playItem = new YoukuPlayItem(playItemBuilder);
                albumPlayList.add(playItem);
            }
        }
        return albumPlayList;
    }

    private int calculatePageCount(int totalCount) {
        // Rounds up: 250 gives 2 with remainder 50, so 3; 200 gives exactly 2; 0 gives 0.
        int pageCount = totalCount / PAGE_SIZE;
        if (totalCount % PAGE_SIZE != 0) {
            pageCount += 1;
        }
        return pageCount;
    }

    private String getSeriesType() {
        // The type is "1" when detail is missing or the category differs; only a category equal to
        // the literal checked below selects "2".
        if (videoInfo == null) {
            return "1";
        }

        String seriesType = "1";
        if ("综艺".equals(videoInfo.cats)) {
            seriesType = "2";
        }
        return seriesType;
    }

}

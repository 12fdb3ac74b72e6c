/*
 * Abstract base for one playable entry. Most properties (title, vid, URI, live id, start and ad
 * positions, ad preview ids, video source) are read and written through the held PlayItemBuilder,
 * while category, duration, view count, play order, index, language and VideoInfo are fields of
 * the item itself and are not put into that builder by the code here. Subclasses implement
 * getPlayDetail to load details, createPlayInfo to turn them into a PlayInfo, toBuilder, and
 * getPlayAdImage; syncRequest gives them a blocking request through the app's player client. The
 * album methods default to no album and null lists.
 */
package com.youku.player.manager.datasource;

import android.os.Bundle;

import com.youku.player.PlayerDataRequest;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.VideoSourceType;

import java.io.IOException;
import java.util.List;

public abstract class PlayItem
{
    public static final String TAG = "PlayItem";

    /**
     * Defaults to PLAYINFO; subclasses report it when a load starts, as LivePlayItem does in
     * onStart.
     */
    protected PlayerDataSource.StatusListener.BizzType mBizzType = PlayerDataSource.StatusListener.BizzType.PLAYINFO;
    protected int index; 	 
    protected String cateCode;
    protected int cid;
    protected String duration;
    protected int vcount;   
    protected int playOrder; // 播放顺序 
    protected VideoInfo.LanguageBean language;
    public boolean  isChangeLanguage = false;
    public PlayInfo playInfo;
    /**
     * Almost every accessor dereferences this builder, so a null builder makes those calls throw
     * NullPointerException.
     */
    public PlayItemBuilder mPlayItemBuilder = null;
    protected VideoInfo videoInfo;
    
    public PlayItem(PlayItemBuilder playItemBuilder)
    {
        this.mPlayItemBuilder = playItemBuilder;
    }

    /**
     * @return 是否隶属于一个专辑
     */
    public boolean hasAlbum()
    {
        return false;
    }
    
    public void setLanguage(VideoInfo.LanguageBean language) {
    	this.language = language;
    }
    
    public VideoInfo.LanguageBean getLanguage() {
    	return this.language;
    }
    
    public boolean isChangeLanguage() {
    	return isChangeLanguage;
    }
    
    public void setChangeLanguage(boolean isChangeLanguage) {
    	this.isChangeLanguage = isChangeLanguage;
    }
    
    /**
     * Start and ad positions live in the builder, so they go along when the builder is handed on
     * through toBuilder.
     */
    public void setStartPosition(int position) {
        mPlayItemBuilder.setStartPosition(position);
    }
    
    public int getStartPosition() {
        return mPlayItemBuilder.getStartPosition();
    }
    
    public void setAdStartPosition(int adStartPosition) {
        mPlayItemBuilder.setAdStartPosition(adStartPosition);
    }
    
    public int getAdStartPosition() {
        return mPlayItemBuilder.getAdStartPosition();
    }
    
    public int getMidAdStartPosition() {
        return mPlayItemBuilder.getMidAdStartPosition();
    }
    
    public void setTitle(String title) {
        mPlayItemBuilder.setTitle(title);
    }
    
    public String getTitle() {
        return mPlayItemBuilder.getTitle();
    }
    
    public void setPoster(String poster) {
        mPlayItemBuilder.setPoster(poster);
    }
    
    public String getPoster() {
        // Reads the builder's posterImgUrl field directly rather than going through an accessor.
        return mPlayItemBuilder.posterImgUrl;
    }
    
    public void setSummary(String summary) {
    	mPlayItemBuilder.setSummary(summary);
    }
    
    public void setReserved(Bundle reserved) {
        mPlayItemBuilder.setReserved(reserved);
    }
    
    public void setVid(String vid) {
        mPlayItemBuilder.setVid(vid);
    }
    
    public void setVideoSource(String videoSource){
    	mPlayItemBuilder.setVideoSource(videoSource);
    }
    
    public void setVideoSource(VideoSourceType videoSourceType){
    	mPlayItemBuilder.setmVideoSourceType(videoSourceType);
    }
    
    public VideoSourceType getVideoSourceType() {
        return mPlayItemBuilder.getmVideoSourceType();
    }
    
    /**
     * Stores the TV id as the builder's live id, so getLiveId and LivePlayItem.getVid return it.
     */
    public void setTVId(String tvid) {
    	mPlayItemBuilder.setLiveId(tvid);
    }
    
    /**
     * Base version returns the builder's vid; LivePlayItem overrides it to return the live id.
     */
    public String getVid() {
    	return mPlayItemBuilder.getVid();
    }
    
    public String getPreAdPreviewId() {
    	return mPlayItemBuilder.getPreAdPreviewId();
    }
    
    public String getPauseAdPreviewId() {
    	return mPlayItemBuilder.getPauseAdPreviewId();
    }
    
    public String getMidAdPreviewId() {
    	return mPlayItemBuilder.getMidAdPreviewId();
    }
    
    public boolean getFromPlayRecord() {
    	return mPlayItemBuilder.isFromPlayRecord();
    }
    
    /**
     * cid and cateCode are item fields, so replacing the builder with setmPlayItemBuilder does not
     * change them.
     */
    public int getCid() {
    	return cid;
    }
    
    public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}
	
	public PlayItemBuilder getmPlayItemBuilder() {
    	return mPlayItemBuilder;
    }
    
    /**
     * Swapping the builder changes every builder-backed property of this item at once.
     */
    public void setmPlayItemBuilder(PlayItemBuilder playItemBuilder) {
    	this.mPlayItemBuilder = playItemBuilder;
    }

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

    /**
     * A null duration comes back as the text "null", because String.valueOf maps a null object to
     * that string.
     */
    public String getDuration() {
        return String.valueOf(duration);
    }

    /**
     * Returns the same field as getCateCode.
     */
    public String getCatecode() {
        return cateCode;
    }

    public int getVcount() {
        return vcount;
    }
    
    public void setVcount(int vcount) {
        this.vcount = vcount;
    }
    
    public int getPlayOrder()
    {
        return playOrder;
    }
    
    public void setPlayOrder(int playOrder)
    {
        this.playOrder = playOrder;
    }
    
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
    
    public void setVideoInfo(VideoInfo videoInfo) {
    	this.videoInfo = videoInfo;
    }
        
    public String getUri() {
    	return mPlayItemBuilder.getUri();
    }
    
    public final String getVideoSource() {
    	return mPlayItemBuilder.getVideoSource();
    }
    
    /**
     * 获取专辑列表
     * @return 专辑列表
     */
    public PagedPlayItemList<PlayItem> getAlbumPlayList()
    {
        // Default for items without an album; callers must handle null here and from
        // getAlbumPlayListByPage.
        return null;
    }
    /**
     * @param page 页码
     * @return 某一页的专辑列表
     */
    public PagedPlayItemList<PlayItem> getAlbumPlayListByPage(int page)
    {
        return null;
    }
    
    public List<VideoInfo.LanguageBean> getLanguages(){
    	// Null by default, meaning no language list is offered.
    	return null;
    }
    
    /**
     * @return 播放序号
     */    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Changes the type passed to listeners on later loads, for example by getPlayDetail in
     * LivePlayItem.
     */
    public void setBizzType(PlayerDataSource.StatusListener.BizzType type)
    {
        mBizzType = type;
    }
    public PlayerDataSource.StatusListener.BizzType getBizzType()
    {
        return mBizzType;
    }
    
    public String getLiveId(){
    	return mPlayItemBuilder.getLiveId();
    }
    public String getLiveName(){
    	return mPlayItemBuilder.getLive_name();
    }
    public boolean getIsLiveVodVideo(){
    	return mPlayItemBuilder.isLiveVodVideo();
    }
 

    /**
     * Runs the request on the calling thread and passes its parse, security, player and IO
     * exceptions straight up.
     */
    protected <T> T syncRequest(RequestParam<T> params) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException,
            IOException
    {
        return AppContext.getInstance().getPlayerClient().request(params);
    }

    /**
     * 获取播放详情
     * @param listener 订阅状态
     * @param requestlistener 请求状态
     */
    public abstract void getPlayDetail(PlayflowListener listener, PlayerDataRequest requestlistener) throws Exception;

    /**
     * 创建PlayInfo
     * @return 新建的 PlayInfo
     */
    public abstract PlayInfo createPlayInfo();
    
    /**
     * 
     * @return PlayItemBuilder
     */
    public abstract PlayItemBuilder toBuilder();
    
    /**
     * 获取AdInfo
     * @param requestlistener 返回得状态监听
     * @return AdInfo 得到的AdInfo
     */
    public abstract AdInfo getPlayAdImage(PlayerDataRequest requestlistener) throws Exception;
    
  
}

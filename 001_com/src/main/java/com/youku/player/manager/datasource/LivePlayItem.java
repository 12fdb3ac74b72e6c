/*
 * Represents a live-stream play item that either plays a URI it already has or fetches live
 * details from the server and turns them into a PlayInfo. getPlayDetail notifies the listener,
 * then calls fetchLiveDetail synchronously only when the URI is empty. The response is kept in
 * liveInfo, which createPlayInfo reads later, so for an item without a URI getPlayDetail has to
 * run before createPlayInfo can return anything. No pause-ad image is provided for live items.
 */
package com.youku.player.manager.datasource;

import android.text.TextUtils;

import com.youku.player.PlayerDataRequest;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;
import com.youku.player.setting.PlayerSettings;

import java.io.IOException;

public class LivePlayItem extends PlayItem
{
    private static String LOG_TAG = "LivePlayItem";
    /**
     * Last live detail response; stays null until fetchLiveDetail has run, and may hold a response
     * whose status is not "success".
     */
    private LiveInfo liveInfo = null;

    public LivePlayItem(PlayItemBuilder playItemBuilder)
    {
        super(playItemBuilder);
    }
    
    @Override
    public PlayItemBuilder toBuilder()
    {
        // Returns the same builder the item was built from, so changes made through the item's
        // setters show up in it.
        return mPlayItemBuilder;
    }

    @Override
    public void getPlayDetail(PlayflowListener listener, PlayerDataRequest requestlistener) throws Exception {
        // onStart reports the item's bizz type first, then onPlayflowStart passes this item with
        // 0, in that order.
        if (null != listener) {
            listener.onStart(getBizzType());
        }

        if (null != listener) {
            listener.onPlayflowStart(this, 0);
        }

        // Only URI-less items need a server lookup; any exception from the request propagates to
        // the caller of getPlayDetail.
        if (TextUtils.isEmpty(getUri()))
        {
            fetchLiveDetail();
        }
    }

    /**
     * Synchronized, so concurrent calls on the same item run one request at a time and liveInfo is
     * written by one of them at a time.
     */
    private synchronized void fetchLiveDetail() throws ParseException, com.youku.player.base.api.exception.SecurityException, PlayerException, IOException
    {
        LG.d(LOG_TAG, "fetchLiveDetail");
        RequestParam<LiveInfo> params = YoukuPlayerClient.getLiveParams(getLiveId(), getLiveName());
        // The request is marked to send a cookie with the update and cover flags off; the user
        // cookie from settings is then attached through CookieHelper.
        params.isSetCookie=true;
        params.isUpdateCookie=false;
        params.isCoverCookie=false;
        String cookie = PlayerSettings.getUserCookie(AppContext.getContext());
        LG.d(LOG_TAG, " fetchLiveDetail userCookie : "+cookie);
        CookieHelper.setRequestCookie(params,cookie);
        // Blocks on the player client; a response whose status is not "success" is only logged and
        // still stays in liveInfo.
        liveInfo = syncRequest(params);
        
        if((null != liveInfo) && "success".equals(liveInfo.status)) {
            LG.d(LOG_TAG, "fetchLiveDetail liveInfo.status is success.");
        } else {
            LG.e(LOG_TAG, "fetchLiveDetail request liveInfo Error");
        }
    }
    
    @Override
    public String getVid() {
    	// The live id serves as the video id; String.valueOf turns a null live id into the text
    	// "null".
    	return String.valueOf(getLiveId());
    }

    @Override
    public PlayInfo createPlayInfo() {
        PlayInfo info = null;
        // With no URI the result is null until liveInfo is loaded or when fromLiveInfo returns
        // null; with a URI the title goes into fromUri instead of being assigned afterwards.
        if (TextUtils.isEmpty(getUri())) {
            if (liveInfo != null) {
            	info = PlayInfo.fromLiveInfo(liveInfo);
            	if(info != null) {
            		info.setVid(String.valueOf(getLiveId()));
	                info.title=getTitle();
	                info.setVideoSourceType("net");
            	}
            }
        } else {
        	info = PlayInfo.fromUri(getUri(), getTitle());
        	if(info != null) {
        		info.setVid(String.valueOf(getLiveId()));
        		info.setVideoSourceType("net");
        	}
        }

        return info;
    }
    
    @Override
    public AdInfo getPlayAdImage(PlayerDataRequest requestlistener) throws Exception {
        return null;
    }
}

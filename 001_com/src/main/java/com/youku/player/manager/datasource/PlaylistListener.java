package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

import java.util.ArrayList;

/**
 * Receives each loaded batch of playlist builders, or the failure's page, code and detail.
 */
public interface PlaylistListener
{
    void onPlaylistUpdated(ArrayList<PlayItemBuilder> builders, boolean canLoadMore, boolean isVideo);
    void onLoadPlaylistFailed(int page, int errorcode, String detail);
}

package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

import java.util.ArrayList;

/**
 * Receives each loaded batch of playlist builders, or the failure's type, code and detail.
 */
public interface PlaylistListener
{
    void onPlaylistUpdated(ArrayList<PlayItemBuilder> playItems, boolean isFirst, boolean isVideo);
    void onLoadPlaylistFailed(int type, int errorcode, String detail);
}

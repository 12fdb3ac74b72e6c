/*
 * Keeps its own copy of a StreamInfo and derives from it the decode type that decides which player
 * createPlayer builds. The decode type is computed in the constructor, can be recomputed with
 * updateDecodeType or overridden with setDecodeType, and release drops the config, after which
 * updateDecodeType and copy can no longer be used.
 */
package com.youku.player.manager.strategy;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.StreamInfo;
import com.youku.player.player.BasePlayer;

/**
 * StreamInfo-->Strategy-->Player
 */
public class PlayerStrategy {

    public int decodeType;

    public StreamInfo playerConfig;

    public PlayerStrategy(StreamInfo config) {
        // The config is copied so that later changes to the caller's StreamInfo do not alter this
        // strategy; config must not be null.
        this.playerConfig = config.copy();
        updateDecodeType();
    }

    public void updateDecodeType() {
        // Stream type 0 forces decode type 0 without reading the saved player types.
        if (playerConfig.streamType == 0) {
            decodeType = 0;
            return;
        }

        int quality = playerConfig.definition;
        AppContext.getInstance();
        PlayerTypes types = PlayerUACheckUtils.getPlayerSaveUA(AppContext.getContext());
        decodeType = PlayerDefinition.getDecodeTypeByQuality(quality, types);
    }

    public BasePlayer createPlayer() {
        return PlayerDefinition.createPlayerByType(decodeType);
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    public PlayerStrategy copy() {
        // The copy recomputes the decode type from the config, so a value set through
        // setDecodeType is not carried over.
        return new PlayerStrategy(playerConfig);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void release() {
        if (playerConfig != null) {
            playerConfig.release();
            playerConfig = null;
        }
    }
}

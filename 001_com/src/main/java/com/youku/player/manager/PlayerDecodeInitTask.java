/*
 * Performs a one-off setup step when run: first it stores a play-authorization flag, then it
 * requests the decoder configuration and, if the response parses, saves a user-agent string in
 * PlayerSettings. Both steps run on whichever thread calls run, and the request result is examined
 * within the same call.
 */
package com.youku.player.manager;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayAuthrConfig;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.RequestResult;
import com.youku.player.setting.PlayerSettings;

public class PlayerDecodeInitTask implements Runnable {
    private static final String TAG = "PlayerDecodeType";
    @Override
    public void run() {
        LG.d(TAG, "PlayerDecodeType");
        initPlayAuth();
        fetchPlayerDecodeConfig();
    }

    public void initPlayAuth(){
        // A new PlayAuthrConfig replaces whatever config AppContext already held each time this
        // runs.
        AppContext.getInstance().config = new PlayAuthrConfig(1);
        boolean isAuth = false;
        LG.d(TAG, "initPlayAuth >> config valid : " + AppContext.getInstance().config.valid
                + " ,AUTH : " + isAuth);
        // The saved flag is true only when the new config's valid field equals 1.
        PlayerSettings.setPlayAuth(AppContext.getContext(), AppContext.getInstance().config.valid == 1);
    }

    public void fetchPlayerDecodeConfig(){
        RequestParam<RequestResult<PlayerDecodeConfig>> requestParam = YoukuPlayerClient.getPlayerDecodeConfig("2.1.0.620");
        RequestResult<PlayerDecodeConfig> playerDecodeConfigResult = null;
        try {
            playerDecodeConfigResult = AppContext.getInstance().getPlayerClient().request(requestParam);
            // A null result from request throws here and is caught below, where it is logged like
            // any other failure.
            if (playerDecodeConfigResult.isSuccess()) {
                PlayerDecodeConfig playerDecodeConfig = playerDecodeConfigResult.getResult(PlayerDecodeConfig.class);
                if(playerDecodeConfig != null){
                    // The saved UA is derived from the request's entryContent, not from the parsed
                    // config; the config only has to be non-null for the save to happen. On every
                    // failure path the previously saved UA is left as it was.
                    String saveUA = PlayerUACheckUtils.getSaveUARequest(requestParam.entryContent);
                    PlayerSettings.setPlayerUA(AppContext.getContext(), saveUA);
                    LG.d(TAG, "fetchPlayerDecodeConfig saveUA : " + saveUA );
                } else {
                    LG.e(TAG, "fetchPlayerDecodeConfig() >> PlayerDecodeConfig is null");
                }
            } else {
                LG.e(TAG, "fetchPlayerDecodeConfig() >> failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "fetchPlayerDecodeConfig() >> Exception");
        }
    }
}

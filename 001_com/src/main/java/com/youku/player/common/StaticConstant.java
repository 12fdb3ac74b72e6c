/*
 * String codes for play outcomes and for whether content has a net or a local source.
 */
package com.youku.player.common;

public class StaticConstant {

    public static class PlayCode {

        /**
         * Success is "200"; the exit and error cases use negative codes.
         */
        public static final String PLAYCODE_SUCCESS = "200";

        public static final String PLAYCODE_VIDEO_REQUESTING_USER_EXIT = "-998";

        public static final String PLAYCODE_VIDEO_LOADING_USER_EXIT = "-997";

        public static final String PLAYCODE_AD_PLAYING_EXIT = "-995";

        public static final String PLAYCODE_ERROR_LOADING_OR_OPEN = "-996";


    }

    public static class NetType {

        public static final String NET = "net";

        public static final String LOCAL = "local";
    }
}

/*
 * Groups the player's integer codes into nested holder classes that have no behaviour: playback
 * states, top-level error codes, detail codes for open and network failures, and decoder kinds.
 * Each group is only a namespace of static final ints, so values in different groups overlap and
 * are told apart only by the context they are used in.
 */
package com.youku.jni;

public class YoukuMediaPlayerConstants {
	
	/**
	 * The states run without gaps from 0 to 11 in declaration order, so a state can be
	 * range-checked or used to index a 12-entry table.
	 */
	public static class PlayerState {
		public static final int STATE_IDLE          =  0;
		public static final int STATE_INITIALIZED   =  1;
		public static final int STATE_OPENING       =  2;
		public static final int STATE_OPENED        =  3;
		public static final int STATE_SEEKING       =  4;
		public static final int STATE_BUFFERING     =  5;
		public static final int STATE_PAUSED        =  6;
		public static final int STATE_PLAY_WAIT     =  7;
		public static final int STATE_PLAYING       =  8;
		public static final int STATE_PLAY_COMPLETE =  9;
		public static final int STATE_CLOSED        = 10;
		public static final int STATE_END           = 11;
	}

	/**
	 * These codes form one block from 0x200000 to 0x200005, and ERR_OPEN_FORMAT is the lowest even
	 * though it is declared second. The first three hold the same values as
	 * CODE_UNSUPPORTED_FORMAT, CODE_OPEN_MEDIA_FAILED and CODE_NETWORK_FAILED in
	 * YoukuPlayerSetting.Error.
	 */
	public static class Error {
		public static final int ERR_NO_SUPPORT      = 0x200001;		///< 文件播放问题
		public static final int ERR_OPEN_FORMAT     = 0x200000;		///< 文件改后缀问题
		public static final int ERR_NETWORK_ERROR   = 0x200002;		///< 播放过程中网络异常，对于在线视频
		public static final int ERR_OPEN_IO         = 0x200003; 	///< 文件打开错误
		
		public static final int ERR_OPEN_TIMEOUT   = 0x200004;	    ///< 文件打开超时
		public static final int ERR_OPEN_UNKNOWN   = 0x200005;	    ///< 文件打开错误,但是未知。
	}

	public static class ERR_OPEN_FORMAT_TYPE
	{
		/**
		 * The detail codes run from 0 to 5, well below the 0x2000xx block of Error.
		 */
		public static final int OFT_OPEN_UNKNOW             = 0;  ///< 文件打开错误
		public static final int OFT_OPEN_VIDEO_FORMAT_ERROR = 1;  ///< 视频格式错误
		public static final int OFT_OPEN_DATA_READ_ERROR    = 2;  ///< 数据读取错误
		public static final int OFT_OPEN_DATA_READ_TIMEOUT  = 3;  ///< 数据读取超时错误
		public static final int OFT_OPEN_NO_DATA            = 4;  ///< 无数据
		public static final int OFT_OPEN_HARDWARE_ERROR     = 5;  ///< 硬件错误
	}
	
	public static class ERR_NETWORK_TYPE
	{
		/**
		 * Codes below 100 are local connection and read failures. From 100 to 501, each value
		 * equals the standard HTTP status code it is named after.
		 */
		public static final int  PE_HTTP_1_CONNECT_RESET                 = 1;
		public static final int  PE_HTTP_2_CONNECT_TIMEOUT               = 2;
		public static final int  PE_HTTP_10_OPEN_ERROR                   = 10;
		public static final int  PE_HTTP_20_DEMUXER_TIMEOUT              = 20;
		public static final int  PE_HTTP_25_SLICE_READ_ERROR             = 25;
		public static final int  PE_HTTP_30_IO_ERROR                     = 30;

		public static final int  PE_HTTP_100_CONTINUE                    = 100;
		public static final int  PE_HTTP_301_MOVED_PERMANENTLY           = 301;
		public static final int  PE_HTTP_302_FOUND                       = 302;
		public static final int  PE_HTTP_304_NOT_MODIFIED                = 304;
		public static final int  PE_HTTP_307_TEMPORARY_REDIRECT          = 307;
		public static final int  PE_HTTP_400_BAD_REQUEST                 = 400;
		public static final int  PE_HTTP_401_UNAUTHORIZED                = 401;
		public static final int  PE_HTTP_403_FORBIDDEN                   = 403;
		public static final int  PE_HTTP_404_NOT_FOUND                   = 404;
		public static final int  PE_HTTP_410_GONE                        = 410;
		public static final int  PE_HTTP_500_INTERNAL_SERVER_ERROR       = 500;
		public static final int  PE_HTTP_501_NOT_IMPLEMENTED             = 501;

		public static final int PE_HTTP_BUFFER_TIME_OUT                  = 10000;/**< buffing 超过10000MS 报 */
		/**
		 * This is the only negative value in the group, so it cannot collide with the positive
		 * connection or status codes above.
		 */
		public static final int PE_HTTP_PREPAREASYNC_TIME_OUT            = -1004;
	}
	
	public static class YouKuDecoderType {
		/**
		 * UNKNOWN is -1, which keeps it outside the 0 to 7 range of the named decoders.
		 */
		public static final int DECODER_TYPE_UNKNOWN = -1;
		public static final int DECODER_TYPE_SYSTEM = 0;
		public static final int DECODER_TYPE_SOFTWARE = 1;
		public static final int DECODER_TYPE_STAGEFRIGHT = 2;
		public static final int DECODER_TYPE_MEDIACODEC = 3;
		public static final int DECODER_TYPE_AMPLAYER = 4;
		public static final int DECODER_TYPE_JMEDIACODEC = 5;
		public static final int DECODER_TYPE_K1 = 6;
		public static final int DECODER_TYPE_JMEDIACODEC_4_MTK = 7;
	}

}

/*
 * Integer constants shared by the player code: playback states from 0 to 7, event message codes
 * counted up from a base of 1001, and provider ids. The active provider is fixed at compile time.
 */
package com.cmcc.mvpad.sm.media;

public interface IPlayerManager {
	/**
	 * STATE_ERROR is 0. MusicChangedIntentReceiver falls back to it when a player_state broadcast
	 * has no state extra.
	 */
	public static final int STATE_ERROR = 0;
	// 初始
	public static final int STATE_INIT = 1;
	// 播放
	public static final int STATE_PLAYING = 2;
	// 暂停
	public static final int STATE_PAUSE = 3;
    // 缓冲
	public static final int STATE_BUFFER = 4;
	// 准备播放
	public static final int STATE_PREPARE = 5;
	// 停止
	public static final int STATE_STOPED = 6;
	// 关闭播放器
	public static final int STATE_CLOSED = 7;
	
	// mplayer事件消息
	public static final int PLAYER_EVENT_BEGIN = 1001;
	// onPrepared(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONPREPARED = PLAYER_EVENT_BEGIN + 1;
	// onSeekComplete(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONSEEKCOMPLETE = PLAYER_EVENT_BEGIN + 2;
	// onBufferingBegin(UniPlayer播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONBUFFERINGBEGIN = PLAYER_EVENT_BEGIN + 3;
	// onBufferingComplete(UniPlayer播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE = PLAYER_EVENT_BEGIN + 4;
	// onBufferingUpdate(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONBUFFERINGUPDATE = PLAYER_EVENT_BEGIN + 5;
	// onCompletion(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONCOMPLETION = PLAYER_EVENT_BEGIN + 6;
	// onError(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONERROR = PLAYER_EVENT_BEGIN + 7;
	// onVideoSizeChanged(Android播放器)事件消息
	public static final int PLAY_EVENT_STATE_ONVIDEOSIZECHANGED = PLAYER_EVENT_BEGIN + 8;
	// TIME_UPDATA(UniPlayer播放器)事件消息
	public static final int PLAY_EVENT_STATE_TIME_UPDATE = PLAYER_EVENT_BEGIN + 9;
	// 播放位置(UniPlayer播放器)事件消息
	public static final int PLAY_EVENT_STATE_PLAY_POSITION = PLAYER_EVENT_BEGIN + 9;
	/**
	 * Event codes run from 1002 up to this end marker, 1001 + 999 = 2000. TIME_UPDATE and
	 * PLAY_POSITION above both work out to 1001 + 9 = 1010, so a handler cannot tell them apart by
	 * code alone.
	 */
	public static final int PLAYER_EVENT_END = PLAYER_EVENT_BEGIN + 999;

	// integer 常量
	public static final int PROVIDER_TEMOBI_3G = 0;
	public static final int PROVIDER_TEMOBI_2G = 1;
	public static final int PROVIDER_HUAWEIPLAYER = 2;
	//系统播放器
	public static final int PROVIDER_SYSTEMPLAYER = 3;    
	public static final int PROVIDER_WONDERTEK = 4;
	
	/**
	 * This is a constant expression equal to 3, so the compiler copies it into the classes that
	 * read it. Changing it means recompiling those callers too.
	 */
	public static final int PLAYER_PROVIDER = PROVIDER_SYSTEMPLAYER;
}

/*
 * Static, mutable settings shared across the app: the chosen player type, which defaults to the
 * system player, and the local-media flag.
 */
package com.cmcc.mvpad.sm.media;

public class GloableArributes {
	public static int playType = IPlayer.SYSTEM_PLAYER;
	/**
	 * 是否本地视频
	 */
	public static boolean isLocalMedia = false;
}

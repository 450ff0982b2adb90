/*
 * Holds the play request that VoicePlayService receives inside an HttpMapParcelable map under
 * "playContents". The service reads the list, the start index and the play type from it, and being
 * Serializable it can also travel in a Bundle.
 */
package com.cmcc.mvpad.model;

import com.cmcc.mvpad.sm.media.Video;

import java.io.Serializable;
import java.util.List;

/**
 * What the player is asked to play: the list, the entry to start with and how to play it.
 * playType is one of GlobalSetting.PLAY_TYPE_LOCAL, _VIDEO, _LIVE or _LIVE_BACK.
 */
public class PlayerContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Video> videoList;
	/**
	 * Index into videoList of the entry to start with; VoicePlayService ignores an index outside
	 * the list.
	 */
	private int contentIndex;
	private int playType;
	private int playMode;
	private boolean darma;

	public List<Video> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<Video> videoList) {
		this.videoList = videoList;
	}

	public int getContentIndex() {
		return contentIndex;
	}

	public void setContentIndex(int contentIndex) {
		this.contentIndex = contentIndex;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public boolean isDarma() {
		return darma;
	}

	public void setDarma(boolean darma) {
		this.darma = darma;
	}
}

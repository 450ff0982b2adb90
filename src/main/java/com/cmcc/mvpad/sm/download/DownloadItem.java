/*
 * Mutable state of one download task: URLs, target file, byte counts, speed, status and UI flags.
 * DownloadThread reads the file, the total length and the current length. While it writes, it
 * advances the downloaded length, and it sets the public isExit flag on completion. Progress and
 * remaining time are derived from the two byte counts.
 */
package com.cmcc.mvpad.sm.download;

import java.io.File;

public class DownloadItem {
	
	/**
	 * Status codes run from 1 to 5; a new item's state starts at WAITING (3).
	 */
	public static final int DOWNLOAD_STATUS_RUNNING = 1;

	public static final int DOWNLOAD_STATUS_FAILED = 2;

	public static final int DOWNLOAD_STATUS_WAITING = 3;

	public static final int DOWNLOAD_STATUS_PAUSED = 4;

	public static final int DOWNLOAD_STATUS_FINISHED = 5;
	
	private String fileType;
	
	private boolean isCheckBoxSlected = false;

    private long    lastTime = 0;

	private String  name="";

	private int     progress = 0;

	private long    dataLength = 0;

	private long    downLength = 0;

	private long    tmpSize;

	private File    file = null;

	private long    speed = 0;

	private String  desc="";  

	private String  imgUrl="";  
	
	private String  contentID="";  
	
	private boolean isImgReady=false;
	
	/**
	 * Public and initially true, so DownloadThread fetches nothing for a new item until this is
	 * set to false. The thread checks it after every buffer write and sets it to true when the
	 * file is complete.
	 */
	public boolean isExit = true;

	private int     state = DOWNLOAD_STATUS_WAITING;

	private String  downloadUrl;

	private String  requestUrl;

	private DownloadForder dramaFolder;

	private int     requestTimes = 0;
	
	private boolean isPlaying = false;
	
	private String  mediaType = "video";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDataLength() {
		return dataLength;
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}

	public long getDownLength() {
		return downLength;
	}

	public void setDownLength(long downLength) {
		this.downLength = downLength;
	}


	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setReqUrl(String mReqUrl) {
		this.requestUrl = mReqUrl;
	}

	public String getReqUrl() {
		return requestUrl;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File f) {
		this.file = f;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public boolean isCheckBoxSlected() {
		return isCheckBoxSlected;
	}

	public void setCheckBoxSlected(boolean isCheckBoxSlected) {
		this.isCheckBoxSlected = isCheckBoxSlected;
	}

	public DownloadForder getDramaFolder() {
		return dramaFolder;
	}

	public void setDramaFolder(DownloadForder folder) {
		dramaFolder = folder;
	}

	/**
	 * Computes (dataLength - downLength) * 1000 / speed. For example, 10,000,000 total, 4,000,000
	 * done and speed 200,000 give 6,000,000 * 1000 / 200,000 = 30,000. It returns 0 when speed is
	 * not positive, which also avoids dividing by zero.
	 */
	public long getNeedTime() {
		return (speed > 0 ? (dataLength - downLength) * 1000L / speed : 0);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contendID) {
		this.contentID = contendID;
	}

	public boolean isImgReady() {
		return isImgReady;
	}

	public void setIsImgReady(boolean isImgReady) {
		this.isImgReady = isImgReady;
	}

	@Override
	public String toString() {

		return "@DownloadItem : name = " + name + " url = " + downloadUrl
				+ " Datalength = " + dataLength 
				+ " downloadLength = " + downLength;
	}
	
	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	/**
	 * Whenever the total length is known, this recomputes the percentage from the byte counts and
	 * caches it in progress, overriding any value set through setProgress. For example, 4,500,000
	 * of 10,000,000 bytes gives 45, because integer division truncates. With no length, it returns
	 * the last stored value.
	 */
	public int getProgress() {
		
		if(getDataLength() > 0){
			progress = (int) (getDownLength() * 100 / getDataLength());
		}
		
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTmpSize(long tmpSize) {
		this.tmpSize = tmpSize;
	}

	public long getTmpSize() {
		return tmpSize;
	}

	public void setFileType(String type) {
		fileType = type;
	}

	public String getFileType() {
		return fileType;
	}

	public int getRequestTimes() {
		return requestTimes;
	}

	public void setRequestTimes(int requestTimes) {
		this.requestTimes = requestTimes;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}

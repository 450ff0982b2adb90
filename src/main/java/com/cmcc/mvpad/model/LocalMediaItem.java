/*
 * Holds one locally stored media entry, or a folder when isDir is true. It carries names, a
 * description, the local file and image paths, the parent folder path, a selection flag for
 * checkbox lists and a content id. Every string field starts empty rather than null, and mediaType
 * starts as video. The setters keep whatever is passed, including null.
 */
package com.cmcc.mvpad.model;

import java.io.Serializable;

//媒体内容客户端本地缓存Model类
public class LocalMediaItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isDir = false;//是否是文件夹
	private String mediaName = "";//媒体内容名称
	private String mediaDesc = "";//媒体内容描述
	private String localPath = "";//媒体内容本地路径
	private String imgPath= "";//图片本地路径
	private String parentPath = ""; // 本地视屏上级文件夹路径
	/**
	 * Selection state is held with the rest of the object and serialized along with it, since the
	 * field is not transient.
	 */
	private boolean isCheckBoxSlected =false;//是否选中
	private String mediaType = "video"; // 媒体文件的类型 [直播不支持]
	
	private String contentID = "";//媒体内容id
	
	public boolean isDir() {
		return isDir;
	}
	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}
	public String getMediaName() {
		return mediaName;
	}
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}
	public String getMediaDesc() {
		return mediaDesc;
	}
	public void setMediaDesc(String mediaDesc) {
		this.mediaDesc = mediaDesc;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public boolean isCheckBoxSlected() {
		return isCheckBoxSlected;
	}
	public void setCheckBoxSlected(boolean isCheckBoxSlected) {
		this.isCheckBoxSlected = isCheckBoxSlected;
	}
	public String getContentID() {
		return contentID;
	}
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	public String getParentPath() {
		return parentPath;
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}

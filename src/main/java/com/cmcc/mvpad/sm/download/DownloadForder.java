/*
 * Plain holder for a folder's name, description and image URL; each field starts as an empty
 * string rather than null, so the getters return "" until set.
 */
package com.cmcc.mvpad.sm.download;

public class DownloadForder {
	
	private String  forderName = "";
	private String  forderDesc = "";
	private String  imgUrl = "";

	public String getForderName() {
		return forderName;
	}

	public void setForderName(String forderName) {
		this.forderName = forderName;
	}

	public String getForderDesc() {
		return forderDesc;
	}

	public void setForderDesc(String forderDesc) {
		this.forderDesc = forderDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}

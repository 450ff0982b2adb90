package com.cmcc.mvpad.sm.media;

import java.io.Serializable;

/**
 * The setters turn null into "", so name and playUrl are never null.
 */
public class Live implements Serializable {
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 8687911824035451319L;
	//名称
	private String name="";
	//自动播放调度验证地址
	private String paramUrl;
	//自由播放地址
	private String playUrl="";
	
	
	/**
	 * 返回名称
	 * @return 名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * @param pName 名称
	 */
	public void setName(String pName) {
		if (pName == null) {
			name = "";
		}else{
			name=pName;
		}
	}

	/**
	 * 返回自动播放地址
	 * @return 自动播放调度验证地址
	 */
	public String getParamUrl() {
		// Returns null until setParamUrl is called, because the field has no initializer.
		return paramUrl;
	}

	/**
	 * 设置自动播放调度验证地址
	 * @param pParamUrl 自动播放调度验证地址
	 */
	public void setParamUrl(String pParamUrl) {
		if (pParamUrl == null) {
			paramUrl = "";
		}else{
			paramUrl=pParamUrl;
		}
	}

	/**
	 * 返回自由播放地址
	 * @return 自由播放地址
	 */
	public String getPlayUrl() {
		return playUrl;
	}

	/**
	 * 设置自由播放地址
	 * @param pPlayUrl 自由播放地址
	 */
	public void setPlayUrl(String pPlayUrl) {
		if (pPlayUrl == null) {
			playUrl = "";
		}else{
			playUrl=pPlayUrl;
		}
	}
	
}

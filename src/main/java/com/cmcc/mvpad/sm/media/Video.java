package com.cmcc.mvpad.sm.media;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so changing fields changes what older serialized
 * forms can restore.
 */
public class Video implements Serializable {
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 8687911824035451319L;
	//分类
	private String category="";
	//名称
	private String name="";
	//自动播放调度验证地址
	private String paramUrl="";
	//自由播放地址
	private String playUrl="";
	//播放位置
	private long playPosition = 0;
	//历史总时间，vod直播的直播总时长
    private long duration = 0;
    //直播开始时间
    private String startTime ="";
    //直播结束时间
    private String endTime ="";
    //历史类型 0直播，1点播
    private int historyType=0;
    //多集类型时的集数
    private int setIndex=0;
    //是否多屏视频
    private int isMultiScreen=0;
    //直播频道名称
    private String channelName;
    
    /**
     * Has no initializer and stays null until setDesc is called. The same is true of channelName.
     */
    private String desc;
  //多屏中时间播放目标id
    private String multiScreenPlayId="";
    //支持平台 平板/手机
    private String platform="平板";
    //是否支持
    private String isSupport="1";
	/**
	 * 返回分类
	 * @return 分类
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 设置分类
	 * @param pCategory 分类
	 */
	public void setCategory(String pCategory) {
		if (pCategory == null) {
			category = "";
		}else{
			category=pCategory;
		}
	}
	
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
	
	 /**
     * 返回播放位置
     * @return 播放位置
     */
    public long getPlayPosition() {
        return playPosition;
    }
    
    /**
     * 设置播放位置
     * @param pPlayPosition 播放位置
     */
    public void setPlayPosition(long pPlayPosition) {
    	// Negative positions are clamped to 0. For example, -500 is stored as 0.
    	if(pPlayPosition<0){
    		 playPosition = 0;
    	}else{
    		 playPosition=pPlayPosition;
    	}
        
    }

    /**
     * 返回历史总时间
     * @return 历史总时间
     */
    public long getDuration() {
        return duration;
    }
    
    /**
     * 设置历史总时间
     * @param pDuration 历史总时间
     */
    public void setDuration(long pDuration) {
    	// Negative durations are clamped to 0, the same as playPosition.
    	if(pDuration<0){
    		duration = 0;
    	}else{
    		duration= pDuration;
    	}
    }

    
    /**
     * 获取直播开始时间
     * @return startTime 直播开始时间
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 设置直播开始时间
     * @param startTime 直播开始时间
     */
    public void setStartTime(String startTime) {
        // Unlike the other setters, this one has no null guard, so startTime can become null. The
        // same is true of endTime.
        this.startTime = startTime;
    }

    /**
     * 获取直播结束时间
     * @return  endTime 直播结束时间
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * 设置直播结束时间
     * @param endTime 设置直播结束时间
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }



	/**
	 * 获取历史类型
	 * @return the historyType
	 */
	public int getHistoryType() {
		return historyType;
	}



	/**
	 * 设置历史类型
	 * @param historyType the historyType to set
	 */
	public void setHistoryType(int historyType) {
		this.historyType = historyType;
	}



	/**
	 * 获取当前集数
	 * @return the setIndex
	 */
	public int getSetIndex() {
		return setIndex;
	}



	/**
	 * 设置当前集数
	 * @param setIndex the setIndex to set
	 */
	public void setSetIndex(int setIndex) {
		this.setIndex = setIndex;
	}

	/**
	 * 设置是否多屏
	 * @param isMultiScreen  the isMultiScreen to set
	 */
	public void setIsMultiScreen(int isMultiScreen) {
		this.isMultiScreen = isMultiScreen;
	}

	/**
	 * 获取是否多屏
	 * @return the isMultiScreen
	 */
	public int getIsMultiScreen() {
		return isMultiScreen;
	}

	/**
	 * 获取直播频道名称
	 * @return the channelName
	 */
	public String getChannelName() {
		return channelName;
	}

	/**
	 * 设置直播频道名称
	 * @param channelName the channelName to set
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 复制对象的部分属性
	 * @return 新的Video对象
	 */
	public Video getCloneInstance(){
		// Copies every field except desc, multiScreenPlayId, platform and isSupport. The copy gets
		// the defaults for those: null, "", "平板" and "1".
		Video video = new Video();
		// Fields are assigned directly rather than through the setters, so null or unclamped
		// values are copied as they are.
		video.category = this.category;
		video.channelName = this.channelName;
		video.duration = this.duration;
		video.endTime = this.endTime;
		video.historyType = this.historyType;
		video.isMultiScreen = this.isMultiScreen;
		video.name = this.name;
		video.paramUrl = this.paramUrl;
		video.playPosition = this.playPosition;
		video.playUrl = this.playUrl;
		video.setIndex = this.setIndex;
		video.startTime = this.startTime;
		return video;
	}
	/**
	 * 设置多屏幕视频播放的id
	 * @param multiScreenPlayId 多屏幕视频播放的id
	 */
	public void setMultiScreenPlayId(String multiScreenPlayId) {
		this.multiScreenPlayId=multiScreenPlayId;
	}
	/**
	 * 获取多屏幕视频播放的id
	 * @return 多屏幕视频播放的id
	 */
	public String getMultiScreenPlayId() {
		return multiScreenPlayId;
	}

	/**
	 * 设置支持平台
	 * @param platform 支持平台
	 */
	public void setPlatform(String platform) {
		// No null guard; the default is "平板".
		this.platform = platform;
	}
	/**
	 * 获取支持平台
	 * @return 支持平台
	 */
	public String getPlatform() {
		return platform;
	}
	/**
	 * The default is "1". The matching getter is named getisSupport, so a lookup by getIsSupport
	 * will not find it.
	 */
	public void setIsSupport(String isSupport){
		this.isSupport=isSupport;
	}
	public String getisSupport(){
		return isSupport;
	}
}

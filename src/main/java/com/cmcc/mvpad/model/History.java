/*
 * Holds one play-history record and maps it onto the tb_play_history table layout. The string
 * constants name the columns, and SQLNAME creates the table with every data column as text.
 * historyToContentValues reads each field through its getter into ContentValues, so the
 * normalizing getters decide what gets stored. Some accessors clamp negative times to zero and
 * turn null strings into empty ones, while others keep whatever they are given. The linked Video
 * is stored as the result of Utils.serialIn in the videobytes column.
 */
package com.cmcc.mvpad.model;

import android.content.ContentValues;

import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.Serializable;

//历史纪录表Model类
public class History implements Serializable {
    private static final long serialVersionUID = 2244993505196927261L;
    protected static MyLogger logger = MyLogger.getLogger();

    //历史纪录表字段
    public static final String NAME = "tb_play_history"; 
    /**
     * Ordering clause for queries on this table, most recently played first; the leading space
     * lets it follow other SQL text directly.
     */
    public static final String ORDERBY = " playTime desc";
    public static final String CONTENTID = "contentId";
    public static final String ISMULTISCREEN = "isMultiScreen";
    /**
     * These three match the codes noted on historyType, so getHistoryType() can be compared
     * against them instead of bare numbers.
     */
    public static final int LIVE_CHANNEL = 2;
    public static final int VIDEO_CONTENT = 1;
    public static final int VIDEO_MULTISCREEN = 0;
    public static final String ISLOGIN = "isLogin";
    public static final String CATEGORY = "category";
    public static final String HISTORYNAME = "name";
    public static final String PLAYTIME = "playTime";
    public static final String HISTORYTYPE = "historyType";
    public static final String DURATION = "duration";
    public static final String PLAYPOSITION = "playPosition";
    public static final String PLAYURL = "playUrl";
    public static final String DETAILURL = "detailUrl";
    public static final String PARAMURL = "paramUrl";
    public static final String DRAMAPARAMURL = "dramaParamUrl";
    public static final String PARENTCONTENTID = "parentContentId";
    public static final String SETINDEX = "setIndex";
    public static final String MULTISCREENPLAYID = "multiScreenPlayId";
    public static final String PLATFORM = "platform";
    public static final String ISSUPPORT = "isSupport";
    public static final String VIDEOBYTES = "videobytes";

    /**
     * isPublish and _id are left out, so isPublish never reaches the table and the row id comes
     * from autoincrement. Because getters are used, a negative playTime, duration or playPosition
     * is written as 0. A null category, name, playUrl, detailUrl or paramUrl is written as an
     * empty string.
     */
    public static ContentValues historyToContentValues(History his) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CATEGORY, his.getCategory());
        initialValues.put(HISTORYNAME, his.getPlayName());
        initialValues.put(DETAILURL, his.getDetailUrl());
        initialValues.put(PLAYTIME, his.getPlayTime());
        initialValues.put(HISTORYTYPE, his.getHistoryType());
        initialValues.put(PARAMURL, his.getParamUrl());
        initialValues.put(CONTENTID, his.getContentId());
        initialValues.put(DURATION, his.getDuration());
        initialValues.put(PLAYPOSITION, his.getPlayPosition());
        initialValues.put(PLAYURL, his.getPlayUrl());
        // The Video is turned by Utils.serialIn into a single value for videobytes rather than
        // spread over columns.
        initialValues.put(VIDEOBYTES, Utils.serialIn(his.getVideo()));
        initialValues.put(DRAMAPARAMURL, his.getDramaParamUrl());
        initialValues.put(PARENTCONTENTID, his.getParentContentId());
        initialValues.put(SETINDEX, his.getSetIndex());
        initialValues.put(ISMULTISCREEN, his.getIsMultiScreen());
        initialValues.put(ISLOGIN, his.getIsLogin());
        initialValues.put(MULTISCREENPLAYID, his.getMultiScreenPlayId());
        initialValues.put(PLATFORM, his.getPlatform());
        initialValues.put(ISSUPPORT, his.getIsSupport());
        return initialValues;
    }

	// 历史纪录表的创建
    public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS "
            + NAME
            + " (_id integer primary key autoincrement,"
            + CONTENTID + " text,"
            + CATEGORY + " text, "
            + HISTORYNAME + " text," 
            + HISTORYTYPE + " text,"
            + PLAYURL + " text, "
            + DETAILURL + " text, "
            + PARAMURL + " text, "
            + PLAYTIME + " text ,"
            + DURATION + " text, "
            + PLAYPOSITION + " text," 
            + VIDEOBYTES + " text,"
            + DRAMAPARAMURL + " text, "
            + PARENTCONTENTID + " text,"
            + SETINDEX + " text,"
            + ISMULTISCREEN + " text,"
            + ISLOGIN + " text,"
            + MULTISCREENPLAYID + " text,"    
            + PLATFORM + " text,"
            + ISSUPPORT + " text);"; 

    /**
     * 多屏时候,用户操作而产生的多屏id
     */
    private String multiScreenPlayId;

    public void setMultiScreenPlayId(String multiScreenPlayId) {
        this.multiScreenPlayId = multiScreenPlayId;
    }

    public String getMultiScreenPlayId() {
        return multiScreenPlayId;
    }

    /**
     * Stays non-null, since both the initializer and setCategory put an empty string in place of
     * null.
     */
    private String category = "";

    public long getPlayTime() {
        // The setter already clamps, so this is a second guard: setPlayTime(-5) stores 0 and this
        // returns 0.
        return playTime < 0 ? 0 : playTime;
    }

    public void setPlayTime(long playTime) {
        if (playTime < 0)
            this.playTime = 0;
        else
            this.playTime = playTime;
    }

    public String getCategory() {
        return (category == null) ? "" : category;
    }

    public void setCategory(String category) {
        if (category == null)
            this.category = "";
        else
            this.category = category;
    }

    private String playName = "";
    public String getPlayName() {
        return (playName == null) ? "" : playName;
    }

    public void setPlayName(String playName) {
        if (playName == null)
            this.playName = "";
        else
            this.playName = playName;
    }

    /**
     * 0多屏，1内容，2直播
     */
    private int historyType = 0;

    /**
     * Default 0 marks a multi-screen entry until setHistoryType says otherwise. No range check is
     * made, so a value outside 0 to 2 is kept as given.
     */
    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int histType) {
        this.historyType = histType;
    }

    /**
     * Kept at or above 0 by both accessors, like playTime and playPosition.
     */
    private long duration = 0;

    public long getDuration() {
        return duration < 0 ? 0 : duration;
    }

    public void setDuration(long duration) {
        if (duration < 0)
            this.duration = 0;
        else
            this.duration = duration;
    }

    /**
     * Both start at 0, and the accessors below force any negative value to 0.
     */
    private long playTime = 0;
    private long playPosition = 0;

    public long getPlayPosition() {
        return playPosition < 0 ? 0 : playPosition;
    }

    public void setPlayPosition(long playPosition) {
        if (playPosition < 0)
            this.playPosition = 0;
        else
            this.playPosition = playPosition;
    }

    private String playUrl = "";

    public String getPlayUrl() {
        return (playUrl == null) ? "" : playUrl;
    }

    public void setPlayUrl(String playUrl) {
        if (playUrl == null)
            this.playUrl = "";
        else
            this.playUrl = playUrl;
    }

    private String detailUrl = "";

    public String getDetailUrl() {
        return (detailUrl == null) ? "" : detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        if (detailUrl == null)
            this.detailUrl = "";
        else
            this.detailUrl = detailUrl;
    }

    private String paramUrl = "";

    public String getParamUrl() {
        return (paramUrl == null) ? "" : paramUrl;
    }

    public void setParamUrl(String paramUrl) {
        if (paramUrl == null)
            this.paramUrl = "";
        else
            this.paramUrl = paramUrl;
    }

    /**
     * 内容id
     */
    private String contentId = "";

    /**
     * Unlike the URL and name getters, this returns the field as stored, so a null passed to
     * setContentId comes back as null; dramaParamUrl, parentContentId, platform and isSupport
     * behave the same way.
     */
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * 二级剧集视频的播放地址
     */
    private String dramaParamUrl = "";

    public String getDramaParamUrl() {
        return dramaParamUrl;
    }

    public void setDramaParamUrl(String dramaParamUrl) {
        this.dramaParamUrl = dramaParamUrl;
    }

    private String isPublish = "";

    /**
     * Reads null as empty, but setIsPublish keeps null as given, so the field itself can be null.
     */
    public String getIsPublish() {
        return (isPublish == null) ? "" : isPublish;
    }

    public void setIsPublish(String isPublish) {
        this.isPublish = isPublish;
    }

    /**
     * 是否是多屏产生的历史纪录，0否，1是
     */
    private int isMultiScreen = 0;

    /**
     * Written to the isMultiScreen column without checking that it is 0 or 1.
     */
    public int getIsMultiScreen() {
        return isMultiScreen;
    }

    public void setIsMultiScreen(int isMultiScreen) {
        this.isMultiScreen = isMultiScreen;
    }

    /**
     * 上级id[子集专用]
     */
    private String parentContentId = "";

    public String getParentContentId() {
        return parentContentId;
    }

    public void setParentContentId(String parentContentId) {
        this.parentContentId = parentContentId;
    }

    /**
     * Persisted only through videobytes; the setter keeps the passed reference itself.
     */
    private Video video;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    
    /**
     * Written to the setIndex column as given, with default 0 and no bounds check.
     */
    private int setIndex = 0;

	public int getSetIndex() {
		return setIndex;
	}

	public void setSetIndex(int setIndex) {
		this.setIndex = setIndex;
	}
	
	 /**
     * 是否登录
     */
    private int isLogin = 0;

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public int getIsLogin() {
        return this.isLogin;
    }
    
    /**
     * platform starts empty and isSupport starts as 1. Both setters keep what they are given,
     * including null.
     */
    private String platform = "";

    public void setPlatform(String platform) {
		this.platform = platform;
	}
    
    public String getPlatform() {
		return this.platform;
	}
    
    private String isSupport = "1";
    
    public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}
    
    public String getIsSupport() {
		return this.isSupport;
	}
}

/*
 * Holds process-wide static settings that any class can read or assign: server and service URLs,
 * local cache paths, device and login details, network and playback modes, and a few state flags.
 * Most request URL fields start as empty strings, so they must be assigned before they are used.
 * baseUrl and wlanSpeedTestURL are built from serverRoot once, when the class initializes. The int
 * constants name the values that CURRENTNETTYPE and PLAY_TYPE may hold.
 */
package com.cmcc.mvpad.control;

import java.util.Map;

/**
 * decription 全局参数
 * 
 */
public class GlobalSetting {

	public static String CHANNELID;
	/**
	 * Kept as a plain 30000; its unit is set by the code that reads it.
	 */
	public static final int updateCacheTimes = 30000;
	public static String wifiBaseUrl = "http://c22.video.example/ophone";
	public static String serverRoot = "http://ipad.video.example/apad";

	/**
	 * Concatenated once during class initialization, so assigning serverRoot later does not change
	 * this value.
	 */
	public static String baseUrl = serverRoot + "/apad/initData.msp";
	public static String online_time = "2012年6月";
	
	/************************ get data url ********************************/
	// get主页推荐信息Url
	public static String indexUrl = "";
	// get 首页分类信息Url
	public static String categoryUrl = "";

	/************************ 点播的url urls ********************************/
	public static String listenUrl = "";
	/**
	 * Like the other request URLs here, this starts empty; a request built from it before it is
	 * assigned has no host or path.
	 */
	public static String liveUrl = "";
	// get tipKeyWord Url
	public static String keywordsUrl = "";
	public static String remindUrl = "";
	// get search Url
	public static String searchUrl = "";
	/**
	 * Every field from here to tipKeyWordUrl starts as an empty string, so callers must allow for
	 * the empty value until the field is set.
	 */
	public static String loginURL = "";
	public static String clientInitURL = "";
	public static String checkUpdateUrl = "";
	public static String clientUpdateUrl = "";
	public static String logoutURL = "";
	public static String sendDynPwdUrl = "";
	public static String setNewPwdUrl = "";
	public static String registerURL = "";
	public static String playHistoryUrl = "";
	public static String favoritesUrl = "";
	public static String favoriteListUrl = "";
	public static String favoriteCancelUrl = "";
	public static String feedbackUrl = "";
	public static String saveHistoryUrl = "";
	public static String queryHistoryUrl = "";
	public static String removeHistoryUrl = "";
	public static String searchResultUrl = "";
	public static String feedBackURL = "";
	public static String orderURL = "";
	public static String bindMobileURL = "";
	public static String commentListUrl = "";
	public static String commentUrl = "";
	public static String playingUrl = "";
	public static String playingInfoUrl = "";
	public static String orderListUrl = "";
	public static String tipKeyWordUrl="";

	// system time differ
	public static long CSTimeDiff = 0;

	/**
	 * Built from serverRoot at class initialization, like baseUrl, so a later change to serverRoot
	 * leaves this on the old root.
	 */
	public static String wlanSpeedTestURL = serverRoot + "/publish/speedtest.mp3";

	/**
	 * Starts false; it becomes true only when some other code assigns it.
	 */
	public static boolean isLogin = false;
	public static String encryptKey = "";

	public static String ROOT_PATH = "";

	public static String IMG_CACHE_PATH = "";// 存放下载缩略图的文件夹
	public static String FILE_DOWNLOAD_IMG_PATH = "";// 存放下载img的目录
	public static String FILE_DOWNLOAD_PATH = ""; // store the download apk
	public static String UPDATE_APK_CACHE_PATH = "";// 存放下载的apk的文件夹
	public static String MAC = "";
	public static String WLAN_NAME = "";

	// ///////////////////////////////////////////////////////////////
	public static boolean HAS_PORTALURL = false;

	public static String getAutoPwdUrl = "/do_apply_autopwd.php?username=";

	public static String REDIRECTLOCATION = "";
	public static boolean HAS_VERIFICATION_CMCC = false;
	public static String MOBILEVIDEO_BROADCAST = "MOBILEVIDEO_BROADCAST";
	public static String CMCC_AUTOLOGIN_IP = "";
	public static boolean CMCC_LOGIN_FROM_CLIENT = false;
	

	/**
	 * WAP and NET are the two values meant for CURRENTNETTYPE.
	 */
	public static final int WAP = 0;
	public static final int NET = 1;

	/**
	 * Starts as NET (1) until other code assigns WAP (0).
	 */
	public static int CURRENTNETTYPE = NET;
	
	// /////////////////////////////////////////////////////////////
	public static final int PLAY_TYPE_LOCAL = 0;
	public static final int PLAY_TYPE_VIDEO = 1;
	public static final int PLAY_TYPE_LIVE = 2;// 专区直播
	public static final int PLAY_TYPE_LIVE_BACK=3;// 直播回看

	/**
	 * Holds one of the PLAY_TYPE_* codes 0 to 3; the default is PLAY_TYPE_VIDEO (1).
	 */
	public static int PLAY_TYPE = PLAY_TYPE_VIDEO;
	

	// /////////////////////////////////////////////////////////////
	public static Boolean IS_EXITING = false;
	
	/** 跳转到web界面的url  */
	public static String JUMP_TO_WEB_URL="http://www.video.example/";
	
	public static final String USERAGENT = "samsung_gt-p7510_android";
	
	
	/**
	 * Kept as a string rather than a number, so readers must parse it before doing any arithmetic
	 * with it.
	 */
	public static String playSpeed = "1";
	/**
	 * PLAY_ON_FINISHED (0) and PLAY_ON_DOWNLOADING (1) name two states as int codes.
	 */
	public final static int PLAY_ON_FINISHED = 0;
	public final static int PLAY_ON_DOWNLOADING = 1;
	
	public static boolean continue_playflg = true;
	public static String curPhoneNum = "";
	public static String curEmail = "";
	public static String baseKeyWord="";
	public static boolean isAudioPlaying = false;
	public static String voiceContentUrl = "";
	// one week in milliseconds
	public static final long CLEAR_TIME_POINT=1000*60*60*24*7;
	
	/**
	 * Stays null until it is assigned, so readers must check for null before looking up keys.
	 */
	public static Map<String,Object> audioPlayContent = null;
}

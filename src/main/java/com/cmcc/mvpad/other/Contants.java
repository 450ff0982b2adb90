/*
 * Holds constants shared across the app: category and media type strings, bit-rate codes, dialog
 * type ids and broadcast action names, all as static finals.
 */
package com.cmcc.mvpad.other;

import com.cmcc.mvpad.R;

/**
 * 常量程序类
 */
public class Contants {

	/**
	 * The order matters: index 0 is btn_sinal_repeat, 1 is btn_order_play and 2 is
	 * btn_order_repeat, and an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] playModelResouseId = new int[] { R.drawable.btn_sinal_repeat, R.drawable.btn_order_play, R.drawable.btn_order_repeat };

	/** 视频分类 */
	public static final String CATEGORY_FOR_VIDEO = "1";
	/** 频道内容集分类 */
	public static final String CATEGORY_FOR_FREQUENCY_CONTENTSET = "6";
	/** 内容集分类 */
	public static final String CATEGORY_FOR_CONTENTSET = "5";
	/** 频道分类 */
	public static final String CATEGORY_FOR_FREQUENCY = "2";
	/** 频道直播分类 */
	public static final String CATEGORY_FOR_FREQUENCY_LIVE = "7";

	/** 首次播放 */
	public static final String PLAY_TO_START = "2";

	/** 取消播放 */
	public static final String CANCEL_PLAY = "1";

	/** 视频 */
	public static final String MEDIA_VIDEO = "video";
	/** 音频 */
	public static final String MEDIA_AUDIO = "audio";

	/** local视频详情对话框 */
	public final static String LOCAL_DETAILS_DIALOG = "local_details_dialog";

	/** 超清码率 */
	public static final String MALV_SUPER_HIGH = "0";
	/** 高清码率 */
	public static final String MALV_HIGH = "1";
	/** 标清码率 */
	public static final String MALV_SMOOTH = "2";

	public static final int USEROPTION_TEXT_MAX = 500;

	/**
	 * Dialog type ids run from 355 to 390 and no two are equal, so each can key a switch; 366 and
	 * 379 are unused, and any new id must not collide with the rest.
	 */
	public static final int DIALOG_TYPE_CHOICE_NET = 355;

	public static final int DIALOG_TYPE_WIFI_LOGIN = 357;

	public static final int DIALOG_TYPE_CONFIRM_WIFI_NOTIFY = 358;

	public static final int DIALOG_TYPE_SETTING_NET = 359;

	public static final int DIALOG_TYPE_CHECK_MALV_RESULT = 360;

	/** 用于当前正在操作或播放项变化后，各view进行相应的处理操作（落焦或取消落焦） */
	public static final int CONTENTSET_ITEM_CHECK_CHANGE = 0;

	/** 网络连接超时提示 */
	public static final int DIALOG_TYPE_WIFI_CONNECT_FAIL = 361;

	/** 当前登陆wifi由移动开通，需要跳转到wap上网 */
	public static final int DIALOG_TYPE_WIFI_TO_CMWAP = 362;

	/** wifi联网之后，需要提示用户网络连接状态，供用户选择 */
	public static final int DIALOG_TYPE_WIFI_VALIDATE = 363;

	public static final int DIALOG_TYPE_WIFI_CLOSE = 364;

	/** 从详情跳转到portal登陆界面需要弹出一个提示框 */
	public static final int DIALOG_TYPE_PORTAL_CONFIRM = 365;

	public final static int DIALOG_TYPE_CMCC_LOGOUT = 367;

	public static final int DIALOG_TYPE_EXCEPTION_SETTING = 368;

	public static final int DIALOG_TYPE_MENU = 369;

	public static final int DIALOG_TYPE_WIFI_SPEED_TEST = 370;

	/** login page 退登提示 */
	public final static int DIALOG_TYPE_LOGOUT = 371;

	/** 用户订购列表 */
	public final static int DIALOG_TYPE_ORDER = 372;

	public final static int DIALOG_TYPE_DETAILS = 373;

	public static final int DIALOG_TYPE_USER_LOGOUT = 374;

	/** 强制升级 */
	public static final int DIALOG_LOADING_FORCE_UPDATE = 375;

	/** 选择升级 */
	public static final int DIALOG_LOADING_CHOOSE_UPDATE = 376;

	/** 升级结果提示 */
	public static final int DIALOG_TYPE_UPDATE_DIALOG = 377;

	/** 静默升级失败提示 */
	public static final int DIALOG_LOADING_UPDATE_FAIL = 378;

	/** 用户包月业务预约提示 */
	public final static int DIALOG_TYPE_BOOKING = 380;

	/** 预约返回结果提示 */
	public final static int DIALOG_TYPE_BOOKING_RESULT = 381;

	public static final int DIALOG_TYPE_AIRE_MODE_OR_WIFI = 382;

	public static final int DIALOG_TYPE_HTTP_TIMEOUT = 383;

	public static final int DIALOG_TYPE_WAPUSE = 384;

	public final static int DIALOG_TYPE_CLOSE_PLAYER = 385;

	public final static int DIALOG_TYPE_WLAN_TO_3G = 386;

	public final static int DIALOG_TYPE_BIND_PHONENUM = 387;

	public final static int DIALOG_TYPE_CONTINUE_PLAY = 388;

	public final static int DIALOG_TYPE_CLEARCACHE = 389;

	/** 取消订购提示 */
	public static final int DIALOG_TYPE_CANCELORDER = 390;

	/** ---------------------------------------------------------以上是各种对话框----------------------------------------------------- **/

	public final static String MUSIC_PLAY = "org.abrantes.filex.intent.action.MUSIC_PLAY";
	/**
	 * Intent action names for music play and music change; a sender and a receiver only match when
	 * they use exactly the same string.
	 */
	public final static String MUSIC_CHANGED = "org.abrantes.filex.intent.action.MUSIC_CHANGED";

}

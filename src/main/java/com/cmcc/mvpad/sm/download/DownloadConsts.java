/*
 * Holds constants for the download code: a storage root taken from the application's external
 * files directory, a folder suffix, a task cap, error and exception strings, handler message
 * codes, file-type codes and file extensions.
 */
package com.cmcc.mvpad.sm.download;

import com.cmcc.mvpad.MVApplication;

public class DownloadConsts {
	
	/**
	 * Computed once when the class first loads, so MVApplication.getInstance() must already return
	 * an instance by then; DownloadThread measures free space on this path.
	 */
	public static final String SDCARD_PATH = MVApplication.getInstance()
	        .getExternalFilesDir(null).getPath();
	
	public static final String DOWNLOAD_FOlDER = "/com.cmcc.mvpad/mydownload";

	public static final int MAX_TASKS = 100;

	public static final String FILE_TMP_TYPE = ".tmp-";

	public static final String ERROR_URL_INVALID = "url_invalid";

	public static final String ERROR_REQUEST_TIMEOUT = "error_request_timeout";

	/**
	 * DownloadThread throws IOExceptions carrying this message, and its run() retries the download
	 * once when it sees it.
	 */
	public static final String EXCEPTION_CONNECTION = "exception_connection";

	public static final String EXCEPTION_FILE = "exception_connection";
	
	/**
	 * Each code is one more than the previous: play 0, button state 1, refresh 2, checkbox click
	 * 3.
	 */
	public static final int MSG_DOWNLOAD_ITEM_PLAY = 0;
	public static final int MSG_DOWNLOAD_ITEM_BUTTON_STATE = MSG_DOWNLOAD_ITEM_PLAY + 1;
	public static final int MSG_DOWNLOAD_ITEM_REFRESH = MSG_DOWNLOAD_ITEM_BUTTON_STATE + 1;
	public static final int MSG_DOWNLOAD_ITEM_CHECKBOX_ONCLICK = MSG_DOWNLOAD_ITEM_REFRESH + 1;
	
	public static final int FILE_TYPE_IMG = 4;
	public static final int FILE_TYPE_TXT = 5;  
	
	// 文件
	public static String TAG_COMPLETE_VIDEO = ".3gp";
	public static String TAG_COMPLETE_MUSIC = ".mp4";
	public static String TAG_COMPLETE_AUDIO = ".mp3";
	
	// 封面图片          
	public static String TAG_IMG_TYPE_JPG = ".jpg";
	public static String TAG_IMG_TYPE_JPEG = ".jpeg";
	public static String TAG_IMG_TYPE_PNG = ".png";
	
	// 片头描述          
	public static String TAG_IMG_TYPE_DESC = ".desc";

}

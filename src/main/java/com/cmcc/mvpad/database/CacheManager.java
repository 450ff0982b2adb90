/*
 * Stores HTTP results in the tb_httpCache table by handing every operation to the DatabaseImpl
 * singleton obtained with the application instance. Each write builds one ContentValues row
 * holding url, content, the current epoch-millisecond time as a decimal string, and the cache
 * type. It then passes that row to saveOrUpdateHttpCache together with the url, so save and update
 * behave identically. Object content first goes through Utils.serialIn, while byte content is
 * stored as given. Lookups and purges only forward the table name and their argument.
 */
package com.cmcc.mvpad.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

public class CacheManager implements CacheAccess {
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Captured once when the class is initialized; every DatabaseImpl call below reuses this
	 * value.
	 */
	private static MVApplication _instance = MVApplication.getInstance();
	private static CacheManager _cacheManager = null;

	/**
	 * These names must match the tb_httpCache statement in DBUtils: url, parseResult, cacheTime,
	 * cacheType.
	 */
	private String HTTP_CACHE_NAME = "tb_httpCache";
	private String HTTP_CACHE_KEY_COL_1 = "url";
	private String HTTP_CACHE_KEY_COL_2 = "parseResult";// 解析结果
	private String HTTP_CACHE_KEY_COL_3 = "cacheTime";
	private String HTTP_CACHE_KEY_COL_4 = "cacheType";

	/**
	 * Created on the first call and shared by all later callers.
	 */
	public static CacheManager getInstance() {
		if (_cacheManager == null) {
			_cacheManager = new CacheManager();
		}
		return _cacheManager;
	}

	public boolean saveCache(String url, int cacheType, byte[] content) {
		long cacheLong = System.currentTimeMillis();
		// Stored as text, e.g. a reading of 1234 ms becomes the string "1234".
		String time = "" + cacheLong;
		ContentValues initialValues = new ContentValues();
		initialValues.put(HTTP_CACHE_KEY_COL_1, url);
		initialValues.put(HTTP_CACHE_KEY_COL_2, content);
		initialValues.put(HTTP_CACHE_KEY_COL_3, time);
		initialValues.put(HTTP_CACHE_KEY_COL_4, cacheType);

		// The url travels twice: inside the row and separately as the key DatabaseImpl receives
		// for its save-or-update.
		return DatabaseImpl.getInstance(_instance).saveOrUpdateHttpCache(HTTP_CACHE_NAME, url, initialValues);

	}

	public boolean saveCache(String url, int cacheType, Object content) {
		long cacheLong = System.currentTimeMillis();
		String time = "" + cacheLong;
		logger.d(".....saveCache ..+" + url + ".. --->long : " + cacheLong);
		ContentValues initialValues = new ContentValues();
		initialValues.put(HTTP_CACHE_KEY_COL_1, url);
		initialValues.put(HTTP_CACHE_KEY_COL_2, Utils.serialIn(content));
		initialValues.put(HTTP_CACHE_KEY_COL_3, time);
		initialValues.put(HTTP_CACHE_KEY_COL_4, cacheType);
		return DatabaseImpl.getInstance(_instance).saveOrUpdateHttpCache(HTTP_CACHE_NAME, url, initialValues);
	}

	/**
	 * Returns whatever queryHttpCache yields for this url; SQLiteException is unchecked, so
	 * callers are not forced to catch it.
	 */
	public Object checkCache(String url) throws SQLiteException {

		// 先判断缓存中是否存在当前页面的数据
		return DatabaseImpl.getInstance(_instance).queryHttpCache(HTTP_CACHE_NAME, url);

	}

	/**
	 * Builds the same row as saveCache(byte[]) and calls the same saveOrUpdateHttpCache, so either
	 * entry point works for a new or an existing url.
	 */
	public boolean updateCache(String url, int cacheType, byte[] content) {

		long cacheLong = System.currentTimeMillis();
		String time = "" + cacheLong;
		ContentValues initialValues = new ContentValues();
		initialValues.put(HTTP_CACHE_KEY_COL_1, url);
		initialValues.put(HTTP_CACHE_KEY_COL_2, content);
		initialValues.put(HTTP_CACHE_KEY_COL_3, time);
		initialValues.put(HTTP_CACHE_KEY_COL_4, cacheType);
		return DatabaseImpl.getInstance(_instance).saveOrUpdateHttpCache(HTTP_CACHE_NAME, url, initialValues);
	}

	public boolean updateCache(String url, int cacheType, Object content) {
		long cacheLong = System.currentTimeMillis();
		String time = "" + cacheLong;
		logger.d(".....saveCache ..+" + url + ".. --->long : " + cacheLong);
		ContentValues initialValues = new ContentValues();
		initialValues.put(HTTP_CACHE_KEY_COL_1, url);
		initialValues.put(HTTP_CACHE_KEY_COL_2, Utils.serialIn(content));
		initialValues.put(HTTP_CACHE_KEY_COL_3, time);
		initialValues.put(HTTP_CACHE_KEY_COL_4, cacheType);

		return DatabaseImpl.getInstance(_instance).saveOrUpdateHttpCache(HTTP_CACHE_NAME, url, initialValues);

	}

	/**
	 * 删除超时记录
	 */
	public void deleteOutTimeCache() {

		DatabaseImpl.getInstance(_instance).deleteOutTimeCache(HTTP_CACHE_NAME);

	}

	@Override
	public void deleteCacheByType(int cacheType) {

		DatabaseImpl.getInstance(_instance).deleteCacheByType(HTTP_CACHE_NAME, cacheType);

	}

	/**
	 * Not part of CacheAccess; it forwards to DatabaseImpl.deleteOutTimeReserve and, unlike the
	 * other delegations here, passes no table name.
	 */
	public void deleteOutTimeReserve() {

		DatabaseImpl.getInstance(_instance).deleteOutTimeReserve();

	}

}

/*
 * Stores downloaded-media details through DatabaseImpl, keyed by media name. cacheMediaInfo builds
 * one ContentValues row holding the image path, description, break point and current
 * epoch-millisecond time as text. It then calls saveOrupdateMediaCache with the DownloadMediaInfo
 * table. Queries and deletions pass only the media name. Instances come from a shared singleton
 * created on first use.
 */
package com.cmcc.mvpad.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.cmcc.mvpad.MVApplication;

import java.util.Map;

public class MediaDownCacheManager implements CacheAccess {

	/**
	 * Captured once when the class is initialized and reused for every DatabaseImpl call.
	 */
	private static MVApplication _instance = MVApplication.getInstance();
	private static MediaDownCacheManager _cacheManager = null;

	private String tableName = "DownloadMediaInfo";
	private String colImagePath = "imagePath";
	private String colDesc = "desc";
	private String colBreakPoin = "breakPoint";
	private String colCacheTime = "cacheTime";

	public static MediaDownCacheManager getInstance() {
		if (_cacheManager == null) {
			_cacheManager = new MediaDownCacheManager();
		}

		return _cacheManager;
	}

	/****
	 * 保存电影信息
	 * 
	 * @param mediaName
	 * @param imgPath
	 * @param desc
	 * @param breakPoin
	 * @return
	 */
	public boolean cacheMediaInfo(String mediaName, String imgPath, String desc, int breakPoin) {

		// Same text form as CacheManager, e.g. 1234 ms becomes "1234".
		String time = "" + System.currentTimeMillis();
		ContentValues initialValues = new ContentValues();
		initialValues.put(tableName, mediaName);
		initialValues.put(colImagePath, imgPath);
		initialValues.put(colDesc, desc);
		initialValues.put(colBreakPoin, breakPoin);
		initialValues.put(colCacheTime, time);
		return DatabaseImpl.getInstance(_instance).saveOrupdateMediaCache(tableName, mediaName, initialValues);
	}

	/****
	 * 查询电影信息
	 * 
	 * @param mediaName
	 * @return
	 */
	public Map<String, Object> queryMediaInfo(String mediaName) {
		// Passes no table name, unlike cacheMediaInfo.
		return DatabaseImpl.getInstance(_instance).queryMediaCache(mediaName);
	}

	/**
	 * 删除电影信息
	 * 
	 * @param mediaName
	 * @return
	 */
	public boolean deleteMediaInfo(String mediaName) {
		return DatabaseImpl.getInstance(_instance).deleteMediaCache(mediaName);
	}

	/**
	 * The CacheAccess methods below are inert: saves and updates always return false, checkCache
	 * always returns null and the deletions do nothing, so nothing is stored or found through that
	 * interface.
	 */
	@Override
	public boolean saveCache(String url, int cacheType, byte[] content) {
		return false;
	}

	@Override
	public boolean saveCache(String url, int cacheType, Object content) {
		return false;
	}

	@Override
	public Object checkCache(String url) throws SQLiteException {
		return null;
	}

	@Override
	public boolean updateCache(String url, int cacheType, byte[] content) {
		return false;
	}

	@Override
	public boolean updateCache(String url, int cacheType, Object content) {
		return false;
	}

	@Override
	public void deleteOutTimeCache() {

	}

	@Override
	public void deleteCacheByType(int cacheType) {

	}

}

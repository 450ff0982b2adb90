/*
 * Declares the persistence operations for play history, HTTP and media caches, live reservations,
 * downloads, image cache records and user login data. History methods take an isLogin int next to
 * content ids, matching the isLogin column of tb_play_history. Cache methods receive the table
 * name from the caller: CacheManager passes tb_httpCache and MediaDownCacheManager passes
 * DownloadMediaInfo, while most other methods name no table. Rows arrive either as model objects
 * or as ready ContentValues, whose keys must be column names of the target table.
 */
package com.cmcc.mvpad.database;

import android.content.ContentValues;

import com.cmcc.mvpad.model.CacheImgInfo;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.model.Reserve;
import com.cmcc.mvpad.model.UserInfo;
import com.cmcc.mvpad.sm.download.DownloadItem;

import java.util.List;
import java.util.Map;

public interface IDatabase {

	/**
	 * Closing is declared here, but no matching open operation is.
	 */
	void closeDataBase();

	/**
	 * @param history
	 */
	void saveHistory(final History history);

	/**
	 * Takes the same DownloadItem as isExist, so a caller can test for a row before choosing
	 * insertDownloadInfo or this update.
	 */
	public void updateDownloadInfo(final DownloadItem item);

	public boolean isExist(final DownloadItem item);

	public List<DownloadItem> queryAllDownloadItemInfo();

	/**
	 * Returns a long, unlike the other save methods, which return nothing or a boolean.
	 */
	public long saveReserve(final Reserve model);

	public Reserve queryReserveByLiveParamUrl(final String liveParamUrl);

	/**
	 * Takes no table name, unlike deleteOutTimeCache; CacheManager.deleteOutTimeReserve forwards
	 * to a method of this name.
	 */
	public void deleteOutTimeReserve();

	/**
	 * Results come back as a String-keyed map rather than as a list of Reserve models.
	 */
	public Map<String, Object> queryAllReserve();

	/**
	 * @param history
	 */
	void saveOrUpdateHistory(final int isLogin, final History history);

	List<History> queryAllHistoryOrderBy(final int isLogin, final String parentContentId);

	/**
	 * Grouped variant that takes only isLogin, with no parent filter.
	 */
	List<History> queryHistoryGroupByOrderBy(int isLogin);

	/**
	 * @param contentId
	 * @return
	 */
	History queryHistoryByContentId(final int isLogin, final String contentId);

	/**
	 * @param contentId
	 */
	void deleteHistoryByContentId(final int isLogin, final String contentId);

	/**
	 * @param parentContentId
	 */
	void deleteHistoryByParentContentId(final int isLogin, final String parentContentId);

	/**
	 * @param list
	 */
	void deleteHistoryByList(final int isLogin, final List<History> list);

	/**
	 * @param url
	 * @return
	 */
	public boolean deleteHttpCache(final String tableName, final String url);

	/**
	 * @param url
	 * @return
	 */
	boolean saveOrUpdateHttpCache(final String tableName, final String url, final ContentValues initialValues);

	/**
	 * @param url
	 * @return
	 */
	Object queryHttpCache(final String tableName, final String url);

	/**
	 * @param mediaName
	 * @return
	 */
	boolean saveOrupdateMediaCache(final String tableName, final String mediaName, final ContentValues initialValues);

	/**
	 * @param mediaName
	 * @return
	 */
	Map<String, Object> queryMediaCache(String mediaName);

	/**
	 * @param mediaName
	 * @return
	 */
	boolean deleteMediaCache(final String mediaName);

	/**
	 * 删除某一类型的缓存
	 * 
	 * @param tableName
	 * @param cacheType
	 */

	void deleteCacheByType(final String tableName, final int cacheType);

	/**
	 * save or update user info
	 * 
	 * @param initialValues
	 * @return
	 */
	boolean saveOrupdateUserInfo(final ContentValues initialValues);

	/**
	 * query user info
	 * 
	 * @return
	 */
	Map<String, Object> queryUserInfo();

	/**
	 * delete image info by imagePath
	 * 
	 * @param imagePath
	 * @return
	 */
	boolean deleteImgInfo(final String imagePath);

	/**
	 * save or update CacheImgInfo
	 * 
	 * @param cacheImgInfo
	 * @return
	 */
	boolean saveOrUpdateImgInfo(final CacheImgInfo cacheImgInfo);

	void deleteAllImgInfo();

	/**
	 * @param time
	 * @return
	 */
	List<CacheImgInfo> queryImageInfoBeforTime(final long time);

	/**
	 * @param imgpath
	 * @return
	 */
	CacheImgInfo queryImageInfoByPath(final String imgpath);

	/**
	 * @param tableName
	 */
	void deleteOutTimeCache(final String tableName);

	/**
	 * clear download info
	 */
	void clearDownloadInfo();

	/**
	 * @param downloadItem
	 */
	public void insertDownloadInfo(final DownloadItem downloadItem);

	/**
	 * @param downloadItem
	 * @return
	 */
	public boolean deleteDownloadRecord(final DownloadItem downloadItem);

	/**
	 * @param phoneNum
	 * @return
	 */
	public boolean deleteUserInfoByName(final String phoneNum);

	/**
	 * @return
	 */
	public boolean deleteUserInfo();

	/**
	 * @param model
	 */
	void saveOrUpdateUserLoginInfo(final UserInfo model);

	/**
	 * @return
	 */
	public List<String> queryAllUserLoginInfo();

	/**
	 * @param isLogin
	 */
	public void deleteAllLoginHistory(final int isLogin);
}

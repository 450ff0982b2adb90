/*
 * Stores and reads the app's local data through one DBUtils connection: HTTP response cache, play
 * history, downloaded-media cache, a saved login record, live reservations, login user names,
 * download records and cached-image metadata. getInstance creates a single shared instance on
 * first use, and its constructor opens DBUtils, so every later method can query straight away
 * until closeDataBase closes it. Each method builds a WHERE clause as text, passing string values
 * through escapeSql. Most methods catch exceptions themselves and return false, null, -1 or an
 * empty or partial result. Several "saveOrUpdate" methods look a row up by key and then either
 * update it or insert a new one, while the history and user-login variants delete by key first and
 * then insert.
 */
package com.cmcc.mvpad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcc.mvpad.model.CacheImgInfo;
import com.cmcc.mvpad.model.DownloadInfo;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.model.Reserve;
import com.cmcc.mvpad.model.UserInfo;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.DownloadUtils;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IDatabase as one shared object. It has no public constructor, so callers reach it
 * only through getInstance.
 */
public final class DatabaseImpl implements IDatabase {
    private final MyLogger logger = MyLogger.getLogger();
    /**
     * The single instance that getInstance hands out. It is static, so all callers share one
     * DBUtils connection.
     */
    private static IDatabase database;
    /**
     * The open DBUtils connection. Every query, save, update and delete below goes through it.
     */
    private DBUtils db = null;

    /**
     * Opens the connection at construction. Methods never open it themselves, so they depend on
     * this call having run.
     */
    private DatabaseImpl(Context app) {
        this.db = new DBUtils(app);
        this.db.open();
    }

    /**
     * The first call builds the instance from the given Context. Later calls return that same
     * object and ignore their argument.
     */
    public static IDatabase getInstance(Context app) {
        if (database == null) {
            database = new DatabaseImpl(app);
        }
        return database;
    }

    @Override
    public void closeDataBase() {
        if (this.db != null) {
            // Locks on the DBUtils object while it closes. The other methods here take no lock, so
            // this guards only against concurrent calls that also synchronize on db.
            synchronized (this.db) {
                this.db.close();
            }
        }
    }

    /**
     * Upserts one cache row keyed by url in the given table. It returns true when the update
     * reports success or the insert returns a row id other than -1, and false on any exception.
     */
    @Override
    public boolean saveOrUpdateHttpCache(String tableName, String url,
                                         ContentValues contentValues) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // An empty query result means no row has this url yet, so control falls to the insert
            // branch below.
            cursor = this.db.query(tableName, null, "url='" + escapeSql(url) + "'");
            if (cursor != null && cursor.getCount() > 0) {
                result = this.db.update(tableName, "url='" + escapeSql(url) + "'",
                        contentValues);
            } else {
                // DBUtils.save returns -1 when the insert fails. The comparison turns that into
                // false.
                result = this.db.save(tableName, contentValues) != -1;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean deleteHttpCache(String tableName, String url) {
        boolean result = false;
        try {
            // Returns early on a null url. Otherwise escapeSql would turn it into the text null,
            // and the delete would match rows whose url is literally 'null'.
            if (url == null) {
                return false;
            }
            result = this.db.delete(tableName, "url='" + escapeSql(url) + "'");
        } catch (Exception e) {
            logger.e(e);
        }

        return result;
    }

    /**
     * Returns a HashMap rebuilt from the stored parseResult blob, with the row's cacheTime added
     * under the key "cacheUpdateTime". It returns null when no row matches or when anything
     * throws, including a failed cast of the deserialized object.
     */
    @Override
    public Object queryHttpCache(String tableName, String url) {
        Cursor cursor = null;
        try {
            cursor = this.db.query(tableName, new String[]{"url",
                    "parseResult", "cacheTime"}, "url='" + escapeSql(url) + "'");
            // There is no null check on the cursor. If it were null, the call here would throw,
            // and the catch below would return null.
            if (cursor.getCount() <= 0) {
                return null;
            }
            // Column 1 is parseResult, because the projection order is url, parseResult,
            // cacheTime. The blob must deserialize to a HashMap, or the cast throws.
            Map<String, Object> objMap = (HashMap<String, Object>) Utils
                    .serialOut(cursor.getBlob(1));
            String cacheUpdateTime = cursor.getString(2);
            // Adds the cacheTime text to the deserialized map. If a stored map already has a
            // "cacheUpdateTime" entry, this put replaces it.
            objMap.put("cacheUpdateTime", cacheUpdateTime);
            return objMap;
        } catch (Exception e) {
            logger.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes cache rows older than seven days, measured from the device clock.
     */
    @Override
    public void deleteOutTimeCache(String tableName) {
        logger.i("deleteOutTimeCache--> start");
        // 取得7天的毫秒数
        long validTime = 60 * 60 * 24 * 7 * 1000;
        // Turns the seven-day span into an absolute cutoff. For example, at now =
        // 1,000,000,000,000 ms the cutoff is 1,000,000,000,000 - 604,800,000 = 999,395,200,000, so
        // any row whose cacheTime is below that is removed.
        validTime = System.currentTimeMillis() - validTime;
        try {
            // The cutoff is written as a quoted literal. How SQLite compares it with cacheTime
            // depends on that column's declared type.
            this.db.delete(tableName, "cacheTime < '"
                    + validTime + "'");
        } catch (Exception e) {
            logger.e(e);
        }
        logger.i("deleteOutTimeCache--> end");
    }

    /**
     * Removes every row in the table whose cacheType equals the given number. The boolean result
     * is only logged.
     */
    @Override
    public void deleteCacheByType(String tableName, int type) {
        try {
            boolean test = this.db.delete(tableName, "cacheType='" + type
                    + "'");
            logger.e("--------deleteCacheByType------------" + test);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Always inserts a new row and never checks for an existing entry with the same contentId.
     * saveOrUpdateHistory deletes such an entry first.
     */
    @Override
    public void saveHistory(History history) {
        try {

            this.db.save("tb_play_history", History.historyToContentValues(history));
            logger.i("-----------------saveHistory--------------------");
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void deleteHistoryByContentId(int isLogin, String contentId) {
        try {

            // A row matches only when both contentId and the isLogin flag agree. The same content
            // can therefore keep separate entries for each isLogin value.
            this.db.delete("tb_play_history", "contentId='"
                    + escapeSql(contentId) + "' and isLogin='" + isLogin + "'");

            logger.i("-----deleteHistoryByContentId------"
                    + "1------------");
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void deleteHistoryByParentContentId(int isLogin,
                                               String parentContentId) {
        try {
            // Removes every history row under one parentContentId for the given isLogin value.
            this.db.delete("tb_play_history",
                    "parentContentId='" + escapeSql(parentContentId) + "' and isLogin='"
                            + isLogin + "'");
            logger.i("-----deleteHistoryByParentContentId------"
                    + "1------------");
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void deleteHistoryByList(int isLogin, List<History> list) {
        // A null or empty list returns at once without touching the database.
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            // Runs one delete per entry. An exception on any entry ends the loop, so the entries
            // after it stay in the table.
            for (History h : list) {
                this.db.delete("tb_play_history",
                        "contentId='" + escapeSql(h.getContentId()) + "' and isLogin='"
                                + isLogin + "'");
                logger.i("-----deleteHistoryByList----"
                        + "2--------------");
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void deleteAllLoginHistory(int isLogin) {
        try {
            // Clears all history rows stored under this isLogin value.
            this.db.delete("tb_play_history", "isLogin='"
                    + isLogin + "'");
            logger.i("-----deleteAllLoginHistory------------------");
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void saveOrUpdateHistory(int isLogin, History history) {
        // The delete uses the isLogin argument, while the inserted row carries whatever isLogin
        // History.historyToContentValues writes. The delete and the insert are separate calls, so
        // if the insert fails, the entry stays deleted.
        deleteHistoryByContentId(isLogin, history.getContentId());
        saveHistory(history);
    }

    /**
     * Returns history rows for one isLogin value, newest playTime first. When parentContentId is
     * non-blank, it also limits the rows to that parent. It returns an empty list when nothing
     * matches.
     */
    @Override
    public List<History> queryAllHistoryOrderBy(int isLogin,
                                                String parentContentId) {
        List<History> historyList = new ArrayList<History>();
        Cursor cursor = null;
        logger.i("--queryAllHistoryOrderBy--parentContentId="
                + parentContentId);
        try {
            // A null, empty or whitespace-only parentContentId falls to the else branch, which
            // returns every row for this isLogin value.
            if (parentContentId != null && !"".equals(parentContentId.trim())) {
                // The projection order fixes the column indexes read below, from 0 (detailUrl) to
                // 18 (isSupport). Adding or moving a column here means renumbering the getter
                // calls.
                cursor = this.db.queryByOrderBy(
                        "tb_play_history", new String[]{
                                "detailUrl", "category", "name", "historyType",
                                "paramUrl", "playPosition", "playTime",
                                "playUrl", "videobytes", "dramaParamUrl",
                                "contentId", "duration", "parentContentId",
                                "setIndex", "isMultiScreen", "isLogin",
                                "multiScreenPlayId", "platform", "isSupport"},
                        "parentContentId='" + escapeSql(parentContentId)
                                + "' and isLogin='" + isLogin + "'", null,
                        " playTime desc");
            } else {
                cursor = this.db.queryByOrderBy(
                        "tb_play_history", new String[]{
                                "detailUrl", "category", "name", "historyType",
                                "paramUrl", "playPosition", "playTime",
                                "playUrl", "videobytes", "dramaParamUrl",
                                "contentId", "duration", "parentContentId",
                                "setIndex", "isMultiScreen", "isLogin",
                                "multiScreenPlayId", "platform", "isSupport"},
                        "isLogin='" + isLogin + "'", null, " playTime desc");
            }

            logger.i("--queryHistoryOrderBy--cursor.getCount()="
                    + cursor.getCount());
            // Reads the first row without calling moveToFirst, so it relies on the row position
            // the cursor from queryByOrderBy starts at. move(1) then steps forward until
            // isAfterLast.
            if (cursor.getCount() > 0) {
                do {
                    History history = new History();
                    history.setDetailUrl(cursor.getString(0));
                    history.setCategory(cursor.getString(1));
                    history.setPlayName(cursor.getString(2));
                    history.setHistoryType(cursor.getInt(3));
                    history.setParamUrl(cursor.getString(4));
                    history.setPlayPosition(cursor.getLong(5));
                    history.setPlayTime(cursor.getLong(6));
                    history.setPlayUrl(cursor.getString(7));
                    // Column 8 holds a serialized Video. If it fails to deserialize or cast, the
                    // catch ends the loop, and the rows built so far are still returned.
                    history.setVideo((Video) Utils.serialOut(cursor.getBlob(8)));
                    history.setDramaParamUrl(cursor.getString(9));
                    history.setContentId(cursor.getString(10));
                    history.setDuration(cursor.getLong(11));
                    history.setParentContentId(cursor.getString(12));
                    history.setSetIndex(cursor.getInt(13));
                    history.setIsMultiScreen(cursor.getInt(14));
                    history.setIsLogin(cursor.getInt(15));
                    history.setMultiScreenPlayId(cursor.getString(16));
                    history.setPlatform(cursor.getString(17));
                    history.setIsSupport(cursor.getString(18));
                    historyList.add(history);
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }

        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return historyList;
    }

    /**
     * Same row mapping as queryAllHistoryOrderBy, but the query groups by parentContentId, so rows
     * that share a parent collapse into one result row. The result is ordered by playTime
     * descending.
     */
    @Override
    public List<History> queryHistoryGroupByOrderBy(int isLogin) {
        logger.i("--queryHistoryOrderBy--isLogin="
                + isLogin);
        List<History> historyList = new ArrayList<History>();
        Cursor cursor = null;
        try {
            cursor = this.db.queryByOrderBy("tb_play_history",
                    new String[]{"detailUrl", "category", "name",
                            "historyType", "paramUrl", "playPosition",
                            "playTime", "playUrl", "videobytes",
                            "dramaParamUrl", "contentId", "duration",
                            "parentContentId", "setIndex", "isMultiScreen", "isLogin",
                            "multiScreenPlayId", "platform", "isSupport"},
                    "isLogin='" + isLogin + "'", "parentContentId",
                    " playTime desc");

            logger.i("--queryHistoryOrderBy--cursor.getCount()="
                    + cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    History history = new History();
                    history.setDetailUrl(cursor.getString(0));
                    history.setCategory(cursor.getString(1));
                    history.setPlayName(cursor.getString(2));
                    history.setHistoryType(cursor.getInt(3));
                    history.setParamUrl(cursor.getString(4));
                    history.setPlayPosition(cursor.getLong(5));
                    history.setPlayTime(cursor.getLong(6));
                    history.setPlayUrl(cursor.getString(7));
                    history.setVideo((Video) Utils.serialOut(cursor.getBlob(8)));
                    history.setDramaParamUrl(cursor.getString(9));
                    history.setContentId(cursor.getString(10));
                    history.setDuration(cursor.getLong(11));
                    history.setParentContentId(cursor.getString(12));
                    history.setSetIndex(cursor.getInt(13));
                    history.setIsMultiScreen(cursor.getInt(14));
                    history.setIsLogin(cursor.getInt(15));
                    history.setMultiScreenPlayId(cursor.getString(16));
                    history.setPlatform(cursor.getString(17));
                    history.setIsSupport(cursor.getString(18));
                    historyList.add(history);
                    // Advances one row per pass. The do-while ends once the cursor moves past the
                    // last grouped row.
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }

        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return historyList;
    }

    /**
     * Always returns a History object. When no row matches or an exception occurs, it is a freshly
     * constructed History with nothing set, so callers cannot test for null to detect a miss.
     */
    @Override
    public History queryHistoryByContentId(int isLogin,
                                           String contentId) {
        logger.i("--queryHistoryByContentId--isLogin="
                + isLogin);
        logger.i("--queryHistoryByContentId--contentId="
                + contentId);
        History history = new History();
        Cursor cursor = null;
        try {
            cursor = this.db.queryByOrderBy("tb_play_history",
                    new String[]{"detailUrl", "category", "name",
                            "historyType", "paramUrl", "playPosition",
                            "playTime", "playUrl", "videobytes",
                            "dramaParamUrl", "contentId", "duration",
                            "parentContentId", "setIndex", "isMultiScreen", "isLogin",
                            "multiScreenPlayId", "platform", "isSupport"},
                    "contentId = '" + escapeSql(contentId)
                            + "' and isLogin='" + isLogin + "'",
                    null, null);
            logger.i("--queryHistoryByContentId--cursor.getCount()="
                    + cursor.getCount());
            // All matches are written into the same object. If several rows share this contentId
            // and isLogin, the last row read decides the returned values.
            if (cursor.getCount() > 0) {
                do {
                    history.setDetailUrl(cursor.getString(0));
                    history.setCategory(cursor.getString(1));
                    history.setPlayName(cursor.getString(2));
                    history.setHistoryType(cursor.getInt(3));
                    history.setParamUrl(cursor.getString(4));
                    history.setPlayPosition(cursor.getLong(5));
                    history.setPlayTime(cursor.getLong(6));
                    history.setPlayUrl(cursor.getString(7));
                    history.setVideo((Video) Utils.serialOut(cursor.getBlob(8)));
                    history.setDramaParamUrl(cursor.getString(9));
                    history.setContentId(cursor.getString(10));
                    history.setDuration(cursor.getLong(11));
                    history.setParentContentId(cursor.getString(12));
                    history.setSetIndex(cursor.getInt(13));
                    history.setIsMultiScreen(cursor.getInt(14));
                    history.setIsLogin(cursor.getInt(15));
                    history.setMultiScreenPlayId(cursor.getString(16));
                    history.setPlatform(cursor.getString(17));
                    history.setIsSupport(cursor.getString(18));
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return history;
    }

    /**
     * Returns false for a null or blank name without touching the database. Otherwise it deletes
     * DownloadMediaInfo rows whose mediaName matches.
     */
    @Override
    public boolean deleteMediaCache(String name) {
        boolean result = false;
        try {
            if (name == null || "".equals(name.trim())) {
                return false;
            }
            result = this.db.delete("DownloadMediaInfo", "mediaName='" + escapeSql(name)
                    + "'");
        } catch (Exception e) {
            logger.e(e);
        }

        return result;
    }

    /**
     * Returns the first matching row of DownloadMediaInfo as a map, or null when there is no match
     * or on error.
     */
    @Override
    public Map<String, Object> queryMediaCache(String name) {
        Cursor cursor = null;
        try {
            cursor = this.db.query("DownloadMediaInfo", new String[]{
                    "mediaName", "imagePath", "desc", "breakPoint"},
                    "mediaName='" + escapeSql(name) + "'");
            if (cursor.getCount() <= 0) {
                return null;
            }

            Map<String, Object> objMap = new HashMap<String, Object>();
            // The map keys differ from the column names. Callers must use these exact strings,
            // including the spelling "media_break_pint".
            objMap.put("media_name", cursor.getString(0));
            objMap.put("img_path", cursor.getString(1));
            objMap.put("media_desc", cursor.getString(2));
            objMap.put("media_break_pint", cursor.getString(3));

            return objMap;
        } catch (Exception e) {
            logger.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Upserts keyed by mediaName in the table the caller names. queryMediaCache and
     * deleteMediaCache always use DownloadMediaInfo, so they see this data only when that table is
     * passed.
     */
    @Override
    public boolean saveOrupdateMediaCache(String tableName, String mediaName,
                                          ContentValues contentValues) {

        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = this.db.query(tableName, null, "mediaName='" + escapeSql(mediaName)
                    + "'");
            if (cursor != null && cursor.getCount() > 0) {
                result = this.db.update(tableName, "mediaName='" + escapeSql(mediaName)
                        + "'", contentValues);
            } else {
                result = this.db.save(tableName, contentValues) != -1;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads the one login record stored under _id 1 and returns phoneNum, password and isAutoLogin
     * as strings. It returns null when that row is absent.
     */
    @Override
    public Map<String, Object> queryUserInfo() {
        Cursor cursor = null;
        try {
            cursor = this.db.query("user_info", new String[]{"_id",
                            "phoneNum", "password", "isAutoLogin"},
                    "_id='1'");
            if (cursor.getCount() <= 0) {
                return null;
            }

            Map<String, Object> objMap = new HashMap<String, Object>();
            objMap.put("phoneNum", cursor.getString(1));
            objMap.put("password", cursor.getString(2));
            objMap.put("isAutoLogin", cursor.getString(3));

            return objMap;
        } catch (Exception e) {
            logger.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean saveOrupdateUserInfo(ContentValues contentValues) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = this.db.query("user_info", new String[]{"_id",
                            "phoneNum", "password", "isAutoLogin"},
                    "_id='1'");
            // The update path always targets _id 1. The insert path writes contentValues as given,
            // so queryUserInfo finds the new row only if it ends up with _id 1.
            if (cursor != null && cursor.getCount() > 0) {
                result = this.db.update("user_info", "_id='1'", contentValues);
            } else {
                result = this.db.save("user_info", contentValues) != -1;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean deleteUserInfo() {
        boolean result = false;
        try {
            // Deletes the _id 1 record. An exception here is swallowed without logging, and the
            // method returns false.
            result = this.db.delete("user_info",
                    "_id='1'");
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Inserts one reservation and returns the new row id, or -1 if the insert fails or throws.
     */
    @Override
    public long saveReserve(Reserve res) {
        long retId = -1;

        try {
            retId = this.db.save("live_reserve",
                    Reserve.reserveToContentValues(res));
        } catch (Exception e) {
            logger.e(e);
        }
        return retId;
    }

    /**
     * Looks a reservation up by the nodeId and contentId parsed out of liveParamUrl, not by the
     * full URL text. Two URLs that carry the same pair of values therefore find the same row.
     */
    @Override
    public Reserve queryReserveByLiveParamUrl(String liveParamUrl) {
        Cursor mCurser = null;
        Reserve res = null;
        try {
            String nodeId = Utils.getValue(liveParamUrl, "nodeId");
            String contentId = Utils.getValue(liveParamUrl, "contentId");
            mCurser = this.db.query(
                    "live_reserve",
                    new String[]{"liveParamUrl", "nodeId", "contentId",
                            "today"},
                    "nodeId='" + escapeSql(nodeId) + "' and contentId='" + escapeSql(contentId) + "'");

            // This method does check the cursor for null, and then returns null when no row
            // matches.
            if (mCurser == null || mCurser.getCount() <= 0) {
                return null;
            }

            res = new Reserve();
            res.liveParamUrl = mCurser.getString(0);
            res.nodeId = mCurser.getString(1);
            res.contentId = mCurser.getString(2);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The today column is read as epoch milliseconds and formatted as a yyyy-MM-dd string
            // in the device's default time zone.
            res.today = sdf.format(new Date(mCurser.getLong(3)));

            mCurser.move(1);
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (mCurser != null) {
                mCurser.close();
            }
        }

        return res;
    }

    /**
     * Builds a map from contentId to Reserve covering every reservation row. It returns an empty
     * map when the table is empty or the query fails.
     */
    @Override
    public Map<String, Object> queryAllReserve() {
        Cursor mCurser = null;
        Map<String, Object> reserveMap = new HashMap<String, Object>();

        try {

            mCurser = this.db.query("live_reserve", new String[]{
                    "liveParamUrl", "nodeId", "contentId", "today"}, null);

            if (mCurser != null && mCurser.getCount() > 0) {
                do {
                    Reserve res = new Reserve();
                    res.liveParamUrl = mCurser.getString(0);
                    res.nodeId = mCurser.getString(1);
                    res.contentId = mCurser.getString(2);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    res.today = sdf.format(new Date(mCurser.getLong(3)));

                    // The row's values are already copied into res, so moving the cursor before
                    // the put does not change what is stored.
                    mCurser.move(1);
                    // Keying by contentId means rows with the same contentId under different
                    // nodeIds overwrite each other. The last one read stays in the map.
                    reserveMap.put(res.contentId, res);

                } while (!mCurser.isAfterLast());
            }

        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (mCurser != null) {
                mCurser.close();
            }
        }

        return reserveMap;
    }

    /**
     * Deletes reservations whose stored today value lies more than one calendar day before the
     * server time from Utils.getServerTime.
     */
    @Override
    public void deleteOutTimeReserve() {

        try {
            Date serverNow = new Date(Utils.getServerTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverNow);
            // Moves the cutoff back one calendar day in the default zone. That is normally
            // 86,400,000 ms, so a server time T deletes rows whose today is below T - 86,400,000.
            cal.add(Calendar.DATE, -1);
            Date yesterday = cal.getTime();
            long td = yesterday.getTime();
            boolean ret = this.db.delete("live_reserve", "today < '" + td
                    + "'");
            logger.d("deleteOutTimeReserve ret = " + ret);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public void saveOrUpdateUserLoginInfo(UserInfo user) {
        // Deleting by user name first keeps a single row per name. The insert that follows then
        // writes the new values from the given UserInfo.
        deleteUserInfoByName(user.getUserName());
        saveUserInfo(user);
    }

    /**
     * Deletes every tb_user_info row with this user name. Errors print a stack trace rather than
     * going to the logger, and the method returns false.
     */
    @Override
    public boolean deleteUserInfoByName(String userName) {
        boolean result = false;
        try {
            result = this.db.delete("tb_user_info", "userName='" + escapeSql(userName)
                    + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Inserts the row built by UserInfo.getUserContentValues. It is only reached through
     * saveOrUpdateUserLoginInfo, after the delete.
     */
    private void saveUserInfo(UserInfo user) {
        try {
            this.db.save("tb_user_info", UserInfo.getUserContentValues(user));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns stored user names with the most recent loginTime first. The list is empty when there
     * are none.
     */
    @Override
    public List<String> queryAllUserLoginInfo() {
        List<String> userInfo = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = this.db.queryByOrderBy("tb_user_info",
                    new String[]{"userName"}, null, null, " loginTime desc");

            if (cursor != null && cursor.getCount() > 0) {
                do {
                    logger.d("%%%%%%%%%%%%%%%%%%%%%%%% username = "
                            + cursor.getString(0));
                    userInfo.add(cursor.getString(0));
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * Loads every download_info row into DownloadItem objects. On error it returns the items built
     * so far.
     */
    @Override
    public List<DownloadItem> queryAllDownloadItemInfo() {
        List<DownloadItem> list = new ArrayList<DownloadItem>();
        Cursor cursor = null;
        try {
            cursor = this.db.queryAll("download_info", new String[]{
                        "downloadurl", "name", "datalength", "downlength",
                        "requrl"});

            if (cursor != null && cursor.getCount() > 0) {
                do {
                    DownloadItem item = new DownloadItem();
                    item.setDownloadUrl(cursor.getString(0));// downloadurl
                    item.setName(cursor.getString(1));// name
                    // The stored name column combines a display name and a content id.
                    // splitFileName's element 0 replaces the name and element 1 becomes the
                    // content id. If it returns fewer than two parts, the catch stops the loop.
                    String[] names = DownloadUtils.splitFileName(item.getName());
                    item.setName(names[0]);
                    item.setContentID(names[1]);
                    item.setDataLength(cursor.getLong(2));// datalength
                    item.setDownLength(cursor.getLong(3));// downlength
                    item.setReqUrl(cursor.getString(4));// requrl
                    list.add(item);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reports whether any download_info row has the item's requrl. A null cursor or an exception
     * yields false.
     */
    @Override
    public boolean isExist(DownloadItem item) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = this.db.query("download_info", null,
                    "requrl='" + escapeSql(item.getReqUrl()) + "'");
            if (cursor == null) {
                return result;
            }
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean deleteDownloadRecord(DownloadItem item) {
        // Unlike the other methods, this one has no try/catch, so any exception from db.delete
        // reaches the caller.
        return this.db.delete("download_info",
                "requrl='" + escapeSql(item.getReqUrl()) + "'");
    }

    @Override
    public void insertDownloadInfo(DownloadItem item) {
        try {
            // Inserts without checking for an existing row with the same requrl. isExist is the
            // separate check for that.
            this.db.save("download_info",
                    DownloadInfo.getDownloadContentValues(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLogger.getLogger().d(
                "&&&&&&&&&&&&&&&&&&&&&&&&&&& DataBase: insertDownloadInfo()");
    }

    @Override
    public void updateDownloadInfo(DownloadItem item) {
        try {
            // Updates the row whose requrl matches the item. If no row matches, the update changes
            // nothing and no insert follows.
            this.db.update("download_info",
                    "requrl ='" + escapeSql(item.getReqUrl()) + "'",
                    DownloadInfo.getDownloadContentValues(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearDownloadInfo() {
        // Skips the delete when no connection object exists. There is no try/catch, so errors from
        // deleteAll propagate.
        if (this.db != null) {
            this.db.deleteAll("download_info");
            MyLogger.getLogger().d(
                    "&&&&&&&&&&&&&&&&&&&&&&&&&&& DataBase: clearDB()");
        }
    }

    /**
     * Upserts image metadata keyed by the image's URL, using the same lookup-then-update-or-insert
     * pattern as the HTTP cache. It returns whether the write succeeded.
     */
    @Override
    public boolean saveOrUpdateImgInfo(CacheImgInfo image) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = this.db.query("cache_img_info", null,
                    "url='" + escapeSql(image.getURL()) + "'");
            if (cursor != null && cursor.getCount() > 0) {
                result = this.db.update("cache_img_info",
                        "url='" + escapeSql(image.getURL()) + "'",
                        CacheImgInfo.getImageContentValues(image));
            } else {
                result = this.db.save("cache_img_info",
                        CacheImgInfo.getImageContentValues(image)) != -1;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean deleteImgInfo(String url) {
        boolean result = false;
        try {
            // Removes the metadata row for one URL. The image file itself is not touched here.
            result = this.db.delete("cache_img_info", "url='" + escapeSql(url) + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void deleteAllImgInfo() {
        try {
            this.db.deleteAll("cache_img_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the metadata for one URL, or null when no row matches or the query fails.
     */
    @Override
    public CacheImgInfo queryImageInfoByPath(String url) {
        Cursor cursor = null;
        CacheImgInfo image = null;
        try {
            cursor = this.db.query("cache_img_info", new String[]{"url",
                            "last_modified", "image_name", "cache_date"},
                    "url='" + escapeSql(url) + "'");
            if (cursor != null && cursor.getCount() > 0) {
                image = new CacheImgInfo();
                image.setURL(cursor.getString(0));
                image.setLastModified(cursor.getString(1));
                image.setImageName(cursor.getString(2));
                image.setCacheDate(cursor.getLong(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return image;
    }

    /**
     * Collects images whose cache_date is below the given value. It returns null, not an empty
     * list, when none match, so callers must check for null before iterating.
     */
    @Override
    public List<CacheImgInfo> queryImageInfoBeforTime(long date) {
        Cursor cursor = null;
        List<CacheImgInfo> imageList = null;
        try {
            cursor = this.db.query("cache_img_info", new String[]{"url",
                            "last_modified", "image_name", "cache_date"},
                    "cache_date<'" + date + "'");
            if (cursor != null && cursor.getCount() > 0) {
                imageList = new ArrayList<CacheImgInfo>();
                do {
                    CacheImgInfo image = new CacheImgInfo();
                    image.setURL(cursor.getString(0));
                    image.setLastModified(cursor.getString(1));
                    image.setImageName(cursor.getString(2));
                    image.setCacheDate(cursor.getLong(3));
                    imageList.add(image);
                    // Uses moveToNext here, where the history methods use move(1). Both advance
                    // one row before the isAfterLast check.
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return imageList;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // For example, it's becomes it''s, which is one literal quote inside the quoted value. A
        // null input returns the bare word null, so a clause like "url='" + escapeSql(null) + "'"
        // becomes url='null' and compares against that text.
        return value == null ? "null" : value.replace("'", "''");
    }

}

/*
 * Creates and opens the app's SQLite database "mobilevideo" and offers thin insert, update, delete
 * and query wrappers over it. The constructor fills a map from table name to CREATE TABLE
 * statement and hands it to the inner SQLiteOpenHelper. The helper runs every statement when the
 * database is first created. On a version increase it drops every table named by the map keys and
 * creates them again. open() must come before any other method, because db stays null until it
 * fetches the writable database. The query helpers all use DISTINCT and move the returned cursor
 * to its first row.
 */
package com.cmcc.mvpad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.mvpad.util.MyLogger;

import java.util.HashMap;
import java.util.Map;

public class DBUtils {

	private static final MyLogger logger = MyLogger.getLogger();
	private static final String CACHE_DB_NAME = "mobilevideo";
	/**
	 * Raising this value makes onUpgrade drop and recreate every table in the map, discarding
	 * stored rows; e.g. an install at 10 opened with 11 loses its history, cache, reservation and
	 * download records.
	 */
	private int CACHE_DB_VERSION = 11;// 数据库版本
	public static final String TAB_CATCH_MEDIA_INFO = "DownloadMediaInfo";// 缓存下载的媒资信息
	private static final String CREATE_DOWNLOAD_MEDIA_INFO_SQL = "CREATE TABLE IF NOT EXISTS DownloadMediaInfo" + "(_id integer primary key autoincrement, " + "mediaName text, " + "imagePath text, " + "desc text," + "cacheTime text" + ");";
	private static final String HttpCacheTableName = "tb_httpCache";

	private static final String HttpCacheSQLNAME = "CREATE TABLE IF NOT EXISTS tb_httpCache (_id integer primary key autoincrement, url text, parseResult text, cacheTime text,cacheType integer);";

	public static final String CREATE_USER_INFO_SQL = "CREATE TABLE IF NOT EXISTS user_info(_id integer primary key autoincrement, phoneNum text, password text, isAutoLogin text)";
	public static final String USER_INFO_NAME = "user_info";// 缓存登录用户信息

	private Context context;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	public DBUtils(Context mvapp) {

		context = mvapp;

		logger.e("CACHE_DB_VERSION:" + CACHE_DB_VERSION);

		// Keys are used verbatim in DROP TABLE on upgrade, so each key must equal the table name
		// inside its statement; being a HashMap, tables are created in no fixed order.
		Map<String, String> sqls = new HashMap<String, String>();
		sqls.put(HttpCacheTableName, HttpCacheSQLNAME);

		String str_history = "CREATE TABLE IF NOT EXISTS tb_play_history (_id integer primary key autoincrement,contentId text,category text, name text,historyType text,playUrl text, detailUrl text, paramUrl text, playTime text ,duration text, playPosition text,videobytes text,dramaParamUrl text, parentContentId text,setIndex text,isMultiScreen text,isLogin text,multiScreenPlayId text,platform text,isSupport text);";

		sqls.put("tb_play_history", str_history);

		// 新建预定表
		String str_live_reserve = "CREATE TABLE IF NOT EXISTS live_reserve ( _id  integer primary key autoincrement, liveParamUrl text , nodeId text ,contentId text ,today long);";

		sqls.put("live_reserve", str_live_reserve);

		sqls.put(TAB_CATCH_MEDIA_INFO, CREATE_DOWNLOAD_MEDIA_INFO_SQL);

		sqls.put("user_info", CREATE_USER_INFO_SQL);

		String USER_INFO_SQL = "CREATE TABLE IF NOT EXISTS tb_user_info (" + "_id integer primary key autoincrement, " + "userName , " + "loginTime text " + ");";
		sqls.put("tb_user_info", USER_INFO_SQL);

		String download_info = "CREATE TABLE IF NOT EXISTS download_info (id integer primary key autoincrement, downloadurl text,requrl text,name text,downlength text, datalength text);";
		sqls.put("download_info", download_info);

		String cache_img_info = "CREATE TABLE IF NOT EXISTS cache_img_info (id integer primary key autoincrement, url text,last_modified text,image_name text,cache_date text);";

		sqls.put("cache_img_info", cache_img_info);

		// The helper reads the map only when the database is created or upgraded, which happens
		// during the getWritableDatabase call in open().
		DBHelper = new DatabaseHelper(this.context, CACHE_DB_NAME, null, CACHE_DB_VERSION, sqls);

	}

	/**
	 * 打开数据库
	 * 
	 * @return
	 * @throws SQLException
	 */
	public DBUtils open() throws SQLException {
		// Must precede save, update, delete and every query, since db is null until this runs.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Closes the helper's database while db still references it, so open() is needed again
		// before further use.
		DBHelper.close();
	}

	/**
	 * 插入数据
	 * 
	 * @param tableName
	 * @param initialValues
	 * @return
	 */
	public long save(String tableName, ContentValues initialValues) {
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return db.insert(tableName, null, initialValues);
	}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 * @param whereClause 更新条件
	 * @param args
	 * @return
	 */
	public boolean update(String tableName, String whereClause, ContentValues args) {
		// The clause gets null arguments, so it must be a complete condition with its values
		// written in; the result is true only when at least one row changed.
		return db.update(tableName, args, whereClause, null) > 0;
	}

	/**
	 * 查询数据 直接取第一条数据
	 * 
	 * @param tableName
	 * @param querySql
	 * @return
	 */
	public Cursor query(String tableName, String[] columns, String querySql) {
		// The leading true adds DISTINCT, so identical rows over the selected columns appear once.
		Cursor mCursor = db.query(true, tableName, columns, querySql, null, null, null, null, null);
		if (mCursor != null) {
			// The result of moveToFirst is ignored; on an empty result the cursor holds no row, so
			// callers must check getCount or the move result before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询所有
	 * 
	 * @param tableName
	 * @param columns
	 * @return
	 */
	public Cursor queryAll(String tableName, String[] columns) {
		Cursor mCursor = db.query(true, tableName, columns, null, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * query data by order by 通过排序字段查询所有数据
	 * 
	 * @param tableName
	 * @param columns
	 * @param orderBy
	 * @return
	 */
	public Cursor queryByOrderBy(String tableName, String[] columns, String querySql, String groupBy, String orderBy) {
		// groupBy is applied before orderBy; having and limit are not used.
		Cursor mCursor = db.query(true, tableName, columns, querySql, null, groupBy, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * query play_list item by content_id 根据ontentId 查询播放列表数据
	 * 
	 * @param tableName
	 * @param columns
	 * @param ontentId
	 * @return
	 */
	public Cursor queryPlayListByContentId(String tableName, String[] columns, String ontentId) {
		String where = "contentId=?";
		// The content id is bound as a selection argument rather than written into the clause,
		// unlike the other helpers.
		Cursor mCursor = db.query(true, tableName, columns, where, new String[] { ontentId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除数据
	 * 
	 * @param tableName
	 * @param whereClause
	 * @return
	 */
	public boolean delete(String tableName, String whereClause) {
		// True only if at least one row was removed; a null clause deletes every row in the table.
		return db.delete(tableName, whereClause, null) > 0;
	}

	/**
	 * 查询所有 and where条件
	 * 
	 * @param tableName
	 * @param columns
	 * @return
	 */
	public Cursor queryAllByOrderByAndWhere(String tableName, String[] columns, String orderBy, String selection) {
		Cursor mCursor = db.query(true, tableName, columns, selection, null, null, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除数据
	 * 
	 * @param tableName
	 * @return
	 */
	public int deleteAll(String tableName) {
		// Returns the number of rows removed.
		return db.delete(tableName, null, null);
	}

	/**
	 * 创建表的内部类
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		private Map<String, String> sqls;

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Map<String, String> sqls) {
			super(context, name, null, version);
			this.sqls = sqls;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A null or empty map leaves the database without tables.
			if (sqls != null && sqls.size() > 0) {
				for (String table : sqls.values()) {
					db.execSQL(table);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an increase drops and recreates; an equal or lower version leaves the tables
			// untouched in this method.
			if (newVersion > oldVersion) {
				if (sqls != null && sqls.size() > 0) {
					for (String table : sqls.keySet()) {
						db.execSQL("DROP TABLE IF EXISTS  " + table);
					}
				}
				// Recreates every table from the same statements, so the schema after an upgrade
				// matches a fresh install.
				onCreate(db);
			}
		}

	}

}

/*
 * Describes one cached image as a row of the cache_img_info table. The string constants name the
 * table and its columns, and SQLNAME creates that table. getImageContentValues copies an
 * instance's url, last-modified value, cache date and file name into ContentValues keyed by those
 * same column names, ready for an insert or update. The object itself is a plain holder and makes
 * no checks on its fields.
 */
package com.cmcc.mvpad.model;

import android.content.ContentValues;

import com.cmcc.mvpad.util.MyLogger;

import java.io.Serializable;

//缓存图片表Model类
public class CacheImgInfo implements Serializable {

	private static final long serialVersionUID = 2244993505196927261L;
	protected static MyLogger logger = MyLogger.getLogger();
	
	// 数据库创建所需的字段
	public static final String TAB_NAME = "cache_img_info";
	public static final String URL = "url";
	public static final String LAST_MODIFIED = "last_modified";
	public static final String CACHE_DATE = "cache_date";
	public static final String IMAGE_NAME = "image_name";
	
	/**
	 * The id column is filled by autoincrement, which is why getImageContentValues puts no id.
	 */
	public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS " + TAB_NAME +
			" (id integer primary key autoincrement, url text," +
			"last_modified text," +
			"image_name text,cache_date text);";
	
	public static ContentValues getImageContentValues(CacheImgInfo cacheImgInfo){
		ContentValues initialValues = new ContentValues();
		initialValues.put(URL, cacheImgInfo.getURL());
		initialValues.put(LAST_MODIFIED, cacheImgInfo.getLastModified());
		initialValues.put(CACHE_DATE, cacheImgInfo.getCacheDate());
		initialValues.put(IMAGE_NAME, cacheImgInfo.getImageName());
		return initialValues;
	}
	
	/**
	 *  图片的url
	 */
	private String url;
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 *  图片最后修改时间
	 */
	private String lastModified;
	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	/**
	 *  图片的缓存日期
	 */
	private long cacheDate;
	public long getCacheDate() {
		return cacheDate;
	}

	/**
	 * Kept as a long here and written to the cache_date column as that number.
	 */
	public void setCacheDate(long cacheDate) {
		this.cacheDate = cacheDate;
	}

	/**
	 *  图片的文件名
	 */
	private String imageName;
	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}

/*
 * Maps a DownloadItem onto a row of the download_info table. The constants give the table and
 * column names, and SQLNAME creates the table. getDownloadContentValues builds the ContentValues
 * for that row from the item alone, without using any instance state.
 */
package com.cmcc.mvpad.model;

import android.content.ContentValues;

import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.util.MyLogger;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 2244993505196927261L;
	protected static MyLogger logger = MyLogger.getLogger();
	
    //下载表字段
    public static final String TAB_NAME = "download_info";
    public static final String _ID = "id";
    public static final String DOWNLOAD_URL = "downloadurl";
    public static final String REQURL = "requrl";
    public static final String NAME = "name";
    public static final String DOWNLENGTH = "downlength";
    public static final String DATALENGTH = "datalength";
    
	public static ContentValues getDownloadContentValues(DownloadItem item) {
		ContentValues initialValues = new ContentValues();
		StringBuilder builder = new StringBuilder();
		// The name column holds the item's name and content id joined by an ampersand, so a name
		// of A with content id 42 is stored as A&42. Both parts are recovered by splitting the
		// stored text at the ampersand.
		builder.append(item.getName()).append("&")
				.append(item.getContentID());
		initialValues.put(NAME, builder.toString());
		initialValues.put(DOWNLENGTH, item.getDownLength());
		initialValues.put(DOWNLOAD_URL, item.getDownloadUrl());
		initialValues.put(REQURL, item.getReqUrl());
		initialValues.put(DATALENGTH, item.getDataLength());
		return initialValues;
	}
    //downloadinfo表的创建
    public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS "
    		+ TAB_NAME 
    		+ " (" + _ID
	        + " integer primary key autoincrement, "
	        + DOWNLOAD_URL + " text,"
	        + REQURL + " text,"  
	        + NAME + " text," 
	        + DOWNLENGTH + " text, " 
	        + DATALENGTH + " text);";

    
}

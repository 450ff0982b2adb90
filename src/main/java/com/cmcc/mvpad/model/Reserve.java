/*
 * Turns a live-program reservation into a row of the live_reserve table. reserveToContentValues
 * reads only liveParamUrl. It parses nodeId, contentId and the start day out of that URL with
 * Utils.getValue, so the object's public nodeId, contentId and today fields are not used there.
 */
package com.cmcc.mvpad.model;

import android.content.ContentValues;

import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

//预约表Model类
public class Reserve {


	public String liveParamUrl;
	public String nodeId;
	public String contentId;
	public String today;

	public static final String NAME = "live_reserve";
	
	public static final String LIVEPARAMURL = "liveParamUrl" ;
	
	public static final String NODEID = "nodeId";

	public static final String CONTENTID = "contentId" ;
	public static final String TODAY = "today";
	
	public static final String SQLNAME = "CREATE TABLE IF NOT EXISTS "
			+ NAME
			+ " ( "
			+ "_id  integer primary key autoincrement, "
			+ LIVEPARAMURL
			+ " text , "
			+ NODEID
			+ " text ,"
			+ CONTENTID
			+ " text ,"
			+ TODAY
			+ " long"
			+ ");";

	private static final MyLogger mLogger = MyLogger
			.getLogger("Reserve");
	public static ContentValues reserveToContentValues(Reserve res) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LIVEPARAMURL, res.liveParamUrl);
		initialValues.put(NODEID, Utils.getValue(res.liveParamUrl, "nodeId"));
		initialValues.put(CONTENTID, Utils.getValue(res.liveParamUrl, "contentId"));

		String strTime = Utils.getValue(res.liveParamUrl, "startTime");
		mLogger.e("======strTime 1= " + strTime);

		// startTime is read as yyyy-MM-dd and becomes the milliseconds of that day's midnight in
		// the default time zone. If parsing fails, the stack trace is printed and 0 is stored in
		// the today column.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		long startTime = 0;
		try {
			startTime = sdf.parse(strTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mLogger.e("======startTime = " + startTime);
		initialValues.put(TODAY, startTime);
		return initialValues;
	}
	
}

/*
 * Holds one user's name and login time, serializable as a whole, and describes the SQLite table
 * that stores them. The static strings build the CREATE TABLE statement and a
 * descending-by-loginTime ORDER BY clause. getUserContentValues turns an instance into a row keyed
 * by the same column names.
 */
package com.cmcc.mvpad.model;

import android.content.ContentValues;

import com.cmcc.mvpad.util.MyLogger;

import java.io.Serializable;

public class UserInfo implements Serializable{
	protected static MyLogger logger = MyLogger.getLogger();

	private static final long serialVersionUID = 2244993505196927261L;
	
	private String userName;
	private long loginTime;
	
	
	public final static String TAB_NAME = "tb_user_info";
	public final static String USERNAME = "userName";
	public final static String LOGINTIME = "loginTime";
	public final static String ORDERBY = " " + LOGINTIME + " desc";
	
	/**
	 * _id is filled in automatically, and the userName column has no declared type.
	 */
	public final static String SQLNAME = "CREATE TABLE IF NOT EXISTS " + TAB_NAME
	+ " (_id integer primary key autoincrement, " + USERNAME + " , " + LOGINTIME + " text );";
	
	
	
	public static ContentValues getUserContentValues(UserInfo user){
		 ContentValues initialValues = new ContentValues();
		 initialValues.put(USERNAME, user.getUserName());
		 initialValues.put(LOGINTIME, user.getLoginTime());
		 return initialValues;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

}

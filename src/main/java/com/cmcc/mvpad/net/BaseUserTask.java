/*
 * Declares the codes and callbacks that a user task shares with the UI. These are request-method
 * codes, notify codes reported through notifyUIObject, notifyUIObjectDelay and notifyUIStatus, and
 * hooks a subclass fills in for checking the cache, returning data, updating or saving the cache,
 * and handling exceptions.
 */
package com.cmcc.mvpad.net;

public abstract class BaseUserTask  {
	
	
	
	public static final int GET = 0;
	public static final int POST = 1;
	
	
	/**
	 * Controller's handler switches on several of these values as message codes. They therefore
	 * share one code space with Controller's own MSG_ constants, and a clash would be handled as
	 * whichever case the handler checks.
	 */
	public static final int TASK_NOTIFY_CACHE_UPDATED_SUCCESS = 2;
	public static final int TASK_NOTIFY_DATA_RESPONSE = 1;
	public static final int TASK_NOTIFY_CACHE_GET_NULL = 3;
	public static final int TASK_NOTIFY_SAVE_CACHE_ERROR_RESPONSE = 4;
	public static final int TASK_NOTIFY_TASK_ERROR_FAIL = 5;
	/**server不可用**/
	public static final int TASK_NOTIFY_TASK_SERVER_ENABLE = 6;
	/**没有sim卡**/
	public static final int TASK_NOTIFY_TASK_ERROR_NO_SIM = 7;
	/**飞行模式**/
	public static final int TASK_NOTIFY_TASK_ERROR_AIR_MODEL = 8;
	public static final int TASK_NOTIFY_TASK_CONNECTION_ERROR = 9;
	public static final int TASK_NOTIFY_TASK_PUBLIC_PROGRESS = 10;
	public static final int TASK_NOTIFY_GET_NULL = 11;
	public static final int HTTP_CODE_NET_CMCC=402;
	public static final int HTTP_CODE_NOT_LOGIN = 700;
	
	
	protected abstract boolean onPreExecuteCheckCache();
	
	protected abstract void onReturnData(Object data);
	
	protected abstract void onUpdateCache(Object data);
	
	protected abstract void onSaveCacheAndReturnData(Object data);
	protected abstract void exceptionHandle(String msg,Exception e);
	
	public abstract void notifyUIObject(int notifyType, Object param);
	public abstract void notifyUIObjectDelay(int notifyType, Object param);
	public abstract void notifyUIStatus(int notifyType);
	
}

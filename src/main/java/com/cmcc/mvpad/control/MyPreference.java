/*
 * Wraps a single SharedPreferences file that is private to the app and named after its package,
 * reached through a singleton created on first use. Each store method writes one key and calls
 * commit, which saves synchronously. Each getter returns a fixed default when the key is absent,
 * so a fresh install reads those defaults. The Context given to the first getInstance call is kept
 * for the life of the process.
 */
package com.cmcc.mvpad.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.mvpad.other.Contants;

/**
 * decription 将Application内部的一些数据以Map的形式存储并进行管理
 * 
 */
public class MyPreference {

	private SharedPreferences settings;
	private Context app;
	private String packName="";
    private static MyPreference prefer=null;
	/**
	 * The file name comes from the package name, so every instance opens the same preference file.
	 */
	private MyPreference(Context mv) {
		app = mv;
		packName = mv.getPackageName();
		settings = app.getSharedPreferences(packName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call uses mv; later calls return the same instance and ignore their argument.
	 */
	public static MyPreference getInstance(Context mv)
	{
	   if(prefer==null)
	   {
		  prefer=new MyPreference(mv);
	   }
	   return prefer;
	}
	
	/**
	 * Store the LoginUUId
	 * @param userId
	 */
	public void storeLoginUUId(String userId)
	{
		  // Null or empty ids are skipped, so the value already stored stays in place.
		  if(userId!=null&&!"".equals(userId))
		  {
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString("login_uuid", userId);
		     editor.commit();
		  }
	}
	
	/**
	 * get the loginUUID From the Application Preference
	 */
	public String getLoginUUId() {
		// With no id stored, the default returned is the text login_uuid itself; the empty string
		// comes back only when settings is null.
		return settings != null ? settings.getString("login_uuid", "login_uuid") : "";
	} 
	/**
	 * Store the Version
	 * @param VersionCode
	 */
	public void storeVersion(String VersionCode)
	{
		  // As with the login id, a null or empty code leaves the stored version unchanged.
		  if(VersionCode!=null&&!"".equals(VersionCode))
		  {
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putString("versioncode", VersionCode);
		     editor.commit();
		  }
	}
	
	/**
	 * 存储第一次开启网络播放提醒的标记
	 * @param netType true为第一次提醒
	 */
	public void storeFirstNet(boolean netType)
	{

		     // There is no filter here, so both true and false are written.
		     SharedPreferences.Editor editor = settings.edit();
		     editor.putBoolean("first_net", netType);
		     editor.commit();
	}
	
	/**
	 * 判断是否标记为第一次提醒
	 * @return true为第一次提醒
	 */
	public boolean getFirstNet()
	{
		// The default is true, so an install that has never stored the flag counts as due for the
		// first reminder.
		return settings.getBoolean("first_net",true);
	}
	
	
	// 存储视频继续播放标记
	public void storeContinuePlayFlg(boolean continuePlayFlg)
	{
		SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("continue_playflg", continuePlayFlg);
	     editor.commit();
	}
	
	//取出标记，用于判断是否从上次记录处播放视频
	public boolean getContinuePlayFlg()
	{
		return settings.getBoolean("continue_playflg", true);
	}
	/**
	 * Store the malv of video to Shared Preference
	 */
	public void storeMalv(String value)
	{
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putString("malv_is_high", value);
		  editor.commit();
	}
	
	/**
	 * get malv of video from Application Preference
	 */
	public String getMalv_High()
	{
		// Returns Contants.MALV_HIGH when no value has been stored.
		return settings.getString("malv_is_high", Contants.MALV_HIGH);
	}
	
	
	/**
	 * Get the VersionCode from the Application Preference
	 */
	public String getVersion()
	{

		// Until storeVersion has saved a non-empty code, this returns the text Default_Value.
		return settings.getString("versioncode", "Default_Value");
	}
	
	/**
	 * @desc 是否替换了so库
	 */
	public boolean getReplaceSo(){
		// The default is false, so an absent key reads as not replaced.
		return settings.getBoolean("replace_so",false);
	}
	
	/**
	 * @desc 存储是否替换了so库
	 */
	public void storeReplaceSo(boolean flag){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("replace_so", flag);
		editor.commit();
	}
}

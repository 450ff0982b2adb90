/*
 * Keeps network-related user settings in a private SharedPreferences file named after the package,
 * reached through one lazily created instance. Each store method writes its keys in a single
 * editor and commits synchronously, and each getter returns a fixed default when its key is
 * absent. Storing a number alone clears the auto-login flag, while the two-argument
 * storeWifiAutologin writes number, password and flag together.
 */
package com.cmcc.mvpad.wlan;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSetting {
	private static WifiSetting prefer = null;
	private Context app ;
	private SharedPreferences settings;
	private String packName = "";
	private WifiSetting(Context mv) {
		this.app = mv;
		this.packName = mv.getPackageName();
		settings = app.getSharedPreferences(packName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Not synchronized; only the first caller's context is used.
	 */
	public static WifiSetting getInstance(Context mv) {
		if (prefer == null) {
			prefer = new WifiSetting(mv);
		}
		
		return prefer;
	}

	/**
	 * 第一次上网标志
	 * @param netType
	 */
	public void storeFirstNet(boolean netType) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("first_net", netType);
		editor.commit();
	}
	
	
	public boolean getFirstNet() {
		// Defaults to true, so a fresh install reads as the first time online until
		// storeFirstNet(false) is called.
		return settings.getBoolean("first_net", true);
	}
	
	/**
	 * 提示信息
	 * @param cmccPrompts
	 */
	public void storeCMCCNotice(String cmccPrompts) {
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cmcc_notice", cmccPrompts);
		editor.commit();
	
	}
	public String getCMCCNotice() {
		return settings.getString("cmcc_notice", "");
	}
	/**
	 * wifi功能指南地址
	 * @param guideUrl
	 */ 
	public void storeWlanGuideUrl(String guideUrl,String guideHost) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("wlan_guide_url", guideUrl);
		editor.putString("wlan_guide_host", guideHost);
		editor.commit();
	
	}
	public String getWlanGuideUrl() {
		// Used until storeWlanGuideUrl saves a value; the URL and its host are stored as a pair by
		// one commit.
		return settings.getString("wlan_guide_url", "http://guide.example/ophone/echo.jsp");
	}
	public String getWlanGuideHost(){
		 return settings.getString("wlan_guide_host", "guide.example");
	}
	
	/**
	 * 备用wifi功能指南地址
	 * @param guideUrl
	 */ 
	public void storeWlanGuideBackUpUrl(String guideUrl,String guideHost) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("wlan_guide_backup_url", guideUrl);
		editor.putString("wlan_guide_backup_host", guideHost);
		editor.commit();
	
	}
	public String getWlanGuideBackUpUrl() {
		// The backup URL and host have their own keys and defaults, separate from the main guide
		// entries.
		return settings.getString("wlan_guide_backup_url", "http://www.baidu.com");
	}
	public String getWlanGuideBackUpHost(){
		 return settings.getString("wlan_guide_backup_host", "www.baidu.com");
	}

	/**
	 * 用户号码
	 */
	public void storeWifiNumber(String phoneNumber) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cmcc_number", phoneNumber);
		// Saving a new number turns auto-login off until the two-argument storeWifiAutologin
		// stores credentials again.
		editor.putBoolean("wifi_auto_login", false);
		editor.commit();
	}
	
	/**
	 * 动态用户号码
	 */
	public void storeDynamicWifiNumber(String phoneNumber) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cmcc_dynamic_number", phoneNumber);
		editor.commit();
	}
	public String getDynamicWifiNumber() {
		return settings.getString("cmcc_dynamic_number", "");
	}
	/**
	 * 用户密码
	 */
	public void storeWifiPassword(String phonePassword) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cmcc_password", phonePassword);
		editor.commit();
	}
	
	public String getWifiNumber() {
		return settings.getString("cmcc_number", "");
	}
	public String getWifiPassword() {
		return settings.getString("cmcc_password", "");
	}
	/**
	 * 用户自动登录
	 */
	public void storeWifiAutologin(boolean autologin) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("wifi_auto_login", autologin);
		editor.commit();
	}
	
	public boolean getWifiAutologin() {
		return settings.getBoolean("wifi_auto_login", false);
	}
	// 存储登录信息
	public void storeWifiAutologin(String phoneNumber, String phonePassword) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cmcc_number", phoneNumber);
		editor.putString("cmcc_password", phonePassword);
		// Number, password and flag go in one commit, so a reader never sees the flag set without
		// the credentials written with it.
		editor.putBoolean("wifi_auto_login", true);

		editor.commit();
	}
	
	

}

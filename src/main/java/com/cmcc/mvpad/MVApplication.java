package com.cmcc.mvpad;

import android.app.Application;
import android.provider.Settings;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.other.ClearImageCacheThread;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.util.List;

/**
 * Process-wide object whose onCreate fills global settings, restores the download list and unpacks
 * the network library before any activity runs.
 */
public class MVApplication extends Application {

	private static MVApplication sInstance = null;

	private MyLogger logger = MyLogger.getLogger();

	/**
	 * Set when the current version is not older than the stored one
	 */
	private boolean isCanDelete = false;

	public MVApplication() {

		sInstance = this;
	}

	/**
	 * Get MVApplication instance
	 */
	public static MVApplication getInstance() {

		if (sInstance == null)
		{
			sInstance = new MVApplication();
		}
		return sInstance;
	}

	@Override
	public void onCreate() {

		logger.e("=======MVApplication onCreate======");
		super.onCreate();
		/**
		 * Read channel into the correlation parameters
		 */
		GlobalSetting.CHANNELID = (String) Utils.initConfig().get("channelID");
		initInfo();
		init();
		initDownloadList();
		initSo();
		
        ClearImageCacheThread clearTool = new ClearImageCacheThread();
        clearTool.start();
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
		logger.e("========onTerminate========");
	}

	/**
	 * Initial client information
	 */
	private void initInfo() {

		// This Android ID is later sent as machineId in the client init request.
		GlobalSetting.MAC = getAndroidId();

		/**
		 * Read the playback rate (low, high)
		 */
		String malv = MyPreference.getInstance(this).getMalv_High();
		// "0" and "1" are kept as they are; any other stored value, including null, becomes "2".
		if (Contants.MALV_SUPER_HIGH.equals(malv))
		{
			GlobalSetting.playSpeed = Contants.MALV_SUPER_HIGH;
		}
		else if (Contants.MALV_HIGH.equals(malv))
		{
			GlobalSetting.playSpeed = Contants.MALV_HIGH;
		}
		else
		{
			GlobalSetting.playSpeed = Contants.MALV_SMOOTH;
		}
	}

	/**
	 * Reads the device's Android ID
	 */
	private String getAndroidId() {

		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private void init() {

		/**
		 * Mounted detect extraneous storage
		 */
		Utils.initStore();
	}

	/**
	 * Initialize the download task list
	 */
	private void initDownloadList() {

		FileDownloader downloader = FileDownloader.getInstance(getInstance().getApplicationContext());
		// Each stored record goes back into the downloader so tasks from earlier runs reappear in
		// its list.
		List<DownloadItem> downRecords = downloader.queryAllDownRecordsFromDB();
		logger.d("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% downRecords = " + downRecords.size());
		if (downRecords != null && downRecords.size() > 0)
		{
			for (DownloadItem item : downRecords)
			{
				downloader.initDownloadListItem(item);
			}
		}
	}

	/**
	 * Local network interface library file to complete the unpacking operation
	 */
	private void initSo() {

		String histroyVersion = MyPreference.getInstance(this).getVersion();
		boolean needReplaceSo = MyPreference.getInstance(this).getReplaceSo();

		/**
		 * Get version number
		 */
		String currentVersion = Utils.getAppVersion();
		/**
		 * Local network interface library file
		 */
		String fileName = "libPELib.zip";
		if (currentVersion != null)
		{
			// The version is stored before the copy, so a failed copy leaves the replace flag
			// false and the copy is tried again on the next launch.
			if (!histroyVersion.equalsIgnoreCase(currentVersion) || !needReplaceSo)
			{
				// Version changed or library not yet replaced: copy it again
				MyPreference.getInstance(this).storeVersion(currentVersion);
				if (Utils.copySo(fileName))
				{
					MyPreference.getInstance(this).storeReplaceSo(true);
				}
			}
			if (currentVersion.compareTo(histroyVersion) >= 0)
			{
				isCanDelete = true;
			}
		}
	}

	public void doClearUpdateFile() {

		logger.e("===========doClearUpdateFile APK OR UPK===========");
		if (!isCanDelete)
		{

		}
	}
}

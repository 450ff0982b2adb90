/*
 * Removes cached images older than seven days on a background thread: it asks the database for
 * image records before a cutoff, deletes each record's file if it exists, then drops the record by
 * its URL.
 */
package com.cmcc.mvpad.other;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.CacheImgInfo;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ClearImageCacheThread extends Thread  {

	@Override
	public void run() {
		// 清理7天前缓存的图片
		long date = Utils.getServerTime() - 7 * 24 * 60 * 60 * 1000;
		IDatabase db =  DatabaseImpl.getInstance(MVApplication.getInstance());
		List<CacheImgInfo> imgInfoList = db.queryImageInfoBeforTime(date);
		if (null != imgInfoList) {
			boolean flag = false;
			Iterator<CacheImgInfo> iter = imgInfoList.iterator();
			while (iter.hasNext()) {
				CacheImgInfo _imgInfo = iter.next();
				if (null != _imgInfo ) {
					String imgName = _imgInfo.getImageName();
					String url = _imgInfo.getURL();
					File file = new File(imgName);
					if (file.exists()) {
						flag = file.delete();
						MyLogger.getLogger().d("-----DBUtils-delete---------flag = " + flag);
					}
					// The row is removed even when the file was missing or could not be deleted,
					// so no record survives this pass.
					db.deleteImgInfo(url); 
				}
			}
		}
	}
	
	
}

/*
 * Downloads one image over HTTP, writes it into a cache directory and tells a bound Handler the
 * saved file path. A caller can first call onPreExecuteCheckCache, which reports an existing file
 * and returns true. Otherwise run sends a GET carrying the stored last-modified value and writes a
 * 200 response body to imgPath plus imgName. It then records the response's Last-Modified header
 * with the URL in the database. HTTP, I/O and null-pointer failures caught in run post one error
 * status to the Handler, with no retry.
 */
package com.cmcc.mvpad.net;

import android.os.Handler;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.CacheImgInfo;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 下载图片并保存到本地缓存
 */
public class GetImageAsyncTask extends BaseUserTask implements Runnable {

	private static final MyLogger logger = MyLogger.getLogger();

	public String _uri = "";

	public static final int IMAGE_GET_SUCCESS = 0x000;

	private String imgName;

	private Handler _uiHandler = null;

	private String imgPath = GlobalSetting.IMG_CACHE_PATH;

	private String lastModified = "";

	private String responseLastModifed;

	private int _retryTimes = 0;

	/**
	 * imgLm goes out with the request so the server can compare it, and the file name is derived
	 * from the URI.
	 */
	public GetImageAsyncTask(Handler handler, String imgUri, String imgLm) {
		_uiHandler = handler;
		_uri = imgUri;
		this.lastModified = imgLm;
		this.imgName = Utils.getImgName(imgUri);
	}

	/**
	 * lastModified stays the empty string, so the request carries no prior timestamp value.
	 */
	public GetImageAsyncTask(Handler handler, String imgUri) {
		_uiHandler = handler;
		_uri = imgUri;
		this.imgName = Utils.getImgName(imgUri);
	}

	/**
	 * Saves under the given directory and name instead of the global cache path; path and name are
	 * joined directly, so path must end with its own separator.
	 */
	public GetImageAsyncTask(Handler handler, String imgUri, String path, String name) {
		_uiHandler = handler;
		this.imgName = name;
		_uri = imgUri;
		this.imgPath = path;
	}

	/**
	 * 绑定需要通知的Handler
	 * 
	 * @param handler
	 */
	public void setTaskBindingHandler(Handler handler) {
		_uiHandler = handler;
	}

	@Override
	public void run() {
		HttpResponse response = null;
		Date responseLastModified = null;
		try {
			response = HttpConnection.getHttpConnection().doGetImge(_uri, lastModified);
			// Only status 200 is handled; any other code, or a null response, ends the task
			// without any message to the Handler.
			if(response != null && response.getStatusLine().getStatusCode() == 200){
				byte[] imageGzip = EntityUtils.toByteArray(response.getEntity());

				// The header text is kept in the field that the two-argument save reads; the local
				// Date passed on below stays null.
				if (response.containsHeader("Last-Modified"))
					responseLastModifed = response.getFirstHeader("Last-Modified").getValue();

				if (imageGzip == null || imageGzip.length == 0)
					return;

				onSaveCacheAndReturnData(imageGzip, responseLastModified);
			}
		} catch (HttpResponseException e) {
			exceptionHandle("HttpResponseException", e);
		} catch (ClientProtocolException e) {
			exceptionHandle("ClientProtocolException", e);
		} catch (IOException e) {
			exceptionHandle("IOException", e);
		} catch (NullPointerException e) {
			exceptionHandle("NullPointerException", e);
		}
	}

	@Override
	public void notifyUIObject(int what, Object obj) {
		// Skips posting while a message with the same what and object is still queued, so repeated
		// successes for one path collapse into one.
		if (_uiHandler != null && !_uiHandler.hasMessages(what, obj))
			_uiHandler.sendMessage(_uiHandler.obtainMessage(what, obj));
	}

	@Override
	public void notifyUIObjectDelay(int what, Object obj) {
		// Same duplicate check as notifyUIObject, but delivery is delayed by 200 ms.
		if (_uiHandler != null && !_uiHandler.hasMessages(what, obj))
			_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(what, obj), 200);
	}

	@Override
	public void notifyUIStatus(int what) {
		if (_uiHandler != null && !_uiHandler.hasMessages(what))
			_uiHandler.sendEmptyMessage(what);
	}

	@Override
	protected void onReturnData(Object result) {
	}

	@Override
	protected void onSaveCacheAndReturnData(Object result) {
		try {
			Utils.writeToFile((byte[]) result, imgPath + imgName);
			notifyUIObject(IMAGE_GET_SUCCESS, imgPath + imgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onSaveCacheAndReturnData(Object result, Date responseLastModified) {
		try {
			Utils.writeToFile((byte[]) result, imgPath + imgName);
			notifyUIObject(IMAGE_GET_SUCCESS, imgPath + imgName);
			// A database row is written only when the server sent a non-empty Last-Modified;
			// otherwise only the file is saved.
			if (responseLastModifed != null && !"".equals(responseLastModifed))
				cacheImageInfo(responseLastModifed, imgPath + imgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image name column receives the full saved path, not the bare file name.
	 */
	private void cacheImageInfo(String responseLastModifed, String imagePath) {
		CacheImgInfo info = new CacheImgInfo();
		info.setCacheDate(Utils.getServerTime());
		info.setURL(_uri);
		info.setLastModified(responseLastModifed);
		info.setImageName(imagePath);
		IDatabase dbImpl = DatabaseImpl.getInstance(MVApplication.getInstance());
		dbImpl.saveOrUpdateImgInfo(info);
	}

	@Override
	protected void onUpdateCache(Object result) {
	}

	@Override
	public boolean onPreExecuteCheckCache() {
		// 1、查找本地是否存在缓存，不存在继续执行下面的步骤
		boolean _hasCache = false;

		// Existence alone counts as a hit; neither age nor size is checked.
		File imgFile = new File(imgPath + imgName);
		if (imgFile.exists()) {
			notifyUIObject(IMAGE_GET_SUCCESS, imgPath + imgName);
			_hasCache = true;
		}
		return _hasCache;
	}

	@Override
	protected void exceptionHandle(String type, Exception e) {
		// The type and exception are not inspected; every caught failure sends the same error
		// status.
		if (_uiHandler != null) {
			_uiHandler.sendEmptyMessage(TASK_NOTIFY_TASK_ERROR_FAIL);
		}
	}

}

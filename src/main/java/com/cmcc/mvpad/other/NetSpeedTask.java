/*
 * Measures download speed by fetching one ranged chunk from the speed test URL and counting the
 * bytes and elapsed time into a shared NetspeedItem. run resets the item and calls getFile.
 * getFile reports the outcome to the handler as a normal, timeout or exception finish message.
 */
package com.cmcc.mvpad.other;

import android.content.Context;
import android.os.Handler;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.model.NetspeedItem;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.wlan.WifiAccessManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网速测试线程
 */
public class NetSpeedTask implements Runnable {

	private static final MyLogger logger = MyLogger.getLogger();
	private NetspeedItem net_speed_item;
	private Context context;
	private HttpURLConnection mHttpConn;
	private String url = GlobalSetting.wlanSpeedTestURL;
	private final int PACKAGE_SIZE = 7 * 1024 * 1024;
	private final String TAG_RANGE = "RANGE";
	private Handler handler;

	public NetSpeedTask(Context con, NetspeedItem it, Handler h) {
		net_speed_item = it;
		handler = h;
		context = con;
	}

	/**
	 * Opens a new connection and keeps it in mHttpConn so it can be disconnected later. It asks
	 * for the byte range pos to pos+size and returns the stream only for a 200 or 206 response,
	 * otherwise null.
	 */
	public InputStream getPackage(long pos, long size) throws Exception {
		InputStream is = null;
		int code;
		URL http_url = new URL(url);
		mHttpConn = (HttpURLConnection) http_url.openConnection();
		mHttpConn.setReadTimeout(30 * 1000);
		mHttpConn.setConnectTimeout(30 * 1000);
		long endPos = pos + size;
		String range = "bytes=" + pos + "-" + endPos;
		mHttpConn.setRequestProperty(TAG_RANGE, range);
		code = mHttpConn.getResponseCode();
		if (code == 200 || code == 206) {
			is = mHttpConn.getInputStream();
		}
		return is;
	}

	public boolean getFile() throws Exception {
		// The download only runs when the network is not WAP and Wi-Fi is connected; otherwise it
		// sends the exception finish and still returns true.
		if (GlobalSetting.CURRENTNETTYPE != GlobalSetting.WAP && WifiAccessManager.getInstance(context).isWifiConnected()) {
			InputStream is = getPackage(net_speed_item.getDownloadsize(), PACKAGE_SIZE);
			if (is == null) {
				logger.e("space ---stream ---is ---null");
				mHttpConn.disconnect();
				throw new IOException();
			}
			try {
				byte data_buf[] = new byte[100 * 1024];
				int size;
				long lastTime;
				long time;
				long preTime = System.currentTimeMillis();
				while ((size = is.read(data_buf)) != -1) {
					if (net_speed_item.getFinishFlag()) {
						break;
					}
					net_speed_item.setDownloadsize(net_speed_item.getDownloadsize() + size);
					lastTime = System.currentTimeMillis();
					time = lastTime - preTime;
					net_speed_item.setTime(time);
					// Past 10 seconds the flag is set and the timeout message is sent; the next
					// read then hits the flag check and stops, so the message goes out once.
					if (time > 10 * 1000) {
						net_speed_item.setFinishFlag(true);
						handler.sendEmptyMessage(NetspeedItem.NETSPEED_TIMEOUTFINISH);
					}
				}
				// A download that ends within 10 seconds, or is stopped early by a flag set
				// elsewhere, reports a normal finish.
				if (net_speed_item.getTime() <= 10 * 1 * 1000) {
					net_speed_item.setFinishFlag(true);
					handler.sendEmptyMessage(NetspeedItem.NETSPEED_NORMALFINISH);
				}
			} catch (Exception e) {
				throw new IOException();
			} finally {
				is.close();
				if (mHttpConn != null) {
					mHttpConn.disconnect();
					mHttpConn = null;
				}

			}
		} else {
			handler.sendEmptyMessage(NetspeedItem.NETSPEED_EXCEPTIONFINISH);
		}
		return true;
	}

	@Override
	public void run() {
		try {
			net_speed_item.setFinishFlag(false);
			net_speed_item.setDownloadsize(0);
			net_speed_item.setTime(0);
			getFile();
		} catch (Exception e) {
			handler.sendEmptyMessage(NetspeedItem.NETSPEED_EXCEPTIONFINISH);
			logger.e(e);
		}
	}
}

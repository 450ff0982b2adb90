/*
 * Helpers for the media screens: time formatting, saving play history through a DBOpreateThread,
 * picking the live schedule entry by server time, and reading and writing the description files
 * kept beside downloads as UTF-8 Properties text. cacheMediaInfo writes the keys that
 * readMediaInfo later reads back.
 */
package com.cmcc.mvpad.sm.media;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.other.DBOpreateThread;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadForder;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class MediaUtils {

	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Milliseconds as mm:ss, or h:mm:ss from one hour on.
	 */
	public static String stringForTime(long timeMs) {
		// The division truncates, so 59999 ms shows as 00:59.
		return stringForTime2(timeMs / 1000);
	}

	/**
	 * Seconds as mm:ss, or h:mm:ss from one hour on; 1800 gives "30:00". Below 0 counts as 0.
	 */
	public static String stringForTime2(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long hours = seconds / 3600;
		if (hours > 0) {
			// Example: 3725 seconds gives hours 1, minutes 3725 / 60 % 60 = 2 and seconds 5, so
			// "1:02:05".
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Saves the video's play position to the local history on a thread of its own, for the user
	 * logged in now.
	 */
	public static void saveToList(Video video) {
		DBOpreateThread thread = new DBOpreateThread();
		// InThreadTask is an inner class, so it has to be created through the thread instance it
		// belongs to.
		DBOpreateThread.InThreadTask task = thread.new InThreadTask();
		task.currentVideo = video;
		// The login flag is read now, on the calling thread, and stored as 1 or 0.
		task.isLogin = GlobalSetting.isLogin ? 1 : 0;
		thread.setTask(task);
		thread.start();
	}

	/**
	 * The index of the schedule entry playing now: the last one whose startTime (HH:mm, today on
	 * the server clock) has passed, or 0.
	 */
	public static int getCurrentLiveIndex(List<Map<String, Object>> lives) {
		int index = 0;
		if (lives != null) {
			// The server's time, not the device clock, decides which entry is current.
			long now = Utils.getServerTime();
			Date today = new Date(now);
			for (int i = 0; i < lives.size(); i++) {
				Date start = Utils.changeCurrentDate(today, String.valueOf(lives.get(i).get("startTime")));
				// Entries whose start does not parse (null) are skipped, and the loop does not
				// stop early, so the last passed entry in list order wins. Starts of 08:00, 12:00
				// and 20:00 with now at 13:30 give 1; before 08:00 the index stays 0.
				if (start != null && start.getTime() <= now) {
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * The description saved beside a downloaded file or series folder (keys desc, imgUrl,
	 * media_type, playPosition), or null when there is none.
	 */
	public static Map<String, String> readMediaInfo(String path) {
		File file = new File(path);
		// A missing path or a directory gives null without logging.
		if (!file.isFile()) {
			return null;
		}
		Properties info = new Properties();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				info.load(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			logger.e(e);
			return null;
		} catch (IllegalArgumentException e) {
			// not a description file
			logger.e(e);
			return null;
		}
		Map<String, String> mediaInfo = new HashMap<String, String>();
		// The entries are copied into a plain map of strings; stringPropertyNames skips any that
		// are not strings.
		for (String key : info.stringPropertyNames()) {
			mediaInfo.put(key, info.getProperty(key));
		}
		return mediaInfo;
	}

	/**
	 * Writes the item's description to &lt;folder&gt;/&lt;name&gt;&amp;&lt;contentID&gt;.desc beside
	 * its file, and a series folder's own description beside the folder when it has none yet.
	 */
	public static void cacheMediaInfo(DownloadItem item, long playPosition) {
		// Descriptions go in the folder that holds the downloaded file.
		File folder = item.getFile().getParentFile();
		Properties info = new Properties();
		put(info, "desc", item.getDesc());
		put(info, "imgUrl", item.getImgUrl());
		put(info, "media_type", item.getMediaType());
		put(info, "playPosition", String.valueOf(playPosition));
		// For name "Ep1" and contentID "123" the file is named "Ep1&123" plus the description
		// suffix. It is rewritten on every call, so playPosition stays current.
		writeInfo(info, new File(folder, item.getName() + "&" + item.getContentID() + DownloadConsts.TAG_IMG_TYPE_DESC));

		DownloadForder series = item.getDramaFolder();
		// The series description sits beside the folder, named after the folder's path plus the
		// same suffix, not inside it.
		File seriesInfo = new File(folder.getPath() + DownloadConsts.TAG_IMG_TYPE_DESC);
		// Written only once: a series description that already exists is left as it is.
		if (series != null && !seriesInfo.exists()) {
			info = new Properties();
			put(info, "desc", series.getForderDesc());
			put(info, "imgUrl", series.getImgUrl());
			put(info, "media_type", item.getMediaType());
			writeInfo(info, seriesInfo);
		}
	}

	private static void put(Properties info, String key, String value) {
		// Null values are left out, since Properties does not accept a null value; readMediaInfo
		// then simply lacks that key.
		if (value != null) {
			info.setProperty(key, value);
		}
	}

	private static void writeInfo(Properties info, File file) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				info.store(writer, null);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			logger.e(e);
		}
	}
}

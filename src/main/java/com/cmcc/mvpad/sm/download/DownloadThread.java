/*
 * Downloads one DownloadItem into its existing file on a separate thread. It requests HTTP byte
 * ranges of about packageSize bytes, writes each at the current offset and records the new
 * downloaded length on the item. setTask must be called before start(). A failure carrying the
 * connection message gets one more full attempt, resuming from the saved offset. Other failures,
 * or a second failure, go to the listener's doError; reaching the full length calls doComplete.
 */
package com.cmcc.mvpad.sm.download;

import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private DownloadItem item;
	private File saveFile = null;
	private long downloadSize = 0;
	private long packageSize;
	private RandomAccessFile mRandFile;
    private HttpURLConnection mHttpConn;
	private MyLogger logger = MyLogger.getLogger();
	private ITaskListener listener = null;

	public void setTask(DownloadItem item, long packageSize, ITaskListener listener) {
		this.item = item;
		this.packageSize = packageSize;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			if (item != null) {
				doDownload();
			}
		} catch (IOException e) {
			logger.e("======IOException  connection fail======");
			// Only this message triggers the retry; the second doDownload resumes from
			// item.getDownLength(), which holds the bytes written so far.
			if (e.getMessage().equals(DownloadConsts.EXCEPTION_CONNECTION)) {
				try {
					logger.e("======tryTime  connection========");
					doDownload();
				} catch (IOException e1) {
					// The second failure is reported with code 0 and is not retried again.
					listener.doError(0, item);
					e1.printStackTrace();
				}
			} else {
				listener.doError(0, item);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Makes one range request per pass until the file is complete or isExit is set; if isExit is
	 * already true on entry, nothing is fetched.
	 */
	private void doDownload() throws IOException {
		logger.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>> doDownload() start");
		// 获取文件大小
		long fileSize = item.getDataLength();
		saveFile = item.getFile();
		downloadSize = item.getDownLength();

		logger.d(">>>>>>>>>> doDownload() saveFile = " + saveFile);
		logger.d(">>>>>>>>>> doDownload() fileSize = " + fileSize);
		logger.d(">>>>>>>>>> doDownload() downloadSize = " + downloadSize);

		logger.e("====isExit====" + item.isExit);
		// 根据开始下载位置，计算下载大小
		while (downloadSize < fileSize && !item.isExit) {
			logger.d(">>>>>>>>>> doDownload() downloadSize = " + downloadSize);

			// 从服务器获取数据
			long blockSize;
			// A missing file is treated like a connection failure, so run() retries once before
			// reporting an error.
			if (!saveFile.exists()) {
				MyLogger.getLogger().e("file ---is ---not ---exisis");
				throw new IOException(DownloadConsts.EXCEPTION_CONNECTION);
			}

			if (isNoSpace()) {
				MyLogger.getLogger().e("space ---is ---not ---enough");
				throw new IOException(DownloadConsts.EXCEPTION_CONNECTION);
			}
			// The last block may be shorter: fileSize 10,000, downloadSize 9,000 and packageSize
			// 4,096 give a blockSize of 1,000.
			if (fileSize - downloadSize < packageSize) {
				blockSize = fileSize - downloadSize;
			} else {
				blockSize = packageSize;
			}
			// Returns null when the reply is not 206; is.read then throws inside the try, and the
			// catch turns that into the connection IOException.
			InputStream is = getInputStream(downloadSize, blockSize);
			// opened after the checks and the request: a removed file is not remade, a failure leaves no handle
			mRandFile = new RandomAccessFile(saveFile, "rw");
			// Writing resumes at the offset already recorded, so bytes before it are left as they
			// are.
			mRandFile.seek(downloadSize);
			try {
				byte[] buf = new byte[1024];
				int size ;
				while ((size = is.read(buf)) != -1) {
					mRandFile.write(buf, 0, size);
					downloadSize += size;
					// The length is stored after every buffer, so a retry resumes from the last
					// byte actually written.
					item.setDownLength(downloadSize);
					// stop reading once the task has been told to exit
					if (item.isExit) {
						break;
					}
				}
				// Setting isExit here also ends the outer while loop after this pass.
				if (downloadSize >= fileSize && fileSize > 0) {
					item.isExit = true;
					listener.doComplete(item);
				}
			} catch (Exception e) {
				// Read, write and doComplete errors are all rethrown with the connection message,
				// so run() retries once.
				throw new IOException(DownloadConsts.EXCEPTION_CONNECTION);
			} finally {
				// Runs on success and failure alike; clearing mHttpConn lets the next pass open a
				// fresh connection.
				mRandFile.close();
				if (is != null) {
					is.close();
				}
				if (mHttpConn != null) {
					mHttpConn.disconnect();
					mHttpConn = null;
				}
			}
		}
	}

	// keeps 5 MB of free space in reserve
	private boolean isNoSpace() {
		// Compares free space minus the 5 MB reserve with the bytes still to fetch. For example,
		// 100 MB free leaves 95 MB, so 96 MB remaining counts as no space.
		return Utils.getFreeSpace(DownloadConsts.SDCARD_PATH) - (5 * 1024 * 1024) < item
				.getDataLength() - downloadSize;
	}

	private InputStream getInputStream(long startPos, long packagesize)
			throws IOException {
		logger.d("############################### getInputStream() ");
		InputStream is = null;
		URL url = new URL(item.getDownloadUrl());
		mHttpConn = (HttpURLConnection) url.openConnection();
		mHttpConn.setReadTimeout(30000);
		mHttpConn.setConnectTimeout(30000);
		// The Range end is inclusive, so bytes=0-1024 asks for 1,025 bytes. downloadSize counts
		// what actually arrives, so the next range starts right after it.
		long endPos = startPos + packagesize;
		String range = "bytes=" + startPos + "-" + endPos;

		mHttpConn.setRequestProperty("Range", range);
		try {
			// Only a 206 Partial Content reply yields a stream; any other status code leaves is
			// null.
			if (mHttpConn.getResponseCode() == 206) {
				is = mHttpConn.getInputStream();
			}
			logger.d("--------------"+ mHttpConn.getHeaderField("Content-Range"));
		} catch (IOException e) {
			// Connection and response errors become the retryable connection message.
			throw new IOException(DownloadConsts.EXCEPTION_CONNECTION);
		}
		return is;
	}
}

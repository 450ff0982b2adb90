/*
 * Keeps a queue of download items in a static list, mirrors it in the download database, and runs
 * at most CONCURRENTNUM downloads at once by counting taken slots in runningTask. A new item goes
 * through addDownloadItem, startDownloadTask and startTask, which either takes a slot or marks the
 * item waiting. postTask learns the size through ConnTask when it is unknown, and runTask
 * preallocates the temporary file and starts a DownloadThread that reports back through
 * ITaskListener. Completing, failing and stopping each give back the slot, and completing and
 * failing call startNextTask to launch the next waiting item.
 */
package com.cmcc.mvpad.sm.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.activity.DownloadActivity;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件下载管理器，处理下载任务细节,增删改查
 */
public class FileDownloader implements ITaskListener {

	private static FileDownloader instance;
	private HttpBindingAsyncTask getDownloadUrlTask;

	public static final int MSG_UPDATE_PROGRESS = 5;

	private MyLogger logger = MyLogger.getLogger();
	
	
	/**
	 * Chunk size handed to each DownloadThread: 2*1024*1024 = 2097152 bytes.
	 */
	public static final int PACKAGE_SIZE = 2*1024*1024;

	private static String fileSaveDirPath = null;
	/**
	 * Count of taken slots; it is raised only in startTask and is lowered, never below zero, when
	 * a task fails, stops, completes or cannot start.
	 */
	public static int runningTask = 0;
	public static final int CONCURRENTNUM = 1;
	public static DownloadItem playItem = null;

	private static IDatabase fileManager = null;
	/**
	 * Shared by every caller through the static singleton; the list order decides which waiting
	 * item startNextTask picks.
	 */
	private static List<DownloadItem> downloadList;

	private Context context = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private FileDownloader() {
		logger.d("#########################################");
		fileSaveDirPath = DownloadConsts.SDCARD_PATH
				+ DownloadConsts.DOWNLOAD_FOlDER;
		fileManager = DatabaseImpl.getInstance(MVApplication.getInstance());
		downloadList = new ArrayList<DownloadItem>();
	}

	/**
	 * Lazily creates the single instance and overwrites its context on each call, so the latest
	 * caller's context decides the DownloadActivity branches in startTask.
	 */
	public static FileDownloader getInstance(Context cxt) {
		if (instance == null) {
			instance = new FileDownloader();
		}
		instance.context = cxt;
		return instance;
	}

	/**
	 * Copies the database rows into a new list, so an empty or null query yields an empty list
	 * rather than null.
	 */
	public List<DownloadItem> queryAllDownRecordsFromDB() {
		List<DownloadItem> items = fileManager.queryAllDownloadItemInfo();
		List<DownloadItem> downRecords = new ArrayList<DownloadItem>();
		if (items != null && items.size() > 0) {
			for (DownloadItem downloadItem : items) {
				downRecords.add(downloadItem);
			}
		}
		return downRecords;
	}

	/**
	 * 添加一个下载项 并未开始下载 填充内容项需要的相关属性
	 * 
	 * @param item
	 */
	public void initDownloadListItem(DownloadItem item) {
		if (downloadList != null) {
			initDownloadTask(item, true);
			downloadList.add(item);
		}
	}

	/**
	 * Finds the description file "name&contentID" plus TAG_IMG_TYPE_DESC under the download root
	 * and uses its folder as the drama folder. substring from lastIndexOf("/") keeps the leading
	 * slash, so ".../ShowA" gives "/ShowA". The image URL is taken from the "imgUrl" key of the
	 * media info read from that file.
	 */
	private void getDownloadImgUrl(DownloadItem item) {
		if (item != null) {
			StringBuffer fileName = new StringBuffer();
			fileName.append(item.getName()).append("&")
					.append(item.getContentID());
			String parentPath = DownloadUtils.getFileParentPath(
					DownloadConsts.SDCARD_PATH
							+ DownloadConsts.DOWNLOAD_FOlDER,
					fileName.toString()+DownloadConsts.TAG_IMG_TYPE_DESC);// 返回文件所在的文件夹路径，不包含文件名
			if (parentPath != null && !"".equals(parentPath)) {
				if (!parentPath.equals(DownloadConsts.SDCARD_PATH+DownloadConsts.DOWNLOAD_FOlDER)) {
					String forderName = parentPath.substring(parentPath
							.lastIndexOf("/"));
					DownloadForder forder = new DownloadForder();
					forder.setForderName(forderName);
					item.setDramaFolder(forder);
				}

				StringBuffer absPath = new StringBuffer();
				absPath.append(parentPath).append("/").append(item.getName())
						.append("&").append(item.getContentID())
						.append(DownloadConsts.TAG_IMG_TYPE_DESC);

				Map<String, String> mediaMap = MediaUtils.readMediaInfo(absPath
						.toString());
				if (mediaMap != null && mediaMap.containsKey("imgUrl"))
					item.setImgUrl(mediaMap.get("imgUrl"));
			}
			MyLogger.getLogger().d(">>>>>>>>>>>>>>> parentPath =  " + parentPath);
		}
	}

	/**
	 * 启动任务
	 * 
	 * @param item
	 */
	private synchronized void startTask(DownloadItem item) {
		try {
			if (!"".equals(item.getDownloadUrl()) && item.getDownloadUrl()!= null) {
				if (FileDownloader.runningTask < CONCURRENTNUM) {
					FileDownloader.runningTask++;
					postTask(item);
				} else {
					item.setState(DownloadItem.DOWNLOAD_STATUS_WAITING);
				}
			} else if (item.getRequestTimes() > 0) {
				item.setState(DownloadItem.DOWNLOAD_STATUS_FAILED);
				if (context instanceof DownloadActivity) {
					FileDownloader.getInstance(context).startNextTask();
				} else {
					FileDownloader.getInstance(context).stopAllWaitingTasks();
				}
				MyLogger.getLogger().d(">>>>>>>>>>>> item.setState(DownloadItem.DOWNLOAD_STATUS_FAILED) ");
			} else {
				if (context instanceof DownloadActivity) {
					((BaseActivity)context).sendReqDownloadUrl(item);
					MyLogger.getLogger().d(">>>>>>>>>>>> context instanceof DownloadActivity ");
				} else {
					FileDownloader.getInstance(context).stopAllWaitingTasks();
					MyLogger.getLogger().d(">>>>>>>>>>>> stopAllWaitingTasks() ");
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger().d(">>>>>>>>>>>> startTask  Exception = "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Both branches set the item to waiting and give it its temporary file; an unknown size (0)
	 * also writes a media info cache with 0 before ConnTask asks the server for the length.
	 */
	private void postTask(final DownloadItem item) {
		if (item.getDataLength() == 0) {
			initDownloadTask(item, false);
			MediaUtils.cacheMediaInfo(item, 0L);
		} else {
			initDownloadTask(item, false);
		}
		boolean isContinue = doDownloadCheck(item);
		if (!isContinue) {
			// gives back the slot startTask took, so the queue can go on
			if (runningTask != 0) {
				runningTask--;
			}
			return;
		}
		// Size 0 means unknown here, so ConnTask fetches it off the main thread and then calls
		// runTask itself.
		if (item.getDataLength() == 0){
			ConnTask task = new ConnTask(item);
			task.execute("");
		}else{
			runTask(item);
		}
	}

	/**
	 * Only waiting items become paused; running and failed items keep their state.
	 */
	public void stopAllWaitingTasks() {
		if (downloadList != null) {
			for (DownloadItem item : downloadList) {
				if (item.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING) {
					item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
				}
			}
		}
	}

	/**
	 * 开始下载任务
	 * 
	 * @param item
	 */
	private void runTask(DownloadItem item) {
		if (isSdCardNoSpace(item)){
			MyLogger.getLogger().d(">>>>>>>>>>>> SD卡空间不足" );
			if (runningTask != 0) {
				runningTask--;
			}
			item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
		}else{
			if (item.getFile() != null) {
				try {
					// The file is created and sized only when it does not exist yet, so a partial
					// .tmp- file is kept for resuming. It is made getDataLength() bytes long, and
					// a new one is filled from its first byte.
					if (item.getFile().exists() == false) {
						item.setDownLength(0);
						item.getFile().createNewFile();
						RandomAccessFile randFile = new RandomAccessFile(
								item.getFile(), "rw");
						try {
							randFile.setLength(item.getDataLength());
						} finally {
							randFile.close();
						}
					}
					// Clears the stop flag that stopDownloadItem and exitDownload set, so the new
					// thread is not told to stop at once.
					item.isExit = false;
					DownloadThread thread = new DownloadThread();
					thread.setTask(item,PACKAGE_SIZE, FileDownloader.getInstance(context));
					thread.start();
					item.setState(DownloadItem.DOWNLOAD_STATUS_RUNNING);
					MyLogger.getLogger().d(">>>>>>>>>>>> Download Task Started"+"  state = "+item.getState());
				} catch (IOException e) {
					// Creating or sizing the file failed, so the slot goes back and the queue
					// moves on.
					if (runningTask != 0) {
						runningTask--;
					}
					item.setState(DownloadItem.DOWNLOAD_STATUS_FAILED);
					startNextTask();
					e.printStackTrace();
				}
				
			}
		}
	}
	
	
	
	/**
	 * Returns false for a duplicate or a null item; otherwise the item is listed, inserted in the
	 * database and started right away.
	 */
	public boolean addDownloadItem(DownloadItem item) {
		if (isExist(item)) {
			return false;
		} else {
			if (downloadList != null) {
				if (item != null) {
					downloadList.add(item);
					fileManager.insertDownloadInfo(item);
					startDownloadTask(item);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 初始化下载任务
	 * 
	 * @param item
	 * @param isSetWaitingState 是否设置下载任务状态为not start
	 */
	public void initDownloadTask(DownloadItem item, boolean isSetWaitingState) {
		getDownloadImgUrl(item);

		String path = fileSaveDirPath;
		if (item.getDramaFolder() != null) {
			String forderName = item.getDramaFolder().getForderName();
			path += "/" + forderName;
		}
		File fileSaveDir = new File(path);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		File saveFile = new File(fileSaveDir, DownloadConsts.FILE_TMP_TYPE + item.getName() + "&"
				+ item.getContentID()
				+ (item.getFileType() == null ? ".3gp" : item.getFileType()));
		logger.d("######### saveFile = "+saveFile.getAbsolutePath());
		item.setFile(saveFile);
		if (!isSetWaitingState) {
			item.setState(DownloadItem.DOWNLOAD_STATUS_WAITING);
		} else {
			item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
		}
	}

	/**
	 * Counts as a duplicate a database record, a finished ".3gp" file in the root or the drama
	 * folder (whatever getFileType() is), or a listed item with the same contentID.
	 */
	private boolean isExist(DownloadItem item) {
		if (fileManager.isExist(item)) {
			return true;
		} else {
			String path = DownloadConsts.SDCARD_PATH
					+ DownloadConsts.DOWNLOAD_FOlDER + "/"
					+ item.getName() + "&" + item.getContentID()
					+ ".3gp";
			if (DownloadUtils.isFileExist(path))
				return true;
			else {
				if (item.getDramaFolder() != null) {
					String forder = item.getDramaFolder().getForderName();
					if (forder != null && !"".equals(forder)) {
						path = DownloadConsts.SDCARD_PATH
								+ DownloadConsts.DOWNLOAD_FOlDER + "/"
								+ forder + "/" + item.getName() + "&"
								+ item.getContentID() + ".3gp";
						if (DownloadUtils.isFileExist(path))
							return true;
					}
				}
			}

			if (downloadList != null) {
				if (downloadList != null && downloadList.size() > 0) {
					Iterator<DownloadItem> iterator = downloadList
							.iterator();
					while (iterator.hasNext()) {
						DownloadItem downloadItem  = iterator.next();
						if (downloadItem.getContentID().equals(item.getContentID())) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	private boolean doDownloadCheck(DownloadItem item) {
		if (item.getDownloadUrl() == null) {
			MyLogger.getLogger().d(">>>>>>>>>>>>下载地址获取错误");
			return false;
		} else if (!Utils.checkSDCard()) {
			MyLogger.getLogger().d(">>>>>>>>>>>> 请插入SD卡");
			return false;
		}
		return true;
	}
	
	/**
	 * The bytes still needed are total minus downloaded: for 100 MB with 40 MB done, 60 MB is
	 * needed, so 50 MB free returns true. A null item returns false.
	 */
	private boolean isSdCardNoSpace(DownloadItem item) {
		if (item != null) {
			MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>> file.length() = " + item.getDataLength());
			MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>> ExternalStoragePath = " + DownloadConsts.SDCARD_PATH
					+ DownloadConsts.DOWNLOAD_FOlDER);
			long freeSpace = Utils.getFreeSpace(DownloadConsts.SDCARD_PATH);
			MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>> freeSpace = " + freeSpace);
			long needSpace = item.getDataLength() - item.getDownLength();
			/** 如果空闲空间小于文件需要的空间 **/
			if (freeSpace < needSpace) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除下载项
	 * 
	 * @param item
	 * @return
	 */
	public boolean deleteDownloadItem(DownloadItem item) {
		File deleteFile = item.getFile();
		boolean isDeleted = false;
		this.stopDownloadItem(item);
		if (item != null) {
			if (deleteFile != null) {
				String parentPath = deleteFile.getParent();
				String downRoot = DownloadConsts.SDCARD_PATH
						+ DownloadConsts.DOWNLOAD_FOlDER;
				
				StringBuffer descPath = new StringBuffer();
				DownloadUtils.deleteFile(deleteFile.getAbsolutePath());
				if (item.getDramaFolder() != null) {
					descPath.append(downRoot)
					.append("/").append(item.getDramaFolder().getForderName())
					.append("/").append(item.getName())
							.append("&").append(item.getContentID())
							.append(DownloadConsts.TAG_IMG_TYPE_DESC);
				}else{
					descPath.append(downRoot)
					.append("/").append(item.getName())
							.append("&").append(item.getContentID())
							.append(DownloadConsts.TAG_IMG_TYPE_DESC);
				}
				
				DownloadUtils.deleteFile(descPath.toString());
				// 若剧集文件夹为空则删掉这个文件夹
				File dirFile = new File(parentPath);
				if (dirFile != null && dirFile.isDirectory()) {
					if (dirFile.list() == null || dirFile.list().length <= 0) {
						dirFile.delete();
						DownloadUtils
								.deleteFile(parentPath+DownloadConsts.TAG_IMG_TYPE_DESC);
					}
				}

			}
			isDeleted = fileManager.deleteDownloadRecord(item);
		}
		return isDeleted;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public DownloadItem getDownloadItem(int index) {
		return downloadList.get(index);
	}

	/**
	 * @return the downloadList
	 */
	public List<DownloadItem> getDownloadItems() {
		return downloadList;
	}
	
	
	
	
	public synchronized boolean hasRunningTask() {
		for (DownloadItem item : downloadList) {
			if(item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING){
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts every listed item, whatever its state.
	 */
	public int getDownloadingTasks() {
		return downloadList == null ? 0 : downloadList.size();
	}

	
	/**
	 * 开始某个下载任务
	 * 
	 * @param item
	 */
	public void startDownloadTask(DownloadItem item) {
		if (item.getState() != DownloadItem.DOWNLOAD_STATUS_FAILED) {
			logger.e("========runningTask========"+runningTask);
			if (runningTask < CONCURRENTNUM) {
				this.startTask(item);
			} else 
				item.setState(DownloadItem.DOWNLOAD_STATUS_WAITING);
		}
	}
	/**
	 * 停止下载任务
	 * 
	 * @param item
	 */
	public void stopDownloadItem(DownloadItem item) {
		if (item != null && item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING && runningTask != 0) {
			runningTask--;
		}
		item.isExit = true;
		item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
		fileManager.updateDownloadInfo(item);
	}
	
	public void stopAllDownloadTasks() {
		if (downloadList != null) {
			for (DownloadItem item : downloadList) {
				if (item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING) {
					stopDownloadItem(item);
				}
			}
		}
	}


	/**
	 * Finished items are skipped because onDownloadComplete already deleted their records.
	 */
	public void updateDowloadInfo() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>>>>updateDowloadInfo: downloadList.size() = "+downloadList.size());
		if (downloadList != null && downloadList.size() > 0) {
			int size = downloadList.size();
			for(int i = 0 ; i <size; i++){
				DownloadItem item = downloadList.get(i);
				if (item != null && item.getState()!= DownloadItem.DOWNLOAD_STATUS_FINISHED) {
					fileManager.updateDownloadInfo(item);
				}
			}
			
		}
	}

	/**
	 * 下载结束 修改文件名
	 * 
	 * @param item
	 */
	private void onDownloadComplete(DownloadItem item) {
		if (!item.isPlaying()) {
			File downFile = item.getFile();
			File dest = new File(downFile.getParent(), item.getName() + "&"
					+ item.getContentID() + (item.getFileType() == null ? ".3gp" : item.getFileType()));
			if (downFile.exists()) {
				downFile.renameTo(dest);
			}
		}
		item.setState(DownloadItem.DOWNLOAD_STATUS_FINISHED);
		if (runningTask != 0)
			--runningTask;
		
		fileManager.deleteDownloadRecord(item);
		logger.e("======delete finish item========");
		downloadList.remove(item);
		Controller.getInstance().getControlHandler().sendEmptyMessage(Controller.MSG_CONTROLLER_DOWN_COMPLETE);
		startNextTask();
	}

	public void onPlayComplete(DownloadItem item) {
		File downFile = item.getFile();
		File dest = new File(downFile.getParent(), item.getName() + "&"
				+ item.getContentID() + (item.getFileType() == null ? ".3gp" : item.getFileType()));
		if (downFile.exists()) {
			downFile.renameTo(dest);
		}
	}

	/**
	 * 下载队列当中的某个任务结束 开始下个任务
	 */
	public void startNextTask() {
		if (downloadList != null && downloadList.size() > 0) {
			Iterator<DownloadItem> iterator = downloadList.iterator();
			while (iterator.hasNext()) {
				DownloadItem item = iterator.next();
				if (item.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING
						&& runningTask < CONCURRENTNUM) {
					startDownloadTask(item);
					return;
				}
			}
		}

	}

	/**
	 * Matches by request URL; an item with a null request URL is never found.
	 */
	public boolean isTaskInQuene(DownloadItem item) {
		for (DownloadItem downloadItem : downloadList) {
			String requestUrl = item.getReqUrl();
			if (requestUrl != null && requestUrl.equals(downloadItem.getReqUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the stop flag of running items without freeing their slots or changing their states,
	 * then saves every unfinished item.
	 */
	public void exitDownload() {
		if (downloadList != null) {
			for (DownloadItem item : downloadList) {
				if (item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING) {
					item.isExit = true;
				}
			}
		}
		updateDowloadInfo();
	}
	
	/**
	 * Returns false as soon as any item is running or waiting, and true when none is or the list
	 * is empty.
	 */
	public boolean hasDownTask(){
		if (downloadList != null && downloadList.size() > 0) {
			Iterator<DownloadItem> iterator = downloadList.iterator();
			while (iterator.hasNext()) {
				DownloadItem item = iterator.next();
				if (null != item && (item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING
						|| item.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING))
					return false;
			}
		}
		return true;
	}
	
	public void clearDB(){
		fileManager.clearDownloadInfo();
	}

	/**
	 * Start and progress events are ignored here.
	 */
	@Override
	public void doStart(int fileLength) {
	}

	@Override
	public void doProgress(int sum, int percentage) {
	}

	/**
	 * Posts to the main looper so that renaming and removing from the shared list happen on the UI
	 * thread.
	 */
	@Override
	public void doComplete(final DownloadItem item) {
		logger.e("=====doComplete======");
		mainHandler.post(new Runnable() {
			public void run() {
				onDownloadComplete(item);
			}
		});
	}

	/**
	 * Frees the slot, marks the item failed and moves the queue on, directly on the calling
	 * thread.
	 */
	@Override
	public void doError(int errorCode, DownloadItem downloadItem) {
		logger.e("=====doError======");
		logger.e("=====runningTask======"+runningTask);
		if (runningTask != 0) {
			runningTask--;
		}
		downloadItem.setState(DownloadItem.DOWNLOAD_STATUS_FAILED);
		startNextTask();
	}
	
	/**
	 * Fetches the remote file size in the background, then continues the download on the UI
	 * thread.
	 */
	class ConnTask extends AsyncTask<String,Long,Long>{
		private DownloadItem item = null;
		
		public ConnTask(DownloadItem item){
			this.item = item;
		}
		@Override
		protected Long doInBackground(String... params) {
			Long filesize = 0L;
			// An IOException leaves the size at 0, which onPostExecute treats as failure.
			try {
				filesize = DownloadUtils.getFilesize(item.getDownloadUrl());
			} catch (IOException e) {
				e.printStackTrace();
			}
			logger.e("======filesize======"+filesize);
			return filesize;
		}
		
		
		@Override
		protected void onPostExecute(Long filesize) {
			logger.e("=========onPostExecute is end======");
			if(filesize == 0L){
				if (runningTask != 0) {
					runningTask--;
				}
				item.setState(DownloadItem.DOWNLOAD_STATUS_FAILED);
				startNextTask();
			}else{
				item.setDataLength(filesize);
				runTask(item);
			}
		}
		
	}
}

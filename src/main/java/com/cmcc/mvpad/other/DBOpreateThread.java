/*
 * Saves one playback history record on a background thread and then trims old history. The caller
 * must set a task holding the video and login state before start. run builds a History row from
 * the video and saves or updates it for that login state. It then reloads the grouped history and
 * deletes the entries past the fiftieth. Without a task or a video, run does nothing.
 */
package com.cmcc.mvpad.other;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.util.List;

/**
 * 数据库操作线程, 处理播放记录的保存
 */
public class DBOpreateThread extends Thread {

	MyLogger logger = MyLogger.getLogger();

	InThreadTask task;

	public InThreadTask getTask() {
		return task;
	}

	public void setTask(InThreadTask task) {
		this.task = task;
	}

	/**
	 * This is an inner, non-static class, so an instance needs an enclosing thread, e.g.
	 * thread.new InThreadTask().
	 */
	public class InThreadTask {
		public Video currentVideo;
		public int isLogin;
	}

	
	/** 数据库保存或更新播放历史记录操作 */
	@Override
	public void run() {
		if (task != null && task.currentVideo != null) {
			Video currentVideo = task.currentVideo;
			int isLogin = task.isLogin; //保存或更新时使用任务中记录的用户登陆状态，退出之后，记录还跟着那个用户走
			History record = new History();
			// 保存 媒体名称、播放时长、播放位置等
			record.setCategory(currentVideo.getCategory());
			record.setPlayName(currentVideo.getName());
			record.setParamUrl(currentVideo.getParamUrl());
			// request URL中获得媒体标识
			String key = null;
			// A live URL is keyed by nodeId and any other URL by contentId; for example, a
			// paramUrl containing isLive=1 stores its nodeId value as the content id.
			if (currentVideo.getParamUrl() != null && currentVideo.getParamUrl().contains("isLive=1")) {
				key = "nodeId";
			} else {
				key = "contentId";
			}
			String contentId = Utils.getValue(currentVideo.getParamUrl(), key);
			logger.d(">>>>savePlayHistoryToLocal contentId = " + contentId );
			record.setContentId(contentId);
			
			String parentContentId = Utils.getValue(currentVideo.getParamUrl(), "parentContentId");
			logger.i("savePlayHistoryToLocal"+ "parentContentId="+ parentContentId);
			if (parentContentId != null && !"".equals(parentContentId)) {
				logger.d(">>>>>>>>>> 插入内容集单个内容 = " );
				record.setParentContentId(parentContentId);
			} else {
				// 插入点播单个内容或直播频道，以当前的paramUrl作为所属内容集id
				logger.d(">>>>>>>>>> 插入点播、直播内容 = ");
				// With no parentContentId, the whole paramUrl serves as the parent id, so a single
				// item still gets a parent key.
				record.setParentContentId(currentVideo.getParamUrl());
			}
			// Duration and position are stored divided by 1000, e.g. 125000 becomes 125.
			record.setDuration(currentVideo.getDuration() / 1000);
			record.setPlayPosition(currentVideo.getPlayPosition() / 1000);
			record.setHistoryType(currentVideo.getHistoryType());
			record.setPlayTime(Utils.getServerTime());
			record.setSetIndex(currentVideo.getSetIndex());
			record.setIsMultiScreen(currentVideo.getIsMultiScreen());

			// 以下为留存字段，仍然需要保留保证用户登陆之前的数据播放时也能被保存
			record.setIsLogin(isLogin);
			record.setMultiScreenPlayId(currentVideo.getMultiScreenPlayId());
			record.setPlatform(currentVideo.getPlatform());
			record.setIsSupport(currentVideo.getisSupport());
			
			logger.d(">>>>>>record.name = " + record.getPlayName());
			logger.d(">>>>>>record.paramUrl = " + record.getParamUrl());
			logger.d(">>>>>>record.duration = " + record.getDuration());
			logger.d(">>>>>>record.playPosition = " + record.getPlayPosition());
			logger.d(">>>>>>record.historyType = " + record.getHistoryType());
			logger.d(">>>>>>record.PlayTime = " + record.getPlayTime());

			IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
			database.saveOrUpdateHistory(isLogin, record);
			
			// 分别删除内容集单个内容及直播频道、点播时多余的历史记录，都按时间的降序排列
			List<History> historyList = database.queryHistoryGroupByOrderBy(isLogin);
			logger.d(">>>>>>historyList.size() = " + historyList.size());
			logger.d(">>>>>>historyList.size() = " + historyList.size());
			int startIndex = 50; // 播放记录最大限制50条
			if (historyList.size() > startIndex) {
				// Walks from the last entry back to index 50, so with 53 entries it handles
				// indexes 52, 51 and 50 and keeps the first 50; the list is not reloaded between
				// deletions.
				for (int i = historyList.size() - 1; i >= startIndex; i--) {
					History tempHis = historyList.get(i);
					// Each surplus entry is deleted by the parentContentId in its paramUrl when
					// one is present, which can remove many rows of one content set; otherwise it
					// is deleted by its own content id.
					String temp_parentContentId = Utils.getValue(tempHis.getParamUrl(), "parentContentId");
					if (temp_parentContentId != null && ! "".equals(temp_parentContentId)) {
						database.deleteHistoryByParentContentId(isLogin, temp_parentContentId);
					} else {
						database.deleteHistoryByContentId(isLogin, tempHis.getContentId());
					}
				}
			}
		}
	}
}

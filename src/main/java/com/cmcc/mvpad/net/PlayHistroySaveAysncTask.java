/*
 * Saves up to 100 play-history entries into the local database on whatever thread runs it, then
 * reports success to the UI Handler. run turns each map into a Video and passes it to
 * savePlayHistoryToLocal. That method copies the Video into a History record, stores it under the
 * current login state and trims the stored list back to 100. UI notifications go through the
 * Handler and are skipped when no Handler is set.
 */
package com.cmcc.mvpad.net;

import android.os.Handler;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PlayHistroySaveAysncTask extends BaseUserTask implements Runnable{

	private static final MyLogger logger = MyLogger.getLogger();
	
	private Handler _uiHandler = null;
	/**
	 * Each element is expected to be a Map whose values are Strings; any other element type makes
	 * the casts in run throw ClassCastException.
	 */
	private List playHistoryList=null;
	/**
	 * Only stored and read back through the setter and getter; nothing in this class acts on it.
	 */
	private boolean isShow=true;
	
	
	
	public PlayHistroySaveAysncTask(List playHistoryList,Handler uiHandler) {
		super();
		this.playHistoryList = playHistoryList;
		this._uiHandler = uiHandler;
	}
	
	
	public void set_uiHandler(Handler _uiHandler) {
		this._uiHandler = _uiHandler;
	}
	
	

	public void setProcessDialogShow(boolean isShow) {
		this.isShow=isShow;
	}
	
	public boolean isProcessDialogShow(){
		return this.isShow;
	}


	@Override
	public void notifyUIObject(int msgId, Object obj) {
		if (_uiHandler != null) {
			_uiHandler.sendMessage(_uiHandler.obtainMessage(msgId, obj));
		}
	}

	@Override
	protected void onReturnData(Object result) {
		// Posts the result as a success message after the 300 ms delay from notifyUIObjectDelay.
		notifyUIObjectDelay(Controller.MSG_TASK_EXECUTE_SUCCESS, result);
	}

	@Override
	protected void onSaveCacheAndReturnData(Object result) {
		
	}

	@Override
	protected void onUpdateCache(Object result) {
		
	}

	@Override
	protected boolean onPreExecuteCheckCache() {
		return false;
	}
	
	@Override
	public void notifyUIObjectDelay(int msgId, Object obj) {
		if (_uiHandler != null) {
			_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(msgId, obj), 300);
		}
	}
	
	 @Override
	 protected void exceptionHandle(String what,Exception error) {
		 logger.e("...---...--->>>>EXCEPTION catch : what = " + what);    
		// Reports failure only when both conditions hold; any other exception is just logged.
		if ("HttpResponseException".equals(what)
				&& error instanceof IOException) {

			notifyUIStatus(Controller.MSG_TASK_EXECUTE_FAILED);
		}
	}

	@Override
	public void run() { 
	if (playHistoryList!=null) {
			
			// at most 100 entries are stored locally
			int endValue = playHistoryList.size()>100?100:playHistoryList.size();
			
			// Walking backwards means element 0 is saved last.
			for (int i = endValue-1; i >=0; i--) {
				Map<String,Object> contentMap = (Map<String,Object>) playHistoryList.get(i);

				logger.d(">>>>playHistoryList.get(i) = " + contentMap.toString());
				
				Video currentVideo = new Video();
				
				if(contentMap.containsKey("name")){
					currentVideo.setName((String)contentMap.get("name"));
				}
				
				long  duration = 0;
				long	playPosition = 0;
				// A "totalTime" that is present but null also ends up as 0, because parseInt(null)
				// throws NumberFormatException.
				if(contentMap.containsKey("totalTime")){
					String totalTimeStr = (String)contentMap.get("totalTime");
					// an empty or non-integer time is taken as 0, as a missing one is
					try {
						duration = Integer.parseInt(totalTimeStr);
					} catch (NumberFormatException e) {
					}
				}
				if(contentMap.containsKey("currTime")){
					String currTimeStr = (String)contentMap.get("currTime");
					try {
						playPosition = Integer.parseInt(currTimeStr);
					} catch (NumberFormatException e) {
					}
				}
				if(contentMap.containsKey("category")){
					currentVideo.setCategory((String)contentMap.get("category"));
				}
				if(contentMap.containsKey("platform")){
					currentVideo.setPlatform((String)contentMap.get("platform"));
				}
				if(contentMap.containsKey("isSupport")){
					currentVideo.setIsSupport((String)contentMap.get("isSupport"));
				}
				logger.d(">>>>duration = " + duration);	
				logger.d(">>>>playPosition = " + playPosition);
					
				currentVideo.setPlayPosition(playPosition);
				currentVideo.setDuration(duration);
				String isLive = "";
				
				if(contentMap.containsKey("playUrl")){
					currentVideo.setParamUrl((String)contentMap.get("playUrl"));
					isLive = Utils.getValue(((String)contentMap.get("playUrl")), "isLive");
				}
				if(isLive != null && !isLive.equals("1")){
				}
				
				
				if(contentMap.containsKey("id")){
					currentVideo.setMultiScreenPlayId((String)contentMap.get("id"));
				}
				
				currentVideo.setHistoryType(1);
				currentVideo.setSetIndex(0);
				currentVideo.setIsMultiScreen(1);
				
				// Rows are stored and trimmed separately for the logged-in (1) and logged-out (0)
				// states.
				savePlayHistoryToLocal(currentVideo, GlobalSetting.isLogin?1:0);
			}
		}
		// Sent even when the list is null, so the UI always receives success once run ends without
		// throwing.
		notifyUIStatus(Controller.MSG_TASK_EXECUTE_SUCCESS);
	}
		
	
	 
	 
	/**
	 * Saves or updates one record, then removes rows past index 99 of the re-queried list for the
	 * same login state.
	 */
	private void savePlayHistoryToLocal(Video currentVideo,int isLogin){
		

		History record = new History();
		record.setCategory(currentVideo.getCategory());
		record.setPlayName(currentVideo.getName());
		record.setParamUrl(currentVideo.getParamUrl());
		
		logger.d(">>>>>>>>>> getParamUrl = " + currentVideo.getParamUrl());
		
		
		// Falls back to the URL's "nodeId" parameter when "contentId" is missing or empty.
		String contentId =Utils.getValue(currentVideo.getParamUrl(), "contentId");
		
		
		if(contentId==null||"".equals(contentId)){
			contentId=Utils.getValue(currentVideo.getParamUrl(), "nodeId");
		}
		logger.d(">>>>savePlayHistoryToLocal contentId = " + contentId);
		record.setContentId(contentId);
		
		String _parentContentId = Utils.getValue(currentVideo.getParamUrl(),"parentContentId");
		logger.i("savePlayHistoryToLocalparentContentId="+_parentContentId );
		
		// Items with a parent share its id. Otherwise the whole play URL serves as the parent id,
		// so each standalone item is keyed by its own URL.
		if(_parentContentId!=null && !"".equals(_parentContentId)){
			logger.d(">>>>>>>>>> 插入内容集单个内容 = ");
			record.setParentContentId(_parentContentId);
		} else {
			logger.d(">>>>>>>>>> 插入点播、直播内容 = ");
			record.setParentContentId(currentVideo.getParamUrl());
		}
		
		record.setDuration(currentVideo.getDuration());
		record.setPlayPosition(currentVideo.getPlayPosition());
		record.setHistoryType(currentVideo.getHistoryType());
		record.setPlayTime(Utils.getServerTime());
		record.setSetIndex(currentVideo.getSetIndex());
		record.setIsMultiScreen(currentVideo.getIsMultiScreen());
		record.setIsLogin(isLogin);
		record.setMultiScreenPlayId(currentVideo.getMultiScreenPlayId());
		record.setPlatform(currentVideo.getPlatform());
		record.setIsSupport(currentVideo.getisSupport());
		
		logger.d(">>>>>>record.getCategory = " + record.getCategory());
		logger.d(">>>>>>record.name = " + record.getPlayName());
		logger.d(">>>>>>record.paramUrl = " + record.getParamUrl());
		logger.d(">>>>>>record.duration = " + record.getDuration());
		logger.d(">>>>>>record.playPosition = " + record.getPlayPosition());
		logger.d(">>>>>>record.historyType = " + record.getHistoryType());
		logger.d(">>>>>>record.PlayTime = " + record.getPlayTime());
		
		IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
		database.saveOrUpdateHistory(isLogin, record);
		List<History>  tempHistorylist= database.queryHistoryGroupByOrderBy(isLogin);
		
		int tempHistorylistSize = 0;
		if (tempHistorylist != null) {
			logger.d(">>>>>>historyList.size() = " + tempHistorylist.size());
			tempHistorylistSize = tempHistorylist.size();
		}
		
		// drop the oldest entries beyond the local limit of 100
		for (int i = tempHistorylistSize - 1; i >= 100; i--){
			// With 103 rows, i runs 102, 101, 100, and each row is deleted by its parentContentId
			// if its URL has one, otherwise by its contentId.
			History rec = tempHistorylist.get(i);
			String _parentContentId2 = Utils.getValue(rec.getParamUrl(), "parentContentId");
			
			if(_parentContentId2 != null && !"".equals(_parentContentId2)){
				
				database.deleteHistoryByParentContentId(isLogin, _parentContentId2);
			}else{
				database.deleteHistoryByContentId(isLogin, rec.getContentId());
			}
		}
	}
	
	@Override
	public void notifyUIStatus(int msgId) {
		// Skips sending when a message with the same id is still queued, so repeated status
		// reports collapse into one.
		if (_uiHandler != null&&!_uiHandler.hasMessages(msgId)) {
			_uiHandler.sendEmptyMessage(msgId);
		}
	}

}

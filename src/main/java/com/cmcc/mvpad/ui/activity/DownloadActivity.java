/*
 * Shows the downloader's items in a grid and lets the user play a downloaded file, pause, resume
 * or queue downloads, and tick items to delete them in an edit mode. setupData takes the item list
 * from the inherited downloader. setupView hands that list and `handler` to the grid adapter,
 * whose item events come back to `handler` as messages carrying the clicked view. While the
 * activity is resumed, `updateHandler` runs a one-second loop that reloads the items from the
 * downloader and recomputes speeds. onPause stops that loop.
 */
package com.cmcc.mvpad.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.adapter.DownloadGridAdapter;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity {
	private Button edit;
	private Button selectAll;
	private Button delete;
	private Button cancel;
	private TextView textNoDownTask;
	private RelativeLayout topBarButtonGroupExtend;
	private RelativeLayout topBarButtonGroupEdit;
	private GridView downloadGridView = null;
	private DownloadGridAdapter gridAdapter = null;
	private List<DownloadItem> downList = null;
	private DownloadItem downloadItem = null;
	/**
	 * Grid position of the item named by the last `handler` message; -1 until one arrives.
	 */
	private int currentSelect = -1;

	/**
	 * Edit swaps in the extended button group and shows checkboxes with delete disabled; cancel
	 * and delete both swap back and clear every selection.
	 */
	private View.OnClickListener topBtnOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_bar_edit:
				topBarButtonGroupEdit.setVisibility(View.GONE);
				topBarButtonGroupExtend.setVisibility(View.VISIBLE);
				delete.setEnabled(false);
				gridAdapter.setCheckBoxVisibility(true);
				gridAdapter.notifyDataSetChanged();
				break;
			case R.id.top_bar_cancel:
				topBarButtonGroupExtend.setVisibility(View.GONE);
				topBarButtonGroupEdit.setVisibility(View.VISIBLE);
				gridAdapter.setCheckBoxVisibility(false);
				gridAdapter.notifyDataSetChanged();
				// Ticks are cleared so the next edit session starts with nothing selected.
				for (DownloadItem item : downList) {
					item.setCheckBoxSlected(false);
				}
				if (downList == null || downList.size() == 0) {
					edit.setEnabled(false);
				}
				selectAll.setTag(false);
				selectAll.setText(R.string.select_all);
				break;
			case R.id.top_bar_delete:
				// Checked items are gathered and removed after the loop, because removing from
				// downList inside its own for-each would throw ConcurrentModificationException.
				List<DownloadItem> delList = new ArrayList<DownloadItem>();
				for (DownloadItem item : downList) {
					logger.d("##### item.showname = " + item.getName());
					if (item.isCheckBoxSlected()) {
						delList.add(item);
						downloader.deleteDownloadItem(item);
					}
				}
				downList.removeAll(delList);

				// With no items left, the downloader's database is cleared, select-all is disabled
				// and the empty-list message is shown.
				if (downList.size() == 0) {
					downloader.clearDB();
					selectAll.setTag(false);
					selectAll.setEnabled(false);
					selectAll.setText(R.string.select_all);
					textNoDownTask.setVisibility(View.VISIBLE);
				}
				setDelEnabled();
				setDownCount();
				// The deleted items may have included the running task, so the downloader is asked
				// to start its next task.
				downloader.startNextTask();

				topBarButtonGroupExtend.setVisibility(View.GONE);
				topBarButtonGroupEdit.setVisibility(View.VISIBLE);
				gridAdapter.setCheckBoxVisibility(false);
				gridAdapter.notifyDataSetChanged();
				for (DownloadItem item : downList) {
					item.setCheckBoxSlected(false);
				}
				if (downList == null || downList.size() == 0) {
					edit.setEnabled(false);
				}
				selectAll.setTag(false);
				selectAll.setText(R.string.select_all);
				break;
			case R.id.top_bar_selcet_all:
				// The tag holds whether every item is currently ticked. A click flips all items to
				// the opposite, e.g. tag false ticks them all, sets the un-select text and enables
				// delete.
				boolean isSelectAll = Boolean.parseBoolean(selectAll.getTag().toString());
				for (DownloadItem item : downList) {
					item.setCheckBoxSlected(!isSelectAll);
				}
				selectAll.setTag(!isSelectAll);
				gridAdapter.notifyDataSetChanged();
				if (!isSelectAll) {
					selectAll.setText(R.string.un_select_all);
					delete.setEnabled(true);
				} else {
					selectAll.setText(R.string.select_all);
					delete.setEnabled(false);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The list position is resolved from the view in msg.obj; a position at or past the end of
	 * downList (stale after a delete) is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			View view = (View) msg.obj;
			currentSelect = downloadGridView.getPositionForView(view);
			if (currentSelect >= downList.size()) {
				return;
			}
			downloadItem = downList.get(currentSelect);
			switch (msg.what) {
			case DownloadConsts.MSG_DOWNLOAD_ITEM_PLAY:// play
				MyLogger.getLogger().d("################################ MSG_DOWNLOAD_ITEM_PLAY onclick Name = " +downloadItem.getName());
				PlayerContent playObject = new PlayerContent();
				List<Video> videoList = new ArrayList<Video>();
				Video video = new Video();
				video.setName(downloadItem.getName());
				video.setPlayUrl(downloadItem.getFile().getAbsolutePath());
				logger.d(">>>>>>>>>> video.name = " + video.getName());
				logger.d(">>>>>>>>>> video.playUrl = " + video.getPlayUrl());
				videoList.add(video);

				// The static playItem records which download is being played.
				FileDownloader.playItem = downloadItem;
				playObject.setVideoList(videoList);
				playObject.setContentIndex(0);
				playObject.setPlayType(0);
				playObject.setPlayMode(1);
				Map<String, Object> playMap = new HashMap<String, Object>();
				playMap.put("playContents", playObject);
				// A one-video list pointing at the local file's absolute path is passed to
				// requestPlay under the key "playContents".
				requestPlay("", playMap, 0, false);
				break;
			case DownloadConsts.MSG_DOWNLOAD_ITEM_BUTTON_STATE:// 下载

				logger.e("=======downloadItem.getState()========"+ downloadItem.getState());
				// Tapping a running item stops it and starts the first waiting item. A paused or
				// failed item asks for its URL again if nothing is running, else it becomes
				// waiting. A waiting item starts if nothing is running, else it becomes paused.
				// Each branch resets the request count to 0.
				if (downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING) {
					// stop this item and start the first item in state 3
					downloader.stopDownloadItem(downloadItem);
					for (DownloadItem item : downList) {
						if (item.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING) {
							item.setRequestTimes(0);
							showNetInfo();
							downloader.startDownloadTask(item);
							break;
						}
					}
				} else if (downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_PAUSED
						|| downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_FAILED) {
					downloadItem.setRequestTimes(0);
					if (!downloader.hasRunningTask()) {
						showNetInfo();
						sendReqDownloadUrl(downloadItem);
					} else {
						downloadItem.setState(DownloadItem.DOWNLOAD_STATUS_WAITING);
					}
				} else if (downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING) {
					downloadItem.setRequestTimes(0);
					if (!downloader.hasRunningTask()) {
						showNetInfo();
						downloader.startDownloadTask(downloadItem);
					} else {
						downloadItem.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
					}
				}
				gridAdapter.notifyDataSetChanged();

				break;
			case DownloadConsts.MSG_DOWNLOAD_ITEM_CHECKBOX_ONCLICK:// 选择删除

				// Toggles the tick, then refreshes delete and select-all: unticking always resets
				// select-all, while ticking sets un-select only if that completed the selection.
				downloadItem.setCheckBoxSlected(!downloadItem.isCheckBoxSlected());
				gridAdapter.notifyDataSetChanged();

				setDelEnabled();
				checkCheckBoxState();

				if (!downloadItem.isCheckBoxSlected()) {
					selectAll.setText(R.string.select_all);
					selectAll.setTag(false);
				} else {
					checkSelectAllState();
				}
				break;
			}
		}
	};
	/**
	 * Message 5 drives the refresh loop; removeMessages before each send keeps a single pending
	 * message so the loop cannot multiply.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				if (updateHandler != null && downList != null && downList.size() > 0) {
					gridAdapter.setContentList(downloader.getDownloadItems());
					gridAdapter.notifyDataSetChanged();
					updateProgress();
					updateHandler.removeMessages(5);
					updateHandler.sendEmptyMessageDelayed(5, 1000);
				} else {
					// With an empty list, sendUpdateProgressMessage only shows the no-task text
					// and sends nothing, so the loop stops here.
					gridAdapter.notifyDataSetChanged();
					sendUpdateProgressMessage();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.p_download_grid);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Each item's image flag is reset, and any item not failed, running or paused is passed to
		// startDownloadTask as the screen opens.
		downList = downloader.getDownloadItems();
		if(null!=downList&&downList.size()>0)
		{		
			for (DownloadItem item : downList) {
				item.setIsImgReady(false);
				if (item.getState() != DownloadItem.DOWNLOAD_STATUS_FAILED
						&& item.getState() != DownloadItem.DOWNLOAD_STATUS_RUNNING
						&& item.getState() != DownloadItem.DOWNLOAD_STATUS_PAUSED) {
					downloader.startDownloadTask(item);
				}
			}
		}
	}

	@Override
	protected void setupView() {
		textNoDownTask = (TextView) findViewById(R.id.local_down_msg);
		edit = (Button) findViewById(R.id.top_bar_edit);
		// With nothing in the list there is nothing to edit.
		if (downList == null || downList.size() < 1) {
			edit.setEnabled(false);
		}
		delete = (Button) findViewById(R.id.top_bar_delete);
		cancel = (Button) findViewById(R.id.top_bar_cancel);
		selectAll = (Button) findViewById(R.id.top_bar_selcet_all);

		edit.setOnClickListener(topBtnOnclick);
		delete.setOnClickListener(topBtnOnclick);
		cancel.setOnClickListener(topBtnOnclick);
		selectAll.setOnClickListener(topBtnOnclick);

		topBarButtonGroupExtend = (RelativeLayout) findViewById(R.id.top_bar_main_layout_extend);
		topBarButtonGroupEdit = (RelativeLayout) findViewById(R.id.top_bar_main_layout_edit);

		downloadGridView = (GridView) findViewById(R.id.gridView_downList);

		// The adapter gets `handler`, so its play, state-button and checkbox clicks arrive there
		// as messages.
		gridAdapter = new DownloadGridAdapter(this, downList, handler);
		downloadGridView.setAdapter(gridAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the refresh loop each time the screen becomes visible.
		sendUpdateProgressMessage();
	}

	/**
	 * Warns with the recommend_net message before a download starts over a cmWap connection, when
	 * the list is not empty.
	 */
	private void showNetInfo() {
		if (null != downList && downList.size() > 0
				&& this.cmWapIsConnect()) {
			this.showMsg(R.string.recommend_net);
		}
	}

	protected void sendUpdateProgressMessage() {

		// Only a non-empty list starts the loop; otherwise the no-task text is shown instead.
		if (null != downList && downList.size() > 0) {
			MyLogger.getLogger().d("DownloadItem.size = " + downList.size());
			this.textNoDownTask.setVisibility(View.GONE);
			if (null != gridAdapter && null != downloadGridView
					&& null != updateHandler) {
				updateHandler
						.removeMessages(5);
				updateHandler
						.sendEmptyMessage(5);
			}
		} else {
			this.textNoDownTask.setVisibility(View.VISIBLE);
			logger.d("DownloadItem ==  null");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending refresh so the loop does not run while paused.
		updateHandler
				.removeMessages(5);
	}

	/**
	 * Delete is enabled exactly when at least one item is ticked; unlike setDelEnabled it leaves
	 * select-all untouched.
	 */
	private void checkCheckBoxState() {
		boolean hasSelectedItem = false;
		for (DownloadItem item : downList) {
			if (item.isCheckBoxSlected()) {
				hasSelectedItem = true;
			}
		}
		delete.setEnabled(hasSelectedItem);
	}

	/**
	 * Switches select-all to its un-select state only when every item is ticked, e.g. 3 of 3; with
	 * 2 of 3 it changes nothing.
	 */
	private void checkSelectAllState() {
		boolean hasUnselectedItem = false;
		for (DownloadItem item : downList) {
			if (!item.isCheckBoxSlected()) {
				hasUnselectedItem = true;
			}
		}
		if (!hasUnselectedItem) {
			selectAll.setText(R.string.un_select_all);
			selectAll.setTag(true);
		}
	}

	/**
	 * Stops at the first ticked item; if there are none, delete is disabled and select-all is
	 * reset to its select state.
	 */
	private void setDelEnabled() {
		for (DownloadItem downloadItem : downList) {
			if (downloadItem.isCheckBoxSlected()) {
				delete.setEnabled(true);
				return;
			}
		}
		delete.setEnabled(false);
		selectAll.setText(R.string.select_all);
		selectAll.setTag(false);
	}

	@Override
	protected void onDestroy() {
		// Ticks are cleared on every item before the activity is torn down.
		for (DownloadItem item : downList) {
			item.setCheckBoxSlected(false);
		}
		super.onDestroy();
		MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>>> onDestroy()");
	}

	@Override
	protected void refresh() {
	}

	/**
	 * Updates the speed of all running downloads and the running task count.
	 * Called once a second from updateHandler.
	 */
	private void updateProgress() {
		// Speed is bytes since the last tick times 1000 over the elapsed milliseconds, i.e. bytes
		// per second: tmpSize 200000, downLength 450000 and 1000 ms give 250000. An item's first
		// tick has lastTime 0 and only records the time and size.
		if (null != downList && downList.size() > 0) {
			int runningCount =0;
			for (DownloadItem item : downList) {
				if(null!=item &&item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING){
					runningCount++;
					long downloadSize = item.getDownLength();
					long tmpSize = item.getTmpSize();
					if (item.getLastTime() > 0) {
						item.setSpeed((downloadSize - tmpSize) * 1000
								/ (System.currentTimeMillis() - item.getLastTime()));
					}
					item.setLastTime(System.currentTimeMillis());
					item.setTmpSize(downloadSize);
				}
			}
			// The number of running items is published to FileDownloader.runningTask.
			FileDownloader.runningTask = runningCount;
		}
	}
}

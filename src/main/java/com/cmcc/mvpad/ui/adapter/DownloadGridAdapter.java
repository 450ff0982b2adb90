/*
 * Binds download tasks to the rows of a grid and turns taps on a row's play, state and check-box
 * controls into handler messages. getView inflates a row once and keeps its child views in a
 * ViewHolder stored as the row's tag. On every call it fills those views from the DownloadItem at
 * that position: name, cover image, size, progress, speed, remaining time and state icon.
 * setCheckBoxVisibility switches rows between selection mode and normal mode at their next bind.
 * The handler passed to the constructor receives every click, with the clicked view as the message
 * object.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.DownloadUtils;
import com.cmcc.mvpad.ui.view.SyncImageView;
import com.cmcc.mvpad.util.MyLogger;

import java.util.List;

public class DownloadGridAdapter extends BaseAdapter {
	private Context cxt;
	private List<DownloadItem> contentList;
	private Handler handler;
	/**
	 * Read on each bind, so a change takes effect only when rows are bound again, for example
	 * after notifyDataSetChanged.
	 */
	private boolean isShowCheckBox = false;
	MyLogger logger = MyLogger.getLogger();

	public DownloadGridAdapter(Context context, List<DownloadItem> contentList,
			Handler handler) {
		cxt = context;
		this.contentList = contentList;
		this.handler = handler;
	}

	/**
	 * Replaces the list and asks the grid to rebind; a null list gives a count of zero.
	 */
	public void setContentList(List<DownloadItem> data) {
		contentList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contentList != null ? contentList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Returns the DownloadItem itself; an index outside the list throws from List.get.
		return contentList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position, so it does not follow an item when the list changes.
		return index;
	}

	/**
	 * Only stores the flag and does not notify the adapter, so the caller refreshes the grid for
	 * the change to show.
	 */
	public void setCheckBoxVisibility(boolean isVisiable) {
		isShowCheckBox = isVisiable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is first inflated; a reused row already carries
		// them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(
					R.layout.a_download_item_adapter, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.down_checkbox);
			holder.downloadPic = (SyncImageView) convertView
					.findViewById(R.id.down_imgage);
			holder.downloadPic.setRecycled(false);
			holder.buttonPlay = (ImageView) convertView
					.findViewById(R.id.down_imgage_play);
			holder.downloadName = (TextView) convertView
					.findViewById(R.id.down_name);
			holder.downloadSize = (TextView) convertView
					.findViewById(R.id.down_size);
			holder.downloadBar = (ProgressBar) convertView
					.findViewById(R.id.down_progress_bar);
			holder.speed = (TextView) convertView.findViewById(R.id.down_state);
			holder.downloadProgress = (TextView) convertView
					.findViewById(R.id.down_progress);
			holder.time = (TextView) convertView.findViewById(R.id.down_time);
			holder.buttonState = (ImageView) convertView
					.findViewById(R.id.down_btn);
			holder.buttonPlay.setOnClickListener(onClickListener);
			holder.buttonState.setOnClickListener(onClickListener);
			holder.checkBox.setOnClickListener(onClickListener);
			holder.line_b = convertView.findViewById(R.id.line_bottom);
			holder.line_r = convertView.findViewById(R.id.line_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end of the list leave the recycled row as it was.
		if (contentList != null && position < contentList.size()) {
			// In selection mode the check box replaces the state button and shows the item's
			// stored selection.
			if (isShowCheckBox) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(contentList.get(position)
						.isCheckBoxSlected());
				holder.buttonState.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.buttonState.setVisibility(View.VISIBLE);
			}
			// Hidden by default; only the running state below makes it visible again.
			holder.downloadBar.setVisibility(View.INVISIBLE);
			DownloadItem item = contentList.get(position);
			if (item != null) {
				if (item.getName() != null && !"".equals(item.getName())) {
					holder.downloadName.setText(item.getName());
				} else
					holder.downloadName.setText("");
				// "".equals(null) is false, so a null URL also takes the setImageUrl path. Setting
				// isImgReady, with the item kept as the picture's tag, makes each item's image load
				// only once into a row; later binds of the same row skip it.
				if (!"".equals(item.getImgUrl())) {
					if (!item.isImgReady() || holder.downloadPic.getTag() != item) {
						holder.downloadPic.setImageUrl(item.getImgUrl());
						holder.downloadPic.setTag(item);
						item.setIsImgReady(true);
					}
				} else {
					if (!item.isImgReady() || holder.downloadPic.getTag() != item) {
						holder.downloadPic.setImageResource(R.drawable.cover);
						holder.downloadPic.setTag(item);
						item.setIsImgReady(true);
					}
				}

				// The bar gets ten times the percentage, so 42% sets progress 420.
				holder.downloadBar.setProgress(item.getProgress() * 10);
				if ("0B".equals(DownloadUtils.getFileSizeMsg(item
						.getDataLength())))
					holder.downloadSize.setText("0B");
				else
					holder.downloadSize.setText(DownloadUtils
							.getFileSizeMsg(item.getDataLength()));
				// The string set here is replaced by the empty string on the next line, so the
				// label reads only a space, the number and a percent sign, e.g. " 42%".
				holder.downloadProgress
						.setText(R.string.download_downloaded);
				holder.downloadProgress.setText("");
				holder.downloadProgress.setText(holder.downloadProgress
						.getText()
						+ " "
						+ item.getProgress()
						+ "%");

				// Play appears only for video items with at least 10% downloaded; a video at 9% or
				// a non-video item at 100% gets no play button.
				if (item.getProgress() >= 10
						&& "video".equals(item.getMediaType())) {
					holder.buttonPlay.setVisibility(View.VISIBLE);

				} else {
					holder.buttonPlay.setVisibility(View.GONE);
				}
				// Running shows speed per second, the bar, a pause icon and the remaining time;
				// waiting shows the waiting text with a pause icon; paused and failed both show
				// the pause text with the run icon.
				if (item.getState() == DownloadItem.DOWNLOAD_STATUS_RUNNING) {
					holder.speed.setText(DownloadUtils.getFileSizeMsg(item
							.getSpeed())
							+ "/S");
					holder.downloadBar.setVisibility(View.VISIBLE);
					holder.buttonState
							.setImageResource(R.drawable.down_btn_pause);
					holder.time.setText(R.string.download_last);
					holder.time.setText(holder.time.getText()
							+ " "
							+ DownloadUtils.stringForTime(item.getNeedTime()));
				} else if (item.getState() == DownloadItem.DOWNLOAD_STATUS_WAITING) {
					holder.speed.setText(R.string.download_waiting);
					holder.downloadBar.setVisibility(View.INVISIBLE);
					holder.buttonState
							.setImageResource(R.drawable.down_btn_pause);
					holder.time.setText("");
				} else if (item.getState() == DownloadItem.DOWNLOAD_STATUS_PAUSED
						|| item.getState() == DownloadItem.DOWNLOAD_STATUS_FAILED) {
					holder.speed.setText(R.string.download_pause);
					holder.downloadBar.setVisibility(View.INVISIBLE);
					holder.buttonState
							.setImageResource(R.drawable.down_btn_running);
					holder.time.setText("");
				}
				// Odd positions (1, 3, 5, ...) hide the right divider and even positions show it.
				if (position % 2 == 1) {
					holder.line_r.setVisibility(View.INVISIBLE);
				} else {
					holder.line_r.setVisibility(View.VISIBLE);
				}
			}

		}
		return convertView;
	}

	/**
	 * Holds a row's child views so rebinding skips findViewById; one instance is stored as each
	 * inflated row's tag.
	 */
	static class ViewHolder {
		CheckBox checkBox;
		SyncImageView downloadPic;
		ImageView buttonPlay;
		TextView downloadName;
		TextView downloadSize;
		TextView downloadProgress;
		TextView time;
		TextView speed;
		ProgressBar downloadBar;
		ImageView buttonState;
		View line_b;
		View line_r;
	}

	/**
	 * One listener serves the play, state and check-box views of all rows; it tells them apart by
	 * view id and sends the clicked view as msg.obj, and nothing is sent when the handler is null.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.down_imgage_play) {// 播放
				MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>> Play");
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = v;
					msg.what = DownloadConsts.MSG_DOWNLOAD_ITEM_PLAY;
					handler.sendMessage(msg);
				}

			} else if (v.getId() == R.id.down_btn) {// 下载状态
				MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>> Download");
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = v;
					msg.what = DownloadConsts.MSG_DOWNLOAD_ITEM_BUTTON_STATE;
					handler.sendMessage(msg);
				}
			} else if (v.getId() == R.id.down_checkbox) {// CheckBox
				MyLogger.getLogger().d(">>>>>>>>>>>>>>>>>>>>>>>>>>> CheckBox");
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = v;
					msg.what = DownloadConsts.MSG_DOWNLOAD_ITEM_CHECKBOX_ONCLICK;
					handler.sendMessage(msg);
				}
			}

		}
	};
}

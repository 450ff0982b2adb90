/*
 * Binds search-result maps to rows showing a title, a description and an image taken from imgUrl,
 * or a cover drawable when imgUrl is absent. One shared click listener is attached to the image,
 * the content area and the enter button when a row is first inflated. Each bind writes the row
 * position into the tags of those three views. The image and content area post MSG_DETAIL and the
 * enter button posts MSG_DO_PLAY to the handler passed to the constructor. The handler gets the
 * tagged position in obj, so it can look up the same row in contentList.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.ui.activity.SearchResultActivity;
import com.cmcc.mvpad.ui.view.SyncImageView;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 视频列表适配器
 * 
 */
public class VideoListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Map<String, Object>> contentList = null;
	protected MyLogger logger = MyLogger.getLogger();
	private Handler handler;
	Context cxt;

	public VideoListViewAdapter(Context cxt,
			ArrayList<Map<String, Object>> contentList, Handler handler) {
		this.inflater = LayoutInflater.from(cxt);
		this.contentList = contentList;
		this.cxt = cxt;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return contentList != null ? contentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the position is passed through view tags instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_searchresult_item, null);

			mViewHolder.img = (SyncImageView) convertView
					.findViewById(R.id.content_img);
			// One listener serves all three clickable views and tells them apart by view id.
			mViewHolder.img.setOnClickListener(clickListener);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.searchresult_program_title);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.searchresult_content_describe);
			mViewHolder.btn_enter = (Button) convertView
					.findViewById(R.id.btn_enter);
			mViewHolder.btn_enter.setOnClickListener(clickListener);

			mViewHolder.content_lay = (LinearLayout) convertView
					.findViewById(R.id.content);
			mViewHolder.content_lay.setOnClickListener(clickListener);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Logs the entire list on each row bind, so the cost grows with list size.
		logger.e(contentList.toString());
		mViewHolder.title.setText((CharSequence) contentList.get(position).get("contentName"));
		mViewHolder.content.setText((CharSequence) contentList.get(position).get("desc"));
		// Without an imgUrl the row shows the cover, as a new row does.
		if (contentList.get(position).get("imgUrl") != null) {
			String resultImgUrl = (String) contentList.get(position).get("imgUrl");
			mViewHolder.img.setImageUrl(resultImgUrl);
		} else {
			mViewHolder.img.setImageResource(R.drawable.cover);
		}

		// Tags are refreshed on every bind because a recycled view keeps its listener but moves to
		// a new position.
		mViewHolder.img.setTag(position);
		mViewHolder.content_lay.setTag(position);
		mViewHolder.btn_enter.setTag(position);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
		SyncImageView img;
		Button btn_enter;
		LinearLayout content_lay;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			logger.e("===================");
			// The image and the content area both open details; views with any other id post
			// nothing.
			if (v.getId() == R.id.content_img || v.getId() == R.id.content) {
				Message message = Message.obtain();
				message.what = SearchResultActivity.MSG_DETAIL;
				// obj holds the boxed Integer position set in getView.
				message.obj = v.getTag();
				handler.sendMessage(message);

			} else if (v.getId() == R.id.btn_enter) {
				Message message = Message.obtain();
				message.what = SearchResultActivity.MSG_DO_PLAY;
				message.obj = v.getTag();
				handler.sendMessage(message);
			}
		}
	};
}

/*
 * Shows each Video's name in one TextView per row and reuses recycled rows. currentIndex is fixed
 * when the adapter is built and has no setter, so marking another episode takes a new adapter.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.sm.media.Video;

import java.util.List;

/**
 * The player's episode list; the episode playing now is marked in yellow.
 */
public class MediaPlayListAdapter extends BaseAdapter {
	private List<Video> videoList;
	private int currentIndex;
	private LayoutInflater inflater;

	public MediaPlayListAdapter(Context context, List<Video> videoList, int currentIndex) {
		inflater = LayoutInflater.from(context);
		this.videoList = videoList;
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing; ListView calls getItem and getView only
		// for positions below this count.
		return videoList != null ? videoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids hold only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a_play_list_adapter, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.search_result_text);
		name.setText(videoList.get(position).getName());
		// Both colours are set on every call, because a recycled row may still be yellow from the
		// row it showed before.
		name.setTextColor(position == currentIndex ? Color.YELLOW : Color.WHITE);
		return convertView;
	}
}

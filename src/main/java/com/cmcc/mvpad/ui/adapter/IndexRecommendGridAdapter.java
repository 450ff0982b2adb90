/*
 * Supplies grid cells that each show a content name and an image taken from a list of maps under
 * the keys "contentName" and "imgUrl". getView delegates to getGridItemView, which reuses a row's
 * ViewHolder tag, picks the map by position modulo the list size and then sets a fixed cell height
 * on some screen densities.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.view.SyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class IndexRecommendGridAdapter extends BaseAdapter {
	public static final String CONTENTLISTACTIVITY = "contentlistactivity";
	public static final String DIALOGDETAILS = "dialogdetails";
	public int currentPosition = -1;
	public int gridListItemNum;
	private ArrayList<Map<String, Object>> contentsList;
	private Context context;

	public IndexRecommendGridAdapter(Context context) {
		this.context = context;
	}

	public IndexRecommendGridAdapter(Context context,
			ArrayList<Map<String, Object>> contents) {
		this(context);
		this.contentsList = contents;
	}

	public int getCount() {
		return contentsList == null ? 0 : contentsList.size();
	}

	/**
	 * Returns the position itself rather than the map at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return getGridItemView(position, convertView, parent);
	}

	private View getGridItemView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.a_index_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = (SyncImageView) convertView
					.findViewById(R.id.itemimage);
			holder.textView = (TextView) convertView
					.findViewById(R.id.itemtext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (contentsList != null && contentsList.size() > 0) {
			// Wrapping by the list size keeps any position in range, e.g. position 7 in a 5-item
			// list shows item 2.
			Map<String, Object> map = contentsList.get(position
					% contentsList.size());
			if (map != null) {
				String contentName = (String) map.get("contentName");
				String imageUrl = (String) map.get("imgUrl");
				// A null name clears the text a reused row had.
				if (contentName != null) {
					holder.textView.setText(contentName);
				} else {
					holder.textView.setText("");
				}
				holder.imageView.setImageUrl(imageUrl);
			}
		}

		// The context must be a BaseActivity or this cast throws. At density 1.0 or 1.5 the cell
		// gets a 220-pixel height; other densities leave the layout params unchanged.
		DisplayMetrics dm = ((BaseActivity) context)
				.getDevicesDisplayMetrics();
		if (dm.density == 1.0f) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 220));
		} else if (dm.density == 1.5f) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 220));
		}

		return convertView;
	}

	public ArrayList<Map<String, Object>> getContentsList() {
		return contentsList;
	}

	/**
	 * Does not call notifyDataSetChanged; the grid shows the new list only after the caller
	 * refreshes it.
	 */
	public void setContentsList(ArrayList<Map<String, Object>> contentsList) {
		this.contentsList = contentsList;
	}

	private static class ViewHolder {
		SyncImageView imageView;
		TextView textView;
	}

}

/*
 * Lists phone-number strings in rows, each with a delete icon, and forwards taps on a row or its
 * icon to the handler given to the constructor. The inflater is created once from the context and
 * reused for every new row.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mvpad.R;

import java.util.List;

public class PhoneNumListAdapter extends BaseAdapter {
	private List<String> phoneList;
	private Handler handler;
	private LayoutInflater inflater;
	private Context context;

	public PhoneNumListAdapter(Context context, List<String> list,
			Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.phoneList = list;
		this.handler = handler;
	}

	public void setContentList(List<String> list) {
		phoneList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return phoneList != null ? phoneList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the number string at the position, or null when there is no list.
		return phoneList != null ? phoneList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.a_phone_num_list_adapter,
					null);
			holder.phoneNum = (TextView) convertView
					.findViewById(R.id.phone_num_list_item);
			holder.phoneDel = (ImageView) convertView
					.findViewById(R.id.phone_num_list_item_del);
			// The row and its delete icon share one listener; their different view ids let the
			// handler tell a row tap from a delete tap.
			convertView.setOnClickListener(onClickListener);
			holder.phoneDel.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Positions past the end leave the reused row unchanged.
		if (phoneList != null && position< phoneList.size()) {
			holder.phoneNum.setText(phoneList.get(position));
			holder.phoneDel.setBackgroundResource(R.drawable.delete_bg);
		}

		return convertView;
	}

	static class ItemViewHolder {
		TextView phoneNum;
		ImageView phoneDel;
	}

	/**
	 * The clicked view goes in msg.obj; with a null handler the click is dropped.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (handler!= null) {
				Message msg = handler.obtainMessage();
				msg.obj = v;
				// the clicked view's id tells the handler what was clicked
				msg.what = v.getId();
				handler.sendMessage(msg);
			}
		}
	};
}

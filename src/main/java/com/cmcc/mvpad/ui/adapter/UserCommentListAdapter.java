/*
 * Shows comment records (text, time, user name) as list rows, filling each row's three text views
 * from the record at its position. A row handed back for reuse is refilled rather than inflated
 * again. The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mvpad.R;

import java.util.List;

/**
 * The users' comments on a content in the details dialog.
 */
public class UserCommentListAdapter extends BaseAdapter {

	public static class UserComment {
		public String comment;
		public String time;
		public String userName;
	}

	/**
	 * May be null: getCount then reports 0, so the list asks for no rows.
	 */
	private List<UserComment> commentList;
	private LayoutInflater inflater;

	public UserCommentListAdapter(Context context, List<UserComment> commentList) {
		inflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout params on the root of the row's XML are not
			// applied. A reused row skips this and only has its three texts reset.
			convertView = inflater.inflate(R.layout.a_user_comment_list_item, null);
		}
		UserComment userComment = commentList.get(position);
		((TextView) convertView.findViewById(R.id.text_user_comment)).setText(userComment.comment);
		((TextView) convertView.findViewById(R.id.text_comment_time)).setText(userComment.time);
		((TextView) convertView.findViewById(R.id.text_comment_user)).setText(userComment.userName);
		return convertView;
	}
}

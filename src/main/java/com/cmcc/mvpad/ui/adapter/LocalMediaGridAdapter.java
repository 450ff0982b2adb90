/*
 * Binds local media entries to grid rows showing a name, description, cover image and entry
 * button, with an optional selection check box. getView reuses a row whose tag holds a ViewHolder
 * and inflates a new one otherwise, then fills it from the LocalMediaItem at that position. Only
 * the check box reports clicks, by sending the clicked view to the handler given to the
 * constructor; setCheckBoxVisibility and setData decide what the next bind shows.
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
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.model.LocalMediaItem;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.ui.view.SyncImageView;

import java.util.List;

public class LocalMediaGridAdapter extends BaseAdapter {
    private Context cxt;
    private List<LocalMediaItem> contentList;
    private Handler handler;
    private boolean isShowCheckBox = false;

    public LocalMediaGridAdapter(Context context,
            List<LocalMediaItem> contentList, Handler handler) {
        cxt = context;
        this.contentList = contentList;
        this.handler = handler;
    }

    /**
     * Replaces the list and rebinds; getCount calls size() on it directly, so the list must not be
     * null.
     */
    public void setData(List<LocalMediaItem> contentList) {
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int index) {
        return contentList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Only stores the flag; the change shows after the rows are bound again.
     */
    public void setCheckBoxVisibility(boolean isVisiable) {
    	isShowCheckBox = isVisiable;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder; 
    	// A recycled view without a ViewHolder tag is dropped and a fresh row inflated instead.
    	if (convertView != null && convertView.getTag()!=null) {
    		holder = (ViewHolder) convertView.getTag();
    	}else {
    		holder = new ViewHolder();
    		convertView = LayoutInflater.from(cxt).inflate(R.layout.a_media_grid_item_adapter,
            null);
    		holder.checkBox = (CheckBox) convertView.findViewById(R.id.media_checkbox);
    		holder.downloadPic = (SyncImageView) convertView
    				.findViewById(R.id.media_imgage);
    		holder.downloadName = (TextView) convertView
    				.findViewById(R.id.media_name);
    		holder.mediaInfo = (TextView) convertView
    				.findViewById(R.id.media_desc);
    		holder.buttonEntry = (ImageView) convertView
    				.findViewById(R.id.media_btn_play);
    		holder.line_b = convertView.findViewById(R.id.line_bottom);
    		holder.line_r = convertView.findViewById(R.id.line_right);
    		convertView.setTag(holder);
    		// Only the check box gets a listener, so taps on the entry button are not reported by
    		// this adapter.
    		holder.checkBox.setOnClickListener(onClickListener);
    	}
       
        // The position is not checked against the size here, so it must be a valid index into the
        // current list.
        if (contentList != null && contentList.size() > 0) {
        	 if (isShowCheckBox){
        		 holder.checkBox.setVisibility(View.VISIBLE);
        		 holder.checkBox.setChecked(contentList.get(position).isCheckBoxSlected());
        		 holder.buttonEntry.setVisibility(View.GONE);
        	 }else {
				holder.checkBox.setVisibility(View.GONE);
				holder.buttonEntry.setVisibility(View.VISIBLE);
			}
            LocalMediaItem item = contentList.get(position);
            holder.downloadName.setText(item.getMediaName());
            // Only an empty path uses the bundled cover; any other value, null included, goes to
            // setImageUrl.
            if ("".equals(item.getImgPath())) {
                holder.downloadPic.setImageResource(R.drawable.cover);
            } else {
                holder.downloadPic.setImageUrl(item.getImgPath());
            }
            
            holder.mediaInfo.setText(item.getMediaDesc());
            
            // Directories and files get different entry icons.
            if (item.isDir()) {
				holder.buttonEntry.setImageResource(R.drawable.btn_media_entry);
			} else {
				holder.buttonEntry.setImageResource(R.drawable.btn_enter_s_bg);
			}
        	 
        	 // Odd positions hide the right divider and even ones show it.
        	 if (position % 2 == 1) {
 				holder.line_r.setVisibility(View.INVISIBLE);
 			} else {
 				holder.line_r.setVisibility(View.VISIBLE);
 			}
        }
        return convertView;
    }
    
    static class ViewHolder {
    	CheckBox checkBox;
    	SyncImageView downloadPic;
    	ImageView buttonEntry;
        TextView downloadName;
        TextView mediaInfo;
        View line_b;
		View line_r;
    }
    
    /**
     * Sends the clicked check box as msg.obj under the same message code the download grid uses
     * for check-box clicks; nothing is sent when the handler is null.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.media_checkbox) {//CheckBox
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

/*
 * Fills a list with rows built from maps keyed by strings, choosing the row layout and binding by
 * an integer type compared against the UserDivPopupWin constants for history, favorites, help list
 * and orders. History and favorite rows carry a checkbox whose state lives in a boolean array
 * parallel to the list. Toggling a checkbox records the choice there and, once setHandler has been
 * called, posts a message to that handler. Help rows show or hide their answer on tap, and order
 * rows ask the hosting activity to open a cancel dialog. Callers switch edit mode or swap data
 * through notifyDataChange, which refreshes the list.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class UserDivAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/** 标记是收藏、播放记录、常见问题、我的订单 */
	private int type;
	/** 是否处于编辑状态 */
	private boolean isEditStatus = false;
	/**用于存放当前页面上显示的数据 */
	private ArrayList<Map<String, Object>> arralyListMap;
	/**标记用户选择那些数据 */
	private boolean[] isSelect;
	/**
	 * Null until setHandler is called; until then checkbox changes only update isSelect.
	 */
	private Handler mHandler ;
	protected MyLogger logger = MyLogger.getLogger();
	/**
	 * 
	 * @param cxt
	 * @param list
	 * @param type  1 播放记录，2 收藏记录 ，3 常见问题，4 我的订单
	 * @param isEditStatus
	 */
	public UserDivAdapter(Context cxt,
			ArrayList<Map<String, Object>> list,int type,boolean isEditStatus) {
		this.type = type;
		context = cxt;
		arralyListMap = list;
		// A null or empty list leaves isSelect null, so getIsSelect can return null.
		if(list !=null && list.size()>0){
			isSelect = new boolean[list.size()];
		}
		this.isEditStatus = isEditStatus;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Help mode always reports three rows whatever the list size, and getView still reads the
		// list by position, so the list must hold at least three entries in that mode.
		if(type==UserDivPopupWin.USERDIV_TYPE_HELPLIST){
			return 3;
		}
		else{
			return arralyListMap!=null ? arralyListMap.size(): 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return arralyListMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when nothing is recycled; since type never changes, a recycled
		// view already has the matching layout and holder.
		if(convertView == null)
		{
			holder = new ViewHolder();
			if(type == UserDivPopupWin.USERDIV_TYPE_HISTORY)
			{
				convertView =  inflater.inflate(R.layout.a_userdiv_playhistory, null);
				holder.contentName = (TextView) convertView.findViewById(R.id.userdiv_list_name);
				holder.contentTime = (TextView) convertView.findViewById(R.id.userdiv_list_play_pos);
				holder.continuePlay = (TextView) convertView.findViewById(R.id.userdiv_list_watch);
			}
			else if(type == UserDivPopupWin.USERDIV_TYPE_FAVORATE)
			{
				convertView =  inflater.inflate(R.layout.a_userdiv_favorite, null);
		    	holder.contentName = (TextView) convertView.findViewById(R.id.userdiv_list_name);
				holder.contentTime = (TextView) convertView.findViewById(R.id.favorite_createtime);
			}
			else if(type == UserDivPopupWin.USERDIV_TYPE_HELPLIST)
			{
				convertView = inflater.inflate(R.layout.a_uerdiv_helplist, null);
				// The whole help row is the click target, and the listener toggles the answer
				// inside it.
				convertView.setOnClickListener(clickListener);
				holder.question = (TextView) convertView.findViewById(R.id.userdiv_helplist_question);
				holder.answer = (TextView) convertView.findViewById(R.id.userdiv_helplist_answer);
			}
			else if(type == UserDivPopupWin.USERDIV_TYPE_MYORDER){
				convertView = inflater.inflate(R.layout.a_userdiv_myorder, null);
				holder.contentName = (TextView) convertView.findViewById(R.id.userdiv_myorderlist_name);
				holder.orderCancel = (TextView) convertView.findViewById(R.id.userdiv_order_cancel);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(type==UserDivPopupWin.USERDIV_TYPE_MYORDER){
			holder.contentName.setText((CharSequence)arralyListMap.get(position).get("productName"));
			// A new listener is set on every bind so a recycled row cancels the order now shown at
			// this position, not the one it first showed.
			holder.orderCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelOrder(position);
				}
			});
		}else{
			if(type!=UserDivPopupWin.USERDIV_TYPE_HELPLIST){
				// Read for both history and favorites, but only the history branch uses it.
				String platform = (String)arralyListMap.get(position).get("platform");
				if(type==UserDivPopupWin.USERDIV_TYPE_HISTORY){
					holder.contentName.setText((CharSequence)arralyListMap.get(position).get("name"));
					String played = context.getString(R.string.played);
					String hasPlayTime = ((String)arralyListMap.get(position).get("playPosition2"));
						String hasPlayInfo = ""; 
						// With a platform value P the line reads "(P)  " followed by the played
						// label and playPosition2; an empty or missing platform drops the prefix.
						if(platform!= null && !"".equals(platform)){
							hasPlayInfo = "("+platform+")  ";
						}
					hasPlayInfo= hasPlayInfo + played + hasPlayTime;
					
					holder.contentTime.setText(hasPlayInfo);
					// The checkbox is looked up on each bind rather than at inflation, then kept
					// in the holder.
					holder.check =(CheckBox) convertView.findViewById(R.id.playhistory_select);
					String isSupport  = (String) arralyListMap.get(position).get("isSupport");
					// "0" greys the name and hides the continue label, "1" restores black and
					// shows it; any other value leaves whatever a recycled row last set.
					if("0".equals(isSupport)){
						holder.continuePlay.setVisibility(View.GONE);
						holder.contentName.setTextColor(Color.rgb(142, 142, 142));
					}else if("1".equals(isSupport)){
						holder.continuePlay.setVisibility(View.VISIBLE);
						holder.contentName.setTextColor(Color.rgb(0, 0, 0));
					}
				}else if(type==UserDivPopupWin.USERDIV_TYPE_FAVORATE){
					holder.contentName.setText((CharSequence)arralyListMap.get(position).get("name"));
					holder.check =(CheckBox) convertView.findViewById(R.id.favorite_select);
					String isSupport  = (String) arralyListMap.get(position).get("isSupport");
					String createTime = (String) arralyListMap.get(position).get("createTime");
					if("0".equals(isSupport)){
						holder.contentName.setTextColor(Color.rgb(142, 142, 142));
					}else if("1".equals(isSupport)){
						holder.contentName.setTextColor(Color.rgb(0, 0, 0));
					}
					holder.contentTime.setText(context.getString(R.string.favoritetime) + createTime);
				}
				// Only history and favorite rows ever assign check, so order and help rows skip
				// this block.
				if (holder.check != null) {
					if (isEditStatus) {
						holder.check.setVisibility(View.VISIBLE);
					} else {
						holder.check.setVisibility(View.GONE);
					}
					// The tag carries the current position so the listener reads the row it is
					// bound to now, not the one captured when the view was created.
					holder.check.setTag(position);
					// This runs before the listener is replaced, so on a recycled row the previous
					// listener may fire; because the tag already holds the new position it writes
					// back the same value, but it can still post a message.
					holder.check.setChecked(isSelect[position]);
					holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							int which = (Integer) buttonView.getTag();
							isSelect[which] = isChecked;
							if(mHandler!=null){
								Message msg = mHandler.obtainMessage();
								// arg1 is always 0; what depends on type so the popup can enable
								// the matching delete action.
								msg.arg1 = 0;
								if(type==UserDivPopupWin.USERDIV_TYPE_HISTORY){
									msg.what = UserDivPopupWin.MSG_DELETE_HIS_ENABLED;
								}else if(type==UserDivPopupWin.USERDIV_TYPE_FAVORATE){
									msg.what = UserDivPopupWin.MSG_DELETE_FAV_ENABLED;
								}
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			}else{
				holder.question.setText((String)arralyListMap.get(position).get("question"));
				holder.answer.setText((String)arralyListMap.get(position).get("answer"));
			}
			
		}
		
		return convertView;
	}
	/**
	 * Fields not used by the current type stay null.
	 */
	private class ViewHolder {
		TextView contentName;
		TextView contentTime;
    	CheckBox check;
		TextView continuePlay;
		TextView question;
		TextView answer;
		TextView orderCancel;
	}
	
	/**
	 * Returns the live array, so callers see and change the adapter's selections directly.
	 */
	public boolean[] getIsSelect(){
		return  isSelect;
	}
	public void setIsSelect(boolean flag){
		if(isSelect != null){
			Arrays.fill(isSelect, flag);
		}
	}
	public ArrayList<Map<String, Object>> getListMap(){
		return  arralyListMap;
	}
	
	/**
	 * Keeps the data and the selections and only redraws the checkboxes for the new edit mode.
	 */
	public void notifyDataChange(boolean isEditStatus){
		this.isEditStatus = isEditStatus;
		notifyDataSetChanged();
	}
	/**
	 * 重新加载数据
	 * @param list
	 */
	public void notifyDataChange(boolean isEditStatus, ArrayList<Map<String, Object>> list){
		this.isEditStatus = isEditStatus;
		this.arralyListMap = list;
		// A new non-empty list gets a fresh array; a null or empty list keeps the old array, which
		// is then cleared.
		if(list !=null && list.size()>0){
			isSelect = new boolean[list.size()];
		}
		if(isSelect != null ){
			Arrays.fill(isSelect,false);
	    }
		notifyDataSetChanged();
	}
	/**
	 * isShown is also false when an ancestor is hidden, in which case a tap makes the answer
	 * visible.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			logger.d(">>>UserDivAdapter clickListener onClick= "+v.getId());
			if(v.findViewById(R.id.userdiv_helplist_answer).isShown()){
				v.findViewById(R.id.userdiv_helplist_answer).setVisibility(View.GONE);
			}else{
				v.findViewById(R.id.userdiv_helplist_answer).setVisibility(View.VISIBLE);
			}
			
		}
	};
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}
	
	/**
	 * The order map key is spelled "cancleOrderUrl"; the context must be a BaseActivity, and rows
	 * without a URL do nothing.
	 */
	private void cancelOrder(int position){
		String cancelOrderUrl = (String)arralyListMap.get(position).get("cancleOrderUrl");
		String cancelOrderName = (String)arralyListMap.get(position).get("productName");
		if(cancelOrderUrl != null && !"".equals(cancelOrderUrl)){
			Bundle hisBundle = new Bundle();
        	hisBundle.putString("cancleOrderUrl", cancelOrderUrl);
        	hisBundle.putString("name", cancelOrderName);
        	((BaseActivity)context).showDialog(Contants.DIALOG_TYPE_CANCELORDER,hisBundle);
		} 
	}
}

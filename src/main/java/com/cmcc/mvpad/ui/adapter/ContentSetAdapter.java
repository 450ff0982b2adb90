/*
 * Binds the episodes of a content set to grid cells and tracks which of them the user has checked.
 * The constructor loads play history once, and in normal mode each cell's icon is set from a
 * matching history record; in select mode cells show checkboxes whose changes go through
 * refreshCheckIcon into selectArray and a running selectCount, which report SELECT_* codes to
 * uiHandler. The category given to setCategory changes the layout: frequency content sets mark
 * clickedIndex as playing, and live channels show start times and highlight the entry that
 * MediaUtils reports as current. The selection setters only change flags that getView reads, so
 * callers refresh the view afterwards.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 详情对话框-选集适配器
 * 
 */
public class ContentSetAdapter extends BaseAdapter {
	/**
	 * Sent as arg1 of a message whose what is 0.
	 */
	public static final int SELECT_ALL = 10;
	public static final int SELECT_NOT_ALL = 11;
	public static final int SELECT_NONE = 12;
	public static final int SELECT_NOT_NONE = 13;
	
	private boolean isSelectAll;
	private boolean isSelectMode;
	
	/**
	 * Keyed by position with the checked state as value; written by refreshCheckIcon and read by
	 * getView when neither the all nor the none flag is set.
	 */
	private SparseBooleanArray selectArray = new SparseBooleanArray();

	/**
	 * Starts true, so select mode shows every checkbox unchecked until a selection is made.
	 */
	private boolean isSelectNone = true;
	/**
	 * Running count of checked boxes, clamped by refreshCheckIcon to the range 0 through getCount.
	 */
	private int selectCount = 0;
	private MyLogger logger = MyLogger.getLogger();
	
	private String category =Contants.CATEGORY_FOR_VIDEO;        	// 内容所属分类，默认为"1"
	/**
	 * Position of the episode marked as playing, used only for frequency content sets.
	 */
	private int clickedIndex = 0;
	
	private List<History> playRecordList;   //播放记录集合
	private LayoutInflater inflater;
	private ArrayList<Map<String, Object>> contentsList;
	private Context context;
	private Handler uiHandler;
	
	public ContentSetAdapter(Context context, ArrayList<Map<String, Object>> arrayList, Handler handler) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		contentsList = arrayList;
		uiHandler = handler;
		IDatabase dbImpl = DatabaseImpl.getInstance(MVApplication.getInstance());
		// History is read once here, with 1 or 0 chosen by GlobalSetting.isLogin, so records
		// written later are not shown by this adapter.
		playRecordList = dbImpl.queryAllHistoryOrderBy(GlobalSetting.isLogin ? 1 : 0, null);
	}

	@Override
	public int getCount() {
		return contentsList == null ? 0 :contentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		
		ViewHelper holder;
		
		if (view == null) {
			view = inflater.inflate(R.layout.a_contentset_grid_item, null);
			holder = new ViewHelper();
			holder.checkBox = (CheckBox) view.findViewById(R.id.contentset_checkbox);
			// Keeps the checkbox from taking focus, so that clicks on the grid item are not
			// swallowed by it.
			holder.checkBox.setFocusable(false);
			holder.icon = (ImageView) view.findViewById(R.id.contentset_lookicon);
			holder.contentName = (TextView) view.findViewById(R.id.contentset_contentname);
			view.setTag(holder);
			// The listener is attached only at inflation and reads the button's id, which each
			// bind rewrites to the current position.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton button, boolean isCheck) {
					// 复选框的id即为当前绑定的位置
					refreshCheckIcon(parent, button.getId(), isCheck);
				}
			});
			holder.startTime = (TextView) view.findViewById(R.id.audio_start_time);
			holder.playingIcon = (ImageView) view.findViewById(R.id.audio_playing_icon);  //正在播放标识
		} else {
			holder = (ViewHelper) view.getTag();
		}
		// Because the id carries the position, a recycled checkbox reports the item it now shows;
		// setChecked calls further down also fire the listener when the state changes, so they
		// pass through refreshCheckIcon as well.
		holder.checkBox.setId(position);
		
		Map<String, Object> itemMap = contentsList.get(position % contentsList.size());
		//对分集播放单位记录当前播放索引。
		if (Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category)) {
			if(itemMap != null) {
				holder.checkBox.setVisibility(View.GONE);
				String contentName = (String) itemMap.get("contentName");
				logger.d("############### CATEGORY_FOR_FREQUENCY_CONTENTSET CONTENTNAME = " + contentName );
				holder.contentName.setText(contentName);
				if (clickedIndex == position) {
					holder.playingIcon.setVisibility(View.VISIBLE);
				} else {
					holder.playingIcon.setVisibility(View.GONE);
				}
				
			}
		} else if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)) {  //对直播频道单位标识当前播放的节目。
			if(itemMap != null) {
				// Copies contentName into the data map as "displayName", so the name block at the
				// end of getView shows the channel name.
				itemMap.put("displayName", itemMap.get("contentName"));//直播频道以contentName作为列表项文字
				
				holder.checkBox.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.startTime.setVisibility(View.VISIBLE);
				String contentName = (String) itemMap.get("contentName");
				logger.d("############### CATEGORY_FOR_FREQUENCY_LIVE CONTENTNAME = " + contentName );
				holder.contentName.setText(contentName);
				holder.startTime.setText((String)itemMap.get("startTime"));
				// Only the entry at the index MediaUtils.getCurrentLiveIndex returns for the list
				// turns yellow; every other entry is reset to white, which also clears the colour
				// on recycled cells.
				if (position == MediaUtils.getCurrentLiveIndex(contentsList)) {
					holder.playingIcon.setVisibility(View.VISIBLE);
					holder.startTime.setTextColor(Color.YELLOW);
					holder.contentName.setTextColor(Color.YELLOW);
				} else {
					holder.playingIcon.setVisibility(View.GONE);
					holder.startTime.setTextColor(Color.WHITE);
					holder.contentName.setTextColor(Color.WHITE);
				}
				
				// Indents the live item's name by 40 pixels on the left.
				view.findViewById(R.id.contentset_contentname).setPadding(40, 0, 0, 0);
			}
		}
		
		if(isSelectMode){  //选择模式。显示复选框
			holder.icon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// When neither flag is set, the checkbox shows the state recorded for this position.
			if(isSelectAll){
				holder.checkBox.setChecked(true);
			}else if(isSelectNone){
				holder.checkBox.setChecked(false);
			}else{
				holder.checkBox.setChecked(selectArray.get(position));
			}
		}else{  //非选择模式。不显示复选框,但是显示观看记录。
			holder.checkBox.setVisibility(View.GONE);
			if (!Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)) {  	
				holder.icon.setVisibility(View.VISIBLE);  //直播频道不显示观看标识。
			}
			setWatchIcon(itemMap,holder);//选集各单元的观看记录
		}

		// Runs after the category branches, so for a non-null item the visible name is the map's
		// "displayName", replacing any contentName written above.
		if (itemMap != null) {
			String contentName =  (String)itemMap.get("displayName");
			holder.contentName.setText(contentName);
		}
		// Each cell gets a fixed height of 48 pixels at full parent width.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,48));
		return view;
	}
	
	/**
	 * 设置观看标识。
	 */
	private void setWatchIcon(Map itemMap, ViewHelper holder) {
		String contentUrl = "";
		if (itemMap.containsKey("playUrl")) {  
			contentUrl = (String) itemMap.get("playUrl");
		}
		
		if(playRecordList!=null){ //对playRecordList遍历需作判空
			for (int i = 0; i < playRecordList.size(); i++) {
				History history = playRecordList.get(i);
				String contentId = history.getContentId();
				// A record matches when its content id is a substring of playUrl; the first match
				// decides the icon, and with no match the icon is cleared.
				if (contentUrl.contains(contentId)) {
					// Example: a pause position of 300 with a duration of 300 shows the
					// transparent icon, 120 of 300 shows the half-watched icon, and 0 shows
					// icon_look_u.
					long pausePosition = history.getPlayPosition();
					long totalDuration = history.getDuration();
					if(pausePosition > 0){  //观看过或未看完
						if(pausePosition == totalDuration){  //观看过
							holder.icon.setImageResource(R.drawable.transparent_background);
						}else{  //观看未完
							holder.icon.setImageResource(R.drawable.icon_look_half);
						}
					}else{  //未观看
						holder.icon.setImageResource(R.drawable.icon_look_u);
					}
					return;
				}
			}
		}
		holder.icon.setImageDrawable(null);
	}
	
	/**
	 * 在数量变化的情况下刷新选择按钮的状态
	 */
	private void refreshCheckIcon(ViewGroup parent, int position, boolean isCheck) {
		if(parent instanceof AbsListView){
			logger.d("----position =="+position+"---isChecked=="+isCheck);
			// On a SparseBooleanArray, append replaces an existing entry for the same position, so
			// a box toggled twice records only its latest state.
			selectArray.append(position, isCheck);
		}
		
		// Without a handler the method returns before selectCount changes, so the count is only
		// kept when a handler is present.
		if(uiHandler==null){
			return;
		}
		
		if(isCheck){
			selectCount++;
			if(selectCount<0){
				selectCount = 0;
			}else if(selectCount>getCount()){
				selectCount = getCount();
			}
			
			// Example with 10 items: checking the first box brings the count to 1 and sends
			// SELECT_NOT_NONE, and checking the tenth brings it to 10 and sends SELECT_ALL.
			if(selectCount==getCount()){
				uiHandler.sendMessage(uiHandler.obtainMessage(0,SELECT_ALL,0));//全部选择
			} else if(selectCount == 1 ) {
				uiHandler.sendMessage(uiHandler.obtainMessage(0, SELECT_NOT_NONE, 0));
			}
		}else{
			selectCount--;
			if(selectCount<0){
				selectCount = 0;
			}else if(selectCount>getCount()){
				selectCount = getCount();
			}
			if(selectCount==0){
				uiHandler.sendMessage(uiHandler.obtainMessage(0, SELECT_NONE, 0));//则选择了零个
			}else if(selectCount>getCount()-3){
				uiHandler.sendMessage(uiHandler.obtainMessage(0, SELECT_NOT_ALL, 0));//改变状态
			}
		}
	}
	
	public boolean isSelectAll() {
		return isSelectAll;
	}

	/**
	 * Turning select-all on also enters select mode and clears the none flag; turning it off
	 * clears only this flag.
	 */
	public void setSelectAll(boolean isSelectAll) {
		if (isSelectAll) {
			isSelectNone = false;
			isSelectMode = true;
		}
		this.isSelectAll = isSelectAll;
	}

	public boolean isSelectNone() {
		return isSelectNone;
	}

	/**
	 * Turning select-none on enters select mode and clears the all flag, so getView shows every
	 * box unchecked.
	 */
	public void setSelectNone(boolean isSelectNone) {
		if(isSelectNone){
			isSelectMode = true;
			isSelectAll = false;
		}
		this.isSelectNone = isSelectNone;
	}
	
	public boolean isSelectMode() {
		return isSelectMode;
	}

	/**
	 * Entering select mode zeroes selectCount but leaves selectArray as it was.
	 */
	public void setSelectMode(boolean isSelectMode) {
		if(isSelectMode){
			selectCount = 0;
		}
		this.isSelectMode = isSelectMode;
	}

	/* DIY ViewHolder . */
	static class ViewHelper {
		CheckBox checkBox;
		ImageView icon;
		TextView contentName;
		TextView startTime;  //直播单元的起播时间
		ImageView playingIcon;  //正在播放标识
	}

	public ArrayList<Map<String, Object>> getContentsList() {
		return contentsList;
	}

	public void setContentsList(ArrayList<Map<String, Object>> contentsList) {
		this.contentsList = contentsList;
	}

	public void setClickedIndex(int index) {
		this.clickedIndex = index;		
	}
	
	/**
	 * @return 返回对选择的记录。
	 */
	public SparseBooleanArray getSelectArray() {
		// Logs each recorded position and state, then returns the adapter's own array, so the
		// caller sees later changes to it.
		if (selectArray != null && selectArray.size() > 0) {
			for (int i = 0; i < selectArray.size(); i++) {
				int keyAt = selectArray.keyAt(i);
				Object object = selectArray.get(keyAt);
				logger.d("-----index==" + i + "---key==" + keyAt + "---Value==" + object);
				
			}
		} 
		return selectArray;
	}

	/**
	 * The category decides which of the layouts in getView applies; an unrecognised value falls
	 * back to the plain layout with the watch icon.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
}

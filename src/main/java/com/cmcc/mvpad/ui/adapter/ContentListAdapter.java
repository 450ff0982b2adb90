/*
 * Drives a content list in one of three modes, chosen by the constructor used: SHOW_LIST rows with
 * icon, name, description and play button; SHOW_GRID cells with image and name; and SHOW_GRIDLIST,
 * where each row is a MyGridView fed by a nested ContentListAdapter in SHOW_GRID mode over one
 * inner list. getCount and getView switch on showType to pick both the data source and the row
 * builder. Taps open the detail dialog through a BaseActivity context or start playback, and
 * content sets are first fetched with HttpBindingAsyncTask and answered on contentSetHandler,
 * which packs the episodes into a playlist.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.dialog.DetailsDialog;
import com.cmcc.mvpad.ui.view.MyGridView;
import com.cmcc.mvpad.ui.view.SyncImageView;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends BaseAdapter
{	
	/**
	 * Values for showType; getView maps SHOW_LIST and SHOW_GRID to their builders and treats any
	 * other value as SHOW_GRIDLIST.
	 */
	public static final int SHOW_GRID = 0;
	public static final int SHOW_LIST = 1;
	public static final int SHOW_GRIDLIST = 2;
	
	/**
	 * Caller tags for the grid-list constructor; CONTENTLISTACTIVITY selects six columns per row
	 * and DIALOGDETAILS selects four.
	 */
	public static final String CONTENTLISTACTIVITY = "contentlistactivity";
	public static final String DIALOGDETAILS = "dialogdetails";
	
	private ArrayList<Map<String, Object>> contentsList;//普通列表时的数据源
	/**
	 * Each outer element becomes one row, and the inner list fills that row's grid.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> gridlistArray;//双排列表（内容为GridView）的数据源
	/**
	 * Stays SHOW_LIST when the one-argument constructor is used.
	 */
	private int showType = SHOW_LIST;

	/**
	 * Set through setDialog and read only by the grid-list click handler.
	 */
	private DetailsDialog belongDialog;
	private MyLogger logger = MyLogger.getLogger();

	public int currentPosition = -1;
	public int gridListItemNum;
	
	private Context context;

	public ContentListAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The type argument goes straight into showType, so passing SHOW_GRIDLIST here would make
	 * getView read gridlistArray, which this constructor leaves unset.
	 */
	public ContentListAdapter(Context context, ArrayList<Map<String, Object>> contentsList, int type)
	{
		this(context);
		
		this.contentsList = contentsList;
		showType = type;
	}
	
	/**
	 * With a tag other than the two constants, gridListItemNum keeps its field default of 0.
	 */
	public ContentListAdapter(Context context, ArrayList<ArrayList<Map<String, Object>>> gridlistArray, String gridListType)
	{
		this(context);
		
		this.gridlistArray = gridlistArray;
		showType = SHOW_GRIDLIST;
		
		if(CONTENTLISTACTIVITY.equals(gridListType))
		{
			gridListItemNum = 6;
		}
		else if(DIALOGDETAILS.equals(gridListType))
		{
			gridListItemNum = 4;
		}
	}

	@Override
	public int getCount()
	{
		int n;
		
		// In grid-list mode the count is the number of rows, not items: three inner lists of six
		// maps give a count of 3.
		if(showType == SHOW_GRIDLIST)
		{
			n = gridlistArray == null ? 0 : gridlistArray.size();
		}
		else
		{
			n = contentsList == null ? 0 : contentsList.size();
		}
		return n;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		convertView = showType == SHOW_LIST ? getListItemView(position,convertView,parent) 
				:(showType == SHOW_GRID ? getGridItemView(position,convertView,parent) 
						: getGridListItemView(position,convertView,parent));
		
		return convertView;
	}
	
	private View getGridListItemView(final int position, View convertView, ViewGroup parent)
	{
		MyGridView gridListView;
		final ArrayList<Map<String, Object>> gridListItemArray;
		
		LayoutInflater factory = LayoutInflater.from(context);
		// convertView is ignored here, so every bind inflates a new grid and builds a new nested
		// adapter.
		gridListView = (MyGridView)factory.inflate(R.layout.a_contets_gridlist_item, null);
		gridListView.setAllowScroolYAxis(false);
		// For positions below getCount the modulo leaves the index unchanged; row 2 of 3 reads
		// inner list 2.
		gridListItemArray = gridlistArray.get(position % gridlistArray.size());
		
		if(gridListItemArray != null)
		{
			gridListView.setNumColumns(gridListItemNum);
			
			// Only the six-column layout gets explicit spacing and column width, in pixels; the
			// four-column layout keeps the values from the inflated layout.
			if(gridListItemNum == 6)
			{
				gridListView.setHorizontalSpacing(50);
				gridListView.setColumnWidth(220);
			}
			
			// The nested adapter only draws the cells, since clicks on them are handled by the
			// listener set on the inner grid below.
			ContentListAdapter adapter = new ContentListAdapter(context, gridListItemArray, ContentListAdapter.SHOW_GRID);
			gridListView.setAdapter(adapter);
			gridListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					if(gridListItemArray != null)
					{
						
						if(belongDialog != null)
						{
							// Pushing before dismissing keeps the contents the dialog showed on
							// its stack when the newly clicked item opens its own detail.
							if(belongDialog.getContentsStack() != null)
							{
								belongDialog.getContentsStack().push(belongDialog.getCurrentContents());//压栈
								
								belongDialog.dismiss(false);
							}
						}
						
						Map<String, Object> itemMap;
						
						// This position is the cell's index inside the inner grid, which shadows
						// the outer row position.
						itemMap = gridListItemArray.get(position % gridListItemArray.size());
						if(context instanceof BaseActivity)
						{
							((BaseActivity)context).showDetailDialog(null, itemMap);
						}
					}
				}
				
			});
		}
		return gridListView;
	}

	private View getListItemView(final int position, View convertView, ViewGroup viewGroup)
	{
		ListItemHolder holder;
		Map<String, Object> itemMap;
		String contentName;
		String contentDetails;
		String imageUrl;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.a_contets_list_item, null);
			holder = new ListItemHolder();
			
			holder.imageView = (SyncImageView)convertView.findViewById(R.id.content_icon);
			holder.btn_play = (ImageView)convertView.findViewById(R.id.contentList_btn_play);
			holder.contentName = (TextView)convertView.findViewById(R.id.contentName);
			holder.contentDetails = (TextView)convertView.findViewById(R.id.content_desc);
			
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row reuses the holder stored when the row was first inflated.
			holder = (ListItemHolder)convertView.getTag();
		}
		
		if(contentsList != null && contentsList.size() > 0)
		{
			itemMap = contentsList.get(position % contentsList.size());
			if(itemMap != null)
			{
				contentName = (String)itemMap.get("contentName");
				contentDetails = (String)itemMap.get("desc");
				imageUrl = (String)itemMap.get("imgUrl");
				// Empty strings replace missing values so that a recycled row does not keep the
				// previous item's text.
				if(contentName != null)
				{
					holder.contentName.setText(contentName);
				}
				else
				{
					holder.contentName.setText("");
				}
				if(contentDetails != null)
				{
					holder.contentDetails.setText(contentDetails);
				}
				else
				{
					holder.contentDetails.setText("");
				}
				holder.imageView.setImageUrl(imageUrl);
				// Listeners are set again on every bind so that a recycled row's handlers use its
				// current position, and they read contentsList at click time rather than capturing
				// the map.
				holder.imageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View clickedView) {
						Map<String, Object> itemMap1;
						itemMap1 = contentsList.get(position % contentsList.size());
						
						if(itemMap1 != null && context instanceof BaseActivity)
						{
							((BaseActivity)context).showDetailDialog(clickedView, itemMap1);
						}
					}
					
				});
				// A tap on the description does the same as a tap on the icon.
				holder.contentDetails.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View clickedView) {
						Map<String, Object> itemMap1;
						itemMap1 = contentsList.get(position % contentsList.size());
						
						if(itemMap1 != null && context instanceof BaseActivity)
						{
							((BaseActivity)context).showDetailDialog(clickedView, itemMap1);
						}
					}
					
				});
				holder.btn_play.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View clickedView) {
						
						Map<String, Object> itemMap1 = contentsList.get(position % contentsList.size());
						if(itemMap1 != null)
						{
							//点击播放按钮，播放当前内容（含单个内容和内容集）
							
							String playUrl = (String)itemMap1.get("playUrl");
							String contentUrl = (String)itemMap1.get("contentUrl");

							String category = (String)itemMap1.get("category");
							
							
							// The three frequency categories open the detail dialog from the play
							// button instead of playing directly.
							if(Contants.CATEGORY_FOR_FREQUENCY.equals(category) || Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) || Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category))
							{
								if(context instanceof BaseActivity)
								{
									((BaseActivity)context).showDetailDialog(clickedView, itemMap1);
								}
							}
							else if(Contants.CATEGORY_FOR_CONTENTSET.equals(category))//节目集
							{
								// A content set is fetched from contentUrl with a GET, and its
								// reply comes back to contentSetHandler, which starts playback.
								HttpBindingAsyncTask showDetailTask = new HttpBindingAsyncTask(contentSetHandler, HttpBindingAsyncTask.GET, contentUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);//处理节目集
								Controller.getInstance().execute(showDetailTask);
							}
							else
							{
								// Every other category, including a missing one, plays the item's
								// playUrl straight away.
								if( context instanceof BaseActivity)
								{
									((BaseActivity)context).requestPlay(playUrl, null, 1, false);
								}
							}
						}
					}
				});
			}
		}
		// Rows alternate backgrounds: position 0 gets the bg_listitem_1 drawable, position 1 a
		// solid grey of 118 in each channel, position 2 the drawable again.
		if(position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.bg_listitem_1);
		}
		else
		{
			convertView.setBackgroundColor(Color.argb(255, 118, 118, 118));
		}
		return convertView;
	}
	
	/**
	 * Created with no Looper argument, the Handler binds to the Looper of the thread that
	 * constructs the adapter, so construction needs a thread with a Looper, normally the UI
	 * thread.
	 */
	Handler contentSetHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			logger.d("------contentSetHandler--handleMessage");
			// Only message code 1 is handled; any other code is ignored after the log line.
			switch(msg.what)
			{
			case 1:
				// msg.obj is taken to be a map whose "contentSets" entry holds the episode maps.
				Map<String,Object> requestMap = (Map<String, Object>) msg.obj;
				List<Map<String, Object>> playlist = (List<Map<String, Object>>) requestMap.get("contentSets");
				
				Map<String, Object> requestMap_inner = new HashMap<String, Object>();
				requestMap_inner.put("play_list", playlist);//打包
				// Playback starts at the first episode, so playURL below is taken from index 0; a
				// missing or empty list leaves playURL as an empty string.
				requestMap_inner.put("current_index", 0);
				
				requestMap_inner.put("isDarma",true);
				
				String playURL = "";
				if(playlist!=null&&playlist.size()>0){
					 playURL = (String) playlist.get(0).get("playUrl");
				}
				
				if(context instanceof BaseActivity)
				{
					((BaseActivity)context).requestPlay(playURL, requestMap_inner, 1, false);//若当前是节目集，则打包成列表生成playlist
				}
				break;
			}
		}
	};
	
	private View getGridItemView(final int position, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;
		Map<String, Object> itemMap;
		String contentName;
		String imageUrl;
		
		if(convertView == null)
		{
			// Same grid cell layout as the nested grids in SHOW_GRIDLIST rows use, since those
			// rows run this adapter in SHOW_GRID mode.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_contets_grid_item, null);
			holder = new ViewHolder();
			
			holder.imageView = (SyncImageView)convertView.findViewById(R.id.itemimage);

			holder.textView = (TextView)convertView.findViewById(R.id.itemtext);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		if(contentsList != null && contentsList.size() > 0)
		{
			itemMap = contentsList.get(position % contentsList.size());
			if(itemMap != null)
			{
				contentName = (String)itemMap.get("contentName");
				imageUrl = (String)itemMap.get("imgUrl");
				if(contentName != null)
				{
					holder.textView.setText(contentName);
				}
				else
				{
					holder.textView.setText("");
				}
				holder.imageView.setImageUrl(imageUrl);
			}
		}
		return convertView;
	}
	
	public ArrayList<Map<String, Object>> getContentsList()
	{
		return contentsList;
	}

	/**
	 * Replaces the data source without calling notifyDataSetChanged; the click handlers of rows
	 * already bound read the new list.
	 */
	public void setContentsList(ArrayList<Map<String, Object>> contentslist)
	{
		this.contentsList = contentslist;
	}

	private static class ViewHolder
	{
		SyncImageView imageView;
		TextView textView;
	}
	
	/**
	 * Caches a list row's child views for reuse when the row is recycled.
	 */
	static class ListItemHolder
	{
		SyncImageView imageView;
		TextView contentName;
		TextView contentDetails;
		ImageView btn_play;
	}
	
	/**
	 * Links grid-list taps to the dialog that hosts this list; without it those taps open the
	 * detail without touching any dialog stack.
	 */
	public void setDialog(DetailsDialog dialog)
	{
		belongDialog = dialog;
	}
}

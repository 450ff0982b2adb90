/*
 * Binds a list of string-keyed maps to grid cells, each showing the map's "contentName" as text
 * and loading an image from its "imgUrl". A cell is inflated once and keeps a ViewHolder in its
 * tag, so a recycled cell is rebound without repeating the findViewById lookups. The data source
 * can be given at construction or swapped later through setContentsList.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.ui.view.MyTextView;
import com.cmcc.mvpad.ui.view.SyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class ContentGridAdapter extends BaseAdapter
{	
	public static final int SHOW_GRID = 0;
	public static final int SHOW_LIST = 1;
	public static final int SHOW_GRIDLIST = 2;
	
	public static final String CONTENTLISTACTIVITY = "contentlistactivity";
	public static final String DIALOGDETAILS = "dialogdetails";
	
	private ArrayList<Map<String, Object>> contentsList;//普通列表时的数据源
 
	public int currentPosition = -1;
	public int gridListItemNum;
	
	private Context context;

	public ContentGridAdapter(Context context)
	{
		this.context = context;
	}
	
	public ContentGridAdapter(Context context,ArrayList<Map<String, Object>> contentsList)
	{
		this(context);
		
		this.contentsList = contentsList;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero items, so an adapter built with the one-argument constructor
		// shows an empty grid until setContentsList supplies data.
		return contentsList == null ? 0 : contentsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the map at that position.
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
		return getGridItemView(position, convertView, parent);
	}
	
	private View getGridItemView(final int position, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;
		Map<String, Object> itemMap;
		String contentName;
		String imageUrl;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.a_contets_grid_item, null);
			holder = new ViewHolder();
			
			holder.imageView = (SyncImageView)convertView.findViewById(R.id.itemimage);

			holder.textView = (MyTextView)convertView.findViewById(R.id.itemtext);
			
			convertView.setTag(holder);
		}
		else
		{
			// A recycled cell already carries the holder created when it was first inflated.
			holder = (ViewHolder)convertView.getTag();
		}
		if(contentsList != null && contentsList.size() > 0)
		{
			// The position indexes the list directly, so it must lie below the list size.
			itemMap = contentsList.get(position);
			if(itemMap != null)
			{
				contentName = (String)itemMap.get("contentName");
				imageUrl = (String)itemMap.get("imgUrl");
				if(contentName != null)
				{
					holder.textView.setText(contentName);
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
	 * Replaces the data source without calling notifyDataSetChanged, so the caller has to trigger
	 * a refresh before the grid redraws.
	 */
	public void setContentsList(ArrayList<Map<String, Object>> contentslist)
	{
		this.contentsList = contentslist;
	}

	/**
	 * Caches a cell's child views so that getView does not look them up on every bind.
	 */
	private static class ViewHolder
	{
		SyncImageView imageView;
		MyTextView textView;
	}

}

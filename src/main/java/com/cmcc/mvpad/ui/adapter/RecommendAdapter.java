/*
 * Feeds a gallery with large recommendation images whose URLs come from the "bigImgUrl" key of
 * each map in the list. getCount reports a near-endless count and getView maps every position back
 * into the list by modulo.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.ui.view.SyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, Object>> contentsList;
    public static int DISPLAY_MODE_GRID = 0;
    public static int DISPLAY_MODE_LIST = 1;
    public int currentPosition = -1;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public RecommendAdapter(Context context, ArrayList<Map<String, Object>> contentsList) {
        this.context = context;
        this.contentsList = contentsList;
    }

    // effectively endless so the gallery can scroll around the list
    public int getCount() {
        // An empty list reports no items.
        return contentsList == null || contentsList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Returns the position, since positions run far past the list size.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new image view is built on every call and convertView is never reused. Position 12 in a
     * 5-item list loads item 2.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	SyncImageView imageView=new SyncImageView(context);
		if (contentsList != null && contentsList.size() > 0 ) {
			String imgUrl = (String)contentsList.get(position % contentsList.size()).get("bigImgUrl");
            imageView.setRecycled(false);
            imageView.setImageUrl(imgUrl);
        }
	
		// Sizes the image from two dimension resources; if this throws, the trace is printed and
		// the view is returned without these layout params.
		try {
			Gallery.LayoutParams layoutPar = new Gallery.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.p_index_recommend1_width),context.getResources().getDimensionPixelSize(R.dimen.p_index_recommend1_height));
			imageView.setLayoutParams(layoutPar);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return imageView;
    }

    static class ViewHolder{
        TextView textView;
        ImageView imageView;
    }


}

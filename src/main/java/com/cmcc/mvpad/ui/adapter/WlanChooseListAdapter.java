/*
 * Shows Wi-Fi scan results as rows with a lock icon, the SSID and a signal-strength icon,
 * recycling views through a holder. The lock icon depends on the security value returned by the
 * WifiAccessManager instance obtained from the context. The strength icon depends on the scan
 * level, bucketed by WifiManager.calculateSignalLevel into five steps.
 */
package com.cmcc.mvpad.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.wlan.WifiAccessManager;

import java.util.List;

/**
 * WLAN列表的适配器
 *
 */
public class WlanChooseListAdapter extends BaseAdapter{
	/**
	 * 布局加载器
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 扫描结果
	 */
	private List<ScanResult> scanResults;
	
	/**
	 * wifi管理的实例
	 */
	protected WifiAccessManager mWifiAccessManager;
	
	public WlanChooseListAdapter(Context context,List<ScanResult> scanResults){
		mInflater = LayoutInflater.from(context);
		this.scanResults = scanResults;
		// The instance is fetched once here and reused on every bind to classify security.
		mWifiAccessManager = WifiAccessManager.getInstance(context);
	}
	@Override
	public int getCount() {
		return scanResults!=null ? scanResults.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// Inflates and looks up the three child views only for a new row; recycled rows reuse the
		// holder in their tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.d_wlan_choose_list, null);
			holder = new ViewHolder();
			holder.signalLock = (ImageView) view.findViewById(R.id.d_signal_lock);
			holder.signalName = (TextView) view.findViewById(R.id.d_signal_name);
			holder.signalStrength = (ImageView) view.findViewById(R.id.d_signal_strength);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		//设置SSID前面的'小锁'
		if(mWifiAccessManager.getSecurity(scanResults.get(position))==0){
			holder.signalLock.setBackgroundResource(R.drawable.d_signal_lock_u);
		}else{
			holder.signalLock.setBackgroundResource(R.drawable.d_signal_lock_s);
		}
		
		//设置信号名
		holder.signalName.setText(scanResults.get(position).SSID);
		
		//设置信号强度图片
		int level = WifiManager.calculateSignalLevel(scanResults.get(position).level, 5);
		// With five levels the result runs from 0 for the weakest signal to 4 for the strongest,
		// and each value picks its own strength drawable.
		switch(level){
		case 0:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_0);break;
		case 1:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_1);break;
		case 2:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_2);break;
		case 3:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_3);break;
		case 4:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_4);break;
		case 5:
			holder.signalStrength.setBackgroundResource(R.drawable.d_signal_strength_5);break;
		}
		
		return view;
	}
	
	/**
	 * 视图缓存,保存信号锁标志、信号名和信号强度标志,这三个控件避免重复查找。
	 */
	static class ViewHolder {
		ImageView signalLock;		//是否加密
		TextView signalName;		//WLAN名
		ImageView signalStrength;	//WLAN信号强度
	}
}

/*
 * Shows search keywords in a fixed-size popup list. Clicking a row stores that row's search URL
 * and keyword in GlobalSetting and, if a handler was set, starts a GET request whose result goes
 * to that handler. The adapter draws the rows while keyWordList supplies the data read on click,
 * so both must be set, in matching order, before the user clicks.
 */
package com.cmcc.mvpad.ui.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;

import java.util.ArrayList;
import java.util.Map;

// 搜索popwindow

public class SearchPop extends PopupWindow {
    ListView listview;
    private ArrayList<Map<String, Object>> keyWordList = null; //存放搜索关键字数据
    private Handler keyClickHandler = null; //存放监听”关键字“的handler

    public SearchPop(Context mContext) {
        super(mContext);
        ViewGroup menuView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.d_listview, null);
        this.setContentView(menuView);
        // The inflated layout's root is the ListView itself, so the same object serves as both
        // content view and list.
        this.listview = (ListView) menuView;
        listview.setOnItemClickListener(onItemClick);
        this.setAnimationStyle(R.style.PopAnimation); //组件动画
        this.setHeight(231);
        this.setWidth(224);
        this.setFocusable(true);
        // The background drawable, together with the focusable and outside-touchable settings,
        // lets a touch outside close the popup.
        this.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
                .decodeResource(mContext.getResources(),
                        R.drawable.search_pop_bg)));
        this.setOutsideTouchable(true);
    }

    // 设置搜索适配器
    public void setAdapter(ListAdapter adapter) {
        listview.setAdapter(adapter);
    }

    public void setKeyWordData(ArrayList<Map<String, Object>> list) {
        this.keyWordList = list;
    }

    public void setKeyClickHandler(Handler handler) {
        this.keyClickHandler = handler;
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Each map must hold a String under searchUrl. The keyword entry is optional, and when
            // it is missing the previous GlobalSetting.baseKeyWord stays.
            GlobalSetting.searchResultUrl = (String) keyWordList
                    .get(position).get("searchUrl");
            if (keyWordList.get(position).containsKey("keyword")) {
                GlobalSetting.baseKeyWord = (String) keyWordList.get(position)
                        .get("keyword");
            }
            // With no handler set, a click only updates GlobalSetting and sends no request;
            // otherwise the task runs through Controller with the action cache type.
            if (keyClickHandler != null) { //发搜索请求, 请求结果在keyClickHandler中
                HttpBindingAsyncTask keywordsTask = new HttpBindingAsyncTask(
                        keyClickHandler, HttpBindingAsyncTask.GET, GlobalSetting.searchResultUrl,
                        HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                Controller.getInstance().execute(keywordsTask);
            }
        }
    };

}

/*
 * Shows a page of search results and lets the user page through it, re-sort it and play or inspect
 * items. setupData unpacks the response map passed in the intent into fields, and setupView
 * depends on those fields, so it needs setupData to have run first. initUiData merges live and
 * video rows into resultListMap, which the adapter displays. Paging, sorting and refresh all
 * request a URL from that response and hand the reply to refreshSearchResultHandler, which calls
 * resetData to rebuild the same fields and list. Row actions reach searchPageHandler from the
 * adapter and are forwarded by row index to the detail or play handlers.
 */
package com.cmcc.mvpad.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.adapter.VideoListViewAdapter;
import com.cmcc.mvpad.ui.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <strong>Title : SearchResultActivity</strong>. <br>
 * 搜索结果界面
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * Holds the result rows plus one header and one footer view, so list positions are one higher
     * than resultListMap indexes.
     */
    private MyListView listView = null;
    private TextView disPage = null; // 显示总页数与当前页数
    private TextView search_keyword = null; // 搜索关键字
    private TextView search_keynum = null;// 搜索结果个数

    /**
     * Raw response map; setupData and resetData refill every paging and sort field below from it.
     */
    private Map<String, Object> index = null;
    private ArrayList<Map<String, Object>> livingMap = null;
    private ArrayList<Map<String, Object>> videoMap = null;
    /**
     * Merged display list with live rows first, then video rows; the adapter holds this object and
     * the handlers index it by row number.
     */
    private ArrayList<Map<String, Object>> resultListMap = null;
    private VideoListViewAdapter adapter = null;// 搜索结果适配器

    /**
     * Parsed from the "currentPage" text and kept at its previous value when that key is absent.
     */
    private int currentPage = 0;// 当前页
    /**
     * Both page flags are true only when the map holds the String "1"; null, any other text or a
     * non-String value gives false.
     */
    private boolean isFirstPage=false;// 首页
    private boolean isLastPage = false;// 尾页
    /**
     * Set by listLoadHandler when MyListView reports the pull has gone past the header or footer;
     * the scroll listener pages only while it is true.
     */
    private boolean isAllowPaging;
    private String previousUrl = "";
    /**
     * Filled from the "moreSearchUrl" key.
     */
    private String nextPageUrl = "";
    private String totalCount = "";
    private String hotUrl = "";
    private String newUrl = "";
    /**
     * Kept as text and joined into the "current/total" page label, e.g. currentPage 2 and
     * totalPage "5" show "2/5".
     */
    private String totalPage = "";
    /**
     * "h" or "t" decides which sort button is shown; any other value leaves both buttons as they
     * are.
     */
    private String sortBy;
    /**
     * Values of msg.what that searchPageHandler tells apart; the adapter receives that handler.
     */
    public static int MSG_DETAIL = 0;
    public static int MSG_DO_PLAY = 1;

    private LinearLayout headerView;
    private LinearLayout footerView;
    private ImageView headerIcon;
    private TextView headerTextView;
    private ImageView footerIcon;
    private TextView footerTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.p_search);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // Requires an "intent_page" extra; without it hmp is null and the next line throws.
        HttpMapParcelable hmp = getIntent().getParcelableExtra("intent_page");
        index = hmp.getParcelMap();

        // Unchecked casts: a null entry stays null and initUiData skips it, while a value of
        // another type throws ClassCastException.
        livingMap = (ArrayList<Map<String, Object>>) index.get("livingResult");
        videoMap = (ArrayList<Map<String, Object>>) index.get("videoResult");
        // 获取总条数
        if (index.containsKey("count")
                && index.get("count") != null) {
            // Falls back to "0" below when the key is missing or null, so the count label always
            // has text.
            totalCount = (String) index.get("count");
        } else {
            totalCount = "0";
        }
        hotUrl = (String) index.get("hotUrl");
        newUrl = (String) index.get("newUrl");
        isLastPage = "1".equals(index.get("isLastPage"));
        isFirstPage = "1".equals(index.get("isFirstPage"));
        totalPage = (String) index.get("totalPage");
        previousUrl = (String) index.get("previousUrl");
        nextPageUrl = (String) index.get("moreSearchUrl");
        // 获取当前页
        if (index.get("currentPage") != null) {
            // Integer.parseInt throws NumberFormatException on non-numeric text; "3" gives 3.
            currentPage = Integer.parseInt((String) index.get("currentPage"));

        }
        index.get("pageSize");
        sortBy = (String)index.get("sort");
    }

    /**
     * Header and footer are inflated from the same layout, so each lookup is done on its own view
     * to get separate children. Both are added as non-selectable, and this runs before setupView
     * assigns the adapter.
     */
    private void setListHeaderAndFooter(MyListView listView) {
        headerView = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.c_listview_headerview, null);
        footerView = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.c_listview_headerview, null);
        headerIcon = (ImageView) headerView.findViewById(R.id.headview_icon);
        headerTextView = (TextView) headerView.findViewById(R.id.headview_text);
        footerIcon = (ImageView) footerView.findViewById(R.id.headview_icon);
        footerTextView = (TextView) footerView.findViewById(R.id.headview_text);
        headerTextView.setText(R.string.pulldown_load_more);
        footerTextView.setText(R.string.pullup_load_more);
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setUiHandler(listLoadHandler);
    }
    @Override
    protected void setupView() {
        // Builds resultListMap first so the size check below has a list to test.
        initUiData();
        findViewById(R.id.btn_sort_hot).setOnClickListener(onClick);
        findViewById(R.id.btn_sort_new).setOnClickListener(onClick);

        listView = (MyListView) findViewById(R.id.searchresult_listview);
        setListHeaderAndFooter(listView);

        // INVISIBLE keeps the header's space; it is hidden on the first page because there is no
        // previous page to load.
        if(isFirstPage){
            headerView.setVisibility(View.INVISIBLE);
        }else{
            headerView.setVisibility(View.VISIBLE);
        }

        if(isLastPage){
            footerView.setVisibility(View.INVISIBLE);
        }else{
            footerView.setVisibility(View.VISIBLE);
        }

        listView.setUiHandler(listLoadHandler);
        listView.setOnScrollListener(listScroolListener);
        // With no rows, no adapter is set, both sort buttons are disabled and the label reads
        // "0/0".
        if (resultListMap.size()>0) {
            adapter = new VideoListViewAdapter(cxt, resultListMap,searchPageHandler);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClick);
            // The current sort's button is hidden so only the other ordering can be chosen.
            if ("h".equals(sortBy)) {
                findViewById(R.id.btn_sort_hot).setVisibility(View.GONE);
                findViewById(R.id.btn_sort_hot).setEnabled(false);
                findViewById(R.id.btn_sort_new).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sort_new).setEnabled(true);
            }else if ("t".equals(sortBy)) {
                findViewById(R.id.btn_sort_hot).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sort_hot).setEnabled(false);
                findViewById(R.id.btn_sort_hot).setEnabled(true);
                findViewById(R.id.btn_sort_new).setVisibility(View.GONE);
            }
            disPage = (TextView) findViewById(R.id.shuzi);
            disPage.setText(currentPage+"/"+totalPage); // 设置页码
        }else{
            disPage = (TextView) findViewById(R.id.shuzi);
            disPage.setText("0/0"); // 设置页码

            findViewById(R.id.btn_sort_hot).setEnabled(false);
            findViewById(R.id.btn_sort_new).setEnabled(false);
        }
        search_keyword = (TextView) findViewById(R.id.searchresult_keyname);
        search_keynum = (TextView) findViewById(R.id.searchresult_keynum);
        search_keyword.setText(GlobalSetting.baseKeyWord);
        search_keynum.setText(totalCount);
    }

    /**
     * Rebuilds resultListMap in place; clear() keeps the same list object the adapter holds. Each
     * row is reduced to the keys the adapter and handlers read: imgUrl, contentName, desc,
     * playUrl, isDarma and play_type. Video rows also carry contentUrl.
     */
    private void initUiData(){
        //整合当前显示的列表
        //添加内容列表
        if(resultListMap == null){
            resultListMap = new ArrayList<Map<String, Object>>();
        }else{
            resultListMap.clear();
        }

        if(livingMap != null){
            int liveSize = livingMap.size();
            for(int i=0; i<liveSize; i++){
                Map<String, Object> lMap = new HashMap<String, Object>();
                lMap.put("imgUrl", livingMap.get(i).get("imgUrl"));
                lMap.put("contentName", livingMap.get(i).get("contentName"));
                // Live rows take their description from nodeName and carry no contentUrl, so
                // detail lookups for them fetch nothing.
                lMap.put("desc", livingMap.get(i).get("nodeName"));
                lMap.put("playUrl", livingMap.get(i).get("playUrl"));
                // isDarma is set only when the source row has a category; without it the key is
                // absent and playHandler reads it as false.
                if(livingMap.get(i).containsKey("category")){
                    // String.valueOf lets a numeric category compare as text against the constant.
                    String category = String.valueOf(livingMap.get(i).get("category"));
                    if(Contants.CATEGORY_FOR_CONTENTSET.equals(category)){
                        lMap.put("isDarma", true);//剧集，先加载剧集列表再播放
                    }else{
                        lMap.put("isDarma", false);//播放
                    }
                }
                // Passed to requestPlay as the play type: 2 for live rows, 1 for video rows.
                lMap.put("play_type", 2);
                resultListMap.add(lMap);
            }

            logger.e("====================livingMap====================" + livingMap.toString());
        }

        if(videoMap != null){
            int videoSize = videoMap.size();
            for(int j=0; j<videoSize; j++){
                Map<String, Object> vMap = new HashMap<String, Object>();
                vMap.put("imgUrl", videoMap.get(j).get("imgUrl"));
                vMap.put("contentName", videoMap.get(j).get("contentName"));
                vMap.put("desc", videoMap.get(j).get("desc"));
                vMap.put("contentUrl", videoMap.get(j).get("contentUrl"));
                vMap.put("playUrl", videoMap.get(j).get("playUrl"));
                if(videoMap.get(j).containsKey("category")){
                    String category = String.valueOf(videoMap.get(j).get("category"));
                    if(Contants.CATEGORY_FOR_CONTENTSET.equals(category)){
                        vMap.put("isDarma", true);//剧集，先加载剧集列表再播放
                    }else{
                        vMap.put("isDarma", false);//播放
                    }
                }
                vMap.put("play_type", 1);
                resultListMap.add(vMap);
            }

            logger.e("====================videoMap====================" + videoMap.toString());
        }

        // On the call from setupView these views are not bound yet, so only the list is rebuilt
        // and setupView sets the texts later. On calls from resetData they are updated here.
        if(disPage != null){
            disPage.setText(currentPage+"/"+totalPage);
        }

        if(search_keyword != null && search_keynum != null){
            search_keyword.setText(GlobalSetting.baseKeyWord);
            search_keynum.setText(totalCount);
        }
        logger.d("----sortBy =="+sortBy);
        /**根据排序方式切换排序按钮*/
        if ("h".equals(sortBy)) {
            findViewById(R.id.btn_sort_hot).setVisibility(View.GONE);
            findViewById(R.id.btn_sort_new).setVisibility(View.VISIBLE);
        }else if ("t".equals(sortBy)){
            findViewById(R.id.btn_sort_hot).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_sort_hot).setEnabled(true);
            findViewById(R.id.btn_sort_new).setVisibility(View.GONE);
        }
    }

    /**
     * 重置搜索结果数据
     * */
    private void resetData(Map resetMap){
        // A null map leaves all state and the list unchanged.
        if(resetMap != null){
            index = resetMap;
            livingMap = (ArrayList<Map<String, Object>>) index.get("livingResult");
            videoMap = (ArrayList<Map<String, Object>>) index.get("videoResult");
            // Read without the "0" default that setupData applies.
            totalCount = (String) index.get("count");
            hotUrl = (String) index.get("hotUrl");
            newUrl = (String) index.get("newUrl");
            isLastPage = "1".equals(index.get("isLastPage"));
            isFirstPage = "1".equals(index.get("isFirstPage"));
            totalPage = (String) index.get("totalPage");
            previousUrl = (String) index.get("previousUrl");
            nextPageUrl = (String) index.get("moreSearchUrl");
            sortBy = (String)index.get("sort");
            // Header and footer visibility follow the new page flags before the list is rebuilt.
            if(isFirstPage){
                headerView.setVisibility(View.INVISIBLE);
            }else{
                headerView.setVisibility(View.VISIBLE);
            }

            if(isLastPage){
                footerView.setVisibility(View.INVISIBLE);
            }else{
                footerView.setVisibility(View.VISIBLE);
            }

            // 获取当前页
            if (index.get("currentPage") != null) {
                currentPage = Integer.parseInt((String) index.get("currentPage"));
            }

            if (index.get("pageSize") != null) {
                index.get("pageSize");
            }
            // Refreshes the merged list and, now that the views are bound, the page, keyword and
            // count labels.
            initUiData();
            // With rows, a new adapter is set over the same list object; with none, the old
            // adapter is notified so it shows the emptied list.
            if (resultListMap.size() > 0) {
                adapter = new VideoListViewAdapter(cxt, resultListMap,searchPageHandler);
                listView.setAdapter(adapter);
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void refresh() {
        // GlobalSetting.searchResultUrl is updated before every paging or sort request, so a
        // refresh reloads the last page and sort asked for.
        logger.e("---------------------url---------------------"+GlobalSetting.searchResultUrl);
        if(GlobalSetting.searchResultUrl != null){
            HttpBindingAsyncTask refreshTask = new HttpBindingAsyncTask(refreshSearchResultHandler, HttpBindingAsyncTask.GET,GlobalSetting.searchResultUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
            // isAutoRefresh is cleared right away, so only one automatic refresh skips the
            // progress dialog.
            if(isAutoRefresh){
                isAutoRefresh = false;
                refreshTask.setProcessDialogShow(false);
            }
            mController.execute(refreshTask);
        }
    }
    
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            // The global URL is stored before the request so a later refresh repeats this sort;
            // the reply goes to refreshSearchResultHandler.
            if (v.getId() == R.id.btn_sort_hot) {
                // 切换为最热
                GlobalSetting.searchResultUrl = hotUrl;
                HttpBindingAsyncTask refreshTask = new HttpBindingAsyncTask(
                        refreshSearchResultHandler, HttpBindingAsyncTask.GET,hotUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                mController.execute(refreshTask);
            } else if (v.getId() == R.id.btn_sort_new){
                // 切换为最新
                GlobalSetting.searchResultUrl = newUrl;
                HttpBindingAsyncTask refreshTask = new HttpBindingAsyncTask(
                        refreshSearchResultHandler, HttpBindingAsyncTask.GET,newUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                mController.execute(refreshTask);
            }
        }
    };
    
    private Handler refreshSearchResultHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The reply map goes to resetData, which ignores a null one.
            Map<String, Object> searchResultDataMap = (Map<String, Object>) msg.obj;
            resetData(searchResultDataMap);
        }
    };
    
    public Handler searchPageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.obj must be an Integer row index and is forwarded as the what of an empty
            // message, e.g. obj 3 makes the target handler read resultListMap.get(3).
            if (MSG_DETAIL == msg.what) {
                contentDetailHandler.sendEmptyMessage((Integer)msg.obj);
            }else if(MSG_DO_PLAY == msg.what){
                logger.e(msg.obj.toString());
                playHandler.sendEmptyMessage((Integer)msg.obj);
            }
            
        }
    };
    
    public Handler contentDetailHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // msg.what is an index into resultListMap; an index out of range throws
            // IndexOutOfBoundsException.
            Map<String, Object> content = resultListMap.get(msg.what);
            
            if(content != null)
                showDetailDialog(search_keyword, content);
            
            // Only rows with a contentUrl (video rows) start a detail request; its reply goes to
            // dialogHandler with no progress dialog.
            String contentUrl = (String) content.get("contentUrl");
            logger.e("=============contentUrl========"+ contentUrl);
            if(contentUrl != null){
                HttpBindingAsyncTask showDetailTask = new HttpBindingAsyncTask(
                        dialogHandler, HttpBindingAsyncTask.GET, contentUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                showDetailTask.setProcessDialogShow(false);
                mController.execute(showDetailTask);
            }
        }
    };

    public Handler playHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // msg.what is the row index passed on by searchPageHandler.
            Map<String, Object> content = resultListMap.get(msg.what);

            String playUrl = (String)content.get("playUrl");
            String contentUrl = (String)content.get("contentUrl");
            // An absent isDarma gives String.valueOf(null) = "null", which parseBoolean turns into
            // false, so the row is played directly.
            final boolean isDrama = Boolean.parseBoolean(String.valueOf(content.get("isDarma")));
            // play_type is 2 for live rows and 1 for video rows, as set by initUiData.
            final int type = Integer.parseInt(String.valueOf(content.get("play_type")));

            logger.e("================playUrl=========="+ playUrl);
            logger.e("================contentUrl=========="+ contentUrl);
            logger.e("================isDrama=========="+ isDrama);
            logger.e("================type=========="+ type);
            // Drama rows are played only after their episode list is fetched from contentUrl; the
            // reply goes to requesetContentSetHandler.
            if(isDrama){//电视剧，播放只能先加载详情，再播放相应的
                if(contentUrl != null){
                    HttpBindingAsyncTask requestPlayTask = new HttpBindingAsyncTask(requesetContentSetHandler, HttpBindingAsyncTask.GET, contentUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                    requestPlayTask.setProcessDialogShow(false);
                    mController.execute(requestPlayTask);
                }
            }else{
                // A missing or empty playUrl skips playback. Playback goes through cxt only when it is a
                // BaseActivity.
                if(playUrl != null && !"".equals(playUrl)&& cxt instanceof BaseActivity)
                    ((BaseActivity)cxt).requestPlay(playUrl, null, type, false);
            }
        }
    };

    Handler requesetContentSetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            logger.d("########## Msg.what = " + msg.what);

            // Only what 1 is acted on; every other value is ignored.
            switch(msg.what){

                case 1:
                    if(null == msg.obj){
                        logger.i("----- msg.obj == null 请先登录");
                    }else{
                        @SuppressWarnings("unchecked")
                        Map<String, Object> playData = (Map<String, Object>)msg.obj;
                        logger.i("****  Map<String, Object> playData = " + playData.toString());

                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> contentSetList = (ArrayList<Map<String, Object>>)playData.get("contentSets");

                        // Plays the first entry of contentSets, passing the whole list with
                        // current_index 0 and play type 1.
                        if(contentSetList != null && !contentSetList.isEmpty() && contentSetList.get(0) != null){
                            String playUrl = (String) contentSetList.get(0).get("playUrl");

                            if(playUrl != null && !"".equals(playUrl)){
                                Map<String, Object> requestMap = new HashMap<String, Object>();
                                requestMap.put("play_list", contentSetList);
                                requestMap.put("current_index", 0);
                                requestMap.put("isDarma", true);
                                // 跳转到播放界面
                                ((BaseActivity)cxt).requestPlay(playUrl, requestMap, 1, false);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    Handler listLoadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            
            // MyListView reports whether the pull is inside or past the header or footer area.
            // Going past arms paging and switches the text and icon to the load prompt, while
            // moving back disarms it; any other value is only logged.
            if(msg.what == MyListView.SCROLL_INSIDE_HEADEDORFOOTER){
                isAllowPaging = false;
                headerTextView.setText(R.string.pulldown_load_more);
                footerTextView.setText(R.string.pullup_load_more);
                headerIcon.setImageResource(R.drawable.icon_paging_load);
                footerIcon.setImageResource(R.drawable.icon_paging_load);

            }else if(msg.what == MyListView.SCROLL_OUTSIDE_HEADEDORFOOTER){
                isAllowPaging = true;
                headerTextView.setText(R.string.load_more);
                footerTextView.setText(R.string.load_more);
                headerIcon.setImageResource(R.drawable.icon_paging_upload);
                footerIcon.setImageResource(R.drawable.icon_paging_upload);
            }else{
                logger.d("---angle ==" + msg.what);
            }

        }
    };
    
    /**
     * Builds a PlayerContent with a single Video named from parentName, taking its URL from the
     * first entry of "urls", and opens VideoPlayerActivity. The what value must be 1, and "urls"
     * must be present and non-empty.
     */
    public Handler doPlayHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            logger.e("########## Msg.what = " + msg.what);
            switch(msg.what){
                case 1:
                    
                    Map<String, Object> allMap = (Map<String, Object>)msg.obj;
                    List<Object> contents = (List<Object>) allMap.get("urls");
                    Map<String, Object> content = (Map<String, Object>) contents.get(0);
                    
                    PlayerContent playObject = new PlayerContent();
                    List<Video> videoList = new ArrayList<Video>();
                    
                    Video video = new Video();
                    video.setName((String) content.get("parentName"));
                    video.setPlayUrl((String) content.get("url"));
                    
                    logger.e(">>>>>>>>>> video.name = " + video.getName());
                    logger.e(">>>>>>>>>> video.playUrl = " + video.getPlayUrl());
                    
                    videoList.add(video);
                    playObject.setVideoList(videoList);
                    playObject.setContentIndex(0);
                    playObject.setPlayType(1);
                    
                    Map<String, Object> playMap = new HashMap<String, Object>();
                    playMap.put("playContents", playObject);
                    accessNextPage(playMap, VideoPlayerActivity.class, false);
                    
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * <strong>Title : ListScroolListener</strong>. <br>
     * 列表滑动监听事件
     */
    private AbsListView.OnScrollListener listScroolListener = new AbsListView.OnScrollListener() {

        // Pages only once scrolling stops, and only when listLoadHandler has armed paging.
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {

            logger.d("Test--->scrollState ==" + scrollState);
            int firstPos = listView.getFirstVisiblePosition();
            int lastPos = listView.getLastVisiblePosition();
            int count = listView.getChildCount();
            // The count includes the header and footer, e.g. 10 rows give itemCount 12, so lastPos
            // 11 means the footer is in view.
            int itemCount = listView.getAdapter().getCount();
            logger.d("---firstPos==" + firstPos + "---lastPos==" + lastPos
                    + "--count==" + count + "--------itemCount==" + itemCount);

            // 滚动停止时判断
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                //滚动至顶部
                if (firstPos == 0 && 
                        isAllowPaging && !isFirstPage) {
                    logger.d("----");
                    // The URL is stored globally first so refresh reloads this page; the reply
                    // reaches resetData through refreshSearchResultHandler.
                    GlobalSetting.searchResultUrl = previousUrl;
                    HttpBindingAsyncTask refreshTask = new HttpBindingAsyncTask(
                            refreshSearchResultHandler, HttpBindingAsyncTask.GET,previousUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                    mController.execute(refreshTask);
                } else if (isAllowPaging&& !isLastPage
                        && lastPos  == itemCount - 1) {
                    // 滚动到底部
                    GlobalSetting.searchResultUrl = nextPageUrl;
                    HttpBindingAsyncTask refreshTask = new HttpBindingAsyncTask(
                            refreshSearchResultHandler, HttpBindingAsyncTask.GET,nextPageUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                    mController.execute(refreshTask);
                }

            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };
}

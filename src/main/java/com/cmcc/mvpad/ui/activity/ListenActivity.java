/*
 * Displays a server-supplied catalogue page as category tabs plus content items, shown either in a
 * pull-to-refresh grid or in a list. Every request goes through sendGetData, which blanks the
 * current view and runs an HttpBindingAsyncTask whose reply arrives in sortHandler. sortHandler
 * hands the reply to updateData, which stores the tabs, items, paging URLs and page flags in
 * fields, and then rebuilds the tabs and the content view from those fields. Tab clicks, pulls on
 * the grid, scroll stops in the list and refresh() all set refreshUrl to the URL they load, so
 * that a later refresh repeats the last page shown.
 */
package com.cmcc.mvpad.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.ui.adapter.ContentGridAdapter;
import com.cmcc.mvpad.ui.adapter.ContentListAdapter;
import com.cmcc.mvpad.ui.view.MyListView;
import com.cmcc.mvpad.ui.view.pulgridview.PullToRefreshBase;
import com.cmcc.mvpad.ui.view.pulgridview.PullToRefreshGridView;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.Map;

public class ListenActivity extends BaseActivity {

	/**
	 * Used three ways: the grid's column count, the row size in transformGridList, and the row
	 * arithmetic that detects the list footer in listScroolListener.
	 */
	private static final int GRID_COLUMN_NUM = 6;
	/**
	 * The server sends its boolean flags (isSelect, isFirstPage, isLastPage) as strings; only "1"
	 * counts as true, and a missing flag counts as false.
	 */
	private static final String FLAG_TRUE = "1"; 

	private RadioGroup tabGroup;
	private GridView mGridView;
	private ContentListAdapter listAdapter, gridListAdapter;
	private ContentGridAdapter mAdapter;
	private MyListView contentListView;
	private PullToRefreshGridView mPullRefreshGridView;
	private LinearLayout headerView, footerView;
	private TextView headerTextView, footerTextView, pageInfo;
	private ImageView headerIcon, footerIcon;
	private ImageButton displayMode;

	/** Whether contents are shown as a grid (true) or a list (false) */
	private boolean isShowGrid = true;
	/** Whether the list has been pulled far enough to allow paging */
	private boolean isAllowPaging;
	/** Whether the current request is a refresh */
	private boolean isRefresh = false;

	/** Category tabs ("nodes") */
	private ArrayList<Map<String, Object>> nodeList;
	/** Content items ("contents") */
	private ArrayList<Map<String, Object>> contentList;
	/**
	 * Paging URLs from the last reply; null when the reply has none.
	 */
	private String prevPageUrl;
	private String nextPageUrl;
	private String refreshUrl;
	/**
	 * Kept as the server's strings; the page label is shown only when both the page index and the
	 * page count are present.
	 */
	private String pageCount, pageSize, currentPageIndex;
	private boolean isFirstpage, isLastPage;

	final MyLogger logger = MyLogger.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init(R.layout.p_contentlist);
		// Nothing is requested if refreshUrl is null or empty here, because sendGetData ignores
		// such URLs.
		sendGetData(refreshUrl);
	}

	/*
	 * Receives the result of the content request
	 */
	private Handler sortHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every reply, whatever its code, so a refresh flag set in refresh()
			// applies only to the one request it started.
			isRefresh = false;
			switch (msg.what) {
			case 1:
				Map<String, Object> contentsMap = (Map<String, Object>) msg.obj;
				logger.d("---ContentList is Get data");
				if (contentsMap != null) {
					logger.d("---ContentList is Get data and not null");
					// updateData has to run first, because the next two calls read the nodeList
					// and contentList fields it assigns.
					updateData(contentsMap);
					initRadioGroup(nodeList);
					initContent(contentList);
					if (currentPageIndex != null && pageCount != null) {
						pageInfo.setText(currentPageIndex + " / " + pageCount);
					}
				}
				break;
			}
		}
	};

	/**
	 * Shows the contents as a list
	 * 
	 * @param contentList
	 */
	private void initList(ArrayList<Map<String, Object>> contentList) {
		if (mPullRefreshGridView != null) {
			mPullRefreshGridView.setVisibility(View.GONE);
		}
		contentListView.setVisibility(View.VISIBLE);
		// Each call sets the style again and builds a new adapter; sendGetData calls this with
		// null to empty the list while a request runs.
		contentListView.setBackgroundColor(Color.argb(255, 79, 79, 79));
		contentListView.setDivider(this.cxt.getResources().getDrawable(R.drawable.divider));
		contentListView.setInsetGrid(false);
		listAdapter = new ContentListAdapter(ListenActivity.this, contentList, ContentListAdapter.SHOW_LIST);
		contentListView.setAdapter(listAdapter);
	}

	/**
	 * Shows the contents as a grid
	 * 
	 * @param contentList
	 */
	private void initGrid(ArrayList<Map<String, Object>> contentList) {
		if (contentListView != null) {
			contentListView.setVisibility(View.GONE);
		}
		mPullRefreshGridView.setVisibility(View.VISIBLE);
		// Called again on every load and mode switch, so the pull listener and the adapter are
		// replaced each time rather than added to.
		mGridView = mPullRefreshGridView.getRefreshableView();

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener() {
			@Override
			public void onRefresh() {

				Log.i("love", ".....");
				
				int upOrDown = mPullRefreshGridView.getUpOrDownMode();
				
				Log.i("love", "...mPullRefreshGridView.."+upOrDown);

				// 1: pulled down (previous page), 2: pulled up (next page)
				if (upOrDown == 1) {
					// updateData makes the head view visible only when the page is not the first
					// one, so pulling down on the first page loads nothing.
					if (mPullRefreshGridView.getHeadView().getVisibility() == View.VISIBLE) {
						refreshUrl = prevPageUrl;
						sendGetData(prevPageUrl);
					}
				} else if (upOrDown == 2) {
					if (mPullRefreshGridView.getFootView().getVisibility() == View.VISIBLE) {
						refreshUrl = nextPageUrl;
						sendGetData(nextPageUrl);
					}
				}
				// Called in every case, even when nothing was requested, so the pull indicator
				// never stays stuck.
				mPullRefreshGridView.onRefreshComplete();
			}
		});

		mAdapter = new ContentGridAdapter(cxt, contentList);
		mGridView.setNumColumns(GRID_COLUMN_NUM);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Splits the contents into rows of GRID_COLUMN_NUM items
	 * 
	 * @param contents
	 * @return the rows, or null if there are no contents
	 */
	private ArrayList<ArrayList<Map<String, Object>>> transformGridList(ArrayList<Map<String, Object>> contents) {
		// Example: 14 items give rows of 6, 6 and 2, closed at i = 5, 11 and 13 (the last index).
		// An empty or null input gives null, not an empty list.
		ArrayList<ArrayList<Map<String, Object>>> gridList = null;
		if (contents != null && contents.size() > 0) {
			ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
			gridList = new ArrayList<ArrayList<Map<String, Object>>>();
			int count = contents.size();
			for (int i = 0; i < count; i++) {
				listItem.add(contents.get(i));
				if ((i % GRID_COLUMN_NUM == (GRID_COLUMN_NUM - 1)) || i == count - 1) {
					gridList.add(listItem);
					listItem = new ArrayList<Map<String, Object>>();
				}
			}
			return gridList;
		} else {
			return gridList;
		}
	}

	/**
	 * Fills the category tabs
	 * 
	 * @param nodeList
	 */
	private void initRadioGroup(ArrayList<Map<String, Object>> nodeList) {
		if (nodeList == null || nodeList.size() == 0) {
			logger.d("-------initRadioGroup--\u8fd4\u56de\u6570\u636e\u9519\u8bef\uff01");
			return;
		}
		int num = nodeList.size();
		for (int i = 0; i < num; i++) {
			Map<String, Object> map = nodeList.get(i);
			if (map != null) {
				String nodeValue = (String) map.get("nodeName");
				// Tab i is the group's i-th child, so the layout must hold at least as many
				// RadioButton children as there are nodes. Its id becomes i, which
				// radioClickListener later reads back as the node index.
				RadioButton radioBtn = (RadioButton) tabGroup.getChildAt(i);
				radioBtn.setVisibility(View.VISIBLE);
				radioBtn.setId(i);
				if (nodeValue != null) {
					radioBtn.setText(nodeValue);
				}
				String isSelect = (String) map.get("isSelect");
				if (FLAG_TRUE.equals(isSelect)) {
					// check(i) finds the button by the id i set just above; if several nodes are
					// flagged, the last one ends up checked.
					tabGroup.check(i);
				}
				radioBtn.setOnClickListener(radioClickListener);
			}
		}
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The screen starts on the URL its tab passes as "intent_url" (categoryUrl for
		// ContentListActivity). Until a tab or page is chosen, refresh() requests this URL.
		refreshUrl = getIntent().getStringExtra("intent_url");
		if (refreshUrl == null) {
			refreshUrl = GlobalSetting.listenUrl;
		}
	}

	/**
	 * Clears the view and requests the given url
	 */
	private void sendGetData(String url) {

		// Null or empty URLs are ignored, which is what happens when a reply had no previous or
		// next URL.
		if (url != null && !"".equals(url)) {
			int cacheType = HttpBindingAsyncTask.CACHE_TYPE_SAVE;
			// The current view is emptied before the request, so it stays blank until sortHandler
			// fills it again.
			if (isShowGrid) {
				initGrid(null);
			} else {
				initList(null);
			}
			// The paging header and footer stay hidden until updateData shows them again from the
			// new reply's flags.
			headerView.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			
			mPullRefreshGridView.getHeadView().setVisibility(View.INVISIBLE);
			mPullRefreshGridView.getFootView().setVisibility(View.INVISIBLE);
			

			HttpBindingAsyncTask sortTask = new HttpBindingAsyncTask(sortHandler, HttpBindingAsyncTask.GET, url, cacheType);
			// The auto-refresh flag is used only once: that request runs with no progress dialog
			// and without refresh mode. Otherwise refresh mode is set only when refresh() started
			// the call.
			if (isAutoRefresh) {
				isAutoRefresh = false;
				sortTask.setProcessDialogShow(false);
			} else {
				if (isRefresh) {
					sortTask.setRefresh(true);
				}
			}
			mController.execute(sortTask);
		}
	}

	/*
	 * Shows the contents in the current display mode
	 */
	private void initContent(ArrayList<Map<String, Object>> _contentList) {
		if (isShowGrid) {
			initGrid(_contentList);
		} else {
			initList(_contentList);
		}
	}

	@Override
	protected void setupView() {
		tabGroup = (RadioGroup) findViewById(R.id.content_list_tab);
		contentListView = (MyListView) findViewById(R.id.show_list);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		setListHeaderAndFooter(contentListView);
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		
		mPullRefreshGridView.getHeadView().setVisibility(View.INVISIBLE);
		mPullRefreshGridView.getFootView().setVisibility(View.INVISIBLE);
		
		displayMode = (ImageButton) findViewById(R.id.display_mode_btn);
		pageInfo = (TextView) findViewById(R.id.contens_page_info);
		eventDispach();
	}

	/**
	 * Adds the paging header and footer to the list
	 * 
	 * @param listView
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
		// Added as non-selectable items, so they take list positions 0 and the last position,
		// which listScroolListener uses to find the ends.
		contentListView.addHeaderView(headerView, null, false);
		contentListView.addFooterView(footerView, null, false);
		// MyListView reports through listLoadHandler whether a pull has passed the header or
		// footer, and this sets isAllowPaging.
		contentListView.setUiHandler(listLoadHandler);
	}

	/**
	 * Registers the listeners
	 */
	private void eventDispach() {
		displayMode.setOnClickListener(clickListener);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setOnScrollListener(listScroolListener);
	}

	/**
	 * Stores the response data and updates the paging views
	 */
	private void updateData(Map<String, Object> data) {
		if (data != null) {
			// Missing keys leave these fields null; the casts assume the reply uses these Java
			// types.
			nodeList = (ArrayList<Map<String, Object>>) data.get("nodes");
			contentList = (ArrayList<Map<String, Object>>) data.get("contents");
			prevPageUrl = (String) data.get("previousUrl");
			nextPageUrl = (String) data.get("nextUrl");
			isFirstpage = FLAG_TRUE.equals((String) data.get("isFirstPage"));
			isLastPage = FLAG_TRUE.equals((String) data.get("isLastPage"));
			if (isFirstpage) {
				headerView.setVisibility(View.GONE);
				mPullRefreshGridView.getHeadView().setVisibility(View.INVISIBLE);
				// The list adapter is refreshed only on the first page, and only if one already
				// exists.
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else {
				headerView.setVisibility(View.VISIBLE);
				mPullRefreshGridView.getHeadView().setVisibility(View.VISIBLE);
			}
			if (isLastPage) {
				footerView.setVisibility(View.GONE);
				mPullRefreshGridView.getFootView().setVisibility(View.INVISIBLE);
			} else {
				footerView.setVisibility(View.VISIBLE);
				mPullRefreshGridView.getFootView().setVisibility(View.VISIBLE);
			}
			pageCount = (String) data.get("totalPage");
			pageSize = (String) data.get("pageSize");
			currentPageIndex = (String) data.get("page");
			logger.d("isFirstpage==" + isFirstpage + "---isLastPage==" + isLastPage + "--pageCount==" + pageCount + "---pageSize==" + pageSize + "--currentPageIndex=="
					+ currentPageIndex + "---prevPageUrl==" + prevPageUrl + "---nextPageUrl==" + nextPageUrl);
		}
	}

	// ******************listenner**********************

	/** Updates the header/footer when the list is pulled: 0 = not far enough, 1 = far enough to page */
	Handler listLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MyListView.SCROLL_INSIDE_HEADEDORFOOTER) {
				isAllowPaging = false;
				headerTextView.setText(R.string.pulldown_load_more);
				footerTextView.setText(R.string.pullup_load_more);
				headerIcon.setImageResource(R.drawable.icon_paging_load);
				footerIcon.setImageResource(R.drawable.icon_paging_load);
			} else if (msg.what == MyListView.SCROLL_OUTSIDE_HEADEDORFOOTER) {
				// Only this state allows listScroolListener to load another page when scrolling
				// stops.
				isAllowPaging = true;
				headerTextView.setText(R.string.load_more);
				footerTextView.setText(R.string.load_more);
				headerIcon.setImageResource(R.drawable.icon_paging_upload);
				footerIcon.setImageResource(R.drawable.icon_paging_upload);
			} else {
				logger.d("---angle ==" + msg.what);
			}
		}
	};

	/**
	 * Loads the selected category tab
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof RadioButton) {
				int checkedId = v.getId();
				logger.d("Test--->checkedId==" + checkedId);
				if (nodeList == null || nodeList.size() <= 0) {
					return;
				}
				// Ids are set to 0..n-1 in initRadioGroup, so for the current node list the modulo
				// leaves them unchanged.
				Map<String, Object> noteMap = nodeList.get(checkedId % nodeList.size());
				if (noteMap != null) {
					String isSelect = (String) noteMap.get("isSelect");
					// Tapping the tab that is already selected does not send a new request.
					if (!FLAG_TRUE.equals(isSelect)) {
						refreshUrl = (String) noteMap.get("nodeUrl");
						sendGetData(refreshUrl);
					}
				}
			}
		}
	};

	/**
	 * Toggles between grid and list display
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			logger.d("---display_mode_btn.onClick");
			if (v.equals(displayMode)) {
				if (isShowGrid) {
					// The button's background changes to name the mode that the next tap will
					// switch to.
					displayMode.setBackgroundResource(R.drawable.contents_show_grid_bg);
					isShowGrid = false;
				} else {
					isShowGrid = true;
					displayMode.setBackgroundResource(R.drawable.contents_show_list_bg);
				}
				// The stored contentList is shown again in the new mode, with no new request.
				initContent(contentList);
			}
		}
	};

	/**
	 * Shows the detail dialog of the clicked item
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			logger.d("---ContentActivity ----onItemClick");
			if (contentList != null && contentList.size() > 0) {
				// The id is the row's index in contentList, past the list's header row; the modulo
				// keeps it inside contentList, so the lookup cannot go out of range.
				Map<String, Object> content = contentList.get((int) id % contentList.size());
				if (content != null) {
					showDetailDialog(view, content);
				}
			}
		}
	};

	/**
	 * Loads the previous or next page when scrolling stops at the top or bottom
	 */
	private android.widget.AbsListView.OnScrollListener listScroolListener = new android.widget.AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			logger.d("Test--->scrollState ==" + scrollState);
			int firstPos = view.getFirstVisiblePosition();
			int lastPos = view.getLastVisiblePosition();
			int count = view.getChildCount();
			if (contentList != null) {
				int contentCount = contentList.size();
				logger.d("---firstPos==" + firstPos + "---lastPos==" + lastPos + "--count==" + count + "--------contentCount==" + contentCount);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // scrolling has stopped
					// Position 0 is the header row, so this branch runs when the header is on
					// screen and the pull passed it, and it wins over the next-page branch.
					if (firstPos == 0 && isAllowPaging && !isFirstpage) {

						logger.d("----");
						refreshUrl = prevPageUrl;
						sendGetData(prevPageUrl);
					} else if (isAllowPaging && !isLastPage) {
						boolean isLast = false;
						if (isShowGrid) {
							// With a header at 0, the grid rows are at 1..ceil(n/6) and the footer
							// comes after them. For 14 items, (14 - 1) / 6 + 2 = 4, with rows at 1
							// to 3.
							if (lastPos == (contentCount - 1) / GRID_COLUMN_NUM + 2) {
								isLast = true;
							}
						} else {
							// In list mode the items are at positions 1..n and the footer is at n
							// + 1.
							if (lastPos == contentCount + 1) {
								isLast = true;
							}
						}
						if (isLast) {
							refreshUrl = nextPageUrl;
							sendGetData(nextPageUrl);
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void refresh() {
		// Refreshes only once a reply with tabs has been shown, and reloads the last URL that was
		// requested.
		if (nodeList != null && nodeList.size() > 0) {
			isRefresh = true;
			sendGetData(refreshUrl);
		}
	}
}

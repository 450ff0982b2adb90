/*
 * Home screen that shows a looping gallery of top recommendations with dot indicators and a play
 * button, plus a row of tabs that each switch a one-row grid of content items. Its page map comes
 * either from the "intent_page" extra through setupData(Bundle) or, when that is absent, from a
 * fetch of GlobalSetting.indexUrl whose result reaches refreshHotPageHandler, which runs
 * setupData(Message) and then viewShow. setupView decides between these by whether indexMap is
 * already set, so the Bundle version of setupData must have run first. Listeners read shared
 * fields (playUrl, isJump, currentContensList and the rest) instead of capturing data, so they
 * follow each refresh; onResume and onPause start and stop the gallery's automatic scrolling.
 */
package com.cmcc.mvpad.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.ui.adapter.IndexRecommendGridAdapter;
import com.cmcc.mvpad.ui.adapter.RecommendAdapter;
import com.cmcc.mvpad.ui.view.MyGallery;
import com.cmcc.mvpad.ui.view.MyGridView;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;
import com.cmcc.mvpad.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页面
 */
public class IndexActivity extends BaseActivity {

	protected MyLogger logger = MyLogger.getLogger();

	private MyGallery firstRecommendGallery;// 第一排推荐显示(gallery)
	private TextView recommendDetail;// 推荐介绍
	private RadioGroup pointContainer;// 第一排推荐导航指示容器
	private ImageView btn_play;// 第一排推荐播放按钮
	private RadioGroup radionGroup;// 第二排推荐导航按钮（组，内容可能通常会变化）
	private MyGridView recommendGrid;// 显示内容(gridview)
	/**
	 * Page payload holding "firstRecommends" and "recommends"; it stays null until a setupData
	 * fills it, and setupView treats null as the cue to fetch it over the network.
	 */
	private Map<String, Object> indexMap = null;
	private ArrayList<Map<String, Object>> firstRecommends = null;
	private ArrayList<Map<String, Object>> secondRecommends = null;
	/**
	 * Items of the checked tab, shared by the grid adapter and the grid click listener.
	 */
	private ArrayList<Map<String, Object>> currentContensList = null;
	private RecommendAdapter galleryAdapter;// 第一排推荐(gallery)
	private IndexRecommendGridAdapter gridAdapter;// 显示内容（grid）
	/**
	 * This field and the four below it describe the gallery item selected last and are read by the
	 * play click. While isJump is still empty it matches neither "0" nor "1", so a tap does
	 * nothing.
	 */
	private String playUrl = "";
	private String firstCategory = "";
	private String firstcontentUrl = "";
	private String isJump = "";// 跳转类型 1:跳外网H5页面；0：跳内网详情
	private String jumpToWWWUrl = "";// 跳H5地址url
	private Context context = null;// 上下文
	/**
	 * True from refresh() until refreshHotPageHandler finishes, so that viewShow keeps the user's
	 * tab instead of checking tab 0.
	 */
	private boolean isRefresh;// 是否是刷新自定义标志变量

	/**
	 * Handles the album detail response (what 1 only): its "contentSets" list is sent to
	 * requestPlay as a playlist starting at index 0, together with the playUrl of the current
	 * gallery item.
	 */
	protected Handler requestContentSetDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				ArrayList<Map<String, Object>> contentSetList = (ArrayList<Map<String, Object>>) map
						.get("contentSets");
				if (cxt instanceof BaseActivity) {
					Map<String, Object> requestMap = new HashMap<String, Object>();
					requestMap.put("play_list", contentSetList);
					requestMap.put("current_index", 0);
					requestMap.put("isDarma", true);
					((BaseActivity) cxt).requestPlay(playUrl, requestMap,
							1, false);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Id of the last checked tab; viewShow makes tab ids equal their list positions, so this is
	 * also an index into secondRecommends, and it survives refreshes.
	 */
	private int currentCheckIndex = 0;

	/**
	 * Serves both the first fetch and refresh(). isRefresh is cleared only after viewShow, which
	 * needs to read it.
	 */
	private Handler refreshHotPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setupData(msg);
			viewShow();
			isRefresh = false;
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.d("-----IndexActivity-->onCreate");
		context = this;
		init(R.layout.p_index);
	};

	private void viewInit() {
		firstRecommendGallery = (MyGallery) findViewById(R.id.recommend_images);
		recommendDetail = (TextView) findViewById(R.id.recommend_detail);
		pointContainer = (RadioGroup) findViewById(R.id.index_gallery_navi_point_container);

		btn_play = (ImageView) findViewById(R.id.play_index);
		// Hidden until viewShow runs, so it cannot be tapped before any data exists.
		btn_play.setVisibility(View.INVISIBLE);

		radionGroup = (RadioGroup) findViewById(R.id.navigation_index);

		recommendGrid = (MyGridView) findViewById(R.id.grid_images);
		recommendGrid.setAllowScroolYAxis(false);
	}

	/**
	 * Views must already be bound by viewInit, because each listener is attached to one of those
	 * fields.
	 */
	private void eventDiapath() {
		firstRecommendGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if ((null != firstRecommends) && firstRecommends.size() > 0) {
					// Gallery positions are huge (viewShow starts near 1073741823), so the modulo
					// maps them back to a real item; with 5 items, position 1073741820 gives item
					// 0.
					int recommPosition = position % firstRecommends.size();
					Map<String, Object> content = firstRecommends.get(recommPosition);

					if (null != content) {
						playUrl = (String) content.get("playUrl");
						firstCategory = (String) content.get("category");
						firstcontentUrl = (String) content.get("contentUrl");
						isJump = (String) content.get("isJump");
						jumpToWWWUrl = (String) content.get("jumpToWWWUrl");
						recommendDetail.setText((String) content.get("desc"));
					}
					// Dot ids are 0..count-1 from viewShow, so this lights the dot that matches
					// the item.
					pointContainer.check(recommPosition);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logger.d("---playUrl==" + playUrl);
				if ("0".equals(isJump)) {// 是跳内网
					if (Contants.CATEGORY_FOR_CONTENTSET.equals(firstCategory)) {// 显示专辑详情
						HttpBindingAsyncTask showDetailTask = new HttpBindingAsyncTask(
								requestContentSetDataHandler, HttpBindingAsyncTask.GET, firstcontentUrl,
								HttpBindingAsyncTask.CACHE_TYPE_ACTION);
						showDetailTask.setProcessDialogShow(false);
						mController.execute(showDetailTask);
					} else if (Contants.CATEGORY_FOR_VIDEO.equals(firstCategory)) {
						if (context instanceof BaseActivity) {// 进入播放
							((BaseActivity) context).requestPlay(playUrl, null,
									1, false);
						}
					}
				} else if ("1".equals(isJump)) {// 是跳外网
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpToWWWUrl));
					startActivity(webIntent);
				}
			}
		});

		radionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				logger.d("---IndexActivity --onCheckedChanged---checkedId==" + checkedId);
				currentCheckIndex = checkedId;
				if ((null != secondRecommends) && (secondRecommends.size() > 0)) {
					// checkedId is used directly as a list index, which works because viewShow
					// sets each shown tab's id to its position and hides the rest.
					Map<String, Object> map = secondRecommends.get(checkedId);
					if (null != map) {
						currentContensList = (ArrayList<Map<String, Object>>) map.get("contents");
						gridAdapter = new IndexRecommendGridAdapter(IndexActivity.this, currentContensList);
						recommendGrid.setAdapter(gridAdapter);
						// One row only: one column per item and 160 px of width each, so 6 items
						// give a 960-wide grid.
						recommendGrid.setNumColumns(gridAdapter.getCount());
						recommendGrid.setLayoutParams(new LinearLayout.LayoutParams(gridAdapter
								.getCount() * 160, LinearLayout.LayoutParams.WRAP_CONTENT));

					}

				}
			}
		});

		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				logger.d("---ContentActivity ----onItemClick");
				if ((null != currentContensList) && currentContensList.size() > 0) {
					Map<String, Object> content = currentContensList.get(position
							% (currentContensList.size()));
					if (null != content) {
						showDetailDialog(view, content);
					}
				}
			}
		});
	}

	private void viewShow() {

		// 第一排推荐
		btn_play.setVisibility(View.VISIBLE);
		galleryAdapter = new RecommendAdapter(this, firstRecommends);
		firstRecommendGallery.setAdapter(galleryAdapter);
		if (null != firstRecommends && firstRecommends.size() > 0) {
			// 从中间位置开始，可以向两边循环滑动
			firstRecommendGallery.setSelection(1073741823 - 1073741823
					% firstRecommends.size());
		}
		// With this off, the selection callback fires only once a fling settles, so the play
		// fields change once per stop.
		firstRecommendGallery.setCallbackDuringFling(false);
		firstRecommendGallery.setSoundEffectsEnabled(false);

		// 指针导航点
		if ((null != firstRecommends) && firstRecommends.size() > 0) {
			if (null != pointContainer) {
				// Cleared first so that a refresh does not stack a second set of dots.
				pointContainer.removeAllViews();
				final int count = firstRecommends.size();
				for (int i = 0; i < count; ++i) {
					RadioButton radioBtn_1 = new RadioButton(this);
					radioBtn_1.setId(i);
					radioBtn_1.setFocusable(false);
					// The dots only show position; they cannot be tapped or focused.
					radioBtn_1.setEnabled(false);
					radioBtn_1.setButtonDrawable(R.drawable.radio_point_bg);
					pointContainer.addView(radioBtn_1, i);
				}
			}
		}

		// 第二排推荐
		if (null != secondRecommends) {
			for (int i = 0; i < secondRecommends.size(); i++) {
				Map<String, Object> map = secondRecommends.get(i);
				// Tabs are existing children of the layout that get reused and relabelled, not
				// created here.
				RadioButton radioBtn = (RadioButton) radionGroup.getChildAt(i);
				if (null != map) {
					radioBtn.setText((String) map.get("nodeName"));
				}
				radioBtn.setVisibility(View.VISIBLE);
				// Makes checkedId in the tab listener equal this list index.
				radioBtn.setId(i);

				logger.d("----on Refresh RadioGroup isREfresh ==" + isRefresh);

				// Only the first load forces tab 0; a refresh keeps currentCheckIndex. Checking
				// also fires the tab listener, and the grid is then rebuilt again below.
				if (i == 0 && !isRefresh) {
					radionGroup.check(0);
					
				}

			}
			// Tabs left over from a longer earlier list are hidden, so none is tapped with an id
			// past the list.
			for (int i = secondRecommends.size(); i < radionGroup.getChildCount(); i++) {
				radionGroup.getChildAt(i).setVisibility(View.GONE);
			}
		}

		// 下面show内容
		gridAdapter = new IndexRecommendGridAdapter(IndexActivity.this, currentContensList);
		recommendGrid.setAdapter(gridAdapter);
		recommendGrid.setNumColumns(gridAdapter.getCount());
		recommendGrid.setLayoutParams(new LinearLayout.LayoutParams(gridAdapter.getCount() * 160,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	protected void setupData(Message msg) {
		// A null message falls back to the intent extra.
		if (null != msg) {
			indexMap = (Map<String, Object>) msg.obj;
		} else {
			HttpMapParcelable hmp = (HttpMapParcelable) getIntent().getParcelableExtra("intent_page");
			indexMap = hmp.getParcelMap();
		}

		if (null != indexMap) {
			firstRecommends = (ArrayList<Map<String, Object>>) indexMap.get("firstRecommends");
			secondRecommends = (ArrayList<Map<String, Object>>) indexMap.get("recommends");
			if ((null != secondRecommends) && (secondRecommends.size() > 0)) {
				// Clamps the saved tab to at most the list size. If the old tab is past the new
				// list (tab 3 with 2 entries gives 2, and 2 is not < 2), currentContensList keeps
				// its earlier contents.
				currentCheckIndex = secondRecommends.size() > currentCheckIndex ? currentCheckIndex
						: secondRecommends.size();
				if (currentCheckIndex < secondRecommends.size()) {
					Map<String, Object> content = secondRecommends.get(currentCheckIndex);
					if (null != content) {
						currentContensList = (ArrayList<Map<String, Object>>) content.get("contents");
					}

				}

			}
		}
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		HttpMapParcelable hmp = (HttpMapParcelable) getIntent().getParcelableExtra("intent_page");
		// Leaves indexMap null, which makes setupView fetch the page instead.
		if (hmp == null) {
			return;
		}
		indexMap = hmp.getParcelMap();

		if (null != indexMap) {
			firstRecommends = (ArrayList<Map<String, Object>>) indexMap.get("firstRecommends");
			secondRecommends = (ArrayList<Map<String, Object>>) indexMap.get("recommends");
			if ((null != secondRecommends) && (secondRecommends.size() > 0)) {
				// The first load always shows tab 0's contents.
				Map<String, Object> content = secondRecommends.get(0);
				if (null != content) {
					currentContensList = (ArrayList<Map<String, Object>>) content.get("contents");
				}
			}
		}
	}

	@Override
	protected void setupView() {
		viewInit();
		eventDiapath();
		if (null != indexMap) {
			viewShow();
		} else {
			HttpBindingAsyncTask indexTask = new HttpBindingAsyncTask(refreshHotPageHandler, HttpBindingAsyncTask.GET,
					GlobalSetting.indexUrl, HttpBindingAsyncTask.CACHE_TYPE_SAVE);
			mController.execute(indexTask);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logger.e("=====IndexActivity onDestory=====");
	};

	// 重新请求首页刷新
	@Override
	protected void refresh() {
		// Makes viewShow keep the current tab instead of checking tab 0.
		isRefresh = true;// 是否是刷新首页标志
		HttpBindingAsyncTask indexTask = new HttpBindingAsyncTask(refreshHotPageHandler, HttpBindingAsyncTask.GET,
				GlobalSetting.indexUrl, HttpBindingAsyncTask.CACHE_TYPE_SAVE);
		// 自动刷新
		if (isAutoRefresh == true) {
			// An automatic refresh is one-shot: the flag is reset and no progress dialog is shown
			// for it.
			isAutoRefresh = false;
			indexTask.setProcessDialogShow(false);
		}
		indexTask.setRefresh(true);
		mController.execute(indexTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.d("---onResume");
		// Started here and stopped in onPause, so the gallery scrolls only while the screen is in
		// the foreground.
		firstRecommendGallery.setAutoFling(true);// 自动滑动(放这里，每次恢复Activity都会自动滑动)
		if ((null != indexMap) && indexMap.containsKey("IsSendAutoLoginRequest")) {
			// String.valueOf accepts the flag whether it was stored as a Boolean or as a String.
			if ("true".equals(String.valueOf(indexMap.get("IsSendAutoLoginRequest")))) {
				Map<String, Object> map = DatabaseImpl.getInstance(MVApplication.getInstance())
						.queryUserInfo();
				if (null != map) {
					String phoneNum = (String) map.get("phoneNum");
					String pwd = (String) map.get("password");
					// Logs in only if the stored user row has auto-login turned on.
					if ("true".equals(map.get("isAutoLogin"))) {
						// 自动登录
						UserDivPopupWin.getInstance(cxt).sendAutoLoginRequest(phoneNum, pwd);
					}
				}
			}
			// Removed whatever its value, so later resumes never send the login again.
			indexMap.remove("IsSendAutoLoginRequest");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.d("---onPause");
		firstRecommendGallery.setAutoFling(false);// 停止自动滑动
	}

}

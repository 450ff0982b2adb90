/*
 * Shows a live TV programme grid for four days, from the day before yesterday to tomorrow, and
 * lets the user switch days, zoom the timeline, play a channel or book a reminder for an upcoming
 * programme. setupData asks the server for today's list, and LivingsRequestHandler passes the
 * reply to reSetPage. reSetPage stores it in mLivingsMap, whose per-day urls serve every later day
 * switch in setCurDay. LivingsView reports page swipes and cell taps through LivingsViewHandler,
 * which re-requests a day, starts playback or opens the booking dialog. Confirming a booking sends
 * reserveRequest, whose reply reserveHandler saves locally and shows in a result dialog.
 */
package com.cmcc.mvpad.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.Reserve;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.GetImageAsyncTask;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.ui.dialog.ApadDialog;
import com.cmcc.mvpad.ui.view.LivingsView;
import com.cmcc.mvpad.ui.view.SyncImageView;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Day indices used throughout: 0 day before yesterday, 1 yesterday, 2 today, 3 tomorrow. They
 * match the order of the days array in setCurDay and the button switch in onClickListener. The
 * current and previous page live in static LivingsView fields shared with the view.
 */
public class LivingActivity extends BaseActivity {

	private Context context ;
	/**
	 * While true, setCurDay marks its request with setRefresh(true), unless isAutoRefresh is also
	 * set, which takes precedence.
	 */
	private boolean isRefresh = false;	// set by refresh(), cleared when the day's data arrives
	
	private TextView mBeforeYesterday;
	private TextView mYesterday;
	private TextView mToday;
	private TextView mTomorrow;
	private ImageView mPlayButton;
	LivingsView mLivingsView;
	
	private ImageView mScaleMinus;
	private ImageView mScalePlus;
	private SeekBar mScaleSeekBar;
	
	// programme data of the currently shown day, including the urls of the four days
	private Map<String, Object> mLivingsMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so LivingsViewHandler can cast it to BaseActivity when starting playback of a
		// played programme.
		context = this;
		super.init(R.layout.p_livings);
	}
	
	// day of month in brackets, offset in days from the server date
	private String getDayOfDate(Date serverNow, int nDayOffset) {
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(serverNow);
		
		if (nDayOffset != 0) {
			cal.add(Calendar.DAY_OF_YEAR, nDayOffset);	// day.
		}
		
		return "(" + cal.get(Calendar.DATE) + ")";
	}
	
	@Override
	protected void setupView() {
		
		// label the four selectable days with their dates
		Date serverNow = new Date(Utils.getServerTime());
		
		mBeforeYesterday = (TextView) findViewById(R.id.beforeYesterday);
		mBeforeYesterday.setText(getString(R.string.beforeYesterday) + getDayOfDate(serverNow, -2));
		mBeforeYesterday.setOnClickListener(onClickListener);

		mYesterday = (TextView) findViewById(R.id.yesterday);
		mYesterday.setText(getString(R.string.yesterday) + getDayOfDate(serverNow,-1));
		mYesterday.setOnClickListener(onClickListener);

		mToday = (TextView) findViewById(R.id.today);
		mToday.setText(getString(R.string.today)+ getDayOfDate(serverNow, 0));
		mToday.setOnClickListener(onClickListener);
		// Today starts highlighted in the same colour setCurDay uses, matching the current page
		// index 2 set in setupData.
		mToday.setBackgroundColor(Color.parseColor("#CD3333"));

		mTomorrow = (TextView) findViewById(R.id.tomorrow);
		mTomorrow.setText(getString(R.string.tomorrow)  + getDayOfDate(serverNow, 1));
		mTomorrow.setOnClickListener(onClickListener);

		mPlayButton = (ImageView) findViewById(R.id.live_play);
		mPlayButton.setOnClickListener(onClickListenerPlay);

		mLivingsView = (LivingsView) findViewById(R.id.extends_view);
		mLivingsView.setHandler(LivingsViewHandler);
		
		mScaleSeekBar = (SeekBar) findViewById(R.id.scale_seekBar);
		// Range 0..36 starting at the midpoint 18, which refresh() also restores.
		mScaleSeekBar.setMax(36);
		mScaleSeekBar.setProgress(18);
		mScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int iProgress = seekBar.getProgress();
				logger.d("onStopTrackingTouch iProgress:" + iProgress);
				// Progress 0 is skipped, so the effective width scale is 1..36 and the view keeps
				// its previous scale at the far left.
				if (iProgress < 1 || iProgress > 36) {
					return;
				}
				mLivingsView.setWidthScale(iProgress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int iProgress = seekBar.getProgress();
				logger.d("onStartTrackingTouch iProgress:" + iProgress);
				if (iProgress < 1 || iProgress > 36) {
					return;
				}
				mLivingsView.setWidthScale(iProgress);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int iProgress = seekBar.getProgress();
				logger.d("onProgressChanged iProgress:" + iProgress);
				if (iProgress < 1 || iProgress > 36) {
					return;
				}
				mLivingsView.setWidthScale(iProgress);
			}
		});
		
		mScaleMinus = (ImageView) findViewById(R.id.scale_minus);
		mScaleMinus.setOnClickListener(onClickListenerScale);
		
		mScalePlus = (ImageView) findViewById(R.id.scale_plus);
		mScalePlus.setOnClickListener(onClickListenerScale);
	}
	
	
	/**
	 * Requests today's programme list.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		logger.d("GlobalSetting.liveUrl = " + GlobalSetting.liveUrl);
		// These static fields outlive the activity, so each entry resets them: today is current,
		// and -1 means there is no previous page.
		LivingsView.mPrevPageIndex =-1;
		LivingsView.mCurPageIndex = 2;
		// With no live url nothing is requested; mLivingsMap then holds no day urls, so the day
		// buttons only change the highlight.
		if(GlobalSetting.liveUrl != null && !("".equals(GlobalSetting.liveUrl))) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The server time is formatted as eight digits, year, month and day, and appended as
			// the day parameter.
			String serverToday = sdf.format(Long.valueOf(Utils.getServerTime()));
			String url = GlobalSetting.liveUrl + "&day=" + serverToday;
			HttpBindingAsyncTask livingsTask = new HttpBindingAsyncTask(LivingsRequestHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_LIVE);
			mController.execute(livingsTask);
		}
	}
	
    @Override
    protected void refresh() {
    	isRefresh = true;
    	// The previous page is cleared only when refreshing today.
    	if(LivingsView.mCurPageIndex == 2) {
    		LivingsView.mPrevPageIndex = -1;
    	}
    	mScaleSeekBar.setProgress(18);
    	mLivingsView.setWidthScale(18);
    	setCurDay(LivingsView.mCurPageIndex);
    }

	/**
	 * Shows the programme list of beforeYesterday, yesterday, today or tomorrow.
	 * 
	 * @param nPageIndex
	 */
	public void setCurDay(int nPageIndex) {
		logger.d("setCurDay nPageIndex----------------=" + nPageIndex);
		// Any index outside 0..3, such as -1 or 4, falls back to today.
		if (nPageIndex < 0 || nPageIndex > 3) {
			nPageIndex = 2;	// today
		}
		LivingsView.mCurPageIndex = nPageIndex;
		String[] days = { "beforeYesterdayUrl", "yesterdayUrl", "todayUrl", "tomorrowUrl" };
		// A day url is only known after a reply has filled mLivingsMap; before that, no request
		// goes out, but the highlight still moves.
		if (mLivingsMap.containsKey(days[nPageIndex])) {
			HttpBindingAsyncTask livingsTask = new HttpBindingAsyncTask(LivingsRequestHandler, HttpBindingAsyncTask.GET,
					(String) mLivingsMap.get(days[nPageIndex]), HttpBindingAsyncTask.CACHE_TYPE_LIVE);
			// An auto refresh wins and loads silently without the progress dialog; the flag is
			// cleared so only this one request is silent.
			if (isAutoRefresh) {
				isAutoRefresh = false;
				livingsTask.setProcessDialogShow(false);
			} else if (isRefresh) {
				livingsTask.setRefresh(true);
			}
			mController.execute(livingsTask);
		}

		// The grid is emptied at once so the old day is not shown while the new one loads;
		// reSetPage fills it when the reply arrives.
		mLivingsView.setMapData(null);
		
		// All four buttons are reset before the selected one is painted, so exactly one stays
		// highlighted.
		int nDefaultColor = R.drawable.living_cell_bg;
		mBeforeYesterday.setBackgroundResource(nDefaultColor);
		mYesterday.setBackgroundResource(nDefaultColor);
		mToday.setBackgroundResource(nDefaultColor);
		mTomorrow.setBackgroundResource(nDefaultColor);
		
		int nClickedColor = Color.parseColor("#CD3333");
		switch (nPageIndex) {
		case 0:
			mBeforeYesterday.setBackgroundColor(nClickedColor);
			break;
		case 1:
			mYesterday.setBackgroundColor(nClickedColor);
			break;
		case 2:
			mToday.setBackgroundColor(nClickedColor);
			break;
		case 3:
			mTomorrow.setBackgroundColor(nClickedColor);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies the programme data of one day.
	 * 
	 * @param livingsMap
	 */
	@SuppressWarnings("unchecked")
	private void reSetPage(Map<String, Object> livingsMap) {
		// The map is replaced before the channels check, so its day urls drive later switches even
		// when it has no channels. In that case the grid and the recommended channel are not
		// updated.
		this.mLivingsMap = livingsMap;
		
		if (!mLivingsMap.containsKey("channels")) {
			return;
		}
		List<Object> channels = (List<Object>) mLivingsMap.get("channels");
		for (int i = 0; i < channels.size(); i++) {
			Map<String, Object> channelMap = (Map<String, Object>) channels.get(i);
			String imgUrl = "";
			if (channelMap.containsKey("imgUrl")) {
				imgUrl = (String) channelMap.get("imgUrl");
			}
			
			// prefetch image.
			String imgFilePath = GlobalSetting.IMG_CACHE_PATH + Utils.getImgName(imgUrl);
			File file = new File(imgFilePath);
			if (!file.exists()) {
				GetImageAsyncTask imageTask = new GetImageAsyncTask(ImageHttpHandler, imgUrl);
				Controller.getInstance().executeImageTask(imageTask);
			}
		}//for
		
		// When the shown page equals the previous page and both are today, the previous page
		// returns to -1, the same state as on entry.
		if (LivingsView.mCurPageIndex == LivingsView.mPrevPageIndex) {
			if (LivingsView.mPrevPageIndex == 2) {
				LivingsView.mPrevPageIndex = -1;
			}
		}
			
		mLivingsView.setMapData(livingsMap);
		
		// recommended channel
		if (livingsMap.containsKey("recommendChannel")) {
			Map<String, Object> recommendChannel = (Map<String, Object>) livingsMap.get("recommendChannel");
			TextView channelName = (TextView) findViewById(R.id.recommendChannelName);
			if (recommendChannel.containsKey("channelName")) {
				channelName.setText((String) recommendChannel.get("channelName"));
			}
			
			TextView desc = (TextView) findViewById(R.id.desc);
			if (recommendChannel.containsKey("desc")) {
				desc.setText((String) recommendChannel.get("desc"));
			}
		
			SyncImageView channelImg = (SyncImageView) findViewById(R.id.channel_img); 
			if (recommendChannel.containsKey("imgUrl")) {
				channelImg.setImageUrl((String) recommendChannel.get("imgUrl"));
			}
		}
	}
	
    /**
     * Receives the programme list of a day.
     */
	Handler LivingsRequestHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				logger.d("LivingsRequestHandler");
				Map<String, Object> livingsMap = (Map<String, Object>) msg.obj;
				String requestUrl = "";
				if(livingsMap.containsKey("requestPlayUrl")){
					requestUrl = (String) livingsMap.get("requestPlayUrl");
				}
				// The day parameter of the reply's requestPlayUrl is stored under sysDate before
				// the map reaches the view. LivingsViewHandler reads that key from selected cells
				// to build a booking. Without requestPlayUrl the lookup runs on an empty string.
				String day = Utils.getValue(requestUrl, "day");
				livingsMap.put("sysDate", day);
				reSetPage(livingsMap);
				// Cleared only after the page is applied, so later setCurDay calls triggered by
				// the view are not treated as refreshes.
				isRefresh = false;
				break;
			}
		}
	};
	
	/** Day buttons: select the day and highlight its button */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			logger.d("onClickListener view-name=" + ((TextView)v).getText().toString());
			// Any unmatched view id falls back to today; a click on today also clears the previous
			// page.
			int nPageIndex = 2;
			int nViewId = v.getId();
			switch(nViewId) {
			case R.id.beforeYesterday:
				nPageIndex = 0;
				break;
				
			case R.id.yesterday:
				nPageIndex = 1;
				break;
				
			case R.id.today:
				LivingsView.mPrevPageIndex = -1;
				nPageIndex = 2;
				break;
				
			case R.id.tomorrow:
				nPageIndex = 3;
				break;
			}
			setCurDay(nPageIndex);
		}
	};
	
	/** Play button: plays the recommended channel */
	View.OnClickListener onClickListenerPlay = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			logger.d("onClickListenerPlay view-name");
			int nViewId = v.getId();
			switch(nViewId) {
			case R.id.live_play:
				// Each missing piece ends the click silently. The loop looks for the first channel
				// whose non-empty name equals the recommended one. Playback uses the recommended
				// playUrl, while the request map carries that channel's own programme list and
				// playUrl, in the same shape as the MSG_PLAYING path.
				if (null == mLivingsMap || mLivingsMap.size()==0) {
					return;
				}

				if (!mLivingsMap.containsKey("recommendChannel")) {
					return;
				}

				Map<String, Object> recommendChannel = (Map<String, Object>) mLivingsMap.get("recommendChannel");
				if (!recommendChannel.containsKey("playUrl") ||! recommendChannel.containsKey("channelName")) {
					return;
				}

				String recommendPlayUrl = (String) recommendChannel.get("playUrl");
				String recommendChannelName = (String) recommendChannel.get("channelName");
				if (!mLivingsMap.containsKey("channels")) {
					return;
				}
				List<Object> channels = (List<Object>) mLivingsMap.get("channels");
				for (int i = 0; i < channels.size(); i++) {
					Map<String, Object> channelMap = (Map<String, Object>) channels.get(i);
					String channelName = "";
					if (channelMap.containsKey("channelName")) {
						channelName = (String) channelMap.get("channelName");
					}
					if ("".equals(channelName) || !channelName.equals(recommendChannelName)) {
						continue;
					}
					Map<String, Object> requestMap = new HashMap<String, Object>();
		 			requestMap.put("Lives", (List<Object>) channelMap.get("livings"));
		 			requestMap.put("current_index",-1);
		 			requestMap.put("isDarma",false);
		 			requestMap.put("channelName", channelMap.get("channelName"));
		 			requestMap.put("playUrl", channelMap.get("playUrl"));
		 			
					((BaseActivity)cxt).requestPlay(recommendPlayUrl, requestMap, 2, false);
					break;
				}
				
				break;
			}
		}
	};
	
	/** Zoom buttons for the timeline width */
	View.OnClickListener onClickListenerScale = new View.OnClickListener() {
		public void onClick(View v) {
			logger.d("onClickListenerScale view-name");
			int nViewId = v.getId();
			int iProgress = -1;
			switch(nViewId) {
			case R.id.scale_minus:
				iProgress = mScaleSeekBar.getProgress();
				// The buttons step by one within 1..36 and do nothing at the ends. setProgress
				// also fires onProgressChanged, which applies the same scale again.
				if (iProgress <= 1) {
					return;
				}
				iProgress--;
				mScaleSeekBar.setProgress(iProgress);
				
				mLivingsView.setWidthScale(iProgress);
				break;
			case R.id.scale_plus:
				iProgress = mScaleSeekBar.getProgress();
				if (iProgress >= 36) {
					return;
				}
				iProgress++;
				mScaleSeekBar.setProgress(iProgress);
				
				mLivingsView.setWidthScale(iProgress);
				break;
			}
		}
	};
	
	Handler ImageHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetImageAsyncTask.IMAGE_GET_SUCCESS:
				logger.d("ImageHttpHandler------------------------");
				// The redraw lets the grid pick up the newly cached image.
				mLivingsView.invalidate();
				break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	Handler LivingsViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			logger.d("LivingsViewHandler msg=" + msg.toString());
			
			switch(msg.what) {
				case 1:
				{
					logger.d("LivingsViewHandler TASK_NOTIFY_DATA_RESPONSE");
					// Message 1 from the view reloads the current day through the same path as a
					// day switch.
					setCurDay(LivingsView.mCurPageIndex);
					break;
				}
				case LivingsView.MSG_SWITCH_PAGE:
				{
					// arg1 carries the new page index; an out-of-range value becomes today in
					// setCurDay.
					int nPageIndex = msg.arg1;
					setCurDay(nPageIndex);
					break;
				}
				case LivingsView.MSG_SELECTED_CELL:
				{
					// Three kinds of selection: an upcoming programme opens booking, a played one
					// starts playback with type 3, and a playing channel starts live playback with
					// type 2. Other arg1 values are ignored.
					if (LivingsView.MSG_TO_BE_PLAY == msg.arg1) {
						HashMap<String, Object> cloneMap = (HashMap<String, Object>)msg.obj;
						Bundle bundle = new Bundle();

						if (cloneMap.containsKey("contentName")) {
							bundle.putString("contentName", (String)cloneMap.get("contentName"));
						}
						if (cloneMap.containsKey("startTime")) {
							bundle.putString("startTime", (String)cloneMap.get("startTime"));
						}
						
						if (cloneMap.containsKey("sysDate")) {
							bundle.putString("sysDate", (String)cloneMap.get("sysDate"));
						}
						
						if (cloneMap.containsKey("nodeId")) {
							bundle.putString("nodeId", (String)cloneMap.get("nodeId"));
						}
						
						if (cloneMap.containsKey("contId")) {
							bundle.putString("contId", (String)cloneMap.get("contId"));
						}
						// The booking url is built and formatted just as reserveRequest builds it,
						// then looked up locally. A hit shows the already-reserved result without
						// any network request.
						IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
						String httpUrl = Utils.makeBookingUrl(bundle);
						String requestUrl = Utils.fomartRequestUrl(httpUrl);
						Reserve res = database.queryReserveByLiveParamUrl(requestUrl);
						
						if (res != null) /* already reserved */ {
							Bundle tmpBundle = new Bundle();
							tmpBundle.putString("result", "true");
							tmpBundle.putString("message", getResources().getString(R.string.reserve_ok_already));
							showDialog(Contants.DIALOG_TYPE_BOOKING_RESULT, tmpBundle);
						} else {
							
							// booking requires login
							if (GlobalSetting.isLogin) {
								showDialog(Contants.DIALOG_TYPE_BOOKING, bundle);
							} else {
								showMsg(R.string.not_login_validate);
								showLoginPopwin();
							}
						}
						break;
					} else if (LivingsView.MSG_PLAYED == msg.arg1) {
						HashMap<String, Object> cloneMap = (HashMap<String, Object>)msg.obj;
						// Only cells that carry a playUrl start playback; paramUrl is passed along
						// with it.
						if (cloneMap.containsKey("playUrl")) {
				 			Map<String, Object> requestMap = new HashMap<String, Object>();
				 			requestMap.put("isDarma",false);
				 			requestMap.put("channelName", cloneMap.get("channelName"));
				 			requestMap.put("playUrl", cloneMap.get("playUrl"));
				 			requestMap.put("paramUrl", cloneMap.get("paramUrl"));
				 			((BaseActivity)context).requestPlay((String)cloneMap.get("playUrl"), requestMap, 3, false);
				 		}
						break;
					} else if (msg.arg1 == LivingsView.MSG_PLAYING) {
						Map<String, Object> channelMap = (Map<String, Object>)msg.obj;
						Map<String, Object> requestMap = new HashMap<String, Object>();
			 			requestMap.put("Lives", (List<Object>) channelMap.get("livings"));
			 			requestMap.put("current_index",-1);
			 			requestMap.put("isDarma",false);
			 			requestMap.put("channelName", channelMap.get("channelName"));
			 			requestMap.put("playUrl", channelMap.get("playUrl"));
			 			
						((BaseActivity)cxt).requestPlay((String)channelMap.get("playUrl"), requestMap, 2, false);
						break;
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Request: Reserve
	 * @param bundle
	 */
	private void reserveRequest(Bundle bundle) {
		// Built the same way as the local lookup in LivingsViewHandler. The reply goes to
		// reserveHandler.
		String httpUrl = Utils.makeBookingUrl(bundle);
		String requestUrl = Utils.fomartRequestUrl(httpUrl);
		HttpBindingAsyncTask reserveTask = new HttpBindingAsyncTask(reserveHandler, HttpBindingAsyncTask.GET, requestUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		Controller.getInstance().execute(reserveTask);
	}
	
	Handler reserveHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			logger.d(">>>>reserveHandler msg = " + msg.toString());
			switch (msg.what) {
			case 1:
				Map<String, Object> reserveMap = (Map<String, Object>) msg.obj;
				Bundle bundle = new Bundle() ;
				if (reserveMap.containsKey("result")) {
					String result = (String) reserveMap.get("result");
					bundle.putString("result", result);
					// Only a "true" result that carries requestPlayUrl is saved locally. The view
					// then reloads its reserve map so the cell shows as booked. The result dialog
					// is shown for every reply, success or not.
					if ("true".equals(result) && reserveMap.containsKey("requestPlayUrl")) {
						IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
						Reserve res = new Reserve();
						res.liveParamUrl = (String)reserveMap.get("requestPlayUrl");
						database.saveReserve(res);
						mLivingsView.upgradeReserveMap();
					}
				}
				if (reserveMap.containsKey("message")) {
					bundle.putString("message", (String) reserveMap.get("message"));
				}
				if (reserveMap.containsKey("desc")) {
					bundle.putString("desc", (String) reserveMap.get("desc"));
				}
				if (reserveMap.containsKey("requestPlayUrl")) {
					bundle.putString("requestPlayUrl", (String) reserveMap.get("requestPlayUrl"));
				}
				showDialog(Contants.DIALOG_TYPE_BOOKING_RESULT, bundle);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		logger.d("---onCreateDialog-----");
		// The base class supplies the dialog for other ids; only the two booking ids are replaced
		// here.
		Dialog dialog = super.onCreateDialog(id, args);
		switch(id) {
		case Contants.DIALOG_TYPE_BOOKING:
			 dialog = showBookingDialog(args);
			 break;
		case Contants.DIALOG_TYPE_BOOKING_RESULT:
			dialog = showBookingResultDialog(args);
			break;
		}
		return dialog;
	}
	
	/**
	 * Reserve dialog.
	 * @param args
	 * @return
	 */
	private Dialog showBookingDialog(final Bundle args) {
		LinearLayout reserveView = (LinearLayout) getLayoutInflater().inflate(R.layout.d_reserve, null);
		TextView txtContentName = (TextView) reserveView.findViewById(R.id.content_name);
		TextView txtStartTime = (TextView) reserveView.findViewById(R.id.start_time);
		
		String contentName = args.getString("contentName");
		String startTime = args.getString("startTime");
		// The day label follows the current page: a start time on page 3 gets the tomorrow label
		// in brackets. Earlier days get no suffix.
		if (LivingsView.mCurPageIndex == 2) {
			startTime += "(" + getString(R.string.today) + ")";
		} else if (LivingsView.mCurPageIndex == 3){
			startTime += "(" + getString(R.string.tomorrow) + ")";
		}

		txtContentName.setText(getString(R.string.living_program_name) + contentName);
		txtStartTime.setText(getString(R.string.living_start_time) + startTime);
		return new ApadDialog(cxt).setView(reserveView)
				.setTitles(R.string.living_remind_confirm)
				.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent before dismissing and uses the same args the dialog
						// was built from.
						reserveRequest(args);
						dismissMyDialog(Contants.DIALOG_TYPE_BOOKING);
					}
				})
				.setNegativeButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMyDialog(Contants.DIALOG_TYPE_BOOKING);
					}
				})
				.setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dismissMyDialog(Contants.DIALOG_TYPE_BOOKING);
					}
				});
	}
	/**
	 * Reserve result.
	 * @param args
	 * @return
	 */
	private Dialog showBookingResultDialog(Bundle args) {
		String result = args.getString("result");
		String message = args.getString("message");
		// On success, a missing server message falls back to the success title, then the formatted
		// phone number is added between two fixed texts. Any other result, including none, shows
		// the failure title and drops the server message.
		if ("true".equals(result)) {
			if (message == null) {
				message = getResources().getString(R.string.reserve_ok_title);
			}
			message += getResources().getString(R.string.reserve_ok_msg_1);
			message += Utils.formatPhoneNum(GlobalSetting.curPhoneNum);
			message += getResources().getString(R.string.reserve_ok_msg_2);
		} else {
			message = getResources().getString(R.string.reserve_fail_title);
		}
		return new ApadDialog(cxt)
				.setTitles(R.string.dialog_tip)
				.setMessage(message)
				.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMyDialog(Contants.DIALOG_TYPE_BOOKING_RESULT);
					}
				});
	}
}

/*
 * Draws a scrollable TV program grid for one day. Each channel gets a row built from a nested map
 * of channels and their livings, and programs are laid left to right at WIDTH_SCALE pixels per
 * minute, under a fixed channel-name column and an hour header. mOriginX and mOriginY position the
 * grid beneath that fixed column and header. Touches go through a GestureDetector to doScroll, to
 * doFling (whose Scroller is stepped by animationHandler) and to a tap hit test that rebuilds the
 * same cell rectangles as onMyDraw. checkIsInPlayingTime classes each program as past, playing or
 * upcoming, using the static page index mCurPageIndex (0 to 3) and the server clock. Taps send
 * MSG_SELECTED_CELL to the handler from setHandler, and a second drag past either end of the day
 * sends MSG_SWITCH_PAGE with the new page index.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivingsView extends View{
	private static final MyLogger mLogger = MyLogger.getLogger("LivingsView");
	private int DAY_OF_MINUTES = 	24*60;						//24 hours, 1 day = 1440min
	/**
	 * Pixels per minute of air time. setWidthScale keeps it within 1..36, so a full day spans
	 * DAY_OF_MINUTES * WIDTH_SCALE pixels, which is 25920 at the default.
	 */
	private int WIDTH_SCALE = 		18;							//default value is 18, 
	private int RECT_HEIGHT = 		75;							//直播row高度
	private int CHANGENAME_MARGINTOP = 50;
	private int CHANNEL_NAME_WIDTH = 220;
	private final int TITLE_HEIGH = 30;
	/**
	 * Screen x of minute 0 of the shown day. Scrolling keeps it between getWidth() -
	 * DAY_OF_MINUTES * WIDTH_SCALE and CHANNEL_NAME_WIDTH, so minute 0 never sits right of the
	 * channel column.
	 */
	private int mOriginX 	= 		CHANNEL_NAME_WIDTH;
	/**
	 * Screen y of the top of the first channel row. Scrolling keeps it at or below TITLE_HEIGH and
	 * lowers it as rows move up under the header.
	 */
	private int mOriginY 	= 		TITLE_HEIGH;
	private int mTextSize = 		14;
	private int MARGIN_LEFT = 		10;
	Bitmap mBitmapCellBg = null;
	Bitmap mBitmapReview = null;
	Bitmap mBitmapReserve = null;
	
	//固定切换到第三天的playbilldata
	public static int mCurPageIndex = 2;						//左右切换日期标志
	/**
	 * Both page indices are static, so every instance shares them and they outlive a single view.
	 * A value of -1 here tells setMapData that no day has been shown yet, so it centers on the
	 * server's current time instead of jumping to one end of the day.
	 */
	public static int mPrevPageIndex = -1;						//左右切换日期时的上一次日期的页数
	
	private Paint mPaint;
	private Map<String, Object> mLivingsMap = new HashMap<String, Object>();	//直播数据
	private String mSysDate = "";
	Map<String, Object> mReserveMap = null;

	public static final int SWITCH_TO_LEFT = -1;
	public static final int SWITCH_TO_RIGHT = 1;
	public static final int NO_SWITCH = 0;
	/**
	 * doScroll arms mSwitchTo when a drag hits an end of the day. The next onDown sets mbSwitch
	 * only if it is armed, so switching days takes two touches: one to reach the edge and one to
	 * drag further.
	 */
	private int mSwitchTo = SWITCH_TO_LEFT;
	private boolean mbSwitch = false;									//切换日期标志
	private static final int HORIZONTAL_SCROLL_THRESHOLD = 10;			//切换日期的横向滑动阈值
	
	/**
	 * States returned by checkIsInPlayingTime. INDEPENDENT_TIME is also passed for header and
	 * channel cells so they get the plain black border.
	 */
	private final static int IN_PLAYING_TIME = 0;						//当前播出时间
	private final static int BEFORE_CUR_TIME = -1;						//回看时间
	private final static int AFTER_CUR_TIME = 1;						//预约时间
	private final static int INDEPENDENT_TIME = -2;						//与时间无关
	
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private android.os.Handler mHandler;
	public final static int MSG_PLAYING=0;			//playing
	public final static int MSG_TO_BE_PLAY=1;			//to be played
	public final static int MSG_PLAYED=-1;			//played
	
	public final static int MSG_SWITCH_PAGE=5001;	//切换列表数据
	public final static int MSG_SELECTED_CELL=5002;	//选中每个cell(回看，预约，直播)
	private static final int FLING_MIN_DISTANCE = 	50;
	private static final int FLING_MIN_VELOCITY = 	30; 
	/**
	 * What codes for animationHandler. Both run the same stepping code, which reposts the same
	 * what until the Scroller finishes.
	 */
	private static final int MSG_SCROLL = 			0;
	private static final int MSG_JUSTIFY = 			1;
	/**
	 * currX and getFinalX are both ints, so a difference below 1 means they are equal.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	

	public LivingsView(Context context) {
		super(context);
		mCxt 	= 	context;
		initPaint();
	}
	public LivingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCxt 	= 	context;
		initPaint();
	}
	public LivingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCxt 	= 	context;
		initPaint();
	}
	DisplayMetrics dm = null;
	/**
	 * Shared setup for all three constructors. The cast below requires the context to be a
	 * BaseActivity.
	 */
	private void initPaint() {
		mHandler = null;
		dm = ((BaseActivity) mCxt).getDevicesDisplayMetrics();
		// Dividing by density shrinks these sizes on denser screens: at density 1.5, RECT_HEIGHT
		// 75 becomes 50, MARGIN_LEFT 10 becomes 6 and CHANGENAME_MARGINTOP 50 becomes 33.
		// CHANNEL_NAME_WIDTH and TITLE_HEIGH stay in raw pixels.
		RECT_HEIGHT = (int)(RECT_HEIGHT / (dm.density));
		MARGIN_LEFT = (int)(MARGIN_LEFT / (dm.density));
		CHANGENAME_MARGINTOP = (int)(CHANGENAME_MARGINTOP / (dm.density));
		
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
		mGestureDetector = new GestureDetector(mGestureListener);
		// set false Long press, force to call mListener.onScroll
		mGestureDetector.setIsLongpressEnabled(false);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStyle(Paint.Style.STROKE);
		mScroller = new Scroller(mCxt);
		mBitmapCellBg = BitmapFactory.decodeResource(mCxt.getResources(), R.drawable.living_cell_bg);
		mBitmapReview = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_review);
		mBitmapReserve = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_reserve);
		// Loaded once here. Its keys are matched against the contentId taken from each upcoming
		// program's remindUrl, and upgradeReserveMap must be called to see later database changes.
		IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance()); 
		mReserveMap = database.queryAllReserve();
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * A null map only clears the drawing. A map without "sysDate" is stored without resetting the
	 * position or requesting a redraw, and onMyDraw draws none of its rows.
	 */
	public void setMapData(Map<String, Object> livingsMap) {
		mLivingsMap = livingsMap;
		if (mLivingsMap == null) {
			this.invalidate();
			return;
		}
		if(mLivingsMap.containsKey("sysDate")){
			mSysDate = (String)mLivingsMap.get("sysDate");
			mLogger.d("--------mSysDate=" + mSysDate);
			
			mLogger.d("setMapData mPrevPageIndex=" + mPrevPageIndex + ",mCurPageIndex=" + mCurPageIndex);
			if(mPrevPageIndex == -1) {
				mPrevPageIndex = mCurPageIndex;
				//启动时不需要初始左右滑动的标志,只有在第三天时才display那条竖线
				
				//mOriginX 设置为服务器当前时间
				Date serverNow = new Date(Utils.getServerTime());
				// Puts the server's current minute at the middle of the area right of the channel
				// column. At 10:30 with scale 18, 220 - 630*18 = -11120, and adding (1280-220)/2 =
				// 530 gives -10590, so 10:30 lands at x 750.
				mOriginX = CHANNEL_NAME_WIDTH - (serverNow.getHours()*60 + serverNow.getMinutes()) * WIDTH_SCALE;
				mOriginX += (1280-CHANNEL_NAME_WIDTH)/2; //居中显示当前时间
				// Near midnight the origin is clamped to -24860 at scale 18, which puts the day's
				// last minute at x 1060. In the first minutes of the day it is clamped to
				// CHANNEL_NAME_WIDTH: 00:10 would give 570 and becomes 220.
				if(mOriginX < 1280 - CHANNEL_NAME_WIDTH - DAY_OF_MINUTES * WIDTH_SCALE){
					mOriginX = 1280 - CHANNEL_NAME_WIDTH - DAY_OF_MINUTES * WIDTH_SCALE;
				}
				if(mOriginX > CHANNEL_NAME_WIDTH){
					mOriginX = CHANNEL_NAME_WIDTH;
				}
			}else {
				mLogger.d("setMapData mCurPageIndex%4=" + (mCurPageIndex%4));
				mLogger.d("setMapData mPrevPageIndex%4=" + (mPrevPageIndex%4));
				// The wrap cases are checked first because indices 0 and 3 compare the other way
				// round. Going forward from page 3 to page 0 shows the start of the day, and going
				// back from 0 to 3 shows its end.
				if(mCurPageIndex == 0 && mPrevPageIndex == 3) { //向右滚动一天,所以起点从最右边跳到最左端
					mOriginX = CHANNEL_NAME_WIDTH;
					mLogger.d("向右滑动一天,从最右边跳到最左端");
				} else if(mCurPageIndex == 3 && mPrevPageIndex == 0) {//向左滚动一天,所以起点从最左端跳到最右边
					mOriginX = 1280 - DAY_OF_MINUTES * WIDTH_SCALE;
					mLogger.d("向左滑动一天,从最左端跳到最右端");
				} else if(mCurPageIndex < mPrevPageIndex) {
					mOriginX = 1280 - DAY_OF_MINUTES * WIDTH_SCALE;
					mLogger.d("向左滑动一天");
				} else {
					mOriginX = CHANNEL_NAME_WIDTH;
					mLogger.d("向右滑动一天");
				}
			}
			mLogger.d("setMapData mOriginX 3 =" + mOriginX);
			// A new day also scrolls back to the first channel and disarms any pending day switch.
			mOriginY = TITLE_HEIGH;
			mSwitchTo = NO_SWITCH;
			mbSwitch = false;
			invalidate();
		}
	}
	
	/**
	 * Re-reads the reserve map and redraws, so reserve icons follow the database.
	 */
	public void upgradeReserveMap() {
		IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance()); 
		mReserveMap = database.queryAllReserve();
		invalidate();
	}
	
	/**
	 * Zooms while keeping the minute at the left edge of the program area fixed.
	 */
	public void setWidthScale(int widthScale){
		if(widthScale < 1) {
			widthScale = 1;
		}
		if(widthScale > 36) {
			widthScale = 36;
		}
		mLogger.d("setWidthScale WIDTH_SCALE:" + WIDTH_SCALE +",widthScale:" + widthScale);
		// This is the number of minutes between minute 0 and the channel column edge, at the old
		// scale. With mOriginX -10590 and scale 18 it is 10810 / 18 ≈ 600.6. At a new scale of 9
		// the origin becomes 220 - 5405 = -5185, still showing about 10:00 at the edge.
		float leftMinute = (float) Math.abs(CHANNEL_NAME_WIDTH - mOriginX) / WIDTH_SCALE;
		WIDTH_SCALE = widthScale;
		mOriginX = CHANNEL_NAME_WIDTH - (int)(WIDTH_SCALE * leftMinute);
		// The origin is reclamped against the current view width. Zooming out can push it back to
		// CHANNEL_NAME_WIDTH.
		if(mOriginX < getWidth() - DAY_OF_MINUTES * WIDTH_SCALE){
			mOriginX = getWidth() - DAY_OF_MINUTES * WIDTH_SCALE;
		}
		if(mOriginX > CHANNEL_NAME_WIDTH){
			mOriginX = CHANNEL_NAME_WIDTH;
		}
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		onMyDraw(canvas);
	}

	/**
	 * Paints in layers: program cells row by row, then each row's channel cell over its left part,
	 * then the hour header, then the corner cell, then the current-time line. Each later layer
	 * covers cells scrolled under the fixed column and header.
	 */
	private void onMyDraw(Canvas canvas) {
		// With no data or no channels list, only the cell background is stretched over the whole
		// view.
		if (mLivingsMap == null || mLivingsMap.size() == 0) {
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mBitmapCellBg, null, rect, null);
			return;
		}
		if(!mLivingsMap.containsKey("channels")){
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mBitmapCellBg, null, rect, null);
			return;
		}
		List<Object> channels = (List<Object>)mLivingsMap.get("channels");
		if(mLivingsMap.containsKey("sysDate")){
			
			mPaint.setColor(Color.WHITE);
			for(int i=0; i<channels.size(); i++){
				// Rows whose bottom lies above the header's bottom are fully hidden and skipped.
				// The loop ends at the first row whose top is below the view.
				if(i*RECT_HEIGHT+mOriginY < TITLE_HEIGH-RECT_HEIGHT) {
					continue;
				}
				if(i*RECT_HEIGHT+mOriginY > getHeight()) {
					break;
				}
				Map<String, Object> channelMap = (Map<String, Object>)channels.get(i);
				List<Object> livings = null;
				if(channelMap.containsKey("livings")) {
					livings = (List<Object>)channelMap.get("livings");
				}
				// nNextX is the next program's x offset from minute 0. Programs are placed end to
				// end by length, so a row is drawn as if its programs start at minute 0 and are
				// contiguous; startTime only feeds the state and the displayed text.
				int nNextX = 0;
				int nlivingCnt = livings == null ? 0 : livings.size();
				// A channel without livings gets one full-day cell with a hint. Its text is
				// anchored at the channel column edge so it stays visible while scrolling.
				if(nlivingCnt == 0) {
					Rect rect = new Rect(mOriginX + nNextX,i*RECT_HEIGHT+mOriginY,
							mOriginX + nNextX + DAY_OF_MINUTES*WIDTH_SCALE,
							(i+1)*RECT_HEIGHT+mOriginY);
					Point at = new Point(CHANNEL_NAME_WIDTH + MARGIN_LEFT, (i+1)*RECT_HEIGHT-30 + mOriginY);
					String hint = mCxt.getResources().getString(R.string.no_livings_of_the_channel);
					drawNormalCell(canvas, rect, hint, at,INDEPENDENT_TIME);
				}
				
				for(int j=0; j<nlivingCnt; j++){
					Map<String, Object> livingMap = (Map<String, Object>)livings.get(j);
					
					String contentName = "";
					if(livingMap.containsKey("contentName")){
						contentName = (String)livingMap.get("contentName");
					}
					String startTime = "";
					if(livingMap.containsKey("startTime")){
						startTime = (String)livingMap.get("startTime");
					}
					String length = "";
					if(livingMap.containsKey("length")){
						length = (String)livingMap.get("length");
					}
					
					//预约地址,用于取contentId
					String remindUrl = "";
					if(livingMap.containsKey("remindUrl")){
						remindUrl = (String)livingMap.get("remindUrl");
					}
					
					// Each living needs a numeric "length" in minutes, because Integer.parseInt
					// throws on an empty value. Cells wholly left of x 0 only advance nNextX, and
					// the first cell starting at or past the right edge ends the row.
					if(mOriginX + nNextX + Integer.parseInt(length)*WIDTH_SCALE<0) {
						nNextX += Integer.parseInt(length)*WIDTH_SCALE;
						continue;
					}
					if(mOriginX + nNextX >= getWidth()) {
						break;
					}
					
					Rect rect = new Rect(mOriginX + nNextX,i*RECT_HEIGHT+mOriginY,
							mOriginX + nNextX + Integer.parseInt(length)*WIDTH_SCALE,
							(i+1)*RECT_HEIGHT+mOriginY);
					
					int nIsInPlayingTime = checkIsInPlayingTime(mSysDate,startTime,length);
					
					int offPath;
					int scrollX;
					// A cell straddling the channel column edge has its text moved to that edge,
					// and offPath becomes its visible width. A cell from x 100 to 460 gives
					// offPath 460 - 220 - 10 = 230, with text at x 230. Any other cell uses its
					// full width less MARGIN_LEFT and starts its text at its own left edge.
					if(mOriginX+nNextX < CHANNEL_NAME_WIDTH 
							&& CHANNEL_NAME_WIDTH < (mOriginX + nNextX + Integer.parseInt(length)*WIDTH_SCALE)) {
						offPath = mOriginX + nNextX + Integer.parseInt(length)*WIDTH_SCALE - CHANNEL_NAME_WIDTH - MARGIN_LEFT;
						scrollX = CHANNEL_NAME_WIDTH;
					} else {
						offPath = Integer.parseInt(length)*WIDTH_SCALE - MARGIN_LEFT;
						scrollX = nNextX + mOriginX;
					}
					
					// Names and start times are cut to offPath pixels so they stay inside the
					// cell.
					contentName = trimText(contentName,offPath);
					Point at = new Point(MARGIN_LEFT + scrollX, rect.top+CHANGENAME_MARGINTOP);
					drawNormalCell(canvas, rect, contentName, at, nIsInPlayingTime);

					startTime = trimText(startTime,offPath);
					// The start time is drawn 16 pixels below the name, in orange for a playing
					// program. drawNormalCell resets the text size, so the 12 set below only
					// applies to this line.
					if(nIsInPlayingTime == IN_PLAYING_TIME) {
						mPaint.setColor(Color.parseColor("#BE7000"));
					} else {
						mPaint.setColor(Color.WHITE);
					}
					mPaint.setTextSize(12);
					canvas.drawText(startTime, at.x, at.y+16, mPaint);

					if(nIsInPlayingTime == BEFORE_CUR_TIME ) {
						int nStartX = 0;
						// The review icon is right-aligned at scrollX + offPath, and its left part
						// is cropped when space is short. For example, an icon 40 wide with
						// offPath 25 gives nStartX 15, so source x 15..40 is drawn at
						// scrollX..scrollX+25.
						if(offPath < mBitmapReview.getWidth()) {//目标区域放不下整张图时只显示部分图,否则全部显示
							nStartX = mBitmapReview.getWidth() - offPath;
						}
						Rect src = new Rect(nStartX, 0,mBitmapReview.getWidth(), mBitmapReview.getHeight());
						Rect dst = new Rect(scrollX+offPath-mBitmapReview.getWidth()+nStartX,
								(i+1)*RECT_HEIGHT-mBitmapReview.getHeight()-MARGIN_LEFT+mOriginY, 
								scrollX+offPath, (i+1)*RECT_HEIGHT-MARGIN_LEFT+mOriginY);
						canvas.drawBitmap(mBitmapReview, src, dst, mPaint);
					} else if(nIsInPlayingTime == AFTER_CUR_TIME) {
						// Upcoming programs show the reserve icon only when the contentId value in
						// remindUrl is a key of mReserveMap and the whole icon fits. Unlike the
						// review icon, it is not cropped.
						String contentId = Utils.getValue(remindUrl, "contentId");
						if (mReserveMap.containsKey(contentId)) {
							if(offPath >= mBitmapReserve.getWidth()) {//目标区域放不下图标时则不显示
								canvas.drawBitmap(mBitmapReserve, scrollX + offPath-mBitmapReserve.getWidth(),
										(i+1)*RECT_HEIGHT-mBitmapReserve.getHeight()-MARGIN_LEFT + mOriginY, mPaint);
							}
						}
					}
					
					// The next program starts exactly where this one ended.
					nNextX += Integer.parseInt(length)*WIDTH_SCALE;
				}
				
				// Painted after the row's programs, so it covers any of them scrolled under x
				// 0..CHANNEL_NAME_WIDTH.
				Rect rect = new Rect(0,i*RECT_HEIGHT+mOriginY,CHANNEL_NAME_WIDTH,(i+1)*RECT_HEIGHT+mOriginY);
				String channelName = "";
				if(channelMap.containsKey("channelName")){
					channelName = (String)channelMap.get("channelName");
				}
				
				String imgUrl = "";
				if(channelMap.containsKey("imgUrl")){
					imgUrl = (String)channelMap.get("imgUrl");
				}
				
				// The icon is read from the local image cache under a name derived from imgUrl. If
				// the file is missing or unreadable, only the name is drawn.
				String imgFilePath = GlobalSetting.IMG_CACHE_PATH + Utils.getImgName(imgUrl);
				File file = new File(imgFilePath);
				Bitmap bitmap = null;
				if(file.exists()) {
					try (FileInputStream in = new FileInputStream(file)) {
						bitmap = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
					}
				}
				Point at = new Point(MARGIN_LEFT + 60 + MARGIN_LEFT, (i+1)*RECT_HEIGHT-(int)(30/dm.density)+mOriginY);
				drawNormalCell(canvas, rect, channelName, at,INDEPENDENT_TIME);
				if(bitmap != null) {
					Matrix matrix = new Matrix();
					// Scaled by 1 / density, the same factor used for the row sizes, then drawn 5
					// pixels from the left and 3 below the row top.
					matrix.postScale(1/dm.density, 1/dm.density); //长和宽放大缩小的比例
					bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
					canvas.drawBitmap(bitmap, 5, i * RECT_HEIGHT + mOriginY + 3, mPaint);
				}
			}
			// One hour is 1440 * 18 / 24 = 1080 pixels at the default scale. All 24 hour cells are
			// drawn from mOriginX without culling.
			int nHourWidth = DAY_OF_MINUTES*WIDTH_SCALE/24;
			for(int i=0; i<24; i++){
				String strHour = i < 10 ? ("0" + i) + ":00" : i + ":00";
				Rect rect = new Rect(i*nHourWidth+mOriginX,0,(i+1)*nHourWidth+mOriginX,TITLE_HEIGH);
				Point at = new Point(i*nHourWidth+mOriginX + MARGIN_LEFT, TITLE_HEIGH-7);
				drawNormalCell(canvas, rect, strHour, at,INDEPENDENT_TIME);
			}
			// The corner cell goes last so it covers hour cells scrolled left under the channel
			// column.
			Rect rect = new Rect(0,0,CHANNEL_NAME_WIDTH,TITLE_HEIGH);
			Point at = new Point(MARGIN_LEFT + 58, TITLE_HEIGH-7);
			String hintChannel = mCxt.getResources().getString(R.string.channel);
			drawNormalCell(canvas, rect, hintChannel, at,INDEPENDENT_TIME);
			
			Date serverNow = new Date(Utils.getServerTime());  //按服务器返回的当前时间画条竖线
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");  
			String curDate = f.format(serverNow);
			// The now line appears only when sysDate (yyyyMMdd) is today by the server clock and
			// page 2 is shown. It runs from y 0 to the total height of all rows plus the header,
			// not shifted by mOriginY, and is skipped once it would fall inside the channel
			// column.
			if(mSysDate.equals(curDate) && mCurPageIndex == 2) {
				//画当前时间竖线
				mPaint.setColor(Color.parseColor("#FDEF2E"));
				int startX = mOriginX + (serverNow.getHours()*60 + serverNow.getMinutes()) * WIDTH_SCALE;
				int startY = 0;
				int stopX = startX + 0;
				int stopY = channels.size() * RECT_HEIGHT + startY + TITLE_HEIGH;
				if (startX >= CHANNEL_NAME_WIDTH) {
					canvas.drawLine(startX, startY, stopX, stopY, mPaint);
				}
			}
		}
	}

	private Context mCxt;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLogger.d("onTouchEvent Action=" + event.getAction() + ",X=" + event.getX()
				+ ", Y=" + event.getY());
		return mGestureDetector.onTouchEvent(event);
	}

	/** * 主体部分，用于捕捉屏幕的拖动事件 **/
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		/**
		 * DOWN类型拦截，这里一定要进行拦截, 否则收不到后面的消息事件 (不管是SCROLL,还是MOVE,还是UP..
		 */
		public boolean onDown(MotionEvent e) {
			mLogger.d("onDown Action=" + e.getAction()
					+ ",X=" + e.getX()
					+ ", Y=" + e.getY());
			// Stopping the Scroller halts animationHandler's chain, so the finger takes over from
			// the current origin.
			mScroller.forceFinished(true); // 停止初始滑动造成的滑动
			// Arms the day switch for this touch only if the previous drag ended at an edge.
			if (mSwitchTo != NO_SWITCH) {
				mbSwitch = true;
			}
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			doFling(e1, e2, (int) velocityX, (int) velocityY);
			return true;
		}
		
		// 滑动操作
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
			// Only the first onScroll after such a down can switch days, because mbSwitch is
			// cleared at once; a first movement under the threshold falls through to a normal
			// scroll. distanceX is the previous x minus the current x, so a negative value means
			// the finger moves right, toward earlier times.
			if (mbSwitch) {
				mbSwitch = false;
				if (mSwitchTo == SWITCH_TO_LEFT
						&& distanceX < -HORIZONTAL_SCROLL_THRESHOLD) {
					// With no handler the switch is dropped, the movement scrolls normally and
					// mSwitchTo stays armed.
					if (mHandler != null) {
						mSwitchTo = NO_SWITCH;
						Message msg = mHandler.obtainMessage();
						mPrevPageIndex = mCurPageIndex;
						mCurPageIndex--;
						// Page indices wrap within 0..3: 0 minus one gives 3, and 3 plus one gives
						// 0. mPrevPageIndex keeps the old page so setMapData can pick which end of
						// the new day to show.
						if(mCurPageIndex <= -1) {
							mCurPageIndex = 3;
						}
						// The handler receives only the new index in arg1. The view keeps showing
						// the old day until setMapData gives it new data.
						msg.arg1 = mCurPageIndex;
						msg.what = MSG_SWITCH_PAGE;
						mHandler.sendMessage(msg);//向左滑动切换到前一天message.
						return true;
					}
				} else if (mSwitchTo == SWITCH_TO_RIGHT
						&& distanceX > HORIZONTAL_SCROLL_THRESHOLD) {
					if (mHandler != null) {
						mSwitchTo = NO_SWITCH;
						Message msg = mHandler.obtainMessage();
						mPrevPageIndex = mCurPageIndex;
						mCurPageIndex++;
						if(mCurPageIndex >= 4) {
							mCurPageIndex = 0;
						}
						msg.arg1 = mCurPageIndex;
						msg.what = MSG_SWITCH_PAGE;
						mHandler.sendMessage(msg);//向右滑动切换到后一天message.
						return true;
					}
				}
			}
			doScroll((int) distanceX, (int) distanceY);
			return true;
		}

		// 点击事件 (单击事件)
		public boolean onSingleTapUp(MotionEvent e) {
			mLogger.d("onSingleTapUp...e.getAction() = " + e.getAction() + ", X=" + e.getX() + ",Y=" + e.getY());

			// The hit test mirrors onMyDraw's layout: cells end to end from mOriginX at
			// WIDTH_SCALE pixels per minute, and rows from mOriginY.
			if (mLivingsMap == null || mLivingsMap.size() == 0) {
				return false;
			}
			if (!mLivingsMap.containsKey("channels")) {
				return false;
			}
			List<Object> channels = (List<Object>) mLivingsMap.get("channels");
			if (mLivingsMap.containsKey("sysDate")) {
				// Rows with no livings produce no cells, so a tap on their hint cell selects
				// nothing.
				for (int i = 0; i < channels.size(); i++) {
					Map<String, Object> channelMap = (Map<String, Object>) channels.get(i);
					List<Object> livings = null;
					if (channelMap.containsKey("livings")) {
						livings = (List<Object>) channelMap.get("livings");
					}
					int nNextX = 0;
					int nlivingCnt = livings == null ? 0 : livings.size();
					for (int j = 0; j < nlivingCnt; j++) {
						Map<String, Object> livingMap = (Map<String, Object>) livings.get(j);
						String contentName = "";
						if (livingMap.containsKey("contentName")) {
							contentName = (String) livingMap.get("contentName");
						}
						String startTime = "";
						if (livingMap.containsKey("startTime")) {
							startTime = (String) livingMap.get("startTime");
						}
						String length = "";
						if (livingMap.containsKey("length")) {
							length = (String) livingMap.get("length");
						}

						RectF rect = new RectF(mOriginX + nNextX, i * RECT_HEIGHT + mOriginY,
								mOriginX + nNextX + Integer.parseInt(length) * WIDTH_SCALE,
								(i + 1) * RECT_HEIGHT + mOriginY);
						nNextX += Integer.parseInt(length) * WIDTH_SCALE;

						// pointerInRectF rejects taps on the channel column and header, so parts
						// of cells hidden under them are not hit.
						if (pointerInRectF(e, rect)) {//在目标区域内才进具体的按钮点击事件
							mLogger.d("onSingleTapUp contentName=" + contentName);
							// The copy keeps the added keys out of the shared data. The cast
							// requires each living map to be a HashMap.
							Map<String, Object> tmpMap = (HashMap<String, Object>)((HashMap<String, Object>) livingMap).clone();
							tmpMap.put("sysDate", mSysDate);
							tmpMap.put("nodeId", channelMap.get("nodeId"));
							
							int nIsInPlayingTime = checkIsInPlayingTime(mSysDate,startTime,length);
							// An upcoming program sends MSG_TO_BE_PLAY with the copy, which now
							// also holds sysDate and the channel's nodeId.
							if(nIsInPlayingTime == AFTER_CUR_TIME) {
								//预约
								if (mHandler != null) {
									Message msg = mHandler.obtainMessage();
									msg.what = MSG_SELECTED_CELL;
									msg.arg1 = MSG_TO_BE_PLAY;
									msg.obj = tmpMap;
									mHandler.sendMessage(msg);
									return true;
								}
							} else {
								if (mHandler != null) {
									Message msg = mHandler.obtainMessage();
									msg.what = MSG_SELECTED_CELL;
									// A past program sends MSG_PLAYED with the copy, plus the
									// channel's playUrl as "paramUrl" and its channelName.
									if (nIsInPlayingTime == BEFORE_CUR_TIME) {
										msg.arg1 = MSG_PLAYED;
										tmpMap.put("paramUrl",channelMap.get("playUrl"));
										tmpMap.put("channelName",channelMap.get("channelName"));
										msg.obj = tmpMap;
									} else if (nIsInPlayingTime == IN_PLAYING_TIME) {
										// A playing program sends the channel map itself rather
										// than the copy. When the living has a playUrl, it is
										// written into that channel map and stays there.
										msg.arg1 = MSG_PLAYING;
										if(livingMap.containsKey("playUrl")){
											channelMap.put("playUrl", livingMap.get("playUrl"));
										}
										msg.obj = channelMap;
									}
									mHandler.sendMessage(msg);
									return true;
								}
							}

							// A hit consumes the tap even without a handler.
							return true;
						}
					}

				}
				// Once data with sysDate is loaded, a tap on no cell still returns true; without
				// sysDate it returns false.
				return true;
			}
			return false;
		}
	};
	
	/** * 处理屏幕拖动事件 ** @param distanceX x轴方向移动的距离 ** @param distanceY y轴方向移动的距离 **/
	private void doScroll(int distanceX, int distanceY) {
		if (mLivingsMap == null) {
			return;
		}
		mLogger.d("doScroll distanceX = " + distanceX + ", distanceY = " + distanceY);
		// Only the axis with the larger distance moves, so a diagonal drag scrolls one way.
		if (Math.abs(distanceX) > Math.abs(distanceY)) { // 横向滑动
			mOriginX -= distanceX;
			// Hitting either end arms mSwitchTo for the next touch, and any drag that stays inside
			// the range disarms it.
			if (mOriginX > CHANNEL_NAME_WIDTH) { // 滚到最左端, 可切换到前一天
				mOriginX = CHANNEL_NAME_WIDTH;
				mSwitchTo = SWITCH_TO_LEFT;
			} else if (mOriginX < getWidth() - DAY_OF_MINUTES * WIDTH_SCALE) { // 滚到最右端, 可切换到后一天
				mOriginX = getWidth() - DAY_OF_MINUTES * WIDTH_SCALE;
				mSwitchTo = SWITCH_TO_RIGHT;
			} else {
				mSwitchTo = NO_SWITCH;
			}
		} else {
			// If all rows fit under the header they stay pinned at TITLE_HEIGH. Otherwise the last
			// row's bottom cannot rise above the view's bottom: 20 rows of 50 in a 600 pixel view
			// give a lowest mOriginY of -400.
			mOriginY -= distanceY;	
			if (mOriginY > TITLE_HEIGH) {
				mOriginY = TITLE_HEIGH;
			}
			int nCnt = 0;
			if (mLivingsMap.containsKey("channels")){
				List<Object> channels = (List<Object>) mLivingsMap.get("channels");
				nCnt = channels.size();
			}
			if (RECT_HEIGHT * nCnt < getHeight() - TITLE_HEIGH) {
				mOriginY = TITLE_HEIGH;
			} else if (mOriginY + RECT_HEIGHT * nCnt < getHeight()) {
				mOriginY = getHeight() - RECT_HEIGHT * nCnt;
			}
		}
		invalidate();
	}
	
	/** * 处理屏幕滑动起来，然后放开时候的UP事件 * @param velocityX X轴滑动速度 * @param velocityY Y轴滑动速度 */
	private void doFling(MotionEvent e1, MotionEvent e2, int velocityX, int velocityY) {
		mLogger.d("doFling velocityX = " + velocityX + ", velocityY = " + velocityY);
		// The direction comes from the gesture's total movement. A fling shorter than 50 pixels or
		// slower than 30 pixels per second leaves the origin unchanged before the Scroller starts.
		float offPathX = e2.getX() - e1.getX();
		float offPathY = e2.getY() - e1.getY();
		if (Math.abs(offPathX) > Math.abs(offPathY)) {		//横向滚动
			if (Math.abs(offPathX) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// The velocity in pixels per second is added straight to the origin as an
				// immediate jump, then clamped to the same range as doScroll. This path does not
				// arm mSwitchTo.
				mOriginX += velocityX;
				if (mOriginX < getWidth() - DAY_OF_MINUTES * WIDTH_SCALE) {
					mOriginX = getWidth() - DAY_OF_MINUTES * WIDTH_SCALE;
				}
				if (mOriginX > CHANNEL_NAME_WIDTH) {
					mOriginX = CHANNEL_NAME_WIDTH;
				}
			}
		} else {
			if (Math.abs(offPathY) > FLING_MIN_DISTANCE
					&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
				if (mLivingsMap == null) {
					return;
				}
				mOriginY += velocityY;

				int nCnt = 0;
				if (mLivingsMap.containsKey("channels")){
					List<Object> channels = (List<Object>) mLivingsMap.get("channels");
					nCnt = channels.size();
				}
				if (RECT_HEIGHT * nCnt < getHeight() - TITLE_HEIGH) {
					mOriginY = TITLE_HEIGH;
				} else if (mOriginY + RECT_HEIGHT * nCnt < getHeight()) {
					mOriginY = getHeight() - RECT_HEIGHT * nCnt;
				}
				
				// The top limit is applied last, so it wins when both limits conflict.
				if (mOriginY > TITLE_HEIGH) {
					mOriginY = TITLE_HEIGH;
				}
			}
		}
		// The Scroller then animates only x, starting from the jumped origin with the same
		// velocityX and staying within minX..maxX. A mostly vertical fling therefore also starts
		// an x animation from its horizontal velocity.
		int maxX = CHANNEL_NAME_WIDTH;
		int minX = getWidth() - DAY_OF_MINUTES * WIDTH_SCALE;
		mScroller.fling(mOriginX, 0, velocityX, 0, minX, maxX, 0, 0);
		// Pending steps are removed so a single message chain drives mOriginX.
		this.animationHandler.removeMessages(MSG_JUSTIFY);
		this.animationHandler.removeMessages(MSG_SCROLL);
		this.animationHandler.sendEmptyMessage(MSG_SCROLL);
	}
	
	/**  处理滚动
	 * 	mScroller是一个辅助类，计算并完成横向滚动和回弹, 当用手指滑动开始时，
	 *  用mScroller.forceFinished让它停止，然后记录新的开始位置
	 *  mScroller.getCurrX()是它当前滑动到的位置，滑动的目的是跟着这个手指走
	 */ 
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLogger.d("animationHandler mOriginX = " + mOriginX);

			// Each message advances the Scroller by elapsed time, moves mOriginX to its x and
			// redraws if the origin changed. A position set meanwhile by doScroll would be
			// overwritten by the next step, which is why onDown force-finishes the Scroller.
			boolean isScrolling = mScroller.computeScrollOffset();
			mLogger.d("animationHandler isScrolling = " + isScrolling);

			int currX = mScroller.getCurrX();
			mLogger.d("animationHandler mScroller.getCurrX()= " + currX);

			int delta = mOriginX - currX;
			mLogger.d("animationHandler delta= " + (mOriginX - currX));
			mOriginX = currX;
			if (delta != 0) {
				mLogger.d("animationHandler invalidate()");
				invalidate();
			}
			mLogger.d("animationHandler mScroller.getFinalX()= " + mScroller.getFinalX());
			if (Math.abs(currX - mScroller.getFinalX()) < MIN_DELTA_FOR_SCROLLING) {// 已接近终点时直接结束滚动
				mScroller.forceFinished(true);
			}
			// The chain reposts itself with no delay and the same what until the Scroller reports
			// finished.
			if (!mScroller.isFinished()) {
				mLogger.d("animationHandler msg.what=" + msg.what);
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				mLogger.d("animationHandler msg.what == MESSAGE_SCROLL");
			}
		}
	};

	/**
	 * 画标准cell表格
	 * 
	 * @param canvas
	 * @param rect
	 * @param text
	 * @param point
	 */
	private void drawNormalCell(Canvas canvas, Rect rect, String text, Point point, int nIsInPlayingTime) {
		// The background bitmap is stretched into the cell, then a border is stroked over it,
		// since mPaint uses STROKE style. Playing cells get an orange border inset by 1 pixel and
		// orange text; other cells get a black border and white text. Both branches reset the text
		// size to mTextSize and leave the color white.
		canvas.drawBitmap(mBitmapCellBg, null, rect, null);
		if(nIsInPlayingTime == IN_PLAYING_TIME) {
			Rect rect1 = new Rect(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1);
			mPaint.setColor(Color.parseColor("#BE7000"));
			canvas.drawRect(rect1, mPaint);
			mPaint.setTextSize(mTextSize);
			canvas.drawText(text, point.x, point.y, mPaint);
			mPaint.setColor(Color.WHITE);
		} else {
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(rect, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mTextSize);
			canvas.drawText(text, point.x, point.y, mPaint);
		}
	}

	/**
	 * All comparisons are strict, so a tap exactly on the boundary between two cells hits neither.
	 */
	private boolean pointerInRectF(MotionEvent event, RectF rect) {
		if (event != null && rect != null) {
			if(event.getX() < CHANNEL_NAME_WIDTH) { 
				return false;
			}
			if(event.getY() < TITLE_HEIGH) { 
				return false;
			}
			if ((rect.left < event.getX())
					&& (event.getX() < rect.right)
					&& (rect.top < event.getY())
					&& (event.getY() < rect.bottom)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 当前播出的时间正好在[BEFORE_CUR_TIME,IN_PLAYING_TIME,AFTER_CUR_TIME,INDEPENDENT_TIME]之中返回int值
	 * @param sysDate
	 * @param strStartTime
	 * @param strLength
	 * @return
	 */
	private int checkIsInPlayingTime(String sysDate,String strStartTime,String strLength){
		int nRet = INDEPENDENT_TIME;
		// Only page 2 checks the clock. Pages 0 and 1 class every program as past and page 3 as
		// upcoming, without parsing. Any other index also takes the clock branch.
		if(mCurPageIndex == 0 || mCurPageIndex == 1) {
			nRet = BEFORE_CUR_TIME;
		} else if(mCurPageIndex == 3) {
			nRet = AFTER_CUR_TIME;
		}else{
			if(strStartTime == null || strLength == null){
				return INDEPENDENT_TIME;
			}
			Calendar cal = Calendar.getInstance();
			Date serverNow = new Date(Utils.getServerTime());  //服务器返回的当前时间
			cal.setTime(serverNow);
			Date currentTime = cal.getTime();
			
			// startTime is expected as HH:mm and is joined to sysDate in yyyyMMdd form, parsed in
			// the default time zone. A parse failure returns INDEPENDENT_TIME.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH:mm");
			Date startTime= null;
			try {
				startTime = sdf.parse(sysDate+strStartTime);//拼接日期与开始时间,取得完整的开始时刻
			} catch (ParseException e) {
				mLogger.d("isPlaying ParseException = " + e.toString());
				return nRet;
			}
			
			cal.setTime(startTime);
			// The end is the start plus length minutes, so 22:30 with length 120 rolls over to
			// 00:30 of the next day.
			cal.add(Calendar.MINUTE,Integer.parseInt(strLength));
			Date endTime = cal.getTime();
			// Both bounds are exclusive. At exactly the start or end time none of the tests match,
			// and INDEPENDENT_TIME is returned.
			if(currentTime.after(startTime) && currentTime.before(endTime)) {
				nRet = IN_PLAYING_TIME;
			}else{
				if(endTime.before(currentTime)) {
					nRet = BEFORE_CUR_TIME;
				}else if(startTime.after(currentTime)) {
					nRet = AFTER_CUR_TIME;
				}
			}
		}
		return nRet;
	}
	
	/**
	 * 将过长的内容截断到指定像素宽度
	 * @param strValue
	 * @param MaxPixels
	 * @return
	 */
	private String trimText(String strValue,int MaxPixels){
		// Adds one character at a time while the running width stays within MaxPixels, measured at
		// mPaint's current text size. A MaxPixels below the first character's width returns an
		// empty string. The running total is an int, so each character width is truncated as it is
		// added.
		if(strValue != null){
			String strReturn = "";						//显示在滚动条中的字符串
			int totalWidth = 0;
			String tmpChar = "";
			for(int i=0; i<strValue.length(); i++){
				tmpChar = strValue.substring(i,i+1);
				float chr_width = mPaint.measureText(tmpChar);
				if(totalWidth+chr_width > MaxPixels){
					break;
				}
				strReturn += tmpChar;
				totalWidth += chr_width;
			}
			return strReturn;
		}else{
			// A null input yields an empty string, so callers can draw the result directly.
			return "";
		}
	}
}

package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
	
	/**
	 * Keep these at -1, 0 and 1: the handler messages use the same codes.
	 */
	public static final int SCROLL_HIDE_HEADEDORFOOTER = -1;
	public static final int SCROLL_INSIDE_HEADEDORFOOTER = 0;
	public static final int SCROLL_OUTSIDE_HEADEDORFOOTER = 1;
	
	private static final int EXTENT_MAX = 500;
	private static final int EXTENT_MIN = 320;

	private boolean allowScroll = true;
	private int scrollExtentType = SCROLL_HIDE_HEADEDORFOOTER;
	private Handler uiHandler;
	
	private boolean isInsetGrid;

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only lists under six items get here, since the extent check below skips them.
			// Dragging more than 140 px down from the gesture start sends OUTSIDE; coming back to 140
			// or less after that sends INSIDE.
			if(getCount() < 6 && e1 != null && e2 != null) {
				
				if (e2.getY() - e1.getY() >  140) {
					scrollExtentType = SCROLL_OUTSIDE_HEADEDORFOOTER;
					if (uiHandler != null) uiHandler.sendEmptyMessage(SCROLL_OUTSIDE_HEADEDORFOOTER);
				}else if (e2.getY() - e1.getY() <= 140 && scrollExtentType == SCROLL_OUTSIDE_HEADEDORFOOTER) {
					scrollExtentType = SCROLL_INSIDE_HEADEDORFOOTER;
					if (uiHandler != null) uiHandler.sendEmptyMessage(SCROLL_INSIDE_HEADEDORFOOTER);
			}
				
			}
			return super.onScroll(e1, e2, distanceX, distanceY);

		}
	});

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so the list still scrolls as usual.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Top-down, this is the first child whose bottom is at or below y. Stacked from bottom, it is
	 * the last child whose top is at or above y. Returns INVALID_POSITION with no children or no
	 * match.
	 */
	int findMotionRow(int y) {
		int childCount = getChildCount();
		if (childCount > 0) {
			if (!isStackFromBottom()) {
				for (int i = 0; i < childCount; i++) {
					View v = getChildAt(i);
					if (y <= v.getBottom()) {
						return getFirstVisiblePosition() + i;
					}
				}
			} else {
				for (int i = childCount - 1; i >= 0; i--) {
					View v = getChildAt(i);
					if (y >= v.getTop()) {
						return getFirstVisiblePosition() + i;
					}
				}
			}
		}
		return INVALID_POSITION;
	}
	 
	@Override
	protected int computeVerticalScrollRange() {
		int verticalScrollRange = super.computeVerticalScrollRange();
		if(!isInsetGrid) {
			// Unless inset in a grid, the reported range is 200 px short.
			verticalScrollRange -= 200;
		}
		return verticalScrollRange;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		int verticalScrollExtent = super.computeVerticalScrollExtent();
		if(getCount() >= 6) {
			// With six or more items, an extent strictly between 320 and 500 sends INSIDE unless
			// already inside. An extent of 320 or less sends OUTSIDE only once. An extent of 500 or more
			// marks the state hidden and sends nothing.
			if (verticalScrollExtent < EXTENT_MAX && verticalScrollExtent > EXTENT_MIN && scrollExtentType != SCROLL_INSIDE_HEADEDORFOOTER) {
				// 可滚动区域
				if (uiHandler != null) {
					scrollExtentType = SCROLL_INSIDE_HEADEDORFOOTER;
					uiHandler.sendEmptyMessage(SCROLL_INSIDE_HEADEDORFOOTER);
				}
				return verticalScrollExtent;
			} else if(verticalScrollExtent <= EXTENT_MIN) {
				// 隐藏区域
				if (uiHandler != null  && scrollExtentType != SCROLL_OUTSIDE_HEADEDORFOOTER) {
					scrollExtentType = SCROLL_OUTSIDE_HEADEDORFOOTER;
					uiHandler.sendEmptyMessage(SCROLL_OUTSIDE_HEADEDORFOOTER);
				}
			}else {
				scrollExtentType = SCROLL_HIDE_HEADEDORFOOTER;
			}
		}
		return verticalScrollExtent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!allowScroll) {
			// AT_MOST with a huge height lets the list measure every row; shifting by two keeps
			// the size clear of the mode bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public int getScrollExtentType() {
		return scrollExtentType;
	}

	public void setAllowScroll(boolean allowScroll) {
		this.allowScroll = allowScroll;
	}

	public void setInsetGrid(boolean b) {
		isInsetGrid = b;
	}

}

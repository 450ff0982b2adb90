/*
 * Adds pull-to-refresh to a ListView by moving the top padding of a header holder. The padding is
 * minus the header's height when hidden, follows the finger while pulling, and is 0 while
 * refreshing. onTouchEvent drives the states DONE, PULL, RELEASE and REFRESHING, and calls the
 * listener on a release past the header's height. The owner must call onRefreshComplete to return
 * to DONE. setState is the only place that sets state, and it updates the tip text and progress
 * bar with it.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mvpad.R;

/**
 * A list that is refreshed by pulling it down from its top. Its one header row (l_refreshhead)
 * stays hidden until pulled, so item positions start at 1.
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** The pull moves the header by half the finger's distance. */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private View progressBar;
	private TextView tipsTextView;
	private int headHeight;
	private int state = DONE;
	private boolean tracking;
	private float startY;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header row sits in a holder whose top padding slides it out of sight.
		headView = new LinearLayout(context);
		LayoutInflater.from(context).inflate(R.layout.l_refreshhead, headView, true);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measured unconstrained once, so headHeight is known before any layout. That height is
		// both the hidden offset and the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Added as not selectable and with no data object.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header again once the refresh has finished.
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the first row, the header, is in view. Otherwise tracking
			// begins in ACTION_MOVE once the list reaches the top, with startY reset there so the
			// pull counts from that point.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING && refreshListener != null) {
				// Example: a 120 px drag gives pulled 60. With headHeight 80 the padding is -20
				// and the state is PULL; from a 160 px drag on, the state is RELEASE.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (pulled > 0) {
					headView.setPadding(0, pulled - headHeight, 0, 0);
					setState(pulled >= headHeight ? RELEASE : PULL);
				} else if (state != DONE) {
					// Pushing back above the start point hides the header again, unless it is
					// already DONE.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// RELEASE is set only in the MOVE branch, which requires a listener, so the call below
			// has one.
			if (state == RELEASE) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// The event is always passed on, so the list still scrolls under the pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		if (newState == DONE || newState == REFRESHING) {
			// PULL and RELEASE leave the padding to onTouchEvent, which sets it from the finger.
			headView.setPadding(0, newState == DONE ? -headHeight : 0, 0, 0);
		}
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTextView.setText(newState == RELEASE ? R.string.loosen_refresh
				: newState == REFRESHING ? R.string.doing_refresh : R.string.down_refresh);
		state = newState;
	}
}

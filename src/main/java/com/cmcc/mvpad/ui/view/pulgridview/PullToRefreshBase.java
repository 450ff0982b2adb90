/*
 * Stacks a header, a scrolling view made by the subclass and a footer in a vertical LinearLayout,
 * whose negative padding hides both ends; a pull reveals one end by scrolling the whole layout.
 * onInterceptTouchEvent takes over a gesture once it passes the touch slop toward an end the
 * subclass reports as reached. onTouchEvent then follows the finger with scrollTo, and on release
 * either enters refreshing and calls the listener or snaps back. While refreshing, touches pass
 * through until the owner calls onRefreshComplete. The footer is inflated from the header's
 * layout, so both share the ids used by headImage, headLabel and the progress view.
 */
package com.cmcc.mvpad.ui.view.pulgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;

/**
 * A view that can be pulled down at its top or up at its bottom. A pull past the height of the
 * header (or footer) calls the listener, which asks getUpOrDownMode() which way it was pulled.
 * The header sits above and the footer below the refreshable view, both hidden until pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnPullRefreshListener {
		void onRefresh();
	}

	/** Pulled down at the top: the previous page. */
	private static final int MODE_PULL_DOWN = 1;
	/** Pulled up at the bottom: the next page. */
	private static final int MODE_PULL_UP = 2;

	/** The view moves by half the finger's distance. */
	private static final int FRICTION = 2;

	private final T refreshableView;
	private final View headView;
	private final View footView;
	private final int headHeight;
	private final int footHeight;
	/**
	 * The minimum movement before a gesture counts as a pull, so taps and small jitter still reach
	 * the inner view.
	 */
	private final int touchSlop;

	/** The direction of the pull under way or last released, 0 before any. */
	private int upOrDownMode;
	/**
	 * True from the moment a pull is recognised until the finger lifts. While true,
	 * onInterceptTouchEvent keeps the rest of the gesture for this view.
	 */
	private boolean pulling;
	/**
	 * Set only in setRefreshing and cleared in onRefreshComplete. While it is true, both touch
	 * methods step aside.
	 */
	private boolean refreshing;
	private float startY;
	private OnPullRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headView = LayoutInflater.from(context).inflate(R.layout.l_pull_to_refresh_header, this, false);
		footView = LayoutInflater.from(context).inflate(R.layout.l_pull_to_refresh_header, this, false);
		// Called from this constructor, before any subclass field initialisers have run, so an
		// override must not rely on its own fields.
		refreshableView = createRefreshableView(context, attrs);

		addView(headView);
		// Height 0 with weight 1 gives the inner view all the height the header and footer leave
		// over.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footView);
		// An unconstrained measure yields the natural height, used both to hide each end and as
		// its release threshold.
		headHeight = measureHeight(headView);
		footHeight = measureHeight(footView);
		// The negative padding places the header above and the footer below the visible area.
		setPadding(0, -headHeight, 0, -footHeight);
		resetHeaders();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its very bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public View getHeadView() {
		return headView;
	}

	public View getFootView() {
		return footView;
	}

	/**
	 * @return 1 if the view was pulled down (previous page), 2 if pulled up (next page)
	 */
	public int getUpOrDownMode() {
		return upOrDownMode;
	}

	public void setOnRefreshListener(OnPullRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends the refresh: the header and footer go back out of sight.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		resetHeaders();
		// Scrolling back to 0 returns the layout to its padded rest position, with header and
		// footer out of sight.
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing nothing is intercepted, so the inner view keeps scrolling normally.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			// Example: with a slop of 16, a 20 px drag down while the inner view shows its top
			// starts a pull down. startPull moves the origin to this point, so the distance counts
			// from here rather than from the touch-down.
			if (dy > touchSlop && isReadyForPullDown()) {
				startPull(MODE_PULL_DOWN, event.getY());
			} else if (-dy > touchSlop && isReadyForPullUp()) {
				startPull(MODE_PULL_UP, event.getY());
			}
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the inner view
		// receives ACTION_CANCEL.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. over an empty area.
			startY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				// If this view got the DOWN itself, interception never ran, so the same slop test
				// is applied here.
				onInterceptTouchEvent(event);
			}
			if (pulling) {
				int distance = pulledDistance(event.getY());
				// The scroll is negative for a pull down, revealing the header above, and positive
				// for a pull up, revealing the footer. Example: a 200 px drag down gives distance
				// 100 and scrollTo(0, -100).
				scrollTo(0, upOrDownMode == MODE_PULL_DOWN ? -distance : distance);
				int height = upOrDownMode == MODE_PULL_DOWN ? headHeight : footHeight;
				// The arrow turns round once letting go would refresh.
				headImage(pulledView()).setRotation(distance > height ? 180 : 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				int height = upOrDownMode == MODE_PULL_DOWN ? headHeight : footHeight;
				// The distance is taken again from the release point. Without a listener, even a
				// long pull just snaps back.
				if (pulledDistance(event.getY()) > height && onRefreshListener != null) {
					setRefreshing();
					onRefreshListener.onRefresh();
				} else {
					// Also used after short pulls: it scrolls back and resets both ends.
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Records the direction that getUpOrDownMode reports, and moves the origin to the point where
	 * the slop was crossed.
	 */
	private void startPull(int mode, float y) {
		pulling = true;
		upOrDownMode = mode;
		startY = y;
	}

	/** How far the view has been pulled, never less than 0. */
	private int pulledDistance(float y) {
		float dy = upOrDownMode == MODE_PULL_DOWN ? y - startY : startY - y;
		// The cast applies before the division: dy is truncated, then halved, so 201.7 gives 201
		// and then 100. A move back past the origin gives 0.
		return Math.max(0, (int) dy / FRICTION);
	}

	private View pulledView() {
		return upOrDownMode == MODE_PULL_DOWN ? headView : footView;
	}

	private void setRefreshing() {
		refreshing = true;
		View view = pulledView();
		headImage(view).setVisibility(View.GONE);
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		headLabel(view).setText(R.string.pull_to_refresh_refreshing_label);
		// Holds the layout scrolled by exactly the header's or footer's height, so that end stays
		// in view while refreshing.
		scrollTo(0, upOrDownMode == MODE_PULL_DOWN ? -headHeight : footHeight);
	}

	private void resetHeaders() {
		// Both ends are reset, whichever was pulled, so the next pull either way starts from the
		// arrow and the pull label.
		for (View view : new View[] { headView, footView }) {
			headImage(view).setVisibility(View.VISIBLE);
			headImage(view).setRotation(0);
			view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
			headLabel(view).setText(R.string.pull_to_refresh_pull_label);
		}
	}

	private static TextView headLabel(View view) {
		return (TextView) view.findViewById(R.id.pull_to_refresh_text);
	}

	private static View headImage(View view) {
		return view.findViewById(R.id.pull_to_refresh_image);
	}

	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}
}

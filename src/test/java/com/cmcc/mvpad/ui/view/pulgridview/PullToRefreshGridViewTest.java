/*
 * Drives PullToRefreshGridView with synthetic drags on an 800 by 600 layout and records each
 * refresh its listener receives, so a test can tell whether a pull was long enough to start one.
 * The fixture fills the grid with two items through an ArrayAdapter, measures and lays the view
 * out exactly, and has the listener end every refresh at once.
 */
package com.cmcc.mvpad.ui.view.pulgridview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshGridViewTest {

	private PullToRefreshGridView view;
	private final List<Integer> refreshes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshGridView(activity, null);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		view.setOnRefreshListener(new PullToRefreshBase.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// Records the up-or-down mode in effect when the refresh fires, then completes the
				// refresh right away so no refresh stays pending into the next drag.
				refreshes.add(view.getUpOrDownMode());
				view.onRefreshComplete();
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 600);
	}

	@Test
	public void shortPullDoesNotRefresh() {
		// A 20-pixel downward pull, which drag splits into four 5-pixel moves, must stay below the
		// refresh threshold.
		drag(100, 120);
		assertEquals(0, refreshes.size());
	}

	private void drag(float fromY, float toY) {
		// The distance is split into four equal moves, 10 ms apart, between the down and the up,
		// all at x=400, so the view sees a gradual pull rather than a jump.
		float step = (toY - fromY) / 4;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 400, fromY + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, toY, 0));
	}
}

/*
 * Checks that VerticalSeekBar tells its change listener only about touch input: progress set in
 * code stays silent, while a tap's height on the bar becomes progress with fromUser true.
 */
package com.cmcc.mvpad.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalSeekBarTest {

	@Test
	public void listenerHearsDragsOnlyNotProgressFromCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalSeekBar bar = new VerticalSeekBar(activity, null);
		// The bar is laid out 40 by 200 pixels so that a touch's y position can be turned into
		// progress.
		bar.layout(0, 0, 40, 200);
		final List<String> calls = new ArrayList<String>();
		bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				calls.add(progress + " " + fromUser);
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			}
		});

		// setProgress is the code path; the list must stay empty afterwards, so this call must not
		// reach onProgressChanged.
		bar.setProgress(30);
		assertEquals(0, calls.size());

		// A quarter of the way down from the top is three quarters of the range.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
		// The up lands on the same y as the down, and the list must hold exactly one entry, so
		// lifting the finger must not report a second change.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 50, 0));
		assertEquals(List.of("75 true"), calls);
	}
}

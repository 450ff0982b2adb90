/*
 * Advances a Gallery by one item every FLING_INTERVAL ms while auto fling is on. setAutoFling
 * posts a runnable on the view's queue, and the runnable posts itself again for as long as the
 * flag stays true.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The home page's featured banner: a Gallery that, while auto fling is on, moves to the next
 * item every few seconds.
 */
public class MyGallery extends Gallery {

	private static final int FLING_INTERVAL = 5000;

	private boolean autoFling;

	private final Runnable flingNext = new Runnable() {
		@Override
		public void run() {
			if (autoFling) {
				// At the last item the selection stays put, but the runnable keeps posting itself
				// and wakes each interval until turned off.
				if (getSelectedItemPosition() < getCount() - 1) {
					setSelection(getSelectedItemPosition() + 1);
				}
				postDelayed(this, FLING_INTERVAL);
			}
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts (true) or stops (false) the periodic move to the next item.
	 */
	public void setAutoFling(boolean autoFling) {
		this.autoFling = autoFling;
		// Removing the pending runnable first means repeated calls with true never run two timers
		// at once.
		removeCallbacks(flingNext);
		if (autoFling) {
			postDelayed(flingNext, FLING_INTERVAL);
		}
	}
}

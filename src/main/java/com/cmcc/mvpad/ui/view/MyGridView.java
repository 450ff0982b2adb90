/*
 * Extends GridView so that, while Y scrolling is turned off, the height is measured to fit every
 * row rather than the height offered. Only the height spec is replaced; the width is measured as
 * the parent asked.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, with setAllowScroolYAxis(false), takes the full height of all its rows, so it
 * can sit inside a list row or a scrolling container.
 */
public class MyGridView extends GridView {

	private boolean allowScroolYAxis = true;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec holds for it; MAX_VALUE
		// itself would spill into the mode bits.
		if (!allowScroolYAxis) {
			// As in MyListView: AT_MOST with a huge height measures every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAllowScroolYAxis(boolean allowScroolYAxis) {
		// Takes effect at the next measure pass, so a view already on screen needs requestLayout.
		this.allowScroolYAxis = allowScroolYAxis;
	}
}

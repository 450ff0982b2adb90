/*
 * Plugs a GridView into PullToRefreshBase. It builds the grid from the layout's attributes and
 * tells the base when the grid shows its first or last row in full, which decides whether a drag
 * may become a pull.
 */
package com.cmcc.mvpad.ui.view.pulgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cmcc.mvpad.R;

/**
 * A GridView that pages by being pulled down at its top or up at its bottom. The GridView
 * attributes given in the layout apply to the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// Not the id the layout gave this view.
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		View first = grid.getChildAt(0);
		// An empty grid counts as at the top. Otherwise the first item must be position 0, with
		// its top not hidden above the padding.
		return first == null || (grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView grid = getRefreshableView();
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// An empty grid counts as at the bottom too, so it can be pulled either way. Otherwise the
		// last item must be in view with its bottom inside the padding.
		return last == null || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}
}

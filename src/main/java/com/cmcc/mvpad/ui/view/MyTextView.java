/*
 * A plain TextView subclass with no behaviour of its own beyond the constructor the layout
 * inflater calls.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of a content grid cell (a_contets_grid_item).
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

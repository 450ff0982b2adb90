package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cmcc.mvpad.util.MyLogger;

/**
 * Parent measure specs are ignored; the size is always the stored width and height, 1280 by 800
 * until setSurfaceSize.
 */
public class MediaSurfaceView extends SurfaceView {

	private int width = 1280, height = 800;

	public MediaSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MediaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaSurfaceView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MyLogger.getLogger().d("getWidth = " + width + "  getHeight = " + height);
		setMeasuredDimension(width, height);
	}

	public void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Calling onMeasure here records the new size at once; the layout request then puts the
		// view on screen at that size.
		onMeasure(width, height);
		requestLayout();
	}

}
